/*
 * Reads a package list reply and exposes it as items of type QItem. getItemCount and getItem
 * follow func, then ownContent, then the list, and treat a null at any level as having no items.
 * The list is inline, so each qItem element placed directly under ownContent becomes one entry,
 * next to the info and progress blocks. Info carries web server and SSL settings; Progress carries
 * download and update status. Results go back through QpkgListResponseCallback.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QpkgListResponse extends QpkgResponse<QpkgListResponse.Func.OwnContent.QItem>
{
    @Element(required =false)
    public Func func;

    @Override
    public int getItemCount()
    {
        // Returns 0 rather than failing when func, ownContent or list is missing; for example, a
        // reply with ownContent but no qItem tags gives 0.
        int count = 0;

        if (this.func !=null && this.func.ownContent!=null && this.func.ownContent.list!=null)
        {
            count = this.func.ownContent.list.size();
        }

        return count;
    }

    /**
     * defaultValue is returned only when func, ownContent or list is null. With a list present,
     * position goes straight to List.get, so it must lie in 0 to getItemCount() - 1. With 3
     * entries, getItem(3, d) throws IndexOutOfBoundsException rather than returning d.
     */
    @Override
    public QpkgListResponse.Func.OwnContent.QItem getItem(int position, QpkgListResponse.Func.OwnContent.QItem defaultValue)
    {
        QpkgListResponse.Func.OwnContent.QItem item = defaultValue;

        // Uses the same null chain as getItemCount, so both methods agree on when there are no
        // items.
        if (this.func !=null && this.func.ownContent!=null && this.func.ownContent.list!=null)
        {
            item = this.func.ownContent.list.get(position);
        }

        return item;
    }

    public static class Func
    {
        @Element(required = false)
        public String name;

        @Element(required = false)
        public OwnContent ownContent;

        public static class OwnContent
        {
            /**
             * inline = true means there is no wrapper tag: the entries are read from repeated
             * elements placed straight in ownContent, named by the qItem root name of QItem.
             */
            @ElementList(inline = true, required = false)
            public List<QItem> list;

            @Element(required = false)
            public Info info;

            @Element(required = false)
            public Progress progress;

            /**
             * Holds the same download and update values as the ownContent of
             * InstallStatusResponse, but in its own class.
             */
            public static class Progress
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

            /**
             * isXMLAvailable and the port and enable values are ints, 0 when absent; result stays
             * text.
             */
            public static class Info
            {
                @Element(required = false)
                public int isXMLAvailable;

                @Element(required = false)
                public String result;

                @Element(required = false)
                public int webServerEnable;

                @Element(required = false)
                public int webServerPort;

                @Element(required = false)
                public int sslEnable;

                @Element(required = false)
                public int sslPort;
            }

            /**
             * The root name qItem is what the inline list matches to find its entries, so changing
             * it leaves the list empty or null.
             */
            @Root(name = "qItem")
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
                     * Named _class since class is reserved in Java; the annotation keeps the tag
                     * name.
                     */
                    @Element(name = "class", required = false)
                    public String _class;

                    @Element(required = false)
                    public String QPKGFile;

                    @Element(required = false)
                    public int installed;

                    @Element(required = false)
                    public int sysApp;

                    @Element(required = false)
                    public String author;

                    @Element(required = false)
                    public String date;

                    @Element(required = false)
                    public boolean enable;

                    @Element(required = false)
                    public String provider;

                    @Element(required = false)
                    public int webPort;

                    /**
                     * This Attr has webSSLPort and shellPath in place of the single-item version's
                     * sslPort and web server fields, so code that reads ports must know which
                     * response it holds.
                     */
                    @Element(required = false)
                    public int webSSLPort;

                    @Element(required = false)
                    public String webUI;

                    @Element(required = false)
                    public int winW;

                    @Element(required = false)
                    public int winH;

                    @Element(required = false)
                    public String openIn;

                    @Element(required = false)
                    public String shell;

                    @Element(required = false)
                    public String shellPath;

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
                }
            }

        }

    }

    /**
     * Callback
     */
    public interface QpkgListResponseCallback
    {
        /**
         * Receives the sender and the parsed list; fail also carries the exception.
         */
        void success(AppCenterApiManager sender, QpkgListResponse response);
        void fail(AppCenterApiManager sender, QpkgListResponse response, Exception exception);
    }
}
