/*
 * Abstract base holding an ad's source id and name, both null until set.
 */
package unnamed;

public abstract class AdItemBase {
    protected String sourceId = null;
    protected String sourceName = null;
}
