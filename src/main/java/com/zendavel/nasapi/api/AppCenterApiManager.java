/*
 * Runs app-package requests to the NAS in the background. Each public method submits a task to the
 * inherited one-thread executor; the task calls the matching AppCenter request, reports to the
 * optional callback and returns the response through the Future. Because tasks run one after
 * another, a slow request delays every later one on this manager. A thrown exception becomes a
 * fresh response carrying it in e and is reported through fail. Otherwise a status check picks
 * success or fail, and fail then gets a null exception. Callbacks run on the executor thread, not
 * on the caller's thread.
 */
package com.zendavel.nasapi.api;

import com.zendavel.nasapi.cgiwrapper.cgi.AppCenter;
import com.zendavel.nasapi.response.appcenter.InstallStatusResponse;
import com.zendavel.nasapi.response.appcenter.QpkgItemResponse;
import com.zendavel.nasapi.response.appcenter.QpkgListResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResultResponse;
import com.zendavel.nasapi.response.appcenter.RssQpkgListResponse;
import com.zendavel.nasapi.response.appcenter.ServiceListResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class AppCenterApiManager extends AbstractApiManager {

    /**
     * Built once per manager from the communication manager's context and config, and every
     * request below goes through it.
     */
    private AppCenter appCenter;
    
    protected AppCenterApiManager(CommunicationManager commManager) {
        super(commManager);
        appCenter = new AppCenter(commManager.ctx, commManager.config);
    }
    
    /**
     * Judges the result by status rather than authPassed and sends no session id. A null response
     * goes to fail with a null exception, and the Future then yields null.
     */
    public Future<ServiceListResponse> getSysInfoReq(final ServiceListResponse.ServiceListResponseCallback cb) {
        return executor.submit(new Callable<ServiceListResponse>() {
            @Override
            public ServiceListResponse call() {
                ServiceListResponse resp = null;
                // If the call throws, the callback gets fail with the exception and the response is
                // returned at once.
                try {
                    resp = appCenter.getSysInfoReq();
                } catch (Exception e) {
                    // A blank response is built so this path never yields null, and callers tell
                    // it apart from a real reply by its non-null e.
                    resp = new ServiceListResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	// status -100 is also treated as success
                	if(resp != null && (resp.status == 0 || resp.status == -100))
                		cb.success(AppCenterApiManager.this, resp);
                	else
						cb.fail(AppCenterApiManager.this, resp, null);
				}
                // Returned whether or not the callback reported success, so a caller that only
                // uses the Future must check status itself.
                return resp;
            }
        });
    }

    /**
     * Disables the named package using the current session id. The sid is read when the task runs,
     * not when it is submitted, so a login that finishes before this task starts is picked up.
     */
    public Future<QpkgResponse<Void>> disableQpkg(final String qname, final QpkgResponse.QpkgResponseCallback cb) {
        return executor.submit(new Callable<QpkgResponse<Void>>() {
            @Override
            public QpkgResponse<Void> call() {
                QpkgResponse<Void> resp = null;
                try {
                    resp = appCenter.disableQpkg(commManager.getSid(), qname);
                } catch (Exception e) {
                    resp = new QpkgResponse<Void>();
                    resp.e = e;
                    // If the callback itself throws, the task ends with that exception and
                    // Future.get raises an ExecutionException instead of returning resp.
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	// Success needs a non-null response with authPassed above zero; authPassed of
                	// 0 or below, or a null response, goes to fail with a null exception.
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
				}
                // Returned even on failure, so Future users check authPassed or e themselves.
                return resp;
            }
        });
    }

    /**
     * Works like disableQpkg but sends the enable request, with the same sid timing and the same
     * authPassed rule.
     */
    public Future<QpkgResponse<Void>> enableQpkg(final String qname, final QpkgResponse.QpkgResponseCallback cb) {
        return executor.submit(new Callable<QpkgResponse<Void>>() {
            @Override
            public QpkgResponse<Void> call() {
                QpkgResponse<Void> resp = null;
                try {
                    resp = appCenter.enableQpkg(commManager.getSid(), qname);
                } catch (Exception e) {
                    resp = new QpkgResponse<Void>();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
				}
                return resp;
            }
        });
    }

    /**
     * Takes no package name and sends only the session id; it judges the reply by the same
     * authPassed rule.
     */
    public Future<InstallStatusResponse> getQpkgInstallStatus(final InstallStatusResponse.InstallStatusResponseCallback cb) {
        return executor.submit(new Callable<InstallStatusResponse>() {
            @Override
            public InstallStatusResponse call() {
                InstallStatusResponse resp = null;
                try {
                    resp = appCenter.getQpkgInstallStatus(commManager.getSid());
                } catch (Exception e) {
                    resp = new InstallStatusResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Fetches one item by name, passing itemName to AppCenter as given, with no check here.
     */
    public Future<QpkgItemResponse> getQpkgItem(final String itemName, final QpkgItemResponse.QpkgItemResponseCallback cb) {
        return executor.submit(new Callable<QpkgItemResponse>() {
            @Override
            public QpkgItemResponse call() {
            	QpkgItemResponse resp = null;
                try {
                    resp = appCenter.getQpkgItem(commManager.getSid(),itemName);
                } catch (Exception e) {
                    resp = new QpkgItemResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Fetches the package feed in the given language with the session id; success again means
     * authPassed above zero.
     */
    public Future<QpkgResultResponse> getQpkgRss(final String language, final QpkgResultResponse.QpkgResultResponseCallback cb) {
        return executor.submit(new Callable<QpkgResultResponse>() {
            @Override
            public QpkgResultResponse call() {
            	QpkgResultResponse resp = null;
                try {
                    resp = appCenter.getQpkgRss(commManager.getSid(),language);
                } catch (Exception e) {
                    resp = new QpkgResultResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Lists the installed packages for the given language with the session id, under the same
     * authPassed rule.
     */
    public Future<QpkgListResponse> getQpkgInstalledList(final String lang, final QpkgListResponse.QpkgListResponseCallback cb) {
        return executor.submit(new Callable<QpkgListResponse>() {
            @Override
            public QpkgListResponse call() {
            	QpkgListResponse resp = null;
                try {
                    resp = appCenter.getQpkgInstalledList(commManager.getSid(),lang);
                } catch (Exception e) {
                    resp = new QpkgListResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Removes the named package. Because the executor runs one task at a time, a remove submitted
     * after an install starts only once the install task has returned.
     */
    public Future<QpkgResultResponse> removeQpkg(final String qpkgName, final QpkgResultResponse.QpkgResultResponseCallback cb) {
        return executor.submit(new Callable<QpkgResultResponse>() {
            @Override
            public QpkgResultResponse call() {
            	QpkgResultResponse resp = null;
                try {
                    resp = appCenter.removeQpkg(commManager.getSid(),qpkgName);
                } catch (Exception e) {
                    resp = new QpkgResultResponse();
                    resp.e = e;
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Installs qpkgName from location with the session id, under the same authPassed rule as the
     * other package calls.
     */
    public Future<QpkgResultResponse> installQpkg(final String qpkgName, final String location, final QpkgResultResponse.QpkgResultResponseCallback cb) {
        return executor.submit(new Callable<QpkgResultResponse>() {
            @Override
            public QpkgResultResponse call() {
            	QpkgResultResponse resp = null;
                try {
                    resp = appCenter.installQpkg(commManager.getSid(),qpkgName,location);
                } catch (Exception e) {
                    resp = new QpkgResultResponse();
                    resp.e = e;
                    // Unlike most methods here, the exception is also printed to standard error
                    // before the callback runs.
                    e.printStackTrace();
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.authPassed > 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

    /**
     * Fetches the full package list for a language without a session id. Like getSysInfoReq it
     * judges by status, but only 0 counts as success, so a status of -100 here goes to fail.
     */
    public Future<RssQpkgListResponse> getAllQpkgList(final String lang, final RssQpkgListResponse.RssQpkgListResponseCallback cb) {
        return executor.submit(new Callable<RssQpkgListResponse>() {
            @Override
            public RssQpkgListResponse call() {
            	RssQpkgListResponse resp = null;
                try {
                    resp = appCenter.getAllQpkgList(lang);
                } catch (Exception e) {
                    resp = new RssQpkgListResponse();
                    resp.e = e;
                    // Printed here as in installQpkg, before fail is called.
                    e.printStackTrace();
                    if (cb != null)
                        cb.fail(AppCenterApiManager.this, resp, e);
                    return resp;
                }

                if (cb != null) {
                	if(resp != null && resp.status == 0)
						cb.success(AppCenterApiManager.this, resp);
					else
                		cb.fail(AppCenterApiManager.this, resp, null);
                }
                return resp;
            }
        });
    }

}
