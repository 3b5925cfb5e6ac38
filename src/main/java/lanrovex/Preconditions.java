/*
 * Throws IllegalArgumentException with msg formatted over args by String.format when the
 * expression is false.
 */
package lanrovex;

class Preconditions {
    static void checkArgument(boolean expression, String msg, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(msg, args));
        }
    }
}
