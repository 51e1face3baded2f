/*
 * Wraps an XML reply string and pulls out element text by plain string search rather than a
 * parser. getTagValue finds the first matching open tag and its close tag, then hands the text
 * between them to decode. compareVersion passes straight through to the version comparison in
 * QCL_FirmwareParserUtil.
 */
package com.lanmetro.common.library.util;

/**
 * Reads single values out of a small XML reply, such as the status of
 * {@code <QDocRoot><status>0</status></QDocRoot>}.
 */
public class QCL_CommonFunctions {
    private String mXml;

    public QCL_CommonFunctions(String xml) {
        // Storing "" for null lets every search below run without null checks and simply find
        // nothing.
        mXml = (xml == null) ? "" : xml;
    }

    /**
     * Returns the trimmed text of the first element named tag, with a CDATA wrapper removed and
     * the basic entities decoded. A missing or empty element gives "".
     */
    public String getTagValue(String tag) {
        int searchFrom = 0;
        String open = "<" + tag;
        while (true) {
            int start = mXml.indexOf(open, searchFrom);
            if (start < 0) {
                return "";
            }
            int nameEnd = start + open.length();
            if (nameEnd >= mXml.length()) {
                return "";
            }
            char next = mXml.charAt(nameEnd);
            // "<status" must not match "<statusCode>".
            if (next != '>' && next != '/' && !Character.isWhitespace(next)) {
                searchFrom = nameEnd;
                continue;
            }
            int openEnd = mXml.indexOf('>', nameEnd);
            if (openEnd < 0) {
                return "";
            }
            // A self-closing tag such as "<status/>" has no text.
            if (mXml.charAt(openEnd - 1) == '/') {
                return "";
            }
            int close = mXml.indexOf("</" + tag + ">", openEnd + 1);
            if (close < 0) {
                return "";
            }
            return decode(mXml.substring(openEnd + 1, close).trim());
        }
    }

    /**
     * Returns a negative number when version1 is older than version2, 0 when equal and a positive
     * number when newer. An empty version counts as 0.0.0.
     */
    public static int compareVersion(String version1, String version2) {
        // The arguments are swapped because compareAPPversion gives the sign of its second
        // argument against its first. For example, "1.2" against "1.10" compares 2 with 10 and
        // gives -1.
        return QCL_FirmwareParserUtil.compareAPPversion(version2, version1);
    }

    private static String decode(String value) {
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            return value.substring(9, value.length() - 3).trim();
        }
        if (value.indexOf('&') < 0) {
            return value;
        }
        // "&amp;" is replaced last, so "&amp;lt;" ends up as the text "&lt;" rather than "<".
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
