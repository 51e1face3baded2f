/*
 * Builds a SYSXmlPrivilegeSettingUserListResult holding account-level settings and a list of users
 * from a SAX stream. characters() gathers text into sb, and startElement() clears it, creating the
 * result at QDocRoot and a new user record at each user start. endElement() stores the text either
 * on the result or on the open user, and adds that user to the result when the user element
 * closes. The result lives in a static field, so every instance shares it, and the latest parse
 * replaces what getXMLData() returns.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SYSXmlPrivilegeSettingUserListParser extends DefaultHandler {

    String elementValue = null;
    StringBuffer sb = new StringBuffer();
    /**
     * Static: parses run on different instances share and overwrite this one result.
     */
    public static SYSXmlPrivilegeSettingUserListResult data = null;
    private boolean inUser = false;

    private SYSPrivilegeSettingUserInfo userInfo = null;
    public SYSXmlPrivilegeSettingUserListParser() {
        super();
    }

    public static SYSXmlPrivilegeSettingUserListResult getXMLData() {
        return data;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {

        sb.delete(0, sb.length());
        if (name.equals("QDocRoot")) {
            data = new SYSXmlPrivilegeSettingUserListResult();
        }
        // QDocRoot must come before any user element; otherwise data is null here and the call on
        // it throws a NullPointerException.
        if(name.equalsIgnoreCase("user")){
            inUser = true;
            // Creating the list here gives an empty list rather than null once a user element has
            // started.
            if(data.getUserList() == null){
                data.setUserList(new ArrayList<SYSPrivilegeSettingUserInfo>());
            }
            userInfo = new SYSPrivilegeSettingUserInfo();
        }

    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        if (data != null) {
            elementValue = sb.toString();
            if (name.equalsIgnoreCase("supportACL")) {
                data.setSupportACL(elementValue);
            } else if (name.equalsIgnoreCase("ACLEnabled")) {
                data.setACLEnabled(elementValue);
            } else if (name.equalsIgnoreCase("UserHomeEnabled")) {
                data.setUserHomeEnabled(elementValue);
            } else if (name.equalsIgnoreCase("UserHomeVolume")) {
                data.setUserHomeVolume(elementValue);
            } else if (name.equalsIgnoreCase("ADSSupport")) {
                data.setADSSupport(elementValue);
            } else if (name.equalsIgnoreCase("username")) {
                // User fields that appear outside a user element are dropped.
                if(inUser) {
                    userInfo.setUsername(elementValue);
                }
            } else if (name.equalsIgnoreCase("QuotaSize")) {
                if(inUser) {
                    userInfo.setQuotaSize(elementValue);
                }
            } else if (name.equalsIgnoreCase("fullname")) {
                if(inUser) {
                    userInfo.setFullname(elementValue);
                }
            } else if (name.equalsIgnoreCase("email")) {
                if(inUser) {
                    userInfo.setEmail(elementValue);
                }
            } else if (name.equalsIgnoreCase("description")) {
                if(inUser) {
                    userInfo.setDescription(elementValue);
                }
            } else if (name.equalsIgnoreCase("user")) {
                // The record is added only at its closing tag, so each user element adds one entry
                // in document order.
                if(inUser) {
                    data.addUser(userInfo);
                    inUser = false;
                }
            }
            elementValue = "";
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }
}
