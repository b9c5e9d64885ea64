// Stand-in for the gateway utilities' Coder: Base64 of one-char-per-byte text, over java.util.Base64.
package alcatel.tess.hometop.gateways.utils;

import java.util.Base64;

public class Coder {

    public static String uuencode(String s) {
        return Base64.getEncoder().encodeToString(Charset.makeBytes(s));
    }

    public static byte[] uudecodeInBytes(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
