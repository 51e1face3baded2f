/*
 * Drives the application-center CGI: each method builds one POST URL, sends it with a fresh
 * RestTemplate and returns the parsed response with its status field set. URLs are built in two
 * steps. First, String.format fills the %s after appRequest.cgi with the subfunc/action pairs;
 * then RestTemplate fills the {name} placeholders from its trailing arguments, in the order they
 * appear. A null body yields a new, empty response with status 1, and any parsed body gets status
 * 0. HTTP errors and I/O failures are not caught here and reach the caller as RestTemplate
 * exceptions.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.Context;
import android.util.Log;

import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.appcenter.InstallStatusResponse;
import com.zendavel.nasapi.response.appcenter.QpkgItemResponse;
import com.zendavel.nasapi.response.appcenter.QpkgListResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResponse;
import com.zendavel.nasapi.response.appcenter.QpkgResultResponse;
import com.zendavel.nasapi.response.appcenter.RssQpkgListResponse;
import com.zendavel.nasapi.response.appcenter.ServiceListResponse;

import org.springframework.web.client.RestTemplate;

public class AppCenter extends AbstractCgiWrapper {
    private static final String ApiPath = "/cgi-bin/application";

    private static final String SysApiPath = "/cgi-bin/sysinfoReq.cgi";

    /**
     * The %s is the only format slot and receives the subfunc and action pairs; everything
     * appended after it is literal text.
     */
    private static final String ApiAppRequest = "/appRequest.cgi?%s";
    private static final String Reload = "action=reload";
    private static final String Qpkg = "subfunc=qpkg";
    private static final String RemoveQpkg = "action=remove_qpkg";
    private static final String GetRemoteRss = "action=getRemoteRSS";

    /**
     * Formatted with the language code; this is a path, not a query, so no sid is sent.
     */
    private static final String AppRssPath = "/RSS/rssdoc/qpkgcenter_%s.xml";

    public AppCenter(Context ctx, RequestConfig config) {
        super(ctx, config);
    }

    public QpkgListResponse getQpkgInstalledList(String sid, String lang) {

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&lang={lang}");
        paramsUrl.append("&sid={sid}");

        // Yields hostUrl +
        // "/cgi-bin/application/appRequest.cgi?subfunc=qpkg&action=reload&lang={lang}&sid={sid}".
        // The braces pass through String.format untouched and are filled later by RestTemplate.
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg + "&" + Reload);

        // Logs only whether a sid is present, never its value.
        Log.i(TAG, "sid :" + (sid == null ? null : "***"));
        Log.i(TAG, "lang :" + lang);
        Log.i(TAG, "url :" + url);

        RestTemplate restTemplate = createRestTemplate();
        // Template variables are filled by position, not by name, so lang and sid must be passed
        // in the order their placeholders appear in the URL. RestTemplate URL-encodes them as it
        // fills them.
        QpkgListResponse qpkgListResponse = restTemplate.postForObject(url, null, QpkgListResponse.class, lang, sid);

        // A response with no body comes back as null. Status 1 marks that case for the caller, and
        // status 0 marks a parsed body.
        if (qpkgListResponse == null) {
            qpkgListResponse = new QpkgListResponse();
            qpkgListResponse.status = 1;
        } else {
            qpkgListResponse.status = 0;
        }

        return qpkgListResponse;
    }

    public QpkgItemResponse getQpkgItem(String sid, String item_name) {

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&item_name={item_name}");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg);

        RestTemplate restTemplate = createRestTemplate();
        QpkgItemResponse qpkgItemResponse = restTemplate.postForObject(url, null, QpkgItemResponse.class, item_name, sid);

        if(qpkgItemResponse == null){
            qpkgItemResponse = new QpkgItemResponse();
            qpkgItemResponse.status = 1;
        }else{
            qpkgItemResponse.status = 0;
        }

        return qpkgItemResponse;
    }

    /**
     * Same request as disableQpkg except for the apply value.
     */
    public QpkgResponse<Void> enableQpkg(String sid, String qname) {
        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=3");
        paramsUrl.append("&qname={qname}");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg);

        RestTemplate restTemplate = createRestTemplate();
        // QpkgResponse.class is a raw type, so assigning the result to QpkgResponse<Void> is an
        // unchecked conversion.
        QpkgResponse<Void> qpkgEnableResponse = restTemplate.postForObject(url, null, QpkgResponse.class, qname, sid);

        if (qpkgEnableResponse == null) {
            qpkgEnableResponse = new QpkgResponse<>();
            qpkgEnableResponse.status = 1;
        } else {
            qpkgEnableResponse.status = 0;
        }

        return qpkgEnableResponse;
    }

    public QpkgResponse<Void> disableQpkg(String sid, String qname) {
        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=4");
        paramsUrl.append("&qname={qname}");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg);

        RestTemplate restTemplate = createRestTemplate();
        QpkgResponse<Void> qpkgEnableResponse = restTemplate.postForObject(url, null, QpkgResponse.class, qname, sid);

        if(qpkgEnableResponse == null){
            qpkgEnableResponse = new QpkgResponse<>();
            qpkgEnableResponse.status = 1;
        }else{
            qpkgEnableResponse.status = 0;
        }

        return qpkgEnableResponse;
    }

    public QpkgResultResponse removeQpkg(String sid, String qname) {

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=2");
        paramsUrl.append("&qname={qname}");
        paramsUrl.append("&sid={sid}");

        // Puts action=remove_qpkg after subfunc=qpkg in the %s slot, alongside the fixed apply=2.
        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg + "&" + RemoveQpkg);

        RestTemplate restTemplate = createRestTemplate();
        QpkgResultResponse qpkgResultResponse = restTemplate.postForObject(url, null, QpkgResultResponse.class, qname, sid);

        if(qpkgResultResponse == null){
            qpkgResultResponse = new QpkgResultResponse();
            qpkgResultResponse.status = 1;
        }else{
            qpkgResultResponse.status = 0;
        }

        return qpkgResultResponse;
    }

    public QpkgResultResponse getQpkgRss(String sid, String lang) {

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=9");
        paramsUrl.append("&lang={lang}");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg + "&" + GetRemoteRss);

        RestTemplate restTemplate = createRestTemplate();
        QpkgResultResponse qpkgResultResponse = restTemplate.postForObject(url, null, QpkgResultResponse.class, lang, sid);

        if(qpkgResultResponse == null){
            qpkgResultResponse = new QpkgResultResponse();
            qpkgResultResponse.status = 1;
        }else{
            qpkgResultResponse.status = 0;
        }

        return qpkgResultResponse;
    }

    public QpkgResultResponse installQpkg(String sid, String qname, String location) {

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=8");
        paramsUrl.append("&isZip=1");
        paramsUrl.append("&location={location}");
        paramsUrl.append("&qname={qname}");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg);

        RestTemplate restTemplate = createRestTemplate();
        // Three variables here, matched by position to {location}, {qname} and {sid}.
        QpkgResultResponse qpkgResultResponse = restTemplate.postForObject(url, null, QpkgResultResponse.class, location, qname, sid);

        if(qpkgResultResponse == null){
            qpkgResultResponse = new QpkgResultResponse();
            qpkgResultResponse.status = 1;
        }else{
            qpkgResultResponse.status = 0;
        }

        return qpkgResultResponse;
    }

    public InstallStatusResponse getQpkgInstallStatus(String sid){

        StringBuilder paramsUrl = new StringBuilder();
        paramsUrl.append("&apply=1");
        paramsUrl.append("&getstatus=1");
        paramsUrl.append("&sid={sid}");

        String url = String.format(hostUrl + ApiPath + ApiAppRequest + paramsUrl.toString(), Qpkg);

        RestTemplate restTemplate = createRestTemplate();
        // Only sid is a template variable; apply and getstatus are fixed in the URL.
        InstallStatusResponse qpkgResultResponse = restTemplate.postForObject(url, null, InstallStatusResponse.class, sid);

        if(qpkgResultResponse == null){
            qpkgResultResponse = new InstallStatusResponse();
            qpkgResultResponse.status =1;
        }else{
            qpkgResultResponse.status =0;
        }

        return qpkgResultResponse;
    }

    public ServiceListResponse getSysInfoReq(){

        // With no format arguments, the call just returns the joined string, and this request
        // carries no sid.
        String url = String.format(hostUrl + SysApiPath);

        RestTemplate restTemplate = createRestTemplate();
        ServiceListResponse serviceListResponse = restTemplate.postForObject(url, null, ServiceListResponse.class);

        if(serviceListResponse == null){
            serviceListResponse = new ServiceListResponse();
            serviceListResponse.status =1;
        }else{
            serviceListResponse.status = 0;
        }

        return serviceListResponse;
    }

    public RssQpkgListResponse getAllQpkgList(String lang){

        // lang goes straight into the path without URL encoding; for example, "eng" gives
        // "/RSS/rssdoc/qpkgcenter_eng.xml".
        String url = String.format(hostUrl + AppRssPath, lang);

        RestTemplate restTemplate = createRestTemplate();
        // Posted with no template variables; the body is read by whichever converter first accepts
        // RssQpkgListResponse.
        RssQpkgListResponse rssQpkgListResponse = restTemplate.postForObject(url, null, RssQpkgListResponse.class);

        if(rssQpkgListResponse == null ){
            rssQpkgListResponse = new RssQpkgListResponse();
            rssQpkgListResponse.status = 1;
        }else{
            rssQpkgListResponse.status = 0;
        }

        return rssQpkgListResponse;
    }

}
