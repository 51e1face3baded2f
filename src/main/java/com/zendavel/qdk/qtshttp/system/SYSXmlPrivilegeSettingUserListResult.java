/*
 * Holds the privilege-setting flags as strings that default to empty, plus a user list. The list
 * stays null until it is set or a user is added.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class SYSXmlPrivilegeSettingUserListResult {
    private String supportACL = "";
    private String ACLEnabled = "";
    private String UserHomeEnabled = "";
    private String UserHomeVolume = "";
    private String ADSSupport = "";

    /**
     * Null means no user was set or added; callers must check for null before iterating.
     */
    private ArrayList<SYSPrivilegeSettingUserInfo> userList = null;



    public ArrayList<SYSPrivilegeSettingUserInfo> getUserList() {
        return userList;
    }

    public String getSupportACL() {
        return supportACL;
    }

    public void setSupportACL(String supportACL) {
        this.supportACL = supportACL;
    }

    public String getACLEnabled() {
        return ACLEnabled;
    }

    public void setACLEnabled(String ACLEnabled) {
        this.ACLEnabled = ACLEnabled;
    }

    public String getUserHomeEnabled() {
        return UserHomeEnabled;
    }

    public void setUserHomeEnabled(String userHomeEnabled) {
        UserHomeEnabled = userHomeEnabled;
    }

    public String getUserHomeVolume() {
        return UserHomeVolume;
    }

    public void setUserHomeVolume(String userHomeVolume) {
        UserHomeVolume = userHomeVolume;
    }

    public String getADSSupport() {
        return ADSSupport;
    }

    public void setADSSupport(String ADSSupport) {
        this.ADSSupport = ADSSupport;
    }

    public void setUserList(ArrayList<SYSPrivilegeSettingUserInfo> userList) {
        this.userList = userList;
    }

    /**
     * Creates the list on first use and appends in call order; duplicates and null items are kept.
     */
    public void addUser(SYSPrivilegeSettingUserInfo userInfoItem){
        if(userList == null){
            userList = new ArrayList<>();
        }
        userList.add(userInfoItem);
    }

}
