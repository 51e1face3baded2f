/*
 * Holds the two inputs that DeviceIconModelNameLoader reads. Either may be null, and a null colour
 * is resolved by the loader when the request is made.
 */
package com.lanmetro.glidelib.svg;

/**
 * The icon of a NAS model (QnapDeviceIcon.getPath) drawn in colorString, "#RRGGBB"; null: the
 * colour of QnapDeviceIcon's colour style.
 */
public class DeviceIconModelNameWrapper {
    private final String mModelName;
    private final String mColorString;

    public DeviceIconModelNameWrapper(String modelName, String colorString) {
        mModelName = modelName;
        mColorString = colorString;
    }

    String getModelName() {
        return mModelName;
    }

    String getColorString() {
        return mColorString;
    }
}
