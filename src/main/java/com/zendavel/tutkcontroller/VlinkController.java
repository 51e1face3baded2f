/*
 * Fetches connection details for a remote device from an HTTPS API and keeps the parsed values in
 * fields that callers read through getters. The constructor loads the app package name, name, id
 * and key from an asset file and the app version from the package manager. Each fetch method signs
 * a GET request with a SHA-1 checksum of key, id, timestamp and version, sends it through
 * connector, and parses the JSON reply into fields, returning false on any exception. The host is
 * picked per request from the static site flag and a region check. mConnection is shared with
 * cancelRequest so a running request can be disconnected.
 */
package com.zendavel.tutkcontroller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class VlinkController{
    /**
     * Each path gets the device name or id appended after the host and port 443 to form the
     * request URL.
     */
    private final static String QID_API_DEVICE_ID_PATH = "/v1/users/deviceId/";
    private final static String VLINK_INFO_PATH = "/v1/services/vlink/";
    private final static String VLINK_SERVICE_PORTS_PATH = "/v1/devices/services/portMapping/";
    private final static String VLINK_PORT = "443";
    private final static String VLINK_HOST_PRODUCTION_SITE_CHINA = "core.api.myqnapcloud.cn";
    private final static String VLINK_HOST_PRODUCTION_SITE = "core.api.myqnapcloud.com";
    private final static String VLINK_HOST_ALPHA_SITE_CHINA = "core.api.alpha-myqnapcloud.cn";
    private final static String VLINK_HOST_ALPHA_SITE = "core.api.alpha-myqnapcloud.com";
    /**
     * Static, so the choice applies to every instance; while it is false, getVlinkConnectDomain
     * picks one of the production hosts.
     */
    private static boolean mUseAlphaSite = false;
    /**
     * These four names are the request headers that carry the checksum, timestamp, app id and app
     * version on every fetch.
     */
    private final static String REQUEST_PROPERTY_CHECKSUM = "X-QNAP-CHECK";
    private final static String REQUEST_PROPERTY_TIMESTAMP = "X-QNAP-TIME";
    private final static String REQUEST_PROPERTY_APP_ID = "X-QNAP-APP-ID";
    private final static String REQUEST_PROPERTY_APP_VER = "X-QNAP-APP-VER";
    /**
     * Set only while connector runs and reset to null in its finally block, so cancelRequest can
     * reach the live connection during that window only.
     */
    private HttpURLConnection mConnection;
    private String mVlinkId = "";
    private String mDeviceId = "";
    private String mWanIp = "";
    /**
     * The four port fields hold -1 until fetchServicePorts finds a matching mapping; each
     * fetchServicePorts call resets them to -1 after it parses the reply.
     */
    private int mHttpInternalServicePort = -1;
    private int mHttpExternalServicePort = -1;
    private int mHttpsInternalServicePort = -1;
    private int mHttpsExternalServicePort = -1;
    /**
     * Stays null until the first fetchVlinkInfo call that parses a reply. After that the same map
     * instance is cleared and refilled, keyed "0", "1", … in the order of the server's list.
     */
    private HashMap<String, String> mVlinkLanIPList = null;
    private String mGatewayIp = "";
    /**
     * The three maps are keyed by mPackageName, and the constructor puts exactly one entry in
     * each. The fetch methods read the id and key back through that same key.
     */
    private HashMap<String, String> mAppNameMap = new HashMap<>();
    private HashMap<String, String> mAppIdMap = new HashMap<>();
    private HashMap<String, String> mAppKeyMap = new HashMap<>();
    /**
     * Taken from the asset's package_name line, not from context.getPackageName(), so it is ""
     * when the asset is missing.
     */
    private String mPackageName = "";
    private Context mContext = null;
    private String mAppVersion = "";
    private String mAppPackageName = "";
    private String mAppName = "";
    private String mAppId = "";
    private String mAppKey = "";

    /**
     * Used by the public constructor through this(); it leaves every field at its declared
     * default.
     */
    private VlinkController() {
    }

    /**
     * Reads the asset line by line and keeps the text after the first '='. The key is matched
     * anywhere in the line, so a line that matches none of the four keys is ignored. A later line
     * with the same key overwrites an earlier one.
     */
    private void loadDataFromAsset(Context context){
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open("Vlink_Info.txt");
            if(inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // With no '=', indexOf returns -1, so substring(0) keeps the whole line. For
                    // "app_id=abc", data is "abc".
                    String data = line.substring(line.indexOf("=") + 1);
                    // The tests run in the order package_name, app_name, app_id, app_key, and the
                    // first match wins. Because contains also looks at the value part, a line
                    // whose value holds an earlier key name is assigned to that earlier field.
                    if (line.contains("package_name"))
                        mAppPackageName = data; // package name
                    else if (line.contains("app_name"))
                        mAppName = data; // app name
                    else if (line.contains("app_id"))
                        mAppId = data; // app id
                    else if (line.contains("app_key"))
                        mAppKey = data; // app key
                }
            }
        } catch (IOException e) {
            // If the asset cannot be opened or read, the error is logged and any field not yet
            // assigned stays "".
            DebugLog.log(e);
        } finally {
            // Both the stream and the reader are closed. Closing the reader also closes the
            // underlying stream, so the second close acts on an already closed stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With a null context, no asset or version is loaded, and all three maps get a single "" → ""
     * entry.
     */
    public VlinkController(Context context) {
        this();
        mContext = context;
        if (context != null) {
            // logging and toasts only in debuggable builds
            DebugLog.setEnable(context, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            DebugToast.setEnable((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // This must run before mPackageName is copied from mAppPackageName, because that value
            // only exists once the asset has been read.
            loadDataFromAsset(context);
            mPackageName = mAppPackageName;
            PackageManager packageManager = context.getPackageManager();
            try {
                // The version name goes into both the checksum and the app-version header. If the
                // lookup fails, it stays "".
                mAppVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.log(e);
            }
        }
        DebugLog.log("App Version: " + mAppVersion);
        DebugLog.log("App Package name: " + mPackageName);
        DebugLog.log("App Name: " + mAppName);
        // These entries are what the fetch methods read through mPackageName. Calling them before
        // construction finishes is impossible, so the maps are never empty when read.
        mAppNameMap.put(mPackageName, mAppName);
        mAppIdMap.put(mPackageName, mAppId);
        mAppKeyMap.put(mPackageName, mAppKey);
    }

    /**
     * Is the server using Alpha/Beta site.
     *
     * @return true if using Alpha/Beta site, false otherwise.
     */
    public static boolean useAlphaSite()
    {
        return mUseAlphaSite;
    }

    public String getVlinkId()
    {
        return new String(mVlinkId);
    }

    public String getDeviceId()
    {
        return new String(mDeviceId);
    }

    /**
     * Each port getter returns -1 when fetchServicePorts has not run, has failed, or found no
     * matching TCP entry for that pair.
     */
    public int getHttpInternalServicePort()
    {
        return mHttpInternalServicePort;
    }

    public int getHttpExternalServicePort()
    {
        return mHttpExternalServicePort;
    }
    public int getHttpsInternalServicePort()
    {
        return mHttpsInternalServicePort;
    }

    public int getHttpsExternalServicePort()
    {
        return mHttpsExternalServicePort;
    }

    public String getWanIp()
    {
        return new String(mWanIp);
    }

    public String getGatewayIp()
    {
        return new String(mGatewayIp);
    }

    /**
     * Returns the live map, not a copy, so a reference held by a caller is cleared and refilled by
     * the next successful fetchVlinkInfo. It is null before the first one.
     */
    public HashMap<String, String> getLanIPs()
    {
        return mVlinkLanIPList;
    }

    /**
     * Chooses one of four hosts: the alpha flag selects the alpha or production pair, and the
     * region check selects the China or other host within that pair. The check is done on every
     * call, so it uses mContext as it is at request time.
     */
    public String getVlinkConnectDomain() {
        String domain = null;
        final boolean isInChina = QCL_RegionUtil.isInChina(mContext);
        if(mUseAlphaSite)
            domain = isInChina ? VLINK_HOST_ALPHA_SITE_CHINA : VLINK_HOST_ALPHA_SITE;
        else
            domain = isInChina ? VLINK_HOST_PRODUCTION_SITE_CHINA : VLINK_HOST_PRODUCTION_SITE;
        return domain;
    }

    /**
     * Fetch datas of Vlink info.
     *
     * @return true if datas are successfully fetched, false if failed.
     */
    public boolean fetchVlinkInfo(String myCloudNasNumber)
    {
        // Needs a host-style name containing a dot. A null argument, or one that yields an empty
        // name, returns false without any request.
        DebugLog.log("fetchVlinkInfo() called");
        String response = "";
        try
        {
            if(myCloudNasNumber != null) {
                // For "abc.example.com" the name is "abc". With no dot, indexOf returns -1 and
                // substring throws, which the catch below turns into false.
                String myCloudNasName = myCloudNasNumber.substring(0, myCloudNasNumber.indexOf("."));
                DebugLog.log("myCloudNasName: " + myCloudNasName);
                if (myCloudNasName != null && myCloudNasName.length() > 0) {
                    //nonce
                    Random random = new Random();
                    int randNonce = random.nextInt(10000000);
                    //timestamp
                    String timeStamp = Long.toString(System.currentTimeMillis() / 1000);//Sec since 1970
                    DebugLog.log("timeStamp: " + timeStamp);
                    //Checksum SHA1
                    MessageDigest sha1OutputCreator = MessageDigest.getInstance("SHA1");
                    // The digest input is key + id + timestamp + version joined without
                    // separators. The server can only match it when the timestamp header carries
                    // the same seconds value, for example a clock of 12345678 ms giving "12345".
                    sha1OutputCreator.update((mAppKeyMap.get(mPackageName) + mAppIdMap.get(mPackageName) + timeStamp + mAppVersion).getBytes());
                    byte[] sha1OutputHashByteArray = sha1OutputCreator.digest();
                    Formatter sha1OutputHexStringBuilder = new Formatter();
                    DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
                    // Each of the 20 SHA-1 bytes becomes two lowercase hex digits; a byte of -1
                    // becomes "ff". The result is always 40 characters.
                    for (byte b : sha1OutputHashByteArray) {
                        sha1OutputHexStringBuilder.format("%02x", b);
                    }
                    String sha1OutputHexString = sha1OutputHexStringBuilder.toString();

                    // For "abc.example.com" on the production non-China host, the URL ends in
                    // ":443/v1/services/vlink/abc".
                    String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + VLINK_INFO_PATH + myCloudNasName;
                    DebugLog.log("sha1OutputHexString: " + sha1OutputHexString + ", sha1OutputHexString.length(): " + sha1OutputHexString.length());
                    DebugLog.log("httpURL = " + httpURL);

                    HashMap<String, String> additionalRequestProperties = new HashMap<String, String>();
                    additionalRequestProperties.put(REQUEST_PROPERTY_APP_VER, mAppVersion);
                    additionalRequestProperties.put(REQUEST_PROPERTY_CHECKSUM, sha1OutputHexString);
                    additionalRequestProperties.put(REQUEST_PROPERTY_TIMESTAMP, timeStamp);
                    additionalRequestProperties.put(REQUEST_PROPERTY_APP_ID, mAppIdMap.get(mPackageName));
                    // connector returns "" whenever it gathered no text. That empty value is the
                    // case the comment below guards against.
                    response = connector(httpURL, additionalRequestProperties, true);
                    DebugLog.log("response: " + response);
                    // An empty response skips parsing and makes this method return false. In that
                    // case the previous Vlink values are kept.
                    if (response != null && !response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        // The fields are assigned one by one, so if a later key such as "wanIp" is
                        // missing, getString throws after mVlinkId has already changed and the
                        // method returns false with a partial update.
                        mVlinkId = json.getString("vlinkId");
                        mWanIp = json.getString("wanIp");
                        mGatewayIp = json.getString("lanGW");
                        DebugLog.log("mVlinkUid = " + mVlinkId);
                        DebugLog.log("mWanIp = " + mWanIp);
                        // The existing map is cleared rather than replaced, so a map handed out
                        // earlier by getLanIPs shows the new list.
                        if(mVlinkLanIPList != null)
                            mVlinkLanIPList.clear();
                        else
                            mVlinkLanIPList = new HashMap<>();

                        String[] lanIps = json.getString("lanIp").split(",");
                        for(int i = 0; i < lanIps.length; i++) {
                            mVlinkLanIPList.put(String.valueOf(i), lanIps[i]);
                        }
                        DebugLog.log("Vlink Lan IP List = " + mVlinkLanIPList.toString());
                    }
                    sha1OutputHexStringBuilder.close();
                    return response != null && !response.equals("");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure in name parsing, digest creation, the request or the JSON parsing ends
            // here and returns false.
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Fetch datas of device id.
     *
     * @return true if datas are successfully fetched, false if failed.
     */
    public boolean fetchDeviceId(String myCloudNasNumber)
    {
        DebugLog.log("fetchDeviceId() called");
        String response = "";
        try
        {
            if(myCloudNasNumber != null) {
                // Same name rules as fetchVlinkInfo: a null argument or an empty name skips the
                // request, and a name without a dot throws and returns false.
                String myCloudNasName = myCloudNasNumber.substring(0, myCloudNasNumber.indexOf("."));
                DebugLog.log("myCloudNasName: " + myCloudNasName);
                if (myCloudNasName != null && myCloudNasName.length() > 0) {
                    //nonce
                    Random random = new Random();
                    int randNonce = random.nextInt(10000000);
                    //timestamp
                    String timeStamp = Long.toString(System.currentTimeMillis() / 1000);//Sec since 1970
                    DebugLog.log("timeStamp: " + timeStamp);
                    //Checksum SHA1
                    MessageDigest sha1OutputCreator = MessageDigest.getInstance("SHA1");
                    sha1OutputCreator.update((mAppKeyMap.get(mPackageName) + mAppIdMap.get(mPackageName) + timeStamp + mAppVersion).getBytes());
                    byte[] sha1OutputHashByteArray = sha1OutputCreator.digest();
                    Formatter sha1OutputHexStringBuilder = new Formatter();
                    DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
                    for (byte b : sha1OutputHashByteArray) {
                        sha1OutputHexStringBuilder.format("%02x", b);
                    }
                    String sha1OutputHexString = sha1OutputHexStringBuilder.toString();

                    // The request differs from fetchVlinkInfo only in the path segment; it carries
                    // the same checksum and headers.
                    String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + QID_API_DEVICE_ID_PATH + myCloudNasName;
                    DebugLog.log("sha1OutputHexString: " + sha1OutputHexString + ", sha1OutputHexString.length(): " + sha1OutputHexString.length());
                    DebugLog.log("httpURL = " + httpURL);

                    HashMap<String, String> additionalRequestProperties = new HashMap<String, String>();
                    additionalRequestProperties.put(REQUEST_PROPERTY_APP_VER, mAppVersion);
                    additionalRequestProperties.put(REQUEST_PROPERTY_CHECKSUM, sha1OutputHexString);
                    additionalRequestProperties.put(REQUEST_PROPERTY_TIMESTAMP, timeStamp);
                    additionalRequestProperties.put(REQUEST_PROPERTY_APP_ID, mAppIdMap.get(mPackageName));
                    response = connector(httpURL, additionalRequestProperties, true);
                    DebugLog.log("response: " + response);
                    // There is no empty check here, so an empty reply makes the JSONObject
                    // constructor throw. The method then returns false and mDeviceId keeps its old
                    // value.
                    JSONObject json = new JSONObject(response);
                    // A reply without "deviceId" also throws, leaving mDeviceId unchanged.
                    mDeviceId = json.getString("deviceId");
                    DebugLog.log("mDeviceId = " + mDeviceId);
                    sha1OutputHexStringBuilder.close();
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Fetch datas of service port.
     *
     * @return true if datas are successfully fetched, false if failed.
     */
    public boolean fetchServicePorts(String deviceUid)
    {
        DebugLog.log("fetchServicePorts() called");
        String response = "";
        try
        {
            // A null or empty id returns false without sending a request.
            if(deviceUid != null && deviceUid.length() > 0) {
                DebugLog.log("deviceId: " + deviceUid);
                //nonce
                Random random = new Random();
                int randNonce = random.nextInt(10000000);
                //timestamp
                String timeStamp = Long.toString(System.currentTimeMillis() / 1000);//Sec since 1970
                DebugLog.log("timeStamp: " + timeStamp);
                //Checksum SHA1
                MessageDigest sha1OutputCreator = MessageDigest.getInstance("SHA1");
                sha1OutputCreator.update((mAppKeyMap.get(mPackageName) + mAppIdMap.get(mPackageName) + timeStamp + mAppVersion).getBytes());
                byte[] sha1OutputHashByteArray = sha1OutputCreator.digest();
                Formatter sha1OutputHexStringBuilder = new Formatter();
                DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
                for (byte b : sha1OutputHashByteArray) {
                    sha1OutputHexStringBuilder.format("%02x", b);
                }
                String sha1OutputHexString = sha1OutputHexStringBuilder.toString();

                // The id goes straight into the path, for example ".../portMapping/" + deviceUid.
                String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + VLINK_SERVICE_PORTS_PATH + deviceUid;
                DebugLog.log("sha1OutputHexString: " + sha1OutputHexString + ", sha1OutputHexString.length(): " + sha1OutputHexString.length());
                DebugLog.log("httpURL = " + httpURL);

                HashMap<String, String> additionalRequestProperties = new HashMap<String, String>();
                additionalRequestProperties.put(REQUEST_PROPERTY_APP_VER, mAppVersion);
                additionalRequestProperties.put(REQUEST_PROPERTY_CHECKSUM, sha1OutputHexString);
                additionalRequestProperties.put(REQUEST_PROPERTY_TIMESTAMP, timeStamp);
                additionalRequestProperties.put(REQUEST_PROPERTY_APP_ID, mAppIdMap.get(mPackageName));
                response = connector(httpURL, additionalRequestProperties, true);
                DebugLog.log("response: " + response);
                // Parsing happens before the reset below, so an empty or malformed reply throws
                // here and leaves the previous port values untouched.
                JSONObject json = new JSONObject(response);

                // Once the reply has parsed, all four ports start from -1, so any pair not found
                // in this reply reads as -1.
                mHttpsInternalServicePort = mHttpsExternalServicePort = -1;
                mHttpInternalServicePort = mHttpExternalServicePort = -1;
                // Without a "portMapping" text in the reply, the scan is skipped and the method
                // still returns true with all ports at -1.
                if(response.contains("portMapping")) {
                JSONArray jsonArray = json.getJSONArray("portMapping");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            String serviceName = jsonObject.getString("serviceName");
                            String proto = jsonObject.getString("proto");
                                // Only TCP entries whose serviceName is WebAdministration or
                                // FileServer count; every other entry is passed over. An entry
                                // missing one of these keys makes getString throw and the method
                                // return false, possibly after some ports were already set.
                                if ((serviceName != null && (serviceName.equals("WebAdministration") || serviceName.equals("FileServer"))) && (proto != null && proto.equals("TCP"))) {
                                    String subServiceName = jsonObject.getString("subServiceName");
                                    if (subServiceName != null) {
                                        // "Secured" fills the HTTPS pair, and any other
                                        // sub-service name fills the HTTP pair. A later matching
                                        // entry overwrites the pair an earlier one set.
                                        if (subServiceName.equals("Secured")) {
                                            mHttpsInternalServicePort = jsonObject.getInt("internalPort");
                                            mHttpsExternalServicePort = jsonObject.getInt("externalPort");
                                        } else {
                                            mHttpInternalServicePort = jsonObject.getInt("internalPort");
                                            mHttpExternalServicePort = jsonObject.getInt("externalPort");
                                        }
                                    }
                                }

                            }
                            // The scan stops as soon as all four ports are positive. For entries
                            // [FileServer/TCP/Secured 443→8443, WebAdministration/TCP/other
                            // 8080→8081], both pairs are set after the second entry and the loop
                            // breaks there.
                            if (mHttpInternalServicePort > 0 && mHttpExternalServicePort > 0 && mHttpsInternalServicePort > 0 && mHttpsExternalServicePort > 0)
                                break;
                        }
                    }
                }
                DebugLog.log("mHttpInternalServicePort = " + mHttpInternalServicePort);
                DebugLog.log("mHttpExternalServicePort = " + mHttpExternalServicePort);
                DebugLog.log("mHttpsInternalServicePort = " + mHttpsInternalServicePort);
                DebugLog.log("mHttpsExternalServicePort = " + mHttpsExternalServicePort);
                sha1OutputHexStringBuilder.close();
                // Returns true whenever the reply parsed, even if no ports were found, so callers
                // must check the getters for -1.
                return true;
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return false;
    }

    public void cancelRequest()
    {
        // Has an effect only while connector holds an open connection; before or after a request,
        // mConnection is null and nothing happens.
        if (mConnection != null)
            mConnection.disconnect();
    }


    /**
     * Build webservice connector.
     *
     * @param httpURL: the HTTP URL.
     * @param additionalRequestProperties: additional request properties.
     * @param useSSL: whether to open the connection as an HTTPS connection.
     * @return the Response.
     */
    private String connector(final String httpURL, HashMap<String, String> additionalRequestProperties, final boolean useSSL)
    {
        // Sends a GET with the given headers and returns the body text, with each line followed by
        // "\n". It returns "" when nothing was gathered: a malformed URL, an I/O failure before
        // reading began, or a status other than 200, 400 or 500.
        mConnection = null;
        BufferedReader reader = null;
        StringBuilder stringBuilder = null;
        try
        {
            URL url = new URL(httpURL);
            mConnection = (HttpURLConnection)url.openConnection();
            if (useSSL)
                mConnection = (HttpsURLConnection)url.openConnection();

            mConnection.setRequestMethod("GET");
            mConnection.setUseCaches(false);
            mConnection.setDoInput(true);
            mConnection.setDoOutput(false);
            // Both the connect and the read timeout are 120000 ms, that is two minutes each, so a
            // stalled request can block the calling thread for that long per phase.
            mConnection.setReadTimeout(120000);
            mConnection.setConnectTimeout(120000);
            // Headers are added in the map's iteration order. A null or empty map sends the
            // request with no extra headers.
            if (additionalRequestProperties != null && additionalRequestProperties.size() > 0)
            {
                for(Map.Entry<String, String> entry : additionalRequestProperties.entrySet())
                {
                    mConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // The success stream is opened before the status is checked. It is read only in the
            // 200 branch below.
            reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
            final int responseCode = mConnection.getResponseCode();
            DebugLog.log("connector response code: " + responseCode);
            // For status 400 or 500, this branch collects the error stream's lines instead of the
            // normal body.
            if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                    responseCode == 500) {
                InputStream errorStream = mConnection.getErrorStream();
                BufferedReader error_reader = new BufferedReader(new InputStreamReader(errorStream));
                stringBuilder = new StringBuilder();
                String strTemp;
                while((strTemp = error_reader.readLine()) != null)
                    stringBuilder.append(strTemp + "\n");
                DebugLog.log("StringBuilder: " + stringBuilder);
            }
            else if(responseCode == HttpURLConnection.HTTP_OK) {
                // A fresh builder is created only in the 200 and 400/500 branches. If reading then
                // fails with an IOException, the text gathered so far is still returned.
                stringBuilder = new StringBuilder();
                String strTemp;
                while ((strTemp = reader.readLine()) != null)
                    stringBuilder.append(strTemp + "\n");
            }
        }
        catch (final MalformedURLException e)
        {
            DebugLog.log(e);
        }
        catch(final IOException e)
        {
            DebugLog.log(e);
        }
        finally
        {
            // Always disconnects and clears the shared field, so a cancelRequest call arriving
            // after this point does nothing.
            if (mConnection != null)
            {
                mConnection.disconnect();
                mConnection = null;
            }
        }
        // Callers treat "" as the failure signal. fetchVlinkInfo checks for it, while the other
        // fetch methods fail when parsing it.
        return stringBuilder != null ? stringBuilder.toString() : "";
    }
}
