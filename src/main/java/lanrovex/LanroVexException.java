package lanrovex;

/**
 * Checked exception with no fields, messages or extra constructors.
 */
public class LanroVexException extends Exception {
}
