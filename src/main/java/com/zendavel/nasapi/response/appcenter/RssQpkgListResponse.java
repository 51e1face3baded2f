/*
 * Reads a package catalogue reply into a list of Item entries, each with names, versions,
 * category, description texts, links, icons and a list of Platform entries. It extends Response
 * directly rather than AppCenterResponse, so it declares its own status constants and status
 * field. That field has no annotation binding it and starts at STATUS_NONE. getItemCount and
 * getItem expose the list by position.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.AppCenterApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class RssQpkgListResponse extends Response<RssQpkgListResponse.Item>
{
    /**
     * Constant
     */
    public static final int  	STATUS_NONE	= -100;
    public static final int     STATUS_SUCCESS  = 0;
    public static final int     STATUS_FAIL = 1;

    /**
     * Member
     */
    public int	status                  = STATUS_NONE;

    @Element(required = false)
    public String cachechk;

    /**
     * Inline list: entries appear directly under the root with no wrapper tag; a reply without any
     * leaves list null.
     */
    @ElementList(inline = true, required = false)
    public	List<Item>	list;


    /**
     * Inherit
     */

    @Override
    public int getItemCount()
    {
        // A null list counts as 0 items.
        int count = 0;

        if (this.list!=null)
        {
            count = this.list.size();
        }

        return count;
    }

    /**
     * defaultValue is used only when list is null. Otherwise position goes straight to List.get,
     * so a value outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException instead of
     * returning the default.
     */
    @Override
    public Item getItem(int position, Item defaultValue)
    {
        Item item = defaultValue;

        if (this.list!=null)
        {
            item = this.list.get(position);
        }

        return item;
    }

    public static class Item
    {
        @Element(required =false)
        public String name;

        @Element(required =false)
        public String internalName;

        @Element(required =false)
        public String version;

        @Element(required =false)
        public String fwVersion;

        /**
         * Also inline, so platform entries sit directly inside each item element beside its other
         * tags; none present leaves the list null.
         */
        @ElementList(inline = true, required = false)
        public	List<Platform>	platformList;

        @Element(required =false)
        public String category;

        @Element(required =false)
        public String type;

        @Element(required =false)
        public String language;

        @Element(required =false)
        public String licChk;

        @Element(required =false)
        public String description;

        @Element(required =false)
        public String moreDescription;

        @Element(required =false)
        public String dependency;

        @Element(required =false)
        public String developer;

        @Element(required =false)
        public String developerLink;

        @Element(required =false)
        public String maintainer;

        @Element(required =false)
        public String publishedDate;

        @Element(required =false)
        public String tutorialLink;

        @Element(required =false)
        public String wikiLink;

        @Element(required =false)
        public String forumLink;

        @Element(required =false)
        public String icon;

        @Element(required =false)
        public String icon100;

        @Element(required =false)
        public String icon80;

        @Element(required =false)
        public String icon_tv;

        @Element(required =false)
        public String snapshot;

        @Element(required =false)
        public String snapshotSmall;

        /**
         * class is a reserved word, hence _class, with the tag name set in the annotation.
         */
        @Element(name ="class", required =false)
        public String _class;


        /**
         * Inner Class
         */
        public static class Platform
        {
            @Element(required =false)
            public String location;

            @Element(required =false)
            public String platformID;

             @Element(required =false)
            public String platformReq;

             @Element(required =false)
            public String dependency;

            /**
             * entry = "platformExcl" names the repeated tag; the text of each becomes one String,
             * and the list stays null if none are present.
             */
            @ElementList(entry ="platformExcl", inline = true, required = false)
            public	List<String>	platformExclList;
        }
    }

    /**
     * Callback
     */
    public interface RssQpkgListResponseCallback
    {
        void success(AppCenterApiManager sender, RssQpkgListResponse response);
        void fail(AppCenterApiManager sender, RssQpkgListResponse response, Exception exception);
    }
}
