/*
 * Logs in to three server endpoints with the account and password from the config: the general CGI
 * login, a music-station login and a video login. Each method runs the password through
 * PasswordEncode.ezEncode and URL-encodes it along with the user name. It then substitutes both
 * into the URL by plain string replace and posts the finished URI with no body. A null response is
 * replaced by a new, empty response object; unlike AppCenter, no status field is set.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.response.AuthLoginResponse;
import com.zendavel.nasapi.response.MultimediaLoginResponse;
import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.nasapi.util.PasswordEncode;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.springframework.web.client.RestTemplate;

public class Auth extends AbstractCgiWrapper {
    private static final String AuthLogin = "/cgi-bin/authLogin.cgi";

    private static final String MultimediaLogin = "/musicstation/api/as_login_api.php?act=login";
    private static final String VideoStationLogin = "/video/api/user.php?a=login";

    public Auth(RequestConfig config) {
        // No Android context is passed; nothing in the login methods or the base class reads ctx.
        super(null, config);
    }

    public VideoStationLoginResponse videoStationLogin() {
        String u = config.getAccount();
        String p = config.getPassword();
        // The braces are markers for String.replace below, not RestTemplate template variables,
        // because a URI is passed instead of a string.
        String url = hostUrl + VideoStationLogin + "&u={u}&p={p}";
        RestTemplate restTemplate = createRestTemplate();
        String passwd = PasswordEncode.ezEncode(p);
        try {
            // Encoding before the replace turns any '{' or '}' in the values into %7B and %7D. The
            // second replace therefore cannot match text that the first one inserted.
            passwd = URLEncoder.encode(passwd, "UTF-8");
            u = URLEncoder.encode(u, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }

        // Passing a java.net.URI stops RestTemplate from expanding or encoding the URL again, so
        // the already-encoded values are sent as they are.
        VideoStationLoginResponse multimediaLoginResponse = restTemplate.postForObject(URI.create(url.replace("{u}", u).replace("{p}", passwd)), null, VideoStationLoginResponse.class);

        if (multimediaLoginResponse == null) {
        	multimediaLoginResponse = new VideoStationLoginResponse();
        }
        return multimediaLoginResponse;
    }

    public MultimediaLoginResponse multimediaLogin() {
        String id = config.getAccount();
        String password = config.getPassword();
        // The base path already has a query (act=login), so the parameters are joined with & here.
        String url = hostUrl + MultimediaLogin + "&id={id}&password={password}";
        RestTemplate restTemplate = createRestTemplate();
        String passwd = PasswordEncode.ezEncode(password);
        try {
            passwd = URLEncoder.encode(passwd, "UTF-8");
            id = URLEncoder.encode(id, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        MultimediaLoginResponse multimediaLoginResponse = restTemplate.postForObject(URI.create(url.replace("{id}", id).replace("{password}", passwd)), null, MultimediaLoginResponse.class);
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
            user = URLEncoder.encode(user, "UTF-8");
            // The service name is encoded too, since it also goes into the query string.
            service = URLEncoder.encode(service, "UTF-8");
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        
        AuthLoginResponse authLoginResponse = restTemplate.postForObject(URI.create(url.replace("{user}", user).replace("{pwd}", passwd).replace("{service}", service)), null, AuthLoginResponse.class);
        if (authLoginResponse == null) {
            authLoginResponse = new AuthLoginResponse();
        }
        return authLoginResponse;
    }
}
