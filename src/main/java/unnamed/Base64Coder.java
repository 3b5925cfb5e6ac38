/*
 * Abstract holder of an output byte buffer and its output length.
 */
package unnamed;

/** 
 * Base64 编码和解码类
 */
abstract class Base64Coder {
	public byte[] output;
    public int outputLength;
}
