/*
 * Holds a token grant from the cloud service: access and refresh tokens, the token type,
 * expires_in as a long, and the granted scopes as a list. It has no per-item type.
 */
package com.zendavel.nasapi.response.myqcloud;

import com.zendavel.nasapi.api.QCloudApiManager;

import java.util.List;

public class AccessTokenResponse extends QCloudResponse<Void> {
    public String access_token;
    public String token_type;
    public long expires_in;
    public String refresh_token;
    public List<String> scope;

    public interface AccessTokenResponseCallback {
        void success(QCloudApiManager apiManager, AccessTokenResponse response);
        void fail(QCloudApiManager apiManager, AccessTokenResponse response, Exception e);
    }
}
