/*
 * Encodes the text as UTF-8, hashes it with SHA-256 and writes each of the 32 digest bytes as two
 * hex digits, giving 64 characters.
 */
package com.dorderex.app;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hash for identifiers: the SHA-256 digest of the text, as lower-case hex.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %x formats a Byte as unsigned and %02x pads it to two digits, so -1 becomes ff
                // and 10 becomes 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected, and it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
