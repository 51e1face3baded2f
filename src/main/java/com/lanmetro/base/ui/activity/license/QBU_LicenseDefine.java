/*
 * Maps a licence id to its display name through a fixed switch, and maps every id to the same
 * bundled licence text. getLicenseUrl does not check the id, so only getDisplayString rejects
 * unknown ones.
 */
package com.lanmetro.base.ui.activity.license;

/**
 * Licence ids of the third-party components the app ships, with their display names and licence
 * text. An id with no entry throws IllegalArgumentException, so callers skip it.
 */
public class QBU_LicenseDefine
{
    private static final String APACHE_V2_URL = "file:///android_asset/apache_v2.txt";

    public static String getDisplayString(int licenseId)
    {
        switch( licenseId )
        {
            case 3000: return "Android Jetpack (AndroidX)";
            case 3003: return "Apache Commons IO";
            case 3005: return "Apache HttpComponents";
            case 3007: return "Material Components for Android";
            case 3009: return "Simple XML";
            case 3010: return "Jackson";
            case 3011: return "Spring for Android";
            case 3013: return "Universal Image Loader";
            case 3014: return "ZXing";
            case 3021: return "Retrofit";
            case 3032: return "Gson";
            case 3033: return "OkHttp";
            case 3057: return "Barcode Scanner";
            case 3058: return "Kotlin";
            case 3059: return "kotlinx.coroutines";
            default:
                // Any id that is not listed, such as 0, throws.
                throw new IllegalArgumentException("no licence with id " + licenseId);
        }
    }

    /**
     * Every component listed above is under the Apache License 2.0.
     */
    public static String getLicenseUrl(int licenseId)
    {
        return APACHE_V2_URL;
    }
}
