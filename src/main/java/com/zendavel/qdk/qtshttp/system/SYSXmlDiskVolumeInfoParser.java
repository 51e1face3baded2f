/*
 * Builds one SYSXmlDiskVolumeInfo from a SAX stream of volume rows. characters() gathers text into
 * sb, startElement() clears it and creates a new result at QDocRoot, and endElement() passes the
 * gathered text to the setter named by the closing tag. At each row end every field list is padded
 * so the per-row lists stay aligned. Nothing is stored before QDocRoot opens, because endElement()
 * returns early while data is null.
 */
package com.zendavel.qdk.qtshttp.system;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SYSXmlDiskVolumeInfoParser extends DefaultHandler {

    String elementValue = null;
    /**
     * Holds the text received since the latest start tag, which may arrive over several
     * characters() calls; only leaf elements give a clean value here.
     */
    StringBuffer sb = new StringBuffer();
    public SYSXmlDiskVolumeInfo data = null;

    public SYSXmlDiskVolumeInfoParser() {
        super();
    }

    public SYSXmlDiskVolumeInfo getXMLData() {
        return data;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {

        // Clearing at every start tag means a leaf's end tag sees only its own text, not its
        // siblings'.
        sb.delete(0, sb.length());

        // A second QDocRoot would replace the result, dropping everything gathered so far.
        if (name.equals("QDocRoot")) {
            data = new SYSXmlDiskVolumeInfo();
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        if (data != null) {
            elementValue = sb.toString();
            if (name.equalsIgnoreCase("row")) {
                // The count is raised first, so padding brings each list up to the rows closed,
                // this one included, and all lists stay index-aligned per row.
                data.increaseItemCount();
                fillEmptyString();
            } else if (name.equalsIgnoreCase("vol_no")) {
                data.setVol_no(elementValue);
            } else if (name.equalsIgnoreCase("vol_status")) {
                data.setVol_status(elementValue);
            } else if (name.equalsIgnoreCase("vol_label")) {
                data.setVol_label(elementValue);
            } else if (name.equalsIgnoreCase("volume_type")) {
                data.setVolume_type(elementValue);
            } else if (name.equalsIgnoreCase("static_volume")) {
                data.setStatic_volume(elementValue);
            } else if (name.equalsIgnoreCase("poolID")) {
                data.setPoolID(elementValue);
            }
            elementValue = "";
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }

    //pad fields missing from the current row with an empty string
    private void fillEmptyString() {
        // Each check adds at most one empty entry per row. For example, if row 2 had no poolID,
        // the size is 1 against a count of 2, so "" is added and the size becomes 2.
        if (data.getPoolID().size() < data.getItemCount()) {
            // poolID is padded by adding to the list from getPoolID(); the other fields are padded
            // through their setters.
            data.getPoolID().add("");
        }
        if (data.getStatic_volume().size() < data.getItemCount()) {
            data.setStatic_volume("");
        }
        if (data.getVol_label().size() < data.getItemCount()) {
            data.setVol_label("");
        }
        if (data.getVol_no().size() < data.getItemCount()) {
            data.setVol_no("");
        }
        if (data.getVol_status().size() < data.getItemCount()) {
            data.setVol_status("");
        }
        if (data.getVolume_type().size() < data.getItemCount()) {
            data.setVolume_type("");
        }
    }
}
