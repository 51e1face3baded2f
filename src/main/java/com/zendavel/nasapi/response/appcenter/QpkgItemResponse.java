/*
 * Reads a reply that describes one package. func holds a name and ownContent, which holds a single
 * qItem whose attr block gives that package's install state, version, ports, web UI window size
 * and paths. Any missing level among func, ownContent, qItem and attr stays null, so each must be
 * checked in turn. These nested classes are separate from the same-named ones in QpkgListResponse,
 * so a field added to one Attr does not appear in the other. This Attr has webServerPort,
 * sslEnable, webServerEnable and needConfiguration, which the list version lacks.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QpkgItemResponse extends QpkgResponse<Void>
{
    @Element(required =false)
    public Func func;

    public static class Func
    {
        @Element(required = false)
        public String name;

        @Element(required = false)
        public OwnContent ownContent;

        public static class OwnContent
        {
            /**
             * Bound as one element, unlike the inline list of qItem entries in QpkgListResponse.
             */
            @Element(required = false)
            public QItem qItem;

            public static class QItem
            {
                @Element(required = false)
                public String name;

                @Element(required = false)
                public Attr attr;

                public static class Attr
                {
                    @Element(required = false)
                    public String status;

                    @Element(required = false)
                    public String version;

                    /**
                     * class is a Java keyword, so the field is named _class and the tag name is
                     * given in the annotation.
                     */
                    @Element(name = "class", required = false)
                    public String _class;

                    @Element(required = false)
                    public String QPKGFile;

                    /**
                     * installed and sysApp are ints, so a tag the reply leaves out reads as 0.
                     */
                    @Element(required = false)
                    public int installed;

                    @Element(required = false)
                    public int sysApp;

                    @Element(required = false)
                    public String author;

                    @Element(required = false)
                    public String date;

                    /**
                     * enable is the only boolean here; the other flags in this block are ints.
                     */
                    @Element(required = false)
                    public boolean enable;

                    @Element(required = false)
                    public String provider;

                    /**
                     * The port fields are ints and stay 0 when absent, so 0 means "not given" as
                     * well as a sent 0.
                     */
                    @Element(required = false)
                    public int webPort;

                    @Element(required = false)
                    public int sslPort;

                    @Element(required = false)
                    public int webServerPort;

                    @Element(required = false)
                    public int sslEnable;

                    @Element(required = false)
                    public int webServerEnable;

                    @Element(required = false)
                    public String webUI;

                    /**
                     * winW and winH are ints, 0 when the reply omits them.
                     */
                    @Element(required = false)
                    public int winW;

                    @Element(required = false)
                    public int winH;

                    @Element(required = false)
                    public String openIn;

                    @Element(required = false)
                    public String shell;

                    @Element(required = false)
                    public int servPort;

                    @Element(required = false)
                    public String addOn;

                    @Element(required = false)
                    public String configPath;

                    @Element(required = false)
                    public String displayName;

                    @Element(required = false)
                    public String installPath;

                    @Element(required = false)
                    public String userDataPath;

                    @Element(required = false)
                    public int desktop;

                    @Element(required = false)
                    public int needConfiguration;
                }
            }
        }
    }

    /**
     * Callback
     */
    public interface QpkgItemResponseCallback
    {
        /**
         * Receives the sender and the single-package response; fail also gets the exception.
         */
        void success(AppCenterApiManager sender, QpkgItemResponse response);
        void fail(AppCenterApiManager sender, QpkgItemResponse response, Exception exception);
    }
}
