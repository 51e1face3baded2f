/*
 * Runs cloud-account requests on the inherited executor through one QCloud instance and reports
 * each result to an optional callback as well as through the returned Future. fetchOAuthToken
 * stores a non-blank access_token in commManager. The other three methods send
 * commManager.getAccessToken(), so they carry whatever token commManager holds at the time they
 * run. A thrown exception becomes a new response carrying it; otherwise success means a non-blank
 * token for the token request and code 0 for the rest.
 */
package com.zendavel.nasapi.api;

import com.zendavel.nasapi.cgiwrapper.cgi.QCloud;
import com.zendavel.nasapi.response.myqcloud.AccessTokenResponse;
import com.zendavel.nasapi.response.myqcloud.CloudLinkResponse;
import com.zendavel.nasapi.response.myqcloud.MeResponse;
import com.zendavel.nasapi.response.myqcloud.UserActivityResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class QCloudApiManager extends AbstractApiManager{
	public enum GrantType { ClientCredentials, Password};
	/**
	 * Looked up by GrantType.ordinal(), so the order must match the enum: Password (ordinal 1)
	 * sends "password".
	 */
	private static final String []grantTypeValue={"client_credentials", "password"};

	private QCloud qcloud;

	/**
	 * Protected, so code outside this package and outside subclasses cannot construct one
	 * directly.
	 */
	protected QCloudApiManager(CommunicationManager commManager) {
		super(commManager);
		qcloud = new QCloud(commManager.ctx, commManager.config);

	}
	
	public Future<AccessTokenResponse> fetchOAuthToken(final GrantType grantType, final AccessTokenResponse.AccessTokenResponseCallback cb) {
		Future<AccessTokenResponse> ret = executor.submit(new Callable<AccessTokenResponse>() {
			@Override
			public AccessTokenResponse call() {
				AccessTokenResponse response = null;
				boolean hasError = false;
				try {
					String grantTypev=grantTypeValue[grantType.ordinal()];
					
					response = qcloud.fetchOAuthToken(grantTypev);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new AccessTokenResponse();
					response.e = e;
					// A thrown exception leaves access_token unset; fail is called once and the
					// response is returned at once.
					if (cb != null) cb.fail(QCloudApiManager.this, response, e);
					return response;
				}
				// A token made only of whitespace, e.g. " ", fails this check and is neither
				// stored nor reported as success. The token is stored before the callback runs,
				// and also when cb is null, so later requests see it even without a listener.
				// Unlike the other methods, code is not checked here.
				if (response != null && response.access_token != null && !response.access_token.trim().equals("")) {
					commManager.setAccessToken(response.access_token);
					if (cb != null) {
						cb.success(QCloudApiManager.this, response);
					}
				} else {
					if (cb != null) cb.fail(QCloudApiManager.this, response, null);
				}
				return response;
			}
		});
		return ret;
	}
	
	public Future<MeResponse> readMyInformation(final MeResponse.MeResponseCallback cb) {
		Future<MeResponse> ret = executor.submit(new Callable<MeResponse>() {
			@Override
			public MeResponse call() {
				MeResponse response = null;
				boolean hasError = false;
				try {
					// Sends the token commManager holds when the task runs, which is the one from
					// the last successful fetchOAuthToken if one has finished.
					response = qcloud.readMyInformation(commManager.getAccessToken());
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new MeResponse();
					response.e = e;
					if (cb != null) cb.fail(QCloudApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					// Code 0 alone means success; any other code, or a null response, calls fail
					// with a null exception.
					if (response != null && response.code == 0) {
						cb.success(QCloudApiManager.this, response);
					} else {
						cb.fail(QCloudApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}
	
	public Future<UserActivityResponse> listMyActivities(final int offset, final int limit, final boolean desc, final UserActivityResponse.UserActivityResponseCallback cb) {
		Future<UserActivityResponse> ret = executor.submit(new Callable<UserActivityResponse>() {
			@Override
			public UserActivityResponse call() {
				UserActivityResponse response = null;
				boolean hasError = false;
				try {
					// offset, limit and desc pass through unchanged, with no range check here.
					response = qcloud.listMyActivities(commManager.getAccessToken(), offset, limit, desc);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new UserActivityResponse();
					response.e = e;
					if (cb != null) cb.fail(QCloudApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && response.code == 0) {
						cb.success(QCloudApiManager.this, response);
					} else {
						cb.fail(QCloudApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}

	public Future<CloudLinkResponse> getCloudLink(final int offset, final int limit, final CloudLinkResponse.CloudLinkResponseCallback cb) {
		Future<CloudLinkResponse> ret = executor.submit(new Callable<CloudLinkResponse>() {
			@Override
			public CloudLinkResponse call() {
				CloudLinkResponse response = null;
				boolean hasError = false;
				try {
					// Same token, outcome rule and unchecked paging values as listMyActivities,
					// without the sort flag.
					response = qcloud.getCloudLink(commManager.getAccessToken(), offset, limit);
				} catch (Exception e) {
					hasError = true;
					if (hasError) response = new CloudLinkResponse();
					response.e = e;
					if (cb != null) cb.fail(QCloudApiManager.this, response, e);
					return response;
				}
				if (cb != null) {
					if (response != null && response.code == 0) {
						cb.success(QCloudApiManager.this, response);
					} else {
						cb.fail(QCloudApiManager.this, response, null);
					}
				}
				return response;
			}
		});
		return ret;
	}

}
