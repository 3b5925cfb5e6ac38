/*
 * Holds a single static reset entry point whose body is empty.
 */
package unnamed;

public class Stub {
    public static void reset() {
    }
}
