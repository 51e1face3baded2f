/*
 * Holds one server's connection settings, with names and addresses as strings and ports and
 * options as ints, and carries them across Android component boundaries as a Parcelable. Instances
 * come from the no-argument constructor, the copy constructor, the Builder, or CREATOR when a
 * Parcel is read back. writeToParcel and the Parcel constructor walk the same fixed field order,
 * and that order is the only format shared between them. Every field starts as an empty string or
 * 0, so no field is null unless null is passed in through a setter, the Builder, or a Parcel.
 */
package com.zendavel.shareserverinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable {

    /**
     * String fields default to empty strings, so an object that was never filled in returns empty
     * strings rather than null from its getters.
     */
    private String id = "";
    private String hostName = "";
    private String hostAddress = "";
    private String userName = "";
    /**
     * Int fields default to 0. No setter or constructor checks their range, so any int, including
     * a negative port, is stored exactly as given.
     */
    private int rememberPassword = 0;
    private int useSSL = 0;
    private int useAutoPort = 0;
    private int lanPort = 0;
    private int lanSSLPort = 0;
    private int internetPort = 0;
    private int internetSSLPort = 0;
    private int webPort = 0;
    private int webSSLPort = 0;
    private int portPolicy = 0;
    private String lanIP = "";
    private String myQNAPcloud = "";
    private String ddns = "";
    private String externalIP = "";
    private String mac0 = "";
    private String modelName = "";
    private String displayModelName = "";
    private String groupUID = "";
    private String lastMTime = "";
    /**
     * Leaves every field at its declared default, and callers fill it through the setters.
     */
    public ServerInfo(){

    }

    /**
     * Private, so it can be reached only from this class and its nested Builder through build().
     * It copies every Builder field one to one.
     */
    private ServerInfo(Builder builder) {
        this.id = builder.id;
        this.hostName = builder.hostName;
        this.hostAddress = builder.hostAddress;
        this.userName = builder.userName;
        this.rememberPassword = builder.rememberPassword;
        this.useSSL = builder.useSSL;
        this.useAutoPort = builder.useAutoPort;
        this.lanPort = builder.lanPort;
        this.lanSSLPort = builder.lanSSLPort;
        this.internetPort = builder.internetPort;
        this.internetSSLPort = builder.internetSSLPort;
        this.webPort = builder.webPort;
        this.webSSLPort = builder.webSSLPort;
        this.portPolicy = builder.portPolicy;
        this.lanIP = builder.lanIP;
        this.myQNAPcloud = builder.myQNAPcloud;
        this.ddns = builder.ddns;
        this.externalIP = builder.externalIP;
        this.mac0 = builder.mac0;
        this.modelName = builder.modelName;
        this.displayModelName = builder.displayModelName;
        this.groupUID = builder.groupUID;
        this.lastMTime = builder.lastMTime;
    }

    /**
     * A null argument is accepted and gives an object that keeps all defaults. The strings are
     * immutable and the other fields are primitives, so the copy shares no mutable state with the
     * source, and later setter calls on either object do not affect the other.
     */
    public ServerInfo(ServerInfo oldInfo)
    {
        if(oldInfo != null)
        {
            this.id = oldInfo.getId();
            this.hostName = oldInfo.getHostName();
            this.hostAddress = oldInfo.getHostAddress();
            this.userName = oldInfo.getUserName();
            this.rememberPassword = oldInfo.getRememberPassword();
            this.useSSL = oldInfo.getUseSSL();
            this.useAutoPort = oldInfo.getUseAutoPort();
            this.lanPort = oldInfo.getLanPort();
            this.lanSSLPort = oldInfo.getLanSSLPort();
            this.internetPort = oldInfo.getInternetPort();
            this.internetSSLPort = oldInfo.getInternetSSLPort();
            this.webPort = oldInfo.getWebPort();
            this.webSSLPort = oldInfo.getWebSSLPort();
            this.portPolicy = oldInfo.getPortPolicy();
            this.lanIP = oldInfo.getLanIP();
            this.myQNAPcloud = oldInfo.getMyQNAPcloud();
            this.ddns = oldInfo.getDDNS();
            this.externalIP = oldInfo.getExternalIP();
            this.mac0 = oldInfo.getMac0();
            this.modelName = oldInfo.getModelName();
            this.displayModelName = oldInfo.getDisplayModelName();
            this.groupUID = oldInfo.getGroupUID();
            this.lastMTime = oldInfo.getLastMTime();
        }
    }

    /**
     * The Parcelable contract requires this field. The platform uses it to rebuild ServerInfo
     * objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {

        @Override
        public ServerInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new ServerInfo(source);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            // Every slot of the returned array starts as null.
            return new ServerInfo[size];
        }

    };

    /**
     * Reads four strings, then ten ints, then nine strings, exactly mirroring writeToParcel.
     * Adding, removing or reordering a field on one side without the other shifts every later read
     * and puts values into the wrong fields. A string written as null comes back as null here, not
     * as the empty-string default.
     */
    public ServerInfo(Parcel in)
    {

        this.id = in.readString();
        this.hostName = in.readString();
        this.hostAddress = in.readString();
        this.userName = in.readString();
        this.rememberPassword = in.readInt();
        this.useSSL = in.readInt();
        this.useAutoPort = in.readInt();
        this.lanPort = in.readInt();
        this.lanSSLPort = in.readInt();
        this.internetPort = in.readInt();
        this.internetSSLPort = in.readInt();
        this.webPort = in.readInt();
        this.webSSLPort = in.readInt();
        this.portPolicy = in.readInt();
        this.lanIP = in.readString();
        this.myQNAPcloud = in.readString();
        this.ddns = in.readString();
        this.externalIP = in.readString();
        this.mac0 = in.readString();
        this.modelName = in.readString();
        this.displayModelName = in.readString();
        this.groupUID = in.readString();
        this.lastMTime = in.readString();
    }

    /**
     * flags is not consulted. Every call writes all fields, in the same order that the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.hostName);
        dest.writeString(this.hostAddress);
        dest.writeString(this.userName);
        dest.writeInt(this.rememberPassword);
        dest.writeInt(this.useSSL);
        dest.writeInt(this.useAutoPort);
        dest.writeInt(this.lanPort);
        dest.writeInt(this.lanSSLPort);
        dest.writeInt(this.internetPort);
        dest.writeInt(this.internetSSLPort);
        dest.writeInt(this.webPort);
        dest.writeInt(this.webSSLPort);
        dest.writeInt(this.portPolicy);
        dest.writeString(this.lanIP);
        dest.writeString(this.myQNAPcloud);
        dest.writeString(this.ddns);
        dest.writeString(this.externalIP);
        dest.writeString(this.mac0);
        dest.writeString(this.modelName);
        dest.writeString(this.displayModelName);
        dest.writeString(this.groupUID);
        dest.writeString(this.lastMTime);
    }

    /**
     * Returning 0 declares that the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters return the stored values directly. Strings are immutable, so callers cannot change
     * this object through what they receive.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters store the value as given, null included, and a null string survives a round trip
     * through writeToParcel and the Parcel constructor.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(int rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public int getUseSSL() {
        return useSSL;
    }

    public void setUseSSL(int useSSL) {
        this.useSSL = useSSL;
    }

    public int getUseAutoPort() {
        return useAutoPort;
    }

    public void setUseAutoPort(int useAutoPort) {
        this.useAutoPort = useAutoPort;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    public int getLanSSLPort() {
        return lanSSLPort;
    }

    public void setLanSSLPort(int lanSSLPort) {
        this.lanSSLPort = lanSSLPort;
    }

    public int getInternetPort() {
        return internetPort;
    }

    public void setInternetPort(int internetPort) {
        this.internetPort = internetPort;
    }

    public int getInternetSSLPort() {
        return internetSSLPort;
    }

    public void setInternetSSLPort(int internetSSLPort) {
        this.internetSSLPort = internetSSLPort;
    }

    public int getWebPort() {
        return webPort;
    }

    public void setWebPort(int webPort) {
        this.webPort = webPort;
    }

    public int getWebSSLPort() {
        return webSSLPort;
    }

    public void setWebSSLPort(int webSSLPort) {
        this.webSSLPort = webSSLPort;
    }

    public int getPortPolicy() {
        return portPolicy;
    }

    public void setPortPolicy(int portPolicy) {
        this.portPolicy = portPolicy;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public String getMyQNAPcloud() {
        return myQNAPcloud;
    }

    public void setMyQNAPcloud(String myQNAPcloud) {
        this.myQNAPcloud = myQNAPcloud;
    }

    /**
     * The accessor pair for the ddns field is spelled getDDNS and setDDNS, which matters when
     * searching for uses of this field.
     */
    public String getDDNS() {
        return ddns;
    }

    public void setDDNS(String ddns) {
        this.ddns = ddns;
    }

    public String getExternalIP() {
        return externalIP;
    }

    public void setExternalIP(String externalIP) {
        this.externalIP = externalIP;
    }

    public String getMac0() {
        return mac0;
    }

    public void setMac0(String mac0) {
        this.mac0 = mac0;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getGroupUID() {
        return groupUID;
    }

    public void setGroupUID(String groupUID) {
        this.groupUID = groupUID;
    }

    public String getLastMTime() {
        return lastMTime;
    }

    public void setLastMTime(String lastMTime) {
        this.lastMTime = lastMTime;
    }

    /**
     * Collects values through chained setters and hands them to the private constructor in
     * build(). Its fields and defaults mirror the outer class one for one, so a new field has to
     * be added here, in the private constructor, in the copy constructor and in both Parcel
     * methods.
     */
    public static class Builder {
        /**
         * These defaults match the outer class, so any field left unset on the Builder ends up the
         * same as it would from the no-argument constructor.
         */
        private String id = "";
        private String hostName = "";
        private String hostAddress = "";
        private String userName = "";
        private int rememberPassword = 0;
        private int useSSL = 0;
        private int useAutoPort = 0;
        private int lanPort = 0;
        private int lanSSLPort = 0;
        private int internetPort = 0;
        private int internetSSLPort = 0;
        private int webPort = 0;
        private int webSSLPort = 0;
        private int portPolicy = 0;
        private String lanIP = "";
        private String myQNAPcloud = "";
        private String ddns = "";
        private String externalIP = "";
        private String mac0 = "";
        private String modelName = "";
        private String displayModelName = "";
        private String groupUID = "";
        private String lastMTime = "";

        /**
         * Each setter returns this so calls can be chained, as in new
         * ServerInfo.Builder().setHostName(name).setLanPort(port).build().
         */
        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Builder setHostAddress(String hostAddress) {
            this.hostAddress = hostAddress;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * As with the outer setters, no check is made here, and the int is copied unchanged into
         * the built object.
         */
        public Builder setRememberPassword(int rememberPassword) {
            this.rememberPassword = rememberPassword;
            return this;
        }

        public Builder setUseSSL(int useSSL) {
            this.useSSL = useSSL;
            return this;
        }

        public Builder setUseAutoPort(int useAutoPort) {
            this.useAutoPort = useAutoPort;
            return this;
        }

        public Builder setLanPort(int lanPort) {
            this.lanPort = lanPort;
            return this;
        }

        public Builder setLanSSLPort(int lanSSLPort) {
            this.lanSSLPort = lanSSLPort;
            return this;
        }

        public Builder setInternetPort(int internetPort) {
            this.internetPort = internetPort;
            return this;
        }

        public Builder setInternetSSLPort(int internetSSLPort) {
            this.internetSSLPort = internetSSLPort;
            return this;
        }

        public Builder setWebPort(int webPort) {
            this.webPort = webPort;
            return this;
        }

        public Builder setWebSSLPort(int webSSLPort) {
            this.webSSLPort = webSSLPort;
            return this;
        }

        public Builder setPortPolicy(int portPolicy) {
            this.portPolicy = portPolicy;
            return this;
        }

        public Builder setLanIP(String lanIP) {
            this.lanIP = lanIP;
            return this;
        }

        public Builder setMyQNAPcloud(String myQNAPcloud) {
            this.myQNAPcloud = myQNAPcloud;
            return this;
        }

        public Builder setDDNS(String ddns) {
            this.ddns = ddns;
            return this;
        }

        public Builder setExternalIP(String externalIP) {
            this.externalIP = externalIP;
            return this;
        }

        public Builder setMac0(String mac0) {
            this.mac0 = mac0;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setDisplayModelName(String displayModelName) {
            this.displayModelName = displayModelName;
            return this;
        }

        public Builder setGroupUID(String groupUID) {
            this.groupUID = groupUID;
            return this;
        }

        public Builder setLastMTime(String lastMTime) {
            this.lastMTime = lastMTime;
            return this;
        }

        /**
         * Each call creates a new ServerInfo from the Builder's current values. One Builder can
         * therefore produce several objects, and setter calls made after build() do not change
         * objects already built.
         */
        public ServerInfo
                build() {
            return new ServerInfo(this);
        }

    }

}
