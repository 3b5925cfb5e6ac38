/*
 * Plain holder for an int address and a major and minor version.
 */
package unnamed;

class Endpoint {
    int address;
    short minorVersion;
    short majorVersion;
}
