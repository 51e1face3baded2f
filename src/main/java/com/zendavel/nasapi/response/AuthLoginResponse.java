/*
 * Maps the XML reply of a login call onto public fields, each taking the text of the child element
 * with exactly the same name. The nested model, firmware, customLogo and passwdConstraints
 * elements fill the static inner classes. As the root is not strict, tags with no matching field
 * are skipped. As no element is required, an absent tag leaves its field at the Java default: 0
 * for int and long, null for String and nested objects. The reply carries no item list, so it is a
 * Response<Void>, and the parsed object is handed back through AuthLoginResponseCallback.
 */
package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.AuthApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reply carry extra tags without failing the parse; a new tag is only read
 * once a field of the same name is added here.
 */
@Root(strict = false)
public class AuthLoginResponse extends Response<Void>
{
    /**
     * An absent isAdmin stays 0, so 0 cannot tell "not an admin" from "not sent"; the same holds
     * for every int flag below.
     */
    @Element(required = false)
    public int     isAdmin;

    @Element(required = false)
    public String  authSid;

    @Element(required = false)
    public String  hostname;

    @Element(required = false)
    public String  specVersion;

    @Element(required = false)
    public int     authPassed;

    /**
     * ts is long rather than int so that numbers beyond the int range fit; an absent tag leaves 0.
     */
    @Element(required = false)
    public long    ts;

    @Element(required = false)
    public int     is_booting;

    @Element(required = false)
    public String  serviceURL;

    @Element(required = false)
    public int     NVREnabled;

    @Element(required = false)
    public String  NVRURL;

    @Element(required = false)
    public int     NVRVER;

    @Element(required = false)
    public int     QPhotosEnabled;

    @Element(required = false)
    public String  QPhotosURL;

    @Element(required = false)
    public int     QMusicsEnabled;

    @Element(required = false)
    public String  QMusicsURL;

    @Element(required = false)
    public int     QVideosEnabled;

    @Element(required = false)
    public String  QVideosURL;

    @Element(required = false)
    public int     psType;

    @Element(required = false)
    public String  HTTPHost;

    @Element(required = false)
    public int     QMultimediaEnabled;

    @Element(required = false)
    public int     QWebEnabled;

    @Element(required = false)
    public int     QWebSSLEnabled;

    @Element(required = false)
    public int     QWebPort;

    @Element(required = false)
    public int     QWebSSLPort;

    @Element(required = false)
    public int     QDownloadEnabled;

    @Element(required = false)
    public int     wfmSSLEnabled;

    @Element(required = false)
    public int     wfmPort;

    @Element(required = false)
    public int     wfmSSLPort;

    @Element(required = false)
    public int     wfmPortEnabled;

    @Element(required = false)
    public String  groupname;

    @Element(required = false)
    public String  wfmURL;

    @Element(required = false)
    public String  title;

    @Element(required = false)
    public String  username;

    @Element(required = false)
    public int     MSV2Supported;

    @Element(required = false)
    public int     MSV2WebEnabled;

    @Element(required = false)
    public String  MSV2URL;

    @Element(required = false)
    public int     DSV2Supported;

    @Element(required = false)
    public String  DSV2URL;

    @Element(required = false)
    public int     DSV3Supported;

    @Element(required = false)
    public int     HDAROOT_ALMOST_FULL;

    @Element(required = false)
    public int     stunnelEnabled;

    @Element(required = false)
    public int     stunnelPort;

    /**
     * The field name is matched letter for letter against the tag name, so renaming it, even to
     * correct the spelling, stops the value from being read.
     */
    @Element(required = false)
    public String  DemoSiteSuppurt;

    @Element(required = false)
    public String  doQuick;

    @Element(required = false)
    public int     forceSSL;

    @Element(required = false)
    public int     WFM2;

    @Element(required = false)
    public int     webAccessPort;

    @Element(required = false)
    public String  content;

    @Element(required = false)
    public int     webFSEnabled;

    /**
     * Nested objects stay null when their tag is absent, so customLogo, model, firmware and
     * passwdConstraints must each be checked for null before their fields are read.
     */
    @Element(required = false)
    public CustomLogo  customLogo;

    @Element(required = false)
    public Model       model;

    @Element(required = false)
    public Firmware    firmware;

    @Element(required = false)
    public PasswdConstraints passwdConstraints;

    /**
     * Filled from the children of the customLogo element; either child may be missing and is then
     * null.
     */
    public static class CustomLogo
    {
        @Element(required = false)
        public String  customFrontLogo;

        @Element(required = false)
        public String  customLoginLogo;
    }

    public static class Model
    {
        @Element(required = false)
        public String modelName;

        @Element(required = false)
        public String internalModelName;

        @Element(required = false)
        public String displayModelName;

        @Element(required = false)
        public String customModelName;

        @Element(required = false)
        public String platform;

        /**
         * encryptfsSupported and storage_v2 are ints, so an absent tag reads as 0, the same as a
         * sent false flag.
         */
        @Element(required = false)
        public int     encryptfsSupported;

        @Element(required = false)
        public int     storage_v2;

    }

    public static class Firmware
    {
        @Element(required = false)
        public String  version;

        @Element(required = false)
        public String  build;

        @Element(required = false)
        public String  buildTime;
    }

    /**
     * Four numbered int values read by exact tag name, each 0 when the reply leaves it out.
     */
    public static class PasswdConstraints
    {
        @Element(required = false)
        public int     passwdConstraint01;

        @Element(required = false)
        public int     passwdConstraint02;

        @Element(required = false)
        public int     passwdConstraint03;

        @Element(required = false)
        public int     passwdConstraint04;
    }

    /**
     * Callback
     */
    public interface AuthLoginResponseCallback
    {
        /**
         * Receives the AuthApiManager that made the call, together with the parsed response.
         */
        void success(AuthApiManager sender, AuthLoginResponse response);
        /**
         * Gets both the response and the exception, so a handler can look at whatever was parsed
         * as well as the cause.
         */
        void fail(AuthApiManager sender, AuthLoginResponse response, Exception exception);
    }
}
