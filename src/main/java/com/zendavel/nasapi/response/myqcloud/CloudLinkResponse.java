/*
 * Keeps a list of cloud links, each tying a user id and device id to a link id with a type,
 * version, and created and updated stamps. The links are served through the base item accessors
 * once setResult stores the list.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.List;

public class CloudLinkResponse extends QCloudResponse<CloudLinkResponse.CloudLink> {
    public static final int EC_DeviceIdNotFound = 1070001;

    public static class CloudLink {
        public String user_id;
        public String device_id;
        public String cloud_link_id;
        public int type;
        public String version;
        public long created_at;
        public long updated_at;
    }
    private List<CloudLink> result;

    @Override
    public CloudLink getItem(int index, CloudLink item) {
        // Returns the caller's fallback item only when no list was set; with a list, an index
        // outside it throws from List.get.
        return result != null ? result.get(index) : item;
    }

    @Override
    public int getItemCount() {
        // Reports zero instead of failing when no list has been set or setResult was given null.
        return result != null ? result.size() : 0;
    }

    public void setResult(List<CloudLink> result) {
        this.result = result;
    }

    public interface CloudLinkResponseCallback {
        void success(QCloudApiManager apiManager, CloudLinkResponse response);
        void fail(QCloudApiManager apiManager, CloudLinkResponse response, Exception e);
    }
}
