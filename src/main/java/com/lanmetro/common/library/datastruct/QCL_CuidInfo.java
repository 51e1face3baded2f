/*
 * Holds one cuid string, which stays "" until setCuid stores a value.
 */
package com.lanmetro.common.library.datastruct;

/**
 * The cuid a NAS reported in its login reply; "" when it reported none.
 */
public class QCL_CuidInfo {

    private String mCuid = "";

    public String getCuid() {
        return mCuid;
    }

    public void setCuid(String cuid) {
        mCuid = cuid;
    }
}
