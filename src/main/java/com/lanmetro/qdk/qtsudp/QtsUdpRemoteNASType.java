/*
 * Holds the int codes GetRemoteNASType returns: 0 for a plain NAS and 1 for a QGenie.
 */
package com.lanmetro.qdk.qtsudp;

/**
 * What QtsUdpSearchController.GetRemoteNASType tells a found box to be.
 */
public class QtsUdpRemoteNASType {
    public static final int QTS_UDP_NAS_TYPE_NAS = 0;
    public static final int QTS_UDP_NAS_TYPE_QGENIE = 1;
}
