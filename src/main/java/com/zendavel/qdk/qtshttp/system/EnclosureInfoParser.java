/*
 * Builds a list of ExternalStorageInfo records from SAX-style callbacks. Each record holds
 * enclosure-level values and a list of EnclosureRowInfo rows. parserStartElement opens a new
 * record when Enclosure_Info starts and a new row when row starts. parserEndElement copies the
 * atts value into whichever object the open flags allow, and commits rows and records when their
 * end callbacks arrive. The open record, the open row and the result list live in fields between
 * calls, so one instance must receive one document's callbacks in order.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class EnclosureInfoParser implements QCL_BaseSaxXMLParser {

    /**
     * Created by the first start callback that passes the null checks, so it stays null if no such
     * callback arrives.
     */
    private ArrayList<ExternalStorageInfo> externalStorageInfoArrayList;
    private ExternalStorageInfo externalStorageInfo;
    private EnclosureRowInfo enclosureRowInfo;
    /**
     * True between an Enclosure_Info start and its end; every enclosure-level setter call depends
     * on it.
     */
    boolean inEnclosureInfo = false;
    /**
     * True between a row start and its end; row setters need both this flag and inEnclosureInfo.
     */
    boolean inRow = false;

    public EnclosureInfoParser() {

    }

    @Override
    public void parserStartElement(String uri, String localName, String qName,
            String atts) {
        // A null atts or localName makes the call a no-op, so such a start neither opens a record
        // nor creates the list.
        if (atts == null || localName == null) {
            return;
        }

        if (localName.equalsIgnoreCase("Enclosure_Info")) {
            inEnclosureInfo = true;
            externalStorageInfo = new ExternalStorageInfo();
        } else if (localName.equalsIgnoreCase("row")) {
            inRow = true;
            enclosureRowInfo = new EnclosureRowInfo();
        }
        // Runs for any element name, not only the two handled above, so the list exists once any
        // start passes the null checks.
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

        // Names match case-insensitively, and names not listed fall through with no effect. The
        // atts value is stored as given: an enclName end with atts "Bay1" inside an open record
        // sets enclName to "Bay1".
        if (localName.equalsIgnoreCase("enclosureSlot")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnclosureSlot(atts);
            }
        } else if (localName.equalsIgnoreCase("enclosureID")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnclosureID(atts);
            }
        } else if (localName.equalsIgnoreCase("enclName")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnclName(atts);
            }
        } else if (localName.equalsIgnoreCase("enc_locate")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnc_locate(atts);
            }
        } else if (localName.equalsIgnoreCase("enclModel")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnclModel(atts);
            }
        } else if (localName.equalsIgnoreCase("serialNum")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setSerialNum(atts);
            }
        } else if (localName.equalsIgnoreCase("enclFW")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setEnclFW(atts);
            }
        } else if (localName.equalsIgnoreCase("BusType")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setBusType(atts);
            }
        } else if (localName.equalsIgnoreCase("tr_name")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setTr_name(atts);
            }
        } else if (localName.equalsIgnoreCase("tr_mode")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setTr_mode(atts);
            }
        } else if (localName.equalsIgnoreCase("switch_mode")) {
            if (inEnclosureInfo) {
                externalStorageInfo.setSwitch_mode(atts);
            }
        } else if (localName.equalsIgnoreCase("disk_can_detach")) {
            if (inEnclosureInfo && inRow) {
                enclosureRowInfo.setDisk_can_detach(atts);
            }
        } else if (localName.equalsIgnoreCase("hd_no")) {
            if (inEnclosureInfo && inRow) {
                enclosureRowInfo.setHd_no(atts);
            }
        } else if (localName.equalsIgnoreCase("pd_type")) {
            if (inEnclosureInfo && inRow) {
                enclosureRowInfo.setPd_type(atts);
            }
        } else if (localName.equalsIgnoreCase("Enclosure_Info")) {
            if (inEnclosureInfo) {
                externalStorageInfoArrayList.add(externalStorageInfo);
                inEnclosureInfo = false;
            }
        } else if (localName.equalsIgnoreCase("row")) {
            if (inRow) {
                inRow = false;
                externalStorageInfo.addEnclosureRowInfo(enclosureRowInfo);
            }


        }
    }

    /**
     * Returns the live list itself, or null if no start callback passed the null checks.
     */
    public ArrayList<ExternalStorageInfo> getExternalStorageInfoArrayList() {
        return externalStorageInfoArrayList;
    }
}
