package caldedex.ir.caldedex;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with the server's RSA public key (modulus and exponent from GetPublicKey), PKCS#1 v1.5
 * padding; the cipher text is sent as Base64 without line breaks.
 */
public class RSACipher {

    /**
     * PKCS#1 v1.5 takes at most the modulus length minus 11 bytes of UTF-8: 245 bytes for a
     * 2048-bit key. Longer text throws and also yields "".
     */
    public static String encriptData(String text, BigInteger modulus, BigInteger exponent) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // No usable key: an empty value, which the server refuses.
            return "";
        }
    }
}
