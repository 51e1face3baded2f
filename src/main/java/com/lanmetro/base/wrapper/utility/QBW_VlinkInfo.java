/*
 * Holds settings read from an asset file; each field keeps its empty-string or 1 default until a
 * matching line overwrites it.
 */
package com.lanmetro.base.wrapper.utility;

public class QBW_VlinkInfo {
    public String mAppPackageName = "";
    public String mAppName = "";
    public String mAppId = "";
    public String mAppKey = "";
    public String mRedUrl = "";
    public int mFetchQidInfoVerion = 1;
    public int cloudManagementMode = 1;
}
