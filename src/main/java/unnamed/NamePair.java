/*
 * Holds a name string and a value string, with no behavior.
 */
package unnamed;

class NamePair
{
    String name;
    String value;
}
