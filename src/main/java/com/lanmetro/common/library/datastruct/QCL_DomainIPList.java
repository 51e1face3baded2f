/*
 * Collects the addresses and ports a station reports for reaching a NAS and normalises them as
 * they arrive. LAN IPs go into a map keyed by address, DDNS names into a list, and everything else
 * stays text. setDomainIPList copies one instance into another and gives the receiver its own map
 * and list.
 */
package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The access list a station reports: the NAS's LAN IPs, ports, cloud names, external IP and DDNS
 * names. Ports stay strings as they come in the reply; unset values are "".
 */
public class QCL_DomainIPList {

    private HashMap<String, String> mLanIPs = new HashMap<>();
    private String mInnerPort = "";
    private String mInnerPortSsl = "";
    private String mExternalPort = "";
    private String mExternalPortSsl = "";
    private String mMyCloudNas = "";
    private String mCloudLink = "";
    private String mExtIP = "";
    private ArrayList<String> mDdnsList = new ArrayList<>();

    /**
     * Takes over every value of another list; a null list changes nothing.
     */
    public void setDomainIPList(QCL_DomainIPList other) {
        if (other == null) {
            return;
        }
        // Fresh map and list, so later edits to either instance's collections do not show in the
        // other.
        mLanIPs = new HashMap<>(other.mLanIPs);
        mInnerPort = other.mInnerPort;
        mInnerPortSsl = other.mInnerPortSsl;
        mExternalPort = other.mExternalPort;
        mExternalPortSsl = other.mExternalPortSsl;
        mMyCloudNas = other.mMyCloudNas;
        mCloudLink = other.mCloudLink;
        mExtIP = other.mExtIP;
        mDdnsList = new ArrayList<>(other.mDdnsList);
    }

    /**
     * Each LAN IP is both key and value; blank entries are kept out.
     */
    public void setLanIPs(ArrayList<String> lanIPs) {
        mLanIPs = new HashMap<>();
        if (lanIPs != null) {
            for (String ip : lanIPs) {
                if (ip != null && !ip.trim().isEmpty()) {
                    mLanIPs.put(ip.trim(), ip.trim());
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getLanIPsHashMap() {
        return mLanIPs;
    }

    public String getInnerPort() {
        return mInnerPort;
    }

    public void setInnerPort(String port) {
        mInnerPort = port;
    }

    public String getInnerPortSsl() {
        return mInnerPortSsl;
    }

    public void setInnerPortSsl(String port) {
        mInnerPortSsl = port;
    }

    public String getExternalPort() {
        return mExternalPort;
    }

    public void setExternalPort(String port) {
        mExternalPort = port;
    }

    public String getExternalPortSsl() {
        return mExternalPortSsl;
    }

    public void setExternalPortSsl(String port) {
        mExternalPortSsl = port;
    }

    public String getMyCloudNas() {
        return mMyCloudNas;
    }

    public void setMyCloudNas(String myCloudNas) {
        mMyCloudNas = myCloudNas;
    }

    public void setCloudLink(String cloudLink) {
        mCloudLink = cloudLink;
    }

    public String getExtIP() {
        return mExtIP;
    }

    public void setExtIP(String extIP) {
        mExtIP = extIP;
    }

    /**
     * Takes the DDNS names as one comma-separated string.
     */
    public void setDDNS(String ddns) {
        // E.g. "a.example.net, ,b.example.net" gives two names, because the blank part is skipped;
        // null leaves the list empty.
        mDdnsList = new ArrayList<>();
        if (ddns != null) {
            for (String name : ddns.split(",")) {
                if (!name.trim().isEmpty()) {
                    mDdnsList.add(name.trim());
                }
            }
        }
    }

    public ArrayList<String> getDdnsList() {
        return mDdnsList;
    }

    /**
     * Keeps the caller's list itself, whereas setDomainIPList copies; null becomes an empty list.
     */
    public void setDdnsList(ArrayList<String> ddnsList) {
        mDdnsList = (ddnsList != null) ? ddnsList : new ArrayList<String>();
    }
}
