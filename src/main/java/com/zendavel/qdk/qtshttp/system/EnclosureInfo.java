/*
 * Plain holder for an enclosure's ID, slot, name, model and disk_can_detach value, all kept as
 * text.
 */
package com.zendavel.qdk.qtshttp.system;

public class EnclosureInfo {
    /**
     * Each field starts as an empty string, so an unset property reads as "" rather than null. The
     * setters store values as given, with no checks.
     */
    private String enclosureID = "";
    private String enclosureSlot = "";
    private String enclName = "";
    private String enclModel = "";
    private String disk_can_detach = "";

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

    public String getEnclModel() {
        return enclModel;
    }

    public void setEnclModel(String enclModel) {
        this.enclModel = enclModel;
    }

    public String getDisk_can_detach() {
        return disk_can_detach;
    }

    public void setDisk_can_detach(String disk_can_detach) {
        this.disk_can_detach = disk_can_detach;
    }
}
