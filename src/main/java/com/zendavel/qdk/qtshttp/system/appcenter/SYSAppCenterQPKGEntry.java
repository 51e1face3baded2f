/*
 * Holds one app package's display and install state, filled field by field through setters that
 * store values as given, without checks.
 */
package com.zendavel.qdk.qtshttp.system.appcenter;

public class SYSAppCenterQPKGEntry
{
    /**
     * Strings start empty rather than null, so the getters return empty text for fields never set.
     */
    private String displayName = "";
    private String version = "";
    private boolean isEnabled = false;
    private boolean isInstalled = false;
    private String installPath = "";
    private String platformType = "";
    private String qpkgName = "";
    private int qpkgStatus;
    /**
     * qpkgType and both percents start at -1 while qpkgStatus starts at 0, so of the int fields
     * only these three can be told apart from an explicit 0 when unset.
     */
    private int qpkgType = -1;
    private int qpkgDownloadPercent = -1;
    private int qpkgInstallPercent = -1;


    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getInstallPath() {
        return installPath;
    }
    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
    /**
     * Enabled and installed are independent flags, both false by default; nothing keeps enabled
     * false while installed is false.
     */
    public boolean isEnabled() {
        return isEnabled;
    }
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
    public boolean isInstalled() {
        return isInstalled;
    }
    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }
    public String getPlatformType() {
        return platformType;
    }
    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }
    public String getQpkgName() {
        return qpkgName;
    }
    public void setQpkgName(String qpkgName) {
        this.qpkgName = qpkgName;
    }
    public int getQpkgStatus() {
        return qpkgStatus;
    }
    public void setQpkgStatus(int qpkgStatus) {
        this.qpkgStatus = qpkgStatus;
    }
    public int getQpkgType() {
        return qpkgType;
    }
    public void setQpkgType(int qpkgType) {
        this.qpkgType = qpkgType;
    }
    public int getQpkgDownloadPercent() {
        return qpkgDownloadPercent;
    }
    /**
     * No range check is made: any int, negative or above 100, is stored as given; the install
     * percent setter below behaves the same way.
     */
    public void setQpkgDownloadPercent(int qpkgDownloadPercent) {
        this.qpkgDownloadPercent = qpkgDownloadPercent;
    }
    public int getQpkgInstallPercent() {
        return qpkgInstallPercent;
    }
    public void setQpkgInstallPercent(int qpkgInstallPercent) {
        this.qpkgInstallPercent = qpkgInstallPercent;
    }
}
