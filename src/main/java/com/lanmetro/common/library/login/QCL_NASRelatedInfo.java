/*
 * Plain holder for four NAS identity strings: cuid, firmware version, model name and display model
 * name. Each field starts as "", so its getter returns "" until its setter runs. Setters store the
 * value as given, null included, with no checks, and each field is set and read on its own.
 */
package com.lanmetro.common.library.login;

/**
 * What a NAS tells about itself after the system login: cuid, firmware and model names. Unknown
 * values are "".
 */
public class QCL_NASRelatedInfo {

    private String mCuid = "";
    private String mFwVersion = "";
    private String mModelname = "";
    private String mDisplayModelname = "";

    public String getCuid() {
        return mCuid;
    }

    public void setCuid(String cuid) {
        mCuid = cuid;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public void setFwVersion(String fwVersion) {
        mFwVersion = fwVersion;
    }

    public String getModelname() {
        return mModelname;
    }

    public void setModelname(String modelname) {
        mModelname = modelname;
    }

    public String getDisplayModelname() {
        return mDisplayModelname;
    }

    public void setDisplayModelname(String displayModelname) {
        mDisplayModelname = displayModelname;
    }
}
