/*
 * Turns SAX element callbacks into a list of CheckFileSystemInfo objects, one per row element. A
 * row start tag creates a new object and sets inRow, end tags with the known child names copy
 * their text into it, and the row end tag appends it and clears inRow. The list is created lazily,
 * so getFileSystemInfoArrayList returns null until a start element with a non-null name and
 * attributes arrives.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class CheckFileSystemParser implements QCL_BaseSaxXMLParser {
    private CheckFileSystemInfo fileSystemInfo;
    private ArrayList<CheckFileSystemInfo> fileSystemInfoArrayList;
    /**
     * True only between a row start and its end; child values that arrive outside a row are
     * dropped.
     */
    boolean inRow = false;

    public CheckFileSystemParser() {
    }

    @Override
    public void parserStartElement(String uri, String localName,String name, String attributes) {
        if (attributes == null || localName == null) {
            return;
        }
        // Tag names match case-insensitively, so "ROW" and "Row" also open a row.
        if (localName.equalsIgnoreCase("row")) {
            inRow = true;
            fileSystemInfo = new CheckFileSystemInfo();
        }
        if (fileSystemInfoArrayList == null)
            fileSystemInfoArrayList = new ArrayList<>();
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value) {
        if (value == null || localName == null) {
            return;
        }
        if (localName.equalsIgnoreCase("vol_no")) {
            if (inRow) {
                fileSystemInfo.setVol_no(value);
            }
        }else if (localName.equalsIgnoreCase("vol_status")) {
            if (inRow) {
                fileSystemInfo.setVol_status(value);
            }
        }else if (localName.equalsIgnoreCase("vol_label")) {
            if (inRow) {
                fileSystemInfo.setVol_label(value);
            }
        }else if (localName.equalsIgnoreCase("volume_type")) {
            if (inRow) {
                fileSystemInfo.setVolume_type(value);
            }
        }else if (localName.equalsIgnoreCase("poolID")) {
            if (inRow) {
                fileSystemInfo.setPoolID(value);
            }
        }else if (localName.equalsIgnoreCase("pool_vjbod")) {
            if (inRow) {
                fileSystemInfo.setPool_vjbod(value);
            }

        }else if (localName.equalsIgnoreCase("percent")) {
            if (inRow) {
                fileSystemInfo.setPercent(value);
            }

        }else if (localName.equalsIgnoreCase("row")) {
            if(inRow){
                // Appends the object created at the row start. Clearing inRow makes later child
                // tags be ignored until the next row begins.
                fileSystemInfoArrayList.add(fileSystemInfo);
                inRow = false;

            }
        }
    }
    public ArrayList<CheckFileSystemInfo> getFileSystemInfoArrayList(){
        return fileSystemInfoArrayList;
    }

}
