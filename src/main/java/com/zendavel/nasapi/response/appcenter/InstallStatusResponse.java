/*
 * Reads an install status reply: under func, ownContent reports a download percent and status, the
 * last and current package names, and an update status. It inherits the shared App Center and qpkg
 * fields, has no item list, and reports through InstallStatusResponseCallback.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class InstallStatusResponse extends QpkgResponse<Void>
{
    @Element(required = false)
    public Func func;

    public static class Func
    {
        @Element(required = false)
        public String name;

        /**
         * Null when the reply has no ownContent, so check func and then ownContent before reading
         * the progress values, which are 0 or null when absent.
         */
        @Element(required = false)
        public OwnContent ownContent;

        public static class OwnContent
        {
            @Element(required = false)
            public int downloadPercent;

            @Element(required = false)
            public int downloadStatus;

            @Element(required = false)
            public String lastQPKGN;

            @Element(required = false)
            public String lastQPKGDN;

            @Element(required = false)
            public String processQPKG;

            @Element(required = false)
            public String updateQPKG;

            @Element(required = false)
            public int updateStatus;

        }
    }

    /**
     * Callback
     */
    public interface InstallStatusResponseCallback
    {
        void success(AppCenterApiManager sender, InstallStatusResponse response);
        void fail(AppCenterApiManager sender, InstallStatusResponse response, Exception exception);
    }
}
