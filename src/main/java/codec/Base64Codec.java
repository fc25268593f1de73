package codec;

import android.util.Base64;

/**
 * Plain Base64 with no line breaks.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
