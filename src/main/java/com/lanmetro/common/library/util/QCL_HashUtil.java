/*
 * Hashes text with SHA-256 through MessageDigest and writes the 32-byte digest out as hex with
 * toHexString.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QCL_HashUtil {
    /**
     * SHA-256 of the UTF-8 bytes of text as 64 lowercase hex digits. A null text hashes as "".
     */
    public static String computeSha256HexString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.log(e);
            // Every Java platform must provide SHA-256, so this branch should not run. If it did,
            // the method would return "" rather than throw.
            return "";
        }
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift and the mask take the high nibble of a signed byte without its sign, and
            // forDigit gives lowercase letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
