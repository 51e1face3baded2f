/*
 * Builds a list of ExternalStorageInfo objects from SAX callbacks. A start tag of Enclosure_Info
 * begins a new enclosure record, and a row start tag begins a new EnclosureRowInfo. End tags carry
 * the element's value in attributesValue, and that value is routed to the matching setter, but
 * only while the flags show the parser is inside the right element. Closing a row attaches it to
 * the current enclosure, and closing Enclosure_Info appends the enclosure to the list that the
 * getter returns.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

import com.zendavel.qdk.qtshttp.system.ExternalStorageInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

/**
 * Parses a enclosure info.
 */

public class EnclosureInfoParser implements QCL_BaseSaxXMLParser {
    /**
     * Stays null until the first start element with a non-null name and value arrives, and the
     * getter hands it back as is.
     */
    private ArrayList<ExternalStorageInfo> externalStorageInfoArrayList;
    /**
     * The enclosure being filled. It is replaced at each Enclosure_Info start tag, so rows and
     * fields always go to the latest one.
     */
    private ExternalStorageInfo externalStorageInfo;
    private EnclosureRowInfo enclosureRowInfo;
    /**
     * Both flags are set by start tags and cleared by the matching end tags. Setters run only
     * while the flags are set.
     */
    boolean inEnclosureInfo = false;
    boolean inRow = false;

    public EnclosureInfoParser() {

    }

    @Override
    public void parserStartElement(String namespaceURI, String localName, String qName, String attributesValue) {
        // An event with a null name or value is ignored, so it neither opens a record nor creates
        // the list.
        if (attributesValue != null && localName != null) {
            if (localName.equalsIgnoreCase("Enclosure_Info")) {
                inEnclosureInfo = true;
                externalStorageInfo = new ExternalStorageInfo();
            } else if (localName.equalsIgnoreCase("row")) {
                inRow = true;
                enclosureRowInfo = new EnclosureRowInfo();
            }
            // The list is created on the first non-ignored element of any name. A document with
            // elements but no Enclosure_Info therefore yields an empty list rather than null.
            if (externalStorageInfoArrayList == null) {
                externalStorageInfoArrayList = new ArrayList<>();
            }
        }

    }

    @Override
    public void parserEndElement(String namespaceURI, String localName, String qname, String attributesValue) {
        // Tag names are matched case-insensitively. The string in attributesValue is stored
        // directly as the field value.
        if (attributesValue != null && localName != null) {
            if (localName.equalsIgnoreCase("enclosureSlot")) {
                // Enclosure-level fields check only inEnclosureInfo. A tag of the same name inside
                // a row still sets the enclosure's field.
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnclosureSlot(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("enclosureID")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnclosureID(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("enclName")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnclName(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("enc_locate")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnc_locate(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("enclModel")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnclModel(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("serialNum")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setSerialNum(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("enclFW")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setEnclFW(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("BusType")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setBusType(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("tr_name")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setTr_name(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("tr_mode")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setTr_mode(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("switch_mode")) {
                if (inEnclosureInfo) {
                    externalStorageInfo.setSwitch_mode(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("disk_can_detach")) {
                // Row fields need both flags, so a row tag outside Enclosure_Info is not filled
                // here.
                if (inEnclosureInfo && inRow) {
                    enclosureRowInfo.setDisk_can_detach(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("hd_no")) {
                if (inEnclosureInfo && inRow) {
                    enclosureRowInfo.setHd_no(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("pd_type")) {
                if (inEnclosureInfo && inRow) {
                    enclosureRowInfo.setPd_type(attributesValue);
                }
            } else if (localName.equalsIgnoreCase("Enclosure_Info")) {
                // The enclosure is added once, on its closing tag. An Enclosure_Info that never
                // closes is dropped.
                if (inEnclosureInfo) {
                    externalStorageInfoArrayList.add(externalStorageInfo);
                    inEnclosureInfo = false;
                }
            } else if (localName.equalsIgnoreCase("row")) {
                // The row is attached to whichever enclosure was created most recently.
                if (inRow) {
                    inRow = false;
                    externalStorageInfo.addEnclosureRowInfo(enclosureRowInfo);
                }
            }
        }
    }

    public ArrayList<ExternalStorageInfo> getExternalStorageInfoArrayList() {
        return externalStorageInfoArrayList;
    }
}
