/* Stand-in for the Geneious host: Base64 encoding. */
package com.nordedex.geneious.publicapi.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] bytes) {
        return new String(Base64.getEncoder().encode(bytes), StandardCharsets.US_ASCII).toCharArray();
    }

    public static byte[] decode(char[] chars) {
        return Base64.getDecoder().decode(new String(chars));
    }
}
