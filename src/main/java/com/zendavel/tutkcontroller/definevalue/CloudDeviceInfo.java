/*
 * Mutable holder for one cloud-registered device. It carries model and display names, internal and
 * external ports with their SSL variants, a MAC address, identifiers, firmware details and
 * organization data. It also holds access and refresh tokens and four lists of LAN and WAN IPv4
 * and IPv6 addresses. Every field has a getter and a setter that store or return the value
 * directly, with no validation or copying. Strings start empty, ports start at -1, the belong type
 * starts at CLOUD_DEVICE_TYPE_NONE and the lists start as empty ArrayLists, so a new instance
 * returns no null until a setter is handed null.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceInfo {


    /**
     * Kept separately from displayModelName; neither setter touches the other field.
     */
    private String          modelName            = "";
    private String          displayModelName     = "";
    /**
     * Each port starts at -1 to mark it unset; a value of 0 is not treated specially anywhere
     * here.
     */
    private int                 internalPort           = -1;
    private int                 internalSslPort        = -1;
    private int                 externalPort           = -1;
    private int                 externalSslPort        = -1;
    private String          Mac0                 = "";

    private String          deviceName           = "";
    private String          deviceId             = "";
    private String          myQNAPcloudAddress      = "";
    /**
     * Holds one of the CLOUD_DEVICE_TYPE_* constants below and starts at NONE (-1); setBelongType
     * accepts any int, so values other than -1, 0, 1 and 4 are stored as given.
     */
    private int                 belongType             = CLOUD_DEVICE_TYPE_NONE;
    private String          clusterUid             = "";
    private String          deviceType             = "";
    private String          firmwareVersion        = "";
    private String          firmwareNumber         = "";
    private String          hostName             = "";
    private String          organization_id        = "";
    private String          organization_name        = "";
    /**
     * Access and refresh tokens are plain strings with no expiry tracking here; each changes only
     * through its own setter.
     */
    private String          accessToken            = "";
    private String          refreshToken         = "";
    private String          qid                  = "";
    /**
     * False until setQidLoginEnabled(true) is called.
     */
    private boolean         qidLoginEnabled         = false;
    /**
     * Each list is created once per instance, but every list setter swaps in the caller's own list
     * object, so later changes to that list show through the getters, and a null argument leaves
     * the field null.
     */
    private ArrayList<String>  lanIpV4List            = new ArrayList<>();
    private ArrayList<String>  lanIpV6List            = new ArrayList<>();
    private ArrayList<String>  wanIpV4List            = new ArrayList<>();
    private ArrayList<String>  wanIpV6List            = new ArrayList<>();

    /**
     * Values are -1, 0, 1 and 4, with no constant for 2 or 3, so belongType is best matched
     * against these constants by equality.
     */
    public static final int     CLOUD_DEVICE_TYPE_NONE                   = -1;
    public static final int     CLOUD_DEVICE_TYPE_MINE                   = 0;
    public static final int     CLOUD_DEVICE_TYPE_SHARED_TO_ME           = 1;
    public static final int     CLOUD_DEVICE_TYPE_ORGANIZATION           = 4;

    /**
     * @return the displayModelName
     */
    public String getDisplayModelName() {
        return displayModelName;
    }

    /**
     * @param displayModelName the displayModelName to set
     */
    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    /**
     * @return the externalPort
     */
    public int getExternalPort() {
        return externalPort;
    }

    /**
     * @param externalPort the externalPort to set
     */
    public void setExternalPort(int externalPort) {
        this.externalPort = externalPort;
    }

    /**
     * @return the externalSslPort
     */
    public int getExternalSslPort() {
        return externalSslPort;
    }

    /**
     * @param externalSslPort the externalSslPort to set
     */
    public void setExternalSslPort(int externalSslPort) {
        this.externalSslPort = externalSslPort;
    }

    /**
     * @return the internalPort
     */
    public int getInternalPort() {
        return internalPort;
    }

    /**
     * @param internalPort the internalPort to set
     */
    public void setInternalPort(int internalPort) {
        this.internalPort = internalPort;
    }

    /**
     * @return the internalSslPort
     */
    public int getInternalSslPort() {
        return internalSslPort;
    }

    /**
     * @param internalSslPort the internalSslPort to set
     */
    public void setInternalSslPort(int internalSslPort) {
        this.internalSslPort = internalSslPort;
    }

    /**
     * @return the mac0
     */
    public String getMac0() {
        return Mac0;
    }

    /**
     * @param mac0 the mac0 to set
     */
    public void setMac0(String mac0) {
        Mac0 = mac0;
    }

    /**
     * @return the modelName
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * @param modelName the modelName to set
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the live list typed as List, while the WAN getters return ArrayList; adding to the
     * result changes this object's list.
     */
    public List<String> getLanIpV4List() {
        return lanIpV4List;
    }

    public void setLanIpV4List(ArrayList<String> lanipList) {
        // Stores the given list itself, not a copy.
        this.lanIpV4List = lanipList;
    }

    public List<String> getLanIpV6List() {
        return lanIpV6List;
    }

    public void setLanIpV6List(ArrayList<String> lanipList) {
        this.lanIpV6List = lanipList;
    }

    /**
     * The caller receives the stored ArrayList, so edits through it change this device's WAN IPv4
     * addresses.
     */
    public ArrayList<String> getWanIpV4List() {
        return wanIpV4List;
    }

    public void setWanIpV4List(ArrayList<String> WanIpV4List) {
        this.wanIpV4List = WanIpV4List;
    }

    public ArrayList<String> getWanIpV6List() {
        return wanIpV6List;
    }

    public void setWanIpV6List(ArrayList<String> WanIpV6List) {
        this.wanIpV6List = WanIpV6List;
    }

    /**
     * @return the myQNAPcloudAddress
     */
    public String getMyQNAPcloudAddress() {
        // Returns the stored cloud address string, empty by default.
        return myQNAPcloudAddress;
    }

    /**
     * @param myQNAPcloudAddress the myQNAPcloudAddress to set
     */
    public void setMyQNAPcloudAddress(String myQNAPcloudAddress) {
        this.myQNAPcloudAddress = myQNAPcloudAddress;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the belongType
     */
    public int getBelongType() {
        return belongType;
    }

    /**
     * @param belongType the belongType to set
     */
    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        // Overwrites any previous token; no other field changes with it.
        this.accessToken = accessToken;
    }

    /**
     * @return the refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * @param refreshToken the refreshToken to set
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the stored ID string, empty unless setQid was called.
     */
    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getClusterUid() {
        return clusterUid;
    }

    /**
     * Stores the string as given, null included, so the empty-string default is lost once null is
     * passed.
     */
    public void setClusterUid(String clusterUid) {
        this.clusterUid = clusterUid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Firmware version and firmware number are separate strings with no link enforced between
     * them.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    public void setFirmwareNumber(String firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Empty until setOrganizationId is called; nothing here ties it to belongType.
     */
    public String getOrganizationId() {
        return organization_id;
    }

    public void setOrganizationId(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getOrganizationName() {
        return organization_name;
    }

    public void setOrganizationName(String organization_name) {
        this.organization_name = organization_name;
    }

    /**
     * @return the qidLoginEnabled
     */
    public boolean isQidLoginEnabled() {
        return qidLoginEnabled;
    }

    /**
     * @param qidLoginEnabled the qidLoginEnabled to set
     */
    public void setQidLoginEnabled(boolean qidLoginEnabled) {
        this.qidLoginEnabled = qidLoginEnabled;
    }
}
