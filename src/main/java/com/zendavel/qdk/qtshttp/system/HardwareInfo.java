/*
 * Holds a snapshot of hardware values: name and serial strings, system and CPU temperature
 * readings with their warning and error thresholds, fan counts, several fan lists, and lists of
 * FanReqEntry and TempReqEntry. String properties start as "" and every list starts null, so
 * callers must check lists for null before use. The class only stores what its setters receive; it
 * computes nothing and keeps no consistency between related values.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class HardwareInfo {

    private String erver_name = "";
    private String serial_number = "";
    /**
     * sys_tempc and sys_tempf are stored independently; setting one leaves the other unchanged.
     */
    private String sys_tempc = "";
    private String sys_tempf = "";
    /**
     * Thresholds are strings like the readings, so comparing a reading against a threshold
     * requires the caller to parse both.
     */
    private String SysTempWarnT = "";
    private String SysTempErrT = "";
    private String cpu_tempc = "";
    private String cpu_tempf = "";
    private String CPUTempWarnT = "";
    private String CPUTempErrT = "";
    /**
     * sysfan_count is a string while cpuFanCount is an int, and neither is checked against the
     * size of any list.
     */
    private String sysfan_count = "";
    /**
     * Each of these lists starts null; its getter returns null until its setter runs, and the
     * setter stores the reference without copying.
     */
    private ArrayList<String> sysFanList = null;
    private ArrayList<String> sysFanFailList = null;
    private ArrayList<String> sysFanStatList = null;
    /**
     * Has no access modifier, so code in this package can read or write it directly as well as
     * through the getter and setter; it starts at 0.
     */
    int cpuFanCount = 0;
    private ArrayList<String> cpuFanList = null;
    private ArrayList<String> cpuFanFailList = null;
    private ArrayList<String> pcieFanList = null;
    private ArrayList<String> pcieFanRpmList = null;
    private ArrayList<String> pcieFanStatusList = null;
    /**
     * Also null until set; unlike ExternalStorageInfo, there is no add method here that creates
     * these lists on first use.
     */
    private ArrayList<FanReqEntry> fanReqEntryArrayList;
    private ArrayList<TempReqEntry> tempReqEntryArrayList;
    public HardwareInfo() {

    }

    public String getErver_name() {
        return erver_name;
    }

    public void setErver_name(String erver_name) {
        this.erver_name = erver_name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getSys_tempc() {
        return sys_tempc;
    }

    public void setSys_tempc(String sys_tempc) {
        this.sys_tempc = sys_tempc;
    }

    public String getSys_tempf() {
        return sys_tempf;
    }

    public void setSys_tempf(String sys_tempf) {
        this.sys_tempf = sys_tempf;
    }

    public String getSysTempWarnT() {
        return SysTempWarnT;
    }

    public void setSysTempWarnT(String SysTempWarnT) {
        this.SysTempWarnT = SysTempWarnT;
    }

    public String getSysTempErrT() {
        return SysTempErrT;
    }

    public void setSysTempErrT(String SysTempErrT) {
        this.SysTempErrT = SysTempErrT;
    }

    public String getCpu_tempc() {
        return cpu_tempc;
    }

    public void setCpu_tempc(String cpu_tempc) {
        this.cpu_tempc = cpu_tempc;
    }

    public String getCpu_tempf() {
        return cpu_tempf;
    }

    public void setCpu_tempf(String cpu_tempf) {
        this.cpu_tempf = cpu_tempf;
    }

    public String getCPUTempWarnT() {
        return CPUTempWarnT;
    }

    public void setCPUTempWarnT(String CPUTempWarnT) {
        this.CPUTempWarnT = CPUTempWarnT;
    }

    public String getCPUTempErrT() {
        return CPUTempErrT;
    }

    public void setCPUTempErrT(String CPUTempErrT) {
        this.CPUTempErrT = CPUTempErrT;
    }

    public String getSysfan_count() {
        return sysfan_count;
    }

    public void setSysfan_count(String sysfan_count) {
        this.sysfan_count = sysfan_count;
    }

    public ArrayList<String> getSysFanList() {
        return sysFanList;
    }

    public void setSysFanList(ArrayList<String> sysFanList) {
        this.sysFanList = sysFanList;
    }

    public ArrayList<String> getSysFanFailList() {
        return sysFanFailList;
    }

    public void setSysFanFailList(ArrayList<String> sysFanFailList) {
        this.sysFanFailList = sysFanFailList;
    }

    public ArrayList<String> getSysFanStatList() {
        return sysFanStatList;
    }

    public void setSysFanStatList(ArrayList<String> sysFanStatList) {
        this.sysFanStatList = sysFanStatList;
    }

    public int getCpuFanCount() {
        return cpuFanCount;
    }

    /**
     * Accepts any int, including negative values, with no range check.
     */
    public void setCpuFanCount(int cpuFanCount) {
        this.cpuFanCount = cpuFanCount;
    }

    public ArrayList<String> getCpuFanList() {
        return cpuFanList;
    }

    public void setCpuFanList(ArrayList<String> cpuFanList) {
        this.cpuFanList = cpuFanList;
    }

    public ArrayList<String> getCpuFanFailList() {
        return cpuFanFailList;
    }

    public void setCpuFanFailList(ArrayList<String> cpuFanFailList) {
        this.cpuFanFailList = cpuFanFailList;
    }

    public ArrayList<String> getPcieFanList() {
        return pcieFanList;
    }

    public void setPcieFanList(ArrayList<String> pcieFanList) {
        this.pcieFanList = pcieFanList;
    }

    public ArrayList<String> getPcieFanRpmList() {
        return pcieFanRpmList;
    }

    public void setPcieFanRpmList(ArrayList<String> pcieFanRpmList) {
        this.pcieFanRpmList = pcieFanRpmList;
    }

    public ArrayList<String> getPcieFanStatusList() {
        return pcieFanStatusList;
    }

    public void setPcieFanStatusList(ArrayList<String> pcieFanStatusList) {
        this.pcieFanStatusList = pcieFanStatusList;
    }

    public ArrayList<FanReqEntry> getFanReqEntryArrayList() {
        return fanReqEntryArrayList;
    }

    public void setFanReqEntryArrayList(ArrayList<FanReqEntry> fanReqEntryArrayList) {
        this.fanReqEntryArrayList = fanReqEntryArrayList;
    }

    public ArrayList<TempReqEntry> getTempReqEntryArrayList() {
        return tempReqEntryArrayList;
    }

    /**
     * Stores the given list as is; passing null returns the field to its initial null state.
     */
    public void setTempReqEntryArrayList(ArrayList<TempReqEntry> tempReqEntryArrayList) {
        this.tempReqEntryArrayList = tempReqEntryArrayList;
    }
}
