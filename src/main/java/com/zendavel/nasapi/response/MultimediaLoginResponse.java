/*
 * Reads a login reply whose values sit in two sibling data elements inside datas; @Path data[1]
 * and data[2] pick the first and the second of them, counting from 1. Session and user fields such
 * as sid, usr_id, account and status, along with the feature flags, come from the first.
 * MSVersion, qsync, auth, homes, recycle and the two version strings come from the second. Absent
 * values stay 0 or null, and unknown tags are ignored.
 */
package com.zendavel.nasapi.response;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.AuthApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MultimediaLoginResponse extends Response<Void>
{
    /**
     * The index decides which data element is searched; putting a field under the wrong index
     * leaves it at its default even though the tag is present in the reply.
     */
    @Element(required = false)
    @Path("datas/data[2]")
    public String MSVersion;

    @Element(required = false)
    @Path("datas/data[1]")
    public int is_admin;

    @Element(required = false)
    @Path("datas/data[2]")
    public int qsync;

    @Element(required = false)
    @Path("datas/data[1]")
    public int playlistmanager;

    @Element(required = false)
    @Path("datas/data[1]")
    public int internetradio;

    @Element(required = false)
    @Path("datas/data[1]")
    public String usr_id;

    @Element(required = false)
    @Path("datas/data[1]")
    public String account;

    @Element(required = false)
    @Path("datas/data[1]")
    public int usedsystemaccount;

    @Element(required = false)
    @Path("datas/data[1]")
    public int id3tageditor;

    @Element(required = false)
    @Path("datas/data[1]")
    public int socialsharing;

    @Element(required = false)
    @Path("datas/data[2]")
    public int auth;

    @Element(required = false)
    @Path("datas/data[1]")
    public String email;

    @Element(required = false)
    @Path("datas/data[2]")
    public int homes;

    @Element(required = false)
    @Path("datas/data[1]")
    public int upnp;

    @Element(required = false)
    @Path("datas/data[1]")
    public int localplayback;

    @Element(required = false)
    @Path("datas/data[1]")
    public String sid;

    @Element(required = false)
    @Path("datas/data[1]")
    public int status;

    @Element(required = false)
    @Path("datas/data[2]")
    public int recycle;

    @Element(required = false)
    @Path("datas/data[2]")
    public String builtinFirmwareVersion;

    @Element(required = false)
    @Path("datas/data[2]")
    public String appVersion;

    /**
     * Callback
     */
    public interface MultimediaLoginResponseCallback
    {
        /**
         * Like the other login callbacks, success receives the sender and the parsed response.
         */
        void success(AuthApiManager sender, MultimediaLoginResponse response);
        /**
         * fail also carries the exception, so a handler can inspect the cause and any parsed
         * fields together.
         */
        void fail(AuthApiManager sender, MultimediaLoginResponse response, Exception exception);
    }
}
