/*
 * Logs in to the NAS and its media services on a background thread and stores the returned session
 * ids in the shared CommunicationManager. Each method submits one task to the one-thread executor
 * and calls Auth. On success the task saves the id before it calls the callback, so code in
 * success already sees the id through getSid or getMsid. Thrown exceptions become a response with
 * e set and go to fail.
 */
package com.zendavel.nasapi.api;

import com.zendavel.nasapi.cgiwrapper.cgi.Auth;
import com.zendavel.nasapi.response.AuthLoginResponse;
import com.zendavel.nasapi.response.MultimediaLoginResponse;
import com.zendavel.nasapi.response.VideoStationLoginResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class AuthApiManager extends AbstractApiManager {

	private Auth auth;
	
	public AuthApiManager(CommunicationManager cm) {
		super(cm);
		// Auth is given only the config, not the context that AppCenter also receives.
		this.auth = new Auth(cm.config);
	}
	
	public Future<AuthLoginResponse> authLogin(final AuthLoginResponse.AuthLoginResponseCallback cb) {
		return executor.submit(new Callable<AuthLoginResponse>() {
            @Override
            public AuthLoginResponse call() {
            	AuthLoginResponse resp = null;
                try {
                    resp = auth.authLogin("1");
                } catch (Exception e) {
                    resp = new AuthLoginResponse();
                    resp.e = e;
					if (cb != null)
                        cb.fail(AuthApiManager.this, resp, e);
                    return resp;
                }

                if (resp != null && resp.authPassed > 0) {
                	// setSid also writes the id through CommInfo, and this happens even when cb is
                	// null, so a caller that only waits on the Future is still logged in.
                	commManager.setSid(resp.authSid);
					if (cb != null)
						cb.success(AuthApiManager.this, resp);
				} else {
					if (cb != null)
                		cb.fail(AuthApiManager.this, resp, null);
				}
                return resp;
            }
         });
	}
	
	public Future<MultimediaLoginResponse> multimediaLogin(final MultimediaLoginResponse.MultimediaLoginResponseCallback cb) {
		return executor.submit(new Callable<MultimediaLoginResponse>() {
            @Override
            public MultimediaLoginResponse call() {
            	MultimediaLoginResponse resp = null;
                try {
                    resp = auth.multimediaLogin();
                } catch (Exception e) {
                    resp = new MultimediaLoginResponse();
                    resp.e = e;
					if (cb != null)
                        cb.fail(AuthApiManager.this, resp, e);
                    return resp;
                }

                // Multimedia login is judged by status 1, not by authPassed, and the returned sid
                // goes into the msid slot.
                if (resp != null && resp.status == 1) {
                	commManager.setMsid(resp.sid);
					if (cb != null)
						cb.success(AuthApiManager.this, resp);
				} else {
					if (cb != null)
                		cb.fail(AuthApiManager.this, resp, null);
				}
                return resp;
            }
         });
	}
	
	public Future<VideoStationLoginResponse> videoStationLogin(final VideoStationLoginResponse.VideoStationLoginResponseCallback cb) {
		return executor.submit(new Callable<VideoStationLoginResponse>() {
            @Override
            public VideoStationLoginResponse call() {
            	VideoStationLoginResponse resp = null;
                try {
                    resp = auth.videoStationLogin();
                } catch (Exception e) {
					e.printStackTrace();
					resp = new VideoStationLoginResponse();
                    resp.e = e;
					if (cb != null)
                        cb.fail(AuthApiManager.this, resp, e);
                    return resp;
                }

                if (resp != null && resp.status == 1) {
                	// Stores into the same msid slot as multimediaLogin, so whichever of the two
                	// succeeds last wins.
                	commManager.setMsid(resp.sid);
					if (cb != null)
						cb.success(AuthApiManager.this, resp);
				} else {
					if (cb != null)
                		cb.fail(AuthApiManager.this, resp, null);
				}
                return resp;
            }
         });
	}
}
