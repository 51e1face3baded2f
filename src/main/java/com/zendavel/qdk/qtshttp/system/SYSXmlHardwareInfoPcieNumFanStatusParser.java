/*
 * Collects per-slot PCIe fan readings from an enclosure XML reply into three lists: slot labels
 * such as "PCIe1", RPM texts and status texts. The value of enclosureSlot sets how many slot names
 * are tried. Each PCIe element that ends inside Enclosure_Info is then compared against the
 * generated PCIeNFanRPM and PCIeNFanStatus names. pcieList and rpmList grow together, while
 * statusList grows on its own, so positions line up only when each slot reports both values.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlHardwareInfoPcieNumFanStatusParser implements QCL_BaseSaxXMLParser {

    private static final int ENCLOSURESLOT_MAX = 100;
    /**
     * Starting at the maximum means PCIe elements are ignored until an enclosureSlot below 100 is
     * read.
     */
    int enclosureSlotNumber = ENCLOSURESLOT_MAX;

    boolean inEnclosureInfo = false;
    ArrayList<String> pcieList = new ArrayList<String>();
    ArrayList<String> rpmList = new ArrayList<String>();
    ArrayList<String> statusList = new ArrayList<String>();

    @Override
    public void parserStartElement(String namespace, String localName, String qName, String elementText) {
        // Uses contains, so any tag name containing Enclosure_Info opens the section; it closes
        // only on an exact, case-insensitive match.
        if (localName.contains("Enclosure_Info")) {
            inEnclosureInfo = true;
        }
    }

    @Override
    public void parserEndElement(String namespace, String localName, String qName, String elementText) {
        if (elementText == null || localName == null)
            return;
        try {
            if (localName.equalsIgnoreCase("enclosureSlot")) {
                // A non-numeric value throws, and the outer catch logs it, leaving the previous
                // count in place.
                enclosureSlotNumber = Integer.parseInt(elementText);
                DebugLog.log("enclosureSlotNumber= " + enclosureSlotNumber);
            } else if (localName.contains("PCIe")) {
                try {
                    if (inEnclosureInfo && enclosureSlotNumber < ENCLOSURESLOT_MAX) {
                        // For example, with 2 slots, "PCIe2FanRPM" matches when i is 1, adding
                        // "PCIe2" and the text. Matching ignores case, and no name matches when
                        // the count is 0 or below.
                        for (int i = 0; i < enclosureSlotNumber; i++) {
                            String pcieNumber = "PCIe";
                            String fanRPM = "FanRPM";
                            String fanStatus = "FanStatus";

                            String rpmName = pcieNumber + String.format("%s", String.valueOf(i + 1))
                                    + fanRPM;//PCIe1FanRPM
                            String statusName = pcieNumber + String.format("%s", String.valueOf(i + 1))
                                    + fanStatus;//PCIe1FanStatus

                            if (localName.equalsIgnoreCase(rpmName)) {
                                pcieList.add(pcieNumber + String.valueOf(i + 1));
                                rpmList.add(elementText);
                            } else if (localName.equalsIgnoreCase(statusName)) {
                                statusList.add(elementText);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            } else if (localName.equalsIgnoreCase("Enclosure_Info")) {
                inEnclosureInfo = false;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    public ArrayList<String> getPcieList() {
        return pcieList;
    }

    public void setPcieList(ArrayList<String> pcieList) {
        this.pcieList = pcieList;
    }

    public ArrayList<String> getRpmList() {
        return rpmList;
    }

    public void setRpmList(ArrayList<String> rpmList) {
        this.rpmList = rpmList;
    }

    public ArrayList<String> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<String> statusList) {
        this.statusList = statusList;
    }

}
