/*
 * Holds a list of user activity records, each with an id, the app involved, the source ip, country
 * and region, free-form metadata, an action string and a creation time. The records are exposed
 * through the base item accessors once setResult has stored the list.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.Date;
import java.util.List;

public class UserActivityResponse extends QCloudResponse<UserActivityResponse.UserActivity> {
    public static class UserActivity {
        public static class SourceInfo {
            public String ip;
            public String country;
            public String region;
        }
        public static class App {
            public String id;
            public String name;
            public String display_name;
        }

        public String user_activity_id;
        public App app;
        public SourceInfo from;
        /**
         * Typed as Object, so its shape is whatever the parser produces.
         */
        public Object metadata;
        public String action;
        public Date created_at;
    }

    private List<UserActivity> result;

    public void setResult(List<UserActivity> result) {
        this.result = result;
    }

    @Override
    public UserActivity getItem(int index, UserActivity item) {
        // With no list set, the caller's item comes back unchanged; otherwise List.get applies, so
        // an index past getItemCount() throws.
        return result != null ? result.get(index) : item;
    }

    @Override
    public int getItemCount() {
        // Zero before setResult is called or after it is given null.
        return result != null ? result.size() : 0;
    }

    public interface UserActivityResponseCallback {
        void success(QCloudApiManager apiManager, UserActivityResponse response);
        void fail(QCloudApiManager apiManager, UserActivityResponse response, Exception e);
    }
}
