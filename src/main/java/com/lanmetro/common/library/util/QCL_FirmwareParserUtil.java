/*
 * Turns a version string into a list of numbers with parse, and compare then walks two such lists
 * part by part. The firmware checks cut each list to three parts, so build numbers are ignored,
 * while the app and QPKG checks use every part. The valid* methods first reject a version with no
 * number at all, since compare would otherwise treat it as 0.0.0 and let it pass against an empty
 * requirement.
 */
package com.lanmetro.common.library.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares version strings such as "4.3.0", "4.3.6.20190919", "4.3.6 Build 20190919" or
 * "h5.0.1". Letters before the first digit are skipped, and reading stops at the first character
 * that is neither a digit nor a dot. Missing parts count as 0, so "4.2" equals "4.2.0".
 */
public class QCL_FirmwareParserUtil {
    // A firmware version is major.minor.patch; a build number after them is ignored.
    private static final int FW_VERSION_PARTS = 3;

    /**
     * True when nasVersion is requiredVersion or newer. An empty or unreadable nasVersion is never
     * valid.
     */
    public static boolean validNASFWversion(String requiredVersion, String nasVersion) {
        if (!hasVersionNumber(nasVersion)) {
            return false;
        }
        // For example, required "4.3.0" against NAS "4.3.6 Build 20190919" parses the NAS version
        // to 4.3.6 and compares as 1, so it is valid.
        return compareNASFWversion(requiredVersion, nasVersion) >= 0;
    }

    /**
     * Returns 1 when nasVersion is newer than baseVersion, 0 when both are the same firmware and
     * -1 when nasVersion is older.
     */
    public static int compareNASFWversion(String baseVersion, String nasVersion) {
        return compare(parse(nasVersion, FW_VERSION_PARTS), parse(baseVersion, FW_VERSION_PARTS));
    }

    /**
     * Returns 1 when appVersion is newer than baseVersion, 0 when equal and -1 when older. Every
     * numeric part counts.
     */
    public static int compareAPPversion(String baseVersion, String appVersion) {
        // For example, "4.3.6.20190919" against "4.3.6" gives 1 here, because the fourth part
        // decides. compareNASFWversion gives 0 for the same pair.
        return compare(parse(appVersion, -1), parse(baseVersion, -1));
    }

    /**
     * True when qpkgVersion is requiredVersion or newer. An empty or unreadable qpkgVersion is
     * never valid.
     */
    public static boolean validQpkgVersion(String requiredVersion, String qpkgVersion) {
        if (!hasVersionNumber(qpkgVersion)) {
            return false;
        }
        return compareAPPversion(requiredVersion, qpkgVersion) >= 0;
    }

    private static boolean hasVersionNumber(String version) {
        return !parse(version, -1).isEmpty();
    }

    /**
     * maxParts below 0 keeps every part.
     */
    private static List<Long> parse(String version, int maxParts) {
        List<Long> parts = new ArrayList<>();
        if (version == null) {
            return parts;
        }
        int i = 0;
        int length = version.length();
        // This skips a letter prefix, such as the "h" in "h5.0.1".
        while (i < length && !Character.isDigit(version.charAt(i))) {
            i++;
        }
        long value = 0;
        boolean inNumber = false;
        for (; i < length; i++) {
            char c = version.charAt(i);
            if (c >= '0' && c <= '9') {
                // Very long build numbers are capped rather than overflowing.
                value = (value > Long.MAX_VALUE / 10) ? Long.MAX_VALUE : value * 10 + (c - '0');
                inNumber = true;
            } else if (c == '.' && inNumber) {
                parts.add(value);
                value = 0;
                inNumber = false;
            } else {
                break;
            }
        }
        if (inNumber) {
            parts.add(value);
        }
        if (maxParts >= 0 && parts.size() > maxParts) {
            parts = parts.subList(0, maxParts);
        }
        return parts;
    }

    private static int compare(List<Long> version, List<Long> base) {
        int count = Math.max(version.size(), base.size());
        for (int i = 0; i < count; i++) {
            long v = i < version.size() ? version.get(i) : 0;
            long b = i < base.size() ? base.get(i) : 0;
            // The first unequal part decides and later parts are never looked at, so 4.3 beats
            // 4.2.99.
            if (v != b) {
                return v > b ? 1 : -1;
            }
        }
        return 0;
    }
}
