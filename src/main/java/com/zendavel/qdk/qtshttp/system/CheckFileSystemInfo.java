/*
 * Plain holder for one volume's properties as filled by CheckFileSystemParser: number, status,
 * label, type, pool ID, pool_vjbod and percent, all kept as text.
 */
package com.zendavel.qdk.qtshttp.system;

public class CheckFileSystemInfo {
        /**
         * Every field starts as an empty string, so a row that lacks a tag leaves that property as
         * "" rather than null. Values are stored as received; numbers such as percent are not
         * parsed.
         */
        private String vol_no = "";
        private String vol_status = "";
        private String vol_label = "";
        private String volume_type = "";
        private String poolID = "";
        private String pool_vjbod = "";
        private String percent = "";
        public String getVol_no() {
            return vol_no;
        }
        public void setVol_no(String vol_no) {
            this.vol_no = vol_no;
        }
        public String getVol_status() {
            return vol_status;
        }
        public void setVol_status(String vol_status) {
            this.vol_status = vol_status;
        }
        public String getVol_label() {
            return vol_label;
        }
        public void setVol_label(String vol_label) {
            this.vol_label = vol_label;
        }
        public String getVolume_type() {
            return volume_type;
        }
        public void setVolume_type(String volume_type) {
            this.volume_type = volume_type;
        }
        public String getPoolID() {
            return poolID;
        }
        public void setPoolID(String poolID) {
            this.poolID = poolID;
        }
        public String getPool_vjbod() {
            return pool_vjbod;
        }
        public void setPool_vjbod(String pool_vjbod) {
            this.pool_vjbod = pool_vjbod;
        }
        public String getPercent() {
            return percent;
        }
        public void setPercent(String percent) {
            this.percent = percent;
        }

    }
