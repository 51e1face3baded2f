/*
 * Response carrying one movie's metadata as an Info object: title, year, genre, director, actor,
 * outline, poster path, rating and IDs, all optional strings. It has no list items, hence Void as
 * the item type.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ImdbFileItemResponse extends  VideoStationResponse<Void> {

    /**
     * The Path annotation makes the reader look for this element inside an info element rather
     * than directly under the root; when it is absent the field stays null.
     */
    @Path("info")
    @Element(required = false)
    public Info FileItem;

    @Root
    static public class Info {
        @Element(required = false)
        public String id;

        @Element(required = false)
        public String Title;

        @Element(required = false)
        public String Year;

        @Element(required = false)
        public String Genre;

        @Element(required = false)
        public String Director;

        @Element(required = false)
        public String Actor;

        @Element(required = false)
        public String Outline;

        @Element(required = false)
        public String PosterPath;

        @Element(required = false)
        public String IDBId;

        @Element(required = false)
        public String Rating;
    }

    public interface ImdbFileItemResponseCallback {
        void success(VideoStationApiManager apiManager, ImdbFileItemResponse response);
        void fail(VideoStationApiManager apiManager, ImdbFileItemResponse response, Exception exception);
    }
}
