/*
 * Mutable holder of a name and a boxed, possibly null, count.
 */
package unnamed;

public class NamedCounter {
    public Integer count;
    public String name;
}
