/*
 * Checks that Encryption.decrypterTxt64 recovers a password from the settings-file form, with a
 * key shorter than the password and a trailing newline after the Base64 text.
 */
package ru.telbeza.core.application.dbpwdencryption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class EncryptionTest {

    /** Makes a password as the settings files hold it: XOR with the key, repeated, then Base64. */
    private static String encrypt(String key, String password) {
        byte[] data = password.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The index wraps with i % k.length, so the nine-byte key repeats: password byte 9 is
        // XORed with key byte 0, byte 18 with byte 0 again.
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return Base64.getEncoder().encodeToString(data);
    }

    @Test
    void decryptsAPasswordLongerThanItsKey() {
        String password = "s3cret-for-the-xps-manager";
        assertEquals(password, Encryption.decrypterTxt64("XPSPASSWD", encrypt("XPSPASSWD", password) + "\n"));
    }
}
