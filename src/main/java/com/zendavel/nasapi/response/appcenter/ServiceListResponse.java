/*
 * Reads the list of services on the device from a wrapped list element and exposes it by position
 * or by id. getItemCount and getItem(int, Service) treat a null list as empty, while
 * getItem(String) scans for the first service whose id matches.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ServiceListResponse extends AppCenterResponse<ServiceListResponse.Service>
{
    @Element(required = false)
    public String proxy;

    /**
     * The list is read only from an element with exactly this name, as spelled here, and its
     * absence leaves serviceList null. It is not inline, so the entries sit inside that wrapper
     * element.
     */
    @ElementList(name = "serivceList", required = false)
    public List<Service> serviceList;

    @Override
    public int getItemCount()
    {
        int count = 0;

        if (this.serviceList !=null)
        {
            count = this.serviceList.size();
        }

        return count;
    }

    /**
     * defaultValue only covers a null list; with a list present, an out-of-range position throws
     * from List.get.
     */
    @Override
    public Service getItem(int position, Service defaultValue)
    {
        Service item = defaultValue;

        if (this.serviceList !=null)
        {
            item = this.serviceList.get(position);
        }

        return item;
    }

    /**
     * Returns null when the list is null or no id matches; the loop stops at the first match, so
     * with duplicate ids the earlier entry wins.
     */
    public Service getItem(String id)
    {
        Service item = null;

        if (this.serviceList !=null)
        {
            for (Service s : this.serviceList)
            {
                // The == test lets a null id find a service whose id is also null, which equals
                // alone could not do; otherwise ids are compared by content.
                if (s.id == id || (s.id != null && s.id.equals(id)))
                {
                    item = s;
                    break;
                }
            }
        }

        return item;
    }

    @Root(strict = false)
    public static class Service
    {
        @Element(required = false)
        public String id;

        @Element(required = false)
        public int port;

        @Element(required = false)
        public String url;

        @Element(required = false)
        public int installed;

        @Element(required = false)
        public int allowed;

        @Element(required = false)
        public int enabled;

        @Element(required = false)
        public int portEnabled;

        @Element(required = false)
        public int sslPort;

        @Element(required = false)
        public int sslEnabled;

        @Element(required = false)
        public int removed;

        @Element(required = false)
        public int upgraded;

        @Element(required = false)
        public String qKey;

        @Element(required = false)
        public int supported;

        @Element(required = false)
        public int iconShowUp;
    }

    /**
     * Callback
     */
    public interface ServiceListResponseCallback
    {
        /**
         * Receives the sender and the parsed service list; fail also carries the exception.
         */
        void success(AppCenterApiManager sender, ServiceListResponse response);
        void fail(AppCenterApiManager sender, ServiceListResponse response, Exception exception);
    }
}
