/*
 * Maps a flat login reply, where every tag is a direct child of the root, into public fields;
 * unknown tags are skipped and absent ones leave 0 or null. Most values, including yes/no style
 * entries such as readonly, writable and is_mobile, are kept as String text. is_admin,
 * login_count, status, auth and the x_ values are int, while the three time values and appBuildNum
 * are long. The parsed object is handed back through VideoStationLoginResponseCallback.
 */
package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.AuthApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoStationLoginResponse extends Response<Void>
{
    @Element(required = false)
    public String sid;

    @Element(required = false)
    public String usr_home;

    @Element(required = false)
    public String usr_id;

    @Element(required = false)
    public String usr_name;

    @Element(required = false)
    public String usr_email;

    @Element(required = false)
    public String usr_ip;

    /**
     * Kept as raw text; any conversion to a number or a flag is left to whoever reads the field.
     */
    @Element(required = false)
    public String usr_recycle;

    @Element(required = false)
    public String readonly;

    @Element(required = false)
    public String writable;

    @Element(required = false)
    public String deny;

    @Element(required = false)
    public String videoShares;

    @Element(required = false)
    public String photoShares;

    @Element(required = false)
    public String builtinFirmwareVersion;

    @Element(required = false)
    public String multimedia;

    @Element(required = false)
    public String credential;

    @Element(required = false)
    public String qsync;

    @Element(required = false)
    public String auth_by;

    @Element(required = false)
    public String doubleConfirm;

    @Element(required = false)
    public String transcodeServer;

    @Element(required = false)
    public String rt_transcode;

    @Element(required = false)
    public String notification;

    /**
     * As an int, a missing is_admin reads as 0, the same as a sent 0.
     */
    @Element(required = false)
    public int is_admin;

    /**
     * long so that numeric values past the int range fit; absent means 0, as for s_start_time and
     * last_login.
     */
    @Element(required = false)
    public long s_last_visit;

    @Element(required = false)
    public long s_start_time;

    @Element(required = false)
    public long last_login;

    @Element(required = false)
    public int login_count;

    @Element(required = false)
    public String is_mobile;

    @Element(required = false)
    public String defaultLat;

    @Element(required = false)
    public String defaultLon;

    @Element(required = false)
    public String quickGuide;

    /**
     * appBuildNum is parsed as a long, while appVersion just below stays text.
     */
    @Element(required = false)
    public long appBuildNum;

    @Element(required = false)
    public String appVersion;

    @Element(required = false)
    public int status;

    /**
     * x_download, x_transcode, x_search and x_rtt are int values read by exact tag name, each 0
     * when absent.
     */
    @Element(required = false)
    public int x_download;

    @Element(required = false)
    public int x_transcode;

    @Element(required = false)
    public int x_search;

    @Element(required = false)
    public int x_rtt;

    @Element(required = false)
    public int auth;

    /**
     * Callback
     */
    public interface VideoStationLoginResponseCallback
    {
        void success(AuthApiManager sender, VideoStationLoginResponse response);
        void fail(AuthApiManager sender, VideoStationLoginResponse response, Exception exception);
    }
}
