// Stand-in for the gateway utilities' Charset: bytes to text and back, one char per byte (ISO-8859-1).
package alcatel.tess.hometop.gateways.utils;

import java.nio.charset.StandardCharsets;

public class Charset {

    public static String makeString(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    public static byte[] makeBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
