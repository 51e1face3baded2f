/*
 * Turns a hardware-status XML reply into temperature strings, system and CPU fan lists, and
 * per-region fan and temperature entries, which are read afterwards through the getters.
 * parserStartElement() sets context flags and creates lists and entry objects. parserEndElement()
 * gets each element's text and keeps it only while the matching flags are set, and always only
 * inside root. Numbered fan elements are matched against running counters that start at 1, so
 * sysfan1, sysfan2 and so on count only in ascending order. A fan_reg block gathers its
 * reg_fan_info children into a list that is attached to its entry when the block ends; a temp_reg
 * block fills a TempReqEntry in the same way.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlHardwareInfoParser implements QCL_BaseSaxXMLParser {

    /**
     * Set by the root start tag and cleared by its end tag; every value in parserEndElement() is
     * stored only while this is true.
     */
    private boolean inRoot = false;
    private boolean inRexp = false;

    private String erver_name = "";
    private String serial_number = "";

    private String sys_tempc = "";
    private String sys_tempf = "";
    private String SysTempWarnT = "";
    private String SysTempErrT = "";

    private String cpu_tempc = "";
    private String cpu_tempf = "";
    private String CPUTempWarnT = "";
    private String CPUTempErrT = "";

    private String sysfan_count = "";
    /**
     * Created lazily at the first start tag containing "cpufan", which includes cpufan_count, so
     * it can exist and still be empty.
     */
    private ArrayList<String> cpuFanList = null;
    private ArrayList<String> cpuFanFailList = null;
    /**
     * Set by any start tag containing "cpufan" and cleared only when a fan_fail element ends.
     */
    private boolean inCpuFan = false;

    /**
     * Parsed from cpufan_count; it stays 0 if that element is absent or empty.
     */
    private int cpuFanCount = 0;
    /**
     * Next expected CPU fan index: cpufanN is recorded only when N equals this value.
     */
    private int cpuFanNumber = 1;
    private int cpuFanFailNumber = 1;

    private boolean inFanReg = false;
    private boolean inRegFanInfo = false;
    private boolean inTempReq = false;

    /**
     * Replaced at each fan_reg start, so it always refers to the block currently open.
     */
    private FanReqEntry fanReqEntry;
    private ArrayList<FanReqEntry> fanReqEntryArrayList;

    /**
     * Created at each reg_fan_info start and added to regFanInfoArrayList when that element ends.
     */
    private RegFanInfo regFanInfo;
    private ArrayList<RegFanInfo> regFanInfoArrayList;

    private TempReqEntry tempReqEntry;
    private ArrayList<TempReqEntry> tempReqEntryArrayList;


    /**
     * These three lists stay null until a start tag containing "sysfan" is seen.
     */
    private ArrayList<String> sysFanList = null;
    private ArrayList<String> sysFanFailList = null;
    private ArrayList<String> sysFanStatList = null;

    /**
     * All three flags are set together by any sysfan start tag, and each is cleared by its own end
     * branch.
     */
    private boolean inFan = false;
    private boolean inSysFanFail = false;
    private boolean inSysFanStat = false;

    /**
     * Next expected index for sysfanN, fan_failN and sysfanN_stat respectively.
     */
    private int fanNumber = 1;
    private int sysFanFailNumber = 1;
    private int sysFanStatNumber = 1;

    @Override
    public void parserStartElement(String namespace, String localName, String qName, String elementText) {
        // This is not chained to the checks below, so root and rexp also pass through them, where
        // they match nothing.
        if (localName.equals("root")) {
            inRoot = true;
        } else if (localName.equals("rexp")) {
            inRexp = true;
        }

        // Uses contains, so cpufan1 and cpufan_count both arm the CPU-fan state. This test comes
        // before the sysfan test.
        if (localName.contains("cpufan")) {
            if (cpuFanList == null) {
                cpuFanList = new ArrayList<String>();
            }
            if (cpuFanFailList == null) {
                cpuFanFailList = new ArrayList<String>();
            }
            inCpuFan = true;
            DebugLog.log("inCpuFan = " + inCpuFan);
        } else if (localName.contains("sysfan")) {
            inFan = true;
            inSysFanFail = true;
            inSysFanStat = true;
            if (sysFanList == null) {
                sysFanList = new ArrayList<String>();
            }
            if (sysFanFailList == null) {
                sysFanFailList = new ArrayList<String>();
            }
            if (sysFanStatList == null) {
                sysFanStatList = new ArrayList<String>();
            }
        }else if(localName.equals("fan_reg")){
            inFanReg = true;
            fanReqEntry = new FanReqEntry();
            // A fresh list for each fan_reg keeps its reg_fan_info entries apart from those of
            // earlier blocks.
            regFanInfoArrayList = new ArrayList<RegFanInfo>();
            if(fanReqEntryArrayList == null){
                fanReqEntryArrayList = new ArrayList<FanReqEntry>();
            }
        }else if (localName.equals("reg_fan_info")){

            inRegFanInfo  = true;
            regFanInfo = new RegFanInfo();

        }else if(localName.equals("temp_reg")){
            // Opens a temperature region; its reg_id and reg_type are routed here only when no
            // fan_reg is open.
            inTempReq = true;
            tempReqEntry = new TempReqEntry();
            if (tempReqEntryArrayList == null){
                tempReqEntryArrayList = new ArrayList<TempReqEntry>();
            }
        }
    }

    @Override
    public void parserEndElement(String namespace, String localName, String qName, String elementText) {
        // A null text skips every branch, including the ones that clear the root, fan_reg and
        // temp_reg flags.
        if (elementText != null && localName != null) {
            if (localName.equalsIgnoreCase("sys_tempc")) {
                if (inRoot) {
                    setSys_tempc(elementText);
                }
            } else if (localName.equalsIgnoreCase("sys_tempf")) {
                if (inRoot) {
                    setSys_tempf(elementText);
                }
            } else if (localName.equalsIgnoreCase("SysTempWarnT")) {
                if (inRoot) {
                    setSysTempWarnT(elementText);
                }
            } else if (localName.equalsIgnoreCase("SysTempErrT")) {
                if (inRoot) {
                    setSysTempErrT(elementText);
                }
            } else if (localName.equalsIgnoreCase("sysfan_count")) {
                if (inRoot) {
                    setSysfan_count(elementText);
                }
            } else if (localName.equalsIgnoreCase("cpu_tempc")) {
                if (inRoot) {
                    setCpu_tempc(elementText);
                }
            } else if (localName.equalsIgnoreCase("cpu_tempf")) {
                if (inRoot) {
                    setCpu_tempf(elementText);
                }
            } else if (localName.equalsIgnoreCase("CPUTempWarnT")) {
                if (inRoot) {
                    setCPUTempWarnT(elementText);
                }
            } else if (localName.equalsIgnoreCase("CPUTempErrT")) {
                if (inRoot) {
                    setCPUTempErrT(elementText);
                }
            } else if (localName.contains("sysfan" + String.valueOf(fanNumber))) {
                if (inRoot && inFan) {
                    try {
                        if (localName.equals("sysfan" + String.valueOf(fanNumber))) {
                            fanNumber++;
                            sysFanList.add(elementText);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    inFan = false;
                }
            } else if (localName.contains("fan_fail")) {
                if (inRoot && inCpuFan) {

                    cpuFanFailList.add(elementText);

                    cpuFanFailNumber++;
                    inCpuFan = false;
                }

                if (inRoot && inSysFanFail) {
                    try {
                        if (localName.equals("fan_fail" + String.valueOf(sysFanFailNumber))) {
                            sysFanFailNumber++;
                            sysFanFailList.add(elementText);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    inSysFanFail = false;
                }
            } else if (localName.contains(String.format("sysfan%d_stat", sysFanStatNumber))) {
                if (inRoot && inSysFanStat) {
                    try {
                        if (localName.equals(String.format("sysfan%d_stat", sysFanStatNumber))) {
                            sysFanStatNumber++;
                            sysFanStatList.add(elementText);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    inSysFanStat = false;
                }
            } else if (localName.equalsIgnoreCase("cpufan_count")) {
                // A non-numeric value makes parseInt throw, and nothing in this method catches
                // that exception.
                if (inRoot && elementText != null && elementText.length() > 0) {
                    setCpuFanCount(Integer.parseInt(elementText));
                }
            } else if (localName.equalsIgnoreCase("cpufan" + String.valueOf(cpuFanNumber))) {
                if (inRoot && inCpuFan) {
                    cpuFanList.add(elementText);
                    cpuFanNumber++;
                }
            }else if (localName.equals("reg_id")){
                if(inRoot && inFanReg){
                    fanReqEntry.setReg_id(elementText);
                }else if (inRoot && inTempReq){
                    tempReqEntry.setReg_id(elementText);
                }
            }else if (localName.equals("reg_type")){
                if(inRoot && inFanReg){
                    fanReqEntry.setReg_type(elementText);
                }else if (inRoot && inTempReq){
                    tempReqEntry.setReg_type(elementText);
                }
            }else if (localName.equals("reg_fan_cnt")){
                if(inRoot && inFanReg){
                    fanReqEntry.setReg_fan_cnt(elementText);
                }
            }else if (localName.equals("reg_fan")) {
                if(inRoot && inFanReg && inRegFanInfo){
                    regFanInfo.setReg_fan(elementText);
                }
            }else if (localName.equals("reg_fan_fail")){
                if(inRoot && inFanReg && inRegFanInfo){
                    regFanInfo.setReg_fan_fail(elementText);
                }
            }else if (localName.equals("reg_fan_info")){
                // The entry is kept only if its reg_fan_info start was seen, which created
                // regFanInfo.
                if (inRoot && inFanReg && inRegFanInfo){
                    regFanInfoArrayList.add(regFanInfo);
                    inRegFanInfo = false;
                }

            }else if (localName.equals("fan_reg")){
                if (inRoot && inFanReg){
                    // Attaches the list built since this fan_reg started, then adds the finished
                    // entry to the overall list.
                    fanReqEntry.setRegFanInfoArrayList(regFanInfoArrayList);
                    fanReqEntryArrayList.add(fanReqEntry);
                    inFanReg = false;
                }

            }else if (localName.equals("reg_tempc")){
                if (inRoot && inTempReq){
                    tempReqEntry.setReg_tempc(elementText);
                }
            } else if (localName.equals("reg_tempf")){
                if (inRoot && inTempReq){
                    tempReqEntry.setReg_tempf(elementText);
                }
            }else if (localName.equals("temp_reg")){
                if(inRoot && inTempReq){
                    // The entry is added only when temp_reg closes, so an unclosed block is never
                    // listed.
                    tempReqEntryArrayList.add(tempReqEntry);
                    inTempReq = false;
                }
            }else if (localName.equals("root")) {
                if (inRoot) {
                    inRoot = false;
                }
            } else if (localName.equals("rexp")) {
                if (inRexp) {
                    inRexp = false;
                }
            }
        }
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

    public void setSysTempWarnT(String sysTempWarnT) {
        SysTempWarnT = sysTempWarnT;
    }

    public String getSysTempErrT() {
        return SysTempErrT;
    }

    public void setSysTempErrT(String sysTempErrT) {
        SysTempErrT = sysTempErrT;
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

    /**
     * Returns null if no sysfan element appeared.
     */
    public ArrayList<String> getSysFanList() {
        return sysFanList;
    }

    public void setSysFanList(ArrayList<String> sysFanList) {
        this.sysFanList = sysFanList;
    }

    public ArrayList<String> getSysFanStatList() {
        return sysFanStatList;
    }

    public void setSysFanStatList(ArrayList<String> sysFanStatList) {
        this.sysFanStatList = sysFanStatList;
    }

    public ArrayList<String> getSysFanFailList() {
        return sysFanFailList;
    }

    public void setSysFanFailList(ArrayList<String> sysFanFailList) {
        this.sysFanFailList = sysFanFailList;
    }

    public int getCpuFanCount() {
        return cpuFanCount;
    }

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

    /**
     * Returns null if no fan_reg element appeared; getTempReqEntryArrayList() likewise for
     * temp_reg.
     */
    public ArrayList<FanReqEntry> getFanReqEntryArrayList() {
        return fanReqEntryArrayList;
    }

    public void setFanReqEntryArrayList(ArrayList<FanReqEntry> fanReqEntryArrayList) {
        this.fanReqEntryArrayList = fanReqEntryArrayList;
    }

    public ArrayList<TempReqEntry> getTempReqEntryArrayList() {
        return tempReqEntryArrayList;
    }

    public void setTempReqEntryArrayList(ArrayList<TempReqEntry> tempReqEntryArrayList) {
        this.tempReqEntryArrayList = tempReqEntryArrayList;
    }
}
