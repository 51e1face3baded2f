/*
 * Collects ExternalStorageInfo objects from SAX callbacks, one per row element, filling
 * enclosureID, enclName, enclModel and MAX_DISK_NUM from the matching end tags. A row start
 * creates the object and sets inRow, child end tags fill it only while inRow is set, and the row
 * end appends it. Names match case-insensitively. The list stays null until the first start
 * element with a non-null name and attributes.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class EnclosureDeviceInfoParser implements QCL_BaseSaxXMLParser {
    private ExternalStorageInfo externalStorageInfo;
    private ArrayList<ExternalStorageInfo> externalStorageInfoArrayList;
    boolean inRow = false;

    public EnclosureDeviceInfoParser() {
    }

    @Override
    public void parserStartElement(String uri, String localName,String name, String attributes) {
        if (attributes == null || localName == null) {
            return;
        }
        if (localName.equalsIgnoreCase("row")) {
            inRow = true;
            externalStorageInfo = new ExternalStorageInfo();
        }
        if (externalStorageInfoArrayList == null)
            externalStorageInfoArrayList = new ArrayList<>();
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value) {
        // A null value or name skips the callback entirely, so that field of the current object is
        // left unchanged.
        if (value == null || localName == null) {
            return;
        }
        if (localName.equalsIgnoreCase("enclosureID")) {
            if (inRow) {
                externalStorageInfo.setEnclosureID(value);
            }
        }else if (localName.equalsIgnoreCase("enclName")) {
            if (inRow) {
                externalStorageInfo.setEnclName(value);
            }
        }else if (localName.equalsIgnoreCase("enclModel")) {
            if (inRow) {
                externalStorageInfo.setEnclModel(value);
            }
        }else if (localName.equalsIgnoreCase("MAX_DISK_NUM")) {
            // MAX_DISK_NUM is stored as text and is not parsed as a number.
            if (inRow) {
                externalStorageInfo.setMAX_DISK_NUM(value);
            }
        }else if (localName.equalsIgnoreCase("row")) {
            if(inRow){
                externalStorageInfoArrayList.add(externalStorageInfo);
                inRow = false;

            }
        }
    }
    public ArrayList<ExternalStorageInfo> getExternalStorageInfoArrayList(){
        return externalStorageInfoArrayList;
    }

}
