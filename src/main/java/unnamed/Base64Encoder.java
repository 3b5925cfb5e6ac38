package unnamed;

/**
 * The encoding half of Base642: the android.util.Base64 flags (NO_PADDING 1, NO_WRAP 2, CRLF 4,
 * URL_SAFE 8), a line break after every 76 output characters and after the last line.
 */
class Base64Encoder extends Base64Coder {
    private static final int LINE_GROUPS = 19;

    public final boolean padding;
    public final boolean newlines;
    public final boolean crlf;
    private final boolean urlSafe;

    public Base64Encoder(int flags) {
        padding = (flags & 1) == 0;
        newlines = (flags & 2) == 0;
        crlf = (flags & 4) != 0;
        urlSafe = (flags & 8) != 0;
    }

    /** Encodes the first len bytes of input into output, which the caller sized. */
    public boolean process(byte[] input, int len) {
        byte[] data = new byte[len];
        System.arraycopy(input, 0, data, 0, len);
        java.util.Base64.Encoder encoder = urlSafe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if (!padding) {
            encoder = encoder.withoutPadding();
        }
        byte[] text = encoder.encode(data);
        int op = 0;
        int line = LINE_GROUPS * 4;
        for (int i = 0; i < text.length; i += line) {
            int n = Math.min(line, text.length - i);
            System.arraycopy(text, i, output, op, n);
            op += n;
            if (newlines) {
                if (crlf) {
                    output[op++] = '\r';
                }
                output[op++] = '\n';
            }
        }
        outputLength = op;
        return true;
    }
}
