/*
 * Adds three int fields shared by the qpkg replies to the App Center base, each 0 when its tag is
 * absent. Subclasses supply T, or Void when they hold no item list.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QpkgResponse<T> extends AppCenterResponse<T>
{
    @Element(required = false)
    public int QNAPDDNS;

    @Element(required = false)
    public int UPNPC;

    @Element(required = false)
    public int authPassed;

    /**
     * Callback
     */
    public interface QpkgResponseCallback
    {
        /**
         * Typed on QpkgResponse<Void>, so it fits replies that carry no item list.
         */
        void success(AppCenterApiManager sender, QpkgResponse<Void> response);
        void fail(AppCenterApiManager sender, QpkgResponse<Void> response, Exception exception);
    }
}
