/*
 * Encrypts a UTF-8 string with an RSA public key supplied as Base64-encoded X.509 bytes, using
 * PKCS#1 padding, and returns the encrypted chunks joined into one array.
 */
package com.zensatra.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static final String ALGORITHM = "RSA";

    /**
     * The Base64 text is decoded to X.509 SubjectPublicKeyInfo bytes, and KeyFactory turns them
     * into a key for the named algorithm.
     */
    public static PublicKey buildPublicKey(String algorithm, String base64) throws NoSuchAlgorithmException, Exception {
        byte[] keyBytes = Base64Util.decode(base64);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    public static byte[] encrypt(String data, String key) {
        ByteArrayOutputStream out = null;
        try {
            PublicKey pubKey = buildPublicKey(ALGORITHM, key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] bytes = data.getBytes("UTF-8");
            int blockSize = cipher.getBlockSize();
            out = new ByteArrayOutputStream();
            // Encrypt the input in chunks of at most one cipher block
            int offset = 0;
            // Each chunk gets its own doFinal and the outputs are appended in order; if
            // getBlockSize returned 100, a 250-byte input would be split 100, 100, 50.
            while (offset < bytes.length) {
                int length = bytes.length - offset;
                if (length > blockSize) {
                    length = blockSize;
                }
                out.write(cipher.doFinal(bytes, offset, length));
                // Stepping by a full block is fine because only the last chunk can be short, and
                // it ends the loop.
                offset += blockSize;
            }
            byte[] result = out.toByteArray();
            try {
                out.close();
            } catch (IOException e) {
                return result;
            }
            return result;
        } catch (Exception e2) {
            if (out != null) {
                try {
                    out.close();
                    return null;
                } catch (IOException e3) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }
}
