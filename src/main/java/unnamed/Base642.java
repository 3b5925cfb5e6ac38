package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of
 * binary data.
 */
public class Base642 {

    private Base642() {
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input   the data to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static String encode(byte[] input, int flags) {
        try {
            int len = input.length;
            Base64Encoder encoder = new Base64Encoder(flags);
            int output_len = len / 3 * 4;

            if (encoder.padding) {
                if (len % 3 > 0) {
                    output_len += 4;
                }
            } else {
                switch (len % 3) {
                    case 2: output_len += 3; break;
                    case 1: output_len += 2; break;
                }
            }
            // one line break per 57 input bytes
            if (encoder.newlines && len > 0) {
                output_len += (((len-1) / 57) + 1)
                        * (encoder.crlf ? 2 : 1);
            }

            encoder.output = new byte[output_len];
            encoder.process(input, len);

            assert encoder.outputLength == output_len;

            return new String(encoder.output, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Impossible.
            throw new AssertionError(e);
        }
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param str      the input String to decode, which is converted to
     *                        bytes using the default charset
     *
     * @throws IllegalArgumentException if the input is not valid base-64
     */
    public static byte[] decode(String str) {
    	byte[] input = str.getBytes();
    	
        int len = input.length;
        Base64Decoder decoder = new Base64Decoder(new byte[len*3/4]);

        if (!decoder.process(input, len)) {
            throw new IllegalArgumentException("bad base-64");
        }

        byte[] output;
        if (decoder.outputLength == decoder.output.length) {
            output = decoder.output;
        } else {
            output = new byte[decoder.outputLength];
            System.arraycopy(decoder.output, 0, output, 0, decoder.outputLength);
        }

        return output;
    }
}
