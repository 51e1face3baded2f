package com.zendavel.deviceicon.imp;

/**
 * The icon of one model: path is the icon's resource address
 * (android.resource://package/drawable/name), cacheName the drawable's name.
 */
public class IconPath {
    public final String path;
    public final String cacheName;

    public IconPath(String path, String cacheName) {
        this.path = path;
        this.cacheName = cacheName;
    }
}
