package ru.telbeza.core.application.dbpwdencryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decrypts the passwords stored in the settings files (server.conf, config.xps).
 * <p>
 * Such a password is the UTF-8 bytes of the clear password, each one XOR-ed with the byte of the key (UTF-8) at the
 * same position modulo the key length, the result written in Base64.
 */
public final class Encryption {

    private Encryption() {
    }

    /**
     * @param key  the key ("XPSPASSWD", "PLANNERPASSWD"...)
     * @param text the password in Base64, as written in the settings file
     * @return the clear password
     */
    public static String decrypterTxt64(String key, String text) {
        // trim() drops spaces and line ends around the value: the basic Base64 decoder rejects
        // them, as it rejects any non-Base64 text, with IllegalArgumentException.
        byte[] data = Base64.getDecoder().decode(text.trim());
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data. With the 9-byte key XPSPASSWD, data byte 9 uses k[0]
            // and byte 10 uses k[1]. The key must not be empty, since its length is the divisor.
            data[i] ^= k[i % k.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
