package unnamed;

/**
 * Common base of the per-source id holders in AdSourceRegistry (each serves its keys through
 * static getters).
 */
public abstract class AdIdsBase {
}
