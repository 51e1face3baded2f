/*
 * Holds one external storage device as string properties plus an optional list of EnclosureRowInfo
 * rows. ExternalStorageInfoParser fills the disk and volume properties from Disk_Vol elements.
 * EnclosureInfoParser fills the enclosure properties and appends rows through addEnclosureRowInfo.
 * tr_mode, switch_mode and enclModel are written by both parsers. Values are kept exactly as
 * received with no parsing, so numeric-looking values such as sizes stay strings.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class ExternalStorageInfo {
    /**
     * Every string property starts as "", so a record built from partial input still returns
     * non-null values for properties its parser never set.
     */
    private String Device_ID = "";
    private String Part_No = "";
    private String Device_Type = "";
    private String Disk_List = "";
    private String Disk_Selected = "";
    private String Vol_Label = "";
    private String Share_Folder = "";
    private String Disk_Path = "";
    private String Disk_Manufacture = "";
    private String Disk_Model = "";
    private String Disk_Type = "";
    private String Disk_Size_Info = "";
    private String Disk_File_System = "";
    private String Disk_Status = "";
    private String Disk_Format_Progress = "";
    private String DISK_STOPPING = "";
    private String Disk_Is_ODD = "";
    /**
     * Sizes are stored as strings; a caller that needs numbers must parse them and handle an empty
     * or non-numeric value.
     */
    private String used_size = "";
    private String total_size = "";
    private String isEncrypted = "";
    private String Disk_Is_MTP = "";
    /**
     * The group from enclosureID through switch_mode is filled by EnclosureInfoParser from end
     * callbacks inside an open Enclosure_Info element.
     */
    private String enclosureID = "";
    private String enclosureSlot = "";
    private String enclName = "";
    private String enc_locate = "";
    private String enclModel = "";
    private String serialNum = "";
    private String enclFW = "";
    private String BusType = "";
    private String tr_name = "";
    private String tr_mode = "";
    private String switch_mode = "";
    private String MAX_DISK_NUM = "";
    /**
     * Unlike the string properties, this starts null and stays null until addEnclosureRowInfo or
     * setEnclosureRowInfoArrayList runs, so callers must check for null before iterating.
     */
    private ArrayList<EnclosureRowInfo> enclosureRowInfoArrayList;

    public String getDevice_ID() {
        return Device_ID;
    }

    /**
     * Setters accept any value including null; storing null replaces the "" default, and the
     * getter then returns null.
     */
    public void setDevice_ID(String Device_ID) {
        this.Device_ID = Device_ID;
    }

    public String getPart_No() {
        return Part_No;
    }

    public void setPart_No(String Part_No) {
        this.Part_No = Part_No;
    }

    public String getDevice_Type() {
        return Device_Type;
    }

    public void setDevice_Type(String Device_Type) {
        this.Device_Type = Device_Type;
    }

    public String getDisk_List() {
        return Disk_List;
    }

    public void setDisk_List(String Disk_List) {
        this.Disk_List = Disk_List;
    }

    public String getDisk_Selected() {
        return Disk_Selected;
    }

    public void setDisk_Selected(String Disk_Selected) {
        this.Disk_Selected = Disk_Selected;
    }

    public String getVol_Label() {
        return Vol_Label;
    }

    public void setVol_Label(String Vol_Label) {
        this.Vol_Label = Vol_Label;
    }

    public String getShare_Folder() {
        return Share_Folder;
    }

    public void setShare_Folder(String Share_Folder) {
        this.Share_Folder = Share_Folder;
    }

    public String getDisk_Path() {
        return Disk_Path;
    }

    public void setDisk_Path(String Disk_Path) {
        this.Disk_Path = Disk_Path;
    }

    public String getDisk_Manufacture() {
        return Disk_Manufacture;
    }

    public void setDisk_Manufacture(String Disk_Manufacture) {
        this.Disk_Manufacture = Disk_Manufacture;
    }

    public String getDisk_Model() {
        return Disk_Model;
    }

    public void setDisk_Model(String Disk_Model) {
        this.Disk_Model = Disk_Model;
    }

    public String getDisk_Type() {
        return Disk_Type;
    }

    public void setDisk_Type(String Disk_Type) {
        this.Disk_Type = Disk_Type;
    }

    public String getDisk_Size_Info() {
        return Disk_Size_Info;
    }

    public void setDisk_Size_Info(String Disk_Size_Info) {
        this.Disk_Size_Info = Disk_Size_Info;
    }

    public String getDisk_File_System() {
        return Disk_File_System;
    }

    public void setDisk_File_System(String Disk_File_System) {
        this.Disk_File_System = Disk_File_System;
    }

    public String getDisk_Status() {
        return Disk_Status;
    }

    public void setDisk_Status(String Disk_Status) {
        this.Disk_Status = Disk_Status;
    }

    public String getDisk_Format_Progress() {
        return Disk_Format_Progress;
    }

    public void setDisk_Format_Progress(String Disk_Format_Progress) {
        this.Disk_Format_Progress = Disk_Format_Progress;
    }

    public String getDISK_STOPPING() {
        return DISK_STOPPING;
    }

    public void setDISK_STOPPING(String DISK_STOPPING) {
        this.DISK_STOPPING = DISK_STOPPING;
    }

    public String getDisk_Is_ODD() {
        return Disk_Is_ODD;
    }

    public void setDisk_Is_ODD(String Disk_Is_ODD) {
        this.Disk_Is_ODD = Disk_Is_ODD;
    }

    public String getUsed_size() {
        return used_size;
    }

    public void setUsed_size(String used_size) {
        this.used_size = used_size;
    }

    public String getTotal_size() {
        return total_size;
    }

    public void setTotal_size(String total_size) {
        this.total_size = total_size;
    }

    public String getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(String isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getDisk_Is_MTP() {
        return Disk_Is_MTP;
    }

    public void setDisk_Is_MTP(String Disk_Is_MTP) {
        this.Disk_Is_MTP = Disk_Is_MTP;
    }

    public String getEnclosureID() {
        return enclosureID;
    }

    public void setEnclosureID(String enclosureID) {
        this.enclosureID = enclosureID;
    }

    public String getEnclosureSlot() {
        return enclosureSlot;
    }

    public void setEnclosureSlot(String enclosureSlot) {
        this.enclosureSlot = enclosureSlot;
    }

    public String getEnclName() {
        return enclName;
    }

    public void setEnclName(String enclName) {
        this.enclName = enclName;
    }

    public String getEnc_locate() {
        return enc_locate;
    }

    public void setEnc_locate(String enc_locate) {
        this.enc_locate = enc_locate;
    }

    public String getEnclModel() {
        return enclModel;
    }

    public void setEnclModel(String enclModel) {
        this.enclModel = enclModel;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getEnclFW() {
        return enclFW;
    }

    public void setEnclFW(String enclFW) {
        this.enclFW = enclFW;
    }

    public String getBusType() {
        return BusType;
    }

    public void setBusType(String BusType) {
        this.BusType = BusType;
    }

    public String getTr_name() {
        return tr_name;
    }

    public void setTr_name(String tr_name) {
        this.tr_name = tr_name;
    }

    public String getTr_mode() {
        return tr_mode;
    }

    public void setTr_mode(String tr_mode) {
        this.tr_mode = tr_mode;
    }

    public String getSwitch_mode() {
        return switch_mode;
    }

    public void setSwitch_mode(String switch_mode) {
        this.switch_mode = switch_mode;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this record, and
     * later additions are seen by the caller.
     */
    public ArrayList<EnclosureRowInfo> getEnclosureRowInfoArrayList() {
        return enclosureRowInfoArrayList;
    }

    /**
     * Stores the given reference without copying, so a later addEnclosureRowInfo appends into the
     * caller's list. Passing null makes the next add start a fresh list.
     */
    public void setEnclosureRowInfoArrayList(ArrayList<EnclosureRowInfo> enclosureRowInfoArrayList) {
        this.enclosureRowInfoArrayList = enclosureRowInfoArrayList;
    }

    /**
     * Appends in call order with no duplicate check, so adding the same row twice stores it twice;
     * the list is created here on first use.
     */
    public void addEnclosureRowInfo(EnclosureRowInfo enclosureRowInfo) {
        if (enclosureRowInfoArrayList == null) {
            enclosureRowInfoArrayList = new ArrayList<EnclosureRowInfo>();
        }

        enclosureRowInfoArrayList.add(enclosureRowInfo);
    }

    public String getMAX_DISK_NUM() {
        return MAX_DISK_NUM;
    }

    /**
     * Stored as a string like the other properties; nothing in this class derives it from the size
     * of the row list.
     */
    public void setMAX_DISK_NUM(String MAX_DISK_NUM) {
        this.MAX_DISK_NUM = MAX_DISK_NUM;
    }
}
