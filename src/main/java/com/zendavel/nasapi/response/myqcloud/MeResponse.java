/*
 * Describes a user profile held in a single result field: names, birthday, email, language,
 * gender, mobile number, subscription flag, created and updated Dates, and avatar strings named
 * small, medium and icon.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.Date;

public class MeResponse extends QCloudResponse<Void> {
    public static class User {
        public static class AvatarFormats {
            public String small;
            public String medium;
            public String icon;
        }

        public String user_id;
        public String first_name;
        public String last_name;
        public String display_name;
        public String birthday;
        public String email;
        public String language;
        public AvatarFormats avatars;
        public int gender;
        public String mobile_number;
        public boolean subscribed;
        public Date created_at;
        public Date updated_at;
    }

    /**
     * A single object, unlike the list-based replies, so the item accessors are not overridden
     * here.
     */
    public User result;

    public interface MeResponseCallback {
        void success(QCloudApiManager apiManager, MeResponse response);
        void fail(QCloudApiManager apiManager, MeResponse response, Exception e);
    }
}
