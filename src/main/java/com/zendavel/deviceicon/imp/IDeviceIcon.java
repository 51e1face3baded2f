package com.zendavel.deviceicon.imp;

public interface IDeviceIcon {

    /**
     * Told on the main thread when the icon list in use has changed, so icons shown before may
     * now be other ones.
     */
    interface DataChangeCallback {
        void onDeviceIconDataChanged();
    }
}
