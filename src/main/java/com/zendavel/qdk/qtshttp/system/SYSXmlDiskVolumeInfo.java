/*
 * Collects per-volume values into parallel string lists, one list per attribute, plus an item
 * counter kept apart from them.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class SYSXmlDiskVolumeInfo {
    private int mItemCount = 0;
    private ArrayList<String> vol_no;
    private ArrayList<String> vol_status ;
    private ArrayList<String> vol_label ;
    private ArrayList<String> volume_type ;
    private ArrayList<String> static_volume ;
    private ArrayList<String> poolID;

    /**
     * Every list starts empty and non-null, so the getters never return null.
     */
    public SYSXmlDiskVolumeInfo(){
        vol_no = new ArrayList<>();
        vol_status = new ArrayList<>();
        vol_label = new ArrayList<>();
        volume_type = new ArrayList<>();
        static_volume = new ArrayList<>();
        poolID = new ArrayList<>();
    }

    public int getItemCount() {
        return mItemCount;
    }
    /**
     * mItemCount is not tied to any list size; whoever fills the object must call this once per
     * volume for getItemCount to match.
     */
    public void increaseItemCount(){
        mItemCount++;
    }

    /**
     * Getters return the lists themselves, so a caller's changes show up here.
     */
    public ArrayList<String> getVol_no() {
        return vol_no;
    }
    /**
     * Despite the set prefix each setter appends, so two calls add two entries; index i means the
     * same volume across lists only if every setter is called once per volume in the same order.
     */
    public void setVol_no(String vol_no) {
        this.vol_no.add(vol_no);
    }

    public ArrayList<String> getVol_status() {
        return vol_status;
    }
    public void setVol_status(String vol_status) {
        this.vol_status.add(vol_status);
    }

    public ArrayList<String> getVol_label() {
        return vol_label;
    }
    public void setVol_label(String vol_label) {
        this.vol_label.add(vol_label);
    }

    public ArrayList<String> getVolume_type() {
        return volume_type;
    }
    public void setVolume_type(String volume_type) {
        this.volume_type.add(volume_type);
    }

    public ArrayList<String> getStatic_volume() {
        return static_volume;
    }
    public void setStatic_volume(String static_volume) {
        this.static_volume.add(static_volume);
    }
    public ArrayList<String> getPoolID() {
        return poolID;
    }
    public void setPoolID(String poolID) {
        this.poolID.add(poolID);
    }
}
