/*
 * Builds a list of ExternalStorageInfo records from SAX-style callbacks, one record per Disk_Vol
 * element. parserStartElement opens a fresh record when Disk_Vol starts. parserEndElement copies
 * the atts value of each recognised child end into that record, and the Disk_Vol end appends the
 * record to the list and closes it. The open record, the inDisk_Vol flag and the list live in
 * fields across calls, so one instance must receive one document's callbacks in order.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class ExternalStorageInfoParser implements QCL_BaseSaxXMLParser {

    /**
     * Stays null until a start callback passes the null checks, so getExternalStorageInfoArrayList
     * can return null rather than an empty list.
     */
    private ArrayList<ExternalStorageInfo> externalStorageInfoArrayList;
    private ExternalStorageInfo externalStorageInfo;
    /**
     * Every setter call depends on this flag; child values that end outside a Disk_Vol element are
     * dropped.
     */
    boolean inDisk_Vol = false;

    public ExternalStorageInfoParser() {

    }

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String atts) {
        // A null atts or localName makes the call a no-op, so such a start opens no record and
        // does not create the list.
        if (atts == null || localName == null) {
            return;
        }

        if (localName.equalsIgnoreCase("Disk_Vol")) {
            inDisk_Vol = true;
            externalStorageInfo = new ExternalStorageInfo();
        }
        // Runs for any element name, so the list exists after the first start that passes the null
        // checks, even if no Disk_Vol follows.
        if (externalStorageInfoArrayList == null) {
            externalStorageInfoArrayList = new ArrayList<ExternalStorageInfo>();
        }

    }

    @Override
    public void parserEndElement(String uri, String localName, String qName,
            String atts) {
        if (atts == null || localName == null) {
            return;
        }

        // Matching is case-insensitive, and unlisted names are ignored. For example, a Disk_Vol
        // start, then a Device_ID end with atts "sda", then a Disk_Vol end yields one record whose
        // Device_ID is "sda" and whose other properties are "".
        if (localName.equalsIgnoreCase("Device_ID")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDevice_ID(atts);
            }
        } else if (localName.equalsIgnoreCase("Part_No")) {
            if (inDisk_Vol) {
                externalStorageInfo.setPart_No(atts);
            }
        } else if (localName.equalsIgnoreCase("Device_Type")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDevice_Type(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_List")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_List(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Selected")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Selected(atts);
            }
        } else if (localName.equalsIgnoreCase("Vol_Label")) {
            if (inDisk_Vol) {
                externalStorageInfo.setVol_Label(atts);
            }
        } else if (localName.equalsIgnoreCase("Share_Folder")) {
            if (inDisk_Vol) {
                externalStorageInfo.setShare_Folder(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Path")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Path(atts);
            }
        } else if (localName.equalsIgnoreCase("tr_mode")) {
            if (inDisk_Vol) {
                externalStorageInfo.setTr_mode(atts);
            }

        } else if (localName.equalsIgnoreCase("Disk_Manufacture")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Manufacture(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Model")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Model(atts);
            }
        } else if (localName.equalsIgnoreCase("switch_mode")) {
            if (inDisk_Vol) {
                externalStorageInfo.setSwitch_mode(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Type")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Type(atts);
            }
        } else if (localName.equalsIgnoreCase("enclModel")) {
            if (inDisk_Vol) {
                externalStorageInfo.setEnclModel(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Size_Info")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Size_Info(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_File_System")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_File_System(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Status")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Status(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Format_Progress")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Format_Progress(atts);
            }
        } else if (localName.equalsIgnoreCase("DISK_STOPPING")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDISK_STOPPING(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Is_ODD")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Is_ODD(atts);
            }
        } else if (localName.equalsIgnoreCase("used_size")) {
            if (inDisk_Vol) {
                externalStorageInfo.setUsed_size(atts);
            }
        } else if (localName.equalsIgnoreCase("total_size")) {
            if (inDisk_Vol) {
                externalStorageInfo.setTotal_size(atts);
            }
        } else if (localName.equalsIgnoreCase("isEncrypted")) {
            if (inDisk_Vol) {
                externalStorageInfo.setIsEncrypted(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Is_MTP")) {
            if (inDisk_Vol) {
                externalStorageInfo.setDisk_Is_MTP(atts);
            }
        } else if (localName.equalsIgnoreCase("Disk_Vol")) {
            if (inDisk_Vol) {
                externalStorageInfoArrayList.add(externalStorageInfo);
                inDisk_Vol = false;
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ExternalStorageInfo> getExternalStorageInfoArrayList() {
        return externalStorageInfoArrayList;
    }
}
