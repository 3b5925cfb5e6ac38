package unnamed;

/**
 * The decoding half of Base642: standard or URL-safe alphabet, padding optional, line breaks and
 * spaces skipped; any other character fails the input.
 */
class Base64Decoder extends Base64Coder {

    public Base64Decoder(byte[] output) {
        this.output = output;
    }

    /** Decodes the first len bytes of input into output; false when the input is not Base64. */
    public boolean process(byte[] input, int len) {
        StringBuilder text = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = (char) (input[i] & 0xff);
            if (c == '-') {
                c = '+';
            } else if (c == '_') {
                c = '/';
            }
            if (c != '\r' && c != '\n' && c != ' ' && c != '\t') {
                text.append(c);
            }
        }
        byte[] data;
        try {
            data = java.util.Base64.getDecoder().decode(text.toString());
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (data.length > output.length) {
            return false;
        }
        System.arraycopy(data, 0, output, 0, data.length);
        outputLength = data.length;
        return true;
    }
}
