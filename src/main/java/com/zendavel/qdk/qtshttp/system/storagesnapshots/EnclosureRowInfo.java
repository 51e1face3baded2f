/*
 * Holds one disk row's values as strings. Every field starts as the empty string, so a getter
 * returns "" unless a setter stored something else. EnclosureInfoParser fills only hd_no, pd_type
 * and disk_can_detach; hd_type and vendor_name keep "" unless other code sets them.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class EnclosureRowInfo {
    private String hd_no = "";
    private String pd_type = "";
    private String hd_type = "";
    private String vendor_name = "";
    private String disk_can_detach = "";

    public EnclosureRowInfo() {
    }

    public String getHd_no() {
        return hd_no;
    }

    public void setHd_no(String hd_no) {
        this.hd_no = hd_no;
    }

    public String getPd_type() {
        return pd_type;
    }

    public void setPd_type(String pd_type) {
        this.pd_type = pd_type;
    }

    public String getHd_type() {
        return hd_type;
    }

    public void setHd_type(String hd_type) {
        this.hd_type = hd_type;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getDisk_can_detach() {
        return disk_can_detach;
    }

    public void setDisk_can_detach(String disk_can_detach) {
        this.disk_can_detach = disk_can_detach;
    }
}
