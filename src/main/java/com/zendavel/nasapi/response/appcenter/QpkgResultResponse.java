/*
 * Reads a qpkg reply that adds only an int result to the shared fields; result stays 0 when its
 * tag is absent, the same as a sent 0. The response is handed back through
 * QpkgResultResponseCallback.
 */
package com.zendavel.nasapi.response.appcenter;

import com.zendavel.nasapi.api.AppCenterApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QpkgResultResponse extends QpkgResponse<Void>
{
    @Element(required =false)
    public int result;

    /**
     * Callback
     */
    public interface QpkgResultResponseCallback
    {
        void success(AppCenterApiManager sender, QpkgResultResponse response);
        void fail(AppCenterApiManager sender, QpkgResultResponse response, Exception exception);
    }
}
