package com.zendavel.nasapi.cgiwrapper.cgi;

import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.AuthLoginResponse;
import com.zendavel.nasapi.response.MultimediaLoginResponse;
import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.nasapi.util.PasswordEncode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.web.client.RestTemplate;

public class Auth extends AbstractCgiWrapper {
    private static final String AuthLogin = "/cgi-bin/authLogin.cgi";

    private static final String MultimediaLogin = "/musicstation/api/as_login_api.php?act=login";
    private static final String VideoStationLogin = "/video/api/user.php?a=login";

    public Auth(RequestConfig config) {
        super(null, config);
    }

    public VideoStationLoginResponse videoStationLogin() {
        String u = config.getAccount();
        String p = config.getPassword();
        String url = hostUrl + VideoStationLogin + "&u={u}&p={p}";
        RestTemplate restTemplate = createRestTemplate();
        String passwd = PasswordEncode.ezEncode(p);
        try {
            passwd = URLEncoder.encode(passwd, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }

        VideoStationLoginResponse multimediaLoginResponse = restTemplate.postForObject(url, null, VideoStationLoginResponse.class, u, passwd);

        if (multimediaLoginResponse == null) {
        	multimediaLoginResponse = new VideoStationLoginResponse();
        }
        return multimediaLoginResponse;
    }

    public MultimediaLoginResponse multimediaLogin() {
        String id = config.getAccount();
        String password = config.getPassword();
        String url = hostUrl + MultimediaLogin + "&id={id}&password={password}";
        RestTemplate restTemplate = createRestTemplate();
        String passwd = PasswordEncode.ezEncode(password);
        try {
            passwd = URLEncoder.encode(passwd, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        MultimediaLoginResponse multimediaLoginResponse = restTemplate.postForObject(url, null, MultimediaLoginResponse.class, id, passwd);
        if (multimediaLoginResponse == null) {
            multimediaLoginResponse = new MultimediaLoginResponse();
        }
        return multimediaLoginResponse;
    }

    public AuthLoginResponse authLogin(String service) {
        String user = config.getAccount();
        String pwd = config.getPassword();
        String url = hostUrl + AuthLogin + "?user={user}&pwd={pwd}&service={service}";
        RestTemplate restTemplate = createRestTemplate();
        String passwd = PasswordEncode.ezEncode(pwd);
        try {
            passwd = URLEncoder.encode(passwd, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        
        AuthLoginResponse authLoginResponse = restTemplate.postForObject(url, null, AuthLoginResponse.class, user, passwd, service);
        if (authLoginResponse == null) {
            authLoginResponse = new AuthLoginResponse();
        }
        return authLoginResponse;
    }
}
