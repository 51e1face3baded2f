/*
 * Holds three values fixed at construction, with no setters; only the display name and the URL can
 * be read back.
 */
package com.lanmetro.base.ui.activity.license;

/**
 * One third-party licence: its id, the name shown in the list and the URL of its text.
 */
public class QBU_LicenseInfo
{
    private int mLicenseId;
    private String mLicenseDisplayName;
    private String mLicenseUrl;

    public QBU_LicenseInfo(int licenseId, String licenseDisplayName, String licenseUrl)
    {
        // Values are stored as given, nulls included.
        mLicenseId = licenseId;
        mLicenseDisplayName = licenseDisplayName;
        mLicenseUrl = licenseUrl;
    }

    public String getLicenseDisplayName()
    {
        return mLicenseDisplayName;
    }

    public String getLicenseUrl()
    {
        return mLicenseUrl;
    }
}
