/*
 * Builds QuMagie API paths and URL templates whose prefix depends on the station's QPKG version;
 * getQuMagieUrl builds on getQuMagiePath, so both always agree on the prefix.
 */
package com.zendavel.qdk.qtshttpapi.qumagiestation;

import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;

/**
 * Where the QuMagie API lives: /qumagie/api/ from QPKG 2.0.0 on, /apps/qumagie/api/ before (and
 * when the version is not known yet).
 */
public class HTTPRequestConfig {

    /**
     * The path of relPath on the station of that version, from the leading "/".
     */
    public static String getQuMagiePath(String appVersion, String relPath) {
        String base = QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", appVersion) ? "/qumagie/api/" : "/apps/qumagie/api/";
        return base + relPath;
    }

    /**
     * "://%s:%s" + the path of relPath, to be formatted with host and port first and then the
     * placeholders of relPath, and prefixed with the scheme.
     */
    public static String getQuMagieUrl(String appVersion, String relPath) {
        // For relPath "x.php" the result is "://%s:%s" plus one of the two bases plus "x.php", so
        // the caller supplies scheme, host and port.
        return "://%s:%s" + getQuMagiePath(appVersion, relPath);
    }
}
