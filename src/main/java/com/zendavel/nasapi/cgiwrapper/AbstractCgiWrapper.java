package com.zendavel.nasapi.cgiwrapper;

import android.content.Context;

import com.zendavel.apiframework.log.Logger;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractCgiWrapper {
    /**
     * Prefix for the DebugLog lines in the SSL factory; subclasses also use it as their Log tag.
     */
    public static final String TAG = "[QNAP]---";
    protected static final String Https = "https://";
    protected static final String Http = "http://";
    /**
     * Shared with subclasses and read on every request: host, ports, SSL flag, timeout, user agent
     * and certificate settings all come from here.
     */
    protected RequestConfig config;
    protected Context ctx;
    protected String hostUrl;

    public AbstractCgiWrapper(Context ctx, RequestConfig config) {
        this.ctx = ctx;
        this.config = config;
        this.hostUrl = (config.getIsSSL() ? Https : Http) + config.getHost() + ":" + (config.getIsSSL() ? config.getSslPort() : config.getPort());
    }

    /**
     * Builds a new template on every call, so each request sees the config's current timeout and
     * user agent; nothing is cached between calls.
     */
    protected RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        // http client
        setRequestFactory(restTemplate);

        // message converters
        HttpMessageConverter<?> formHttpMessageConverter = new FormHttpMessageConverter();
        HttpMessageConverter<?> stringHttpMessageConverter = new StringHttpMessageConverter();
        HttpMessageConverter<?> simpleXmlHttpMessageConverter = new SimpleXmlHttpMessageConverter();
        HttpMessageConverter<?> gsonHttpMessageConverter = new GsonHttpMessageConverter();
        HttpMessageConverter<?> mJsonHttpMessageConverter = new MappingJackson2HttpMessageConverter();

        // RestTemplate reads a response with the first converter that accepts the target type and
        // content type, so this order decides which one wins. For JSON, Gson comes before Jackson
        // and takes the body whenever it can handle the target class.
        List<HttpMessageConverter<?>> listHttpMessageConverters = new ArrayList<>();
        //in order to support more than one type, like: json, xml...
        listHttpMessageConverters.add(formHttpMessageConverter);
        listHttpMessageConverters.add(stringHttpMessageConverter);
        listHttpMessageConverters.add(simpleXmlHttpMessageConverter);
        listHttpMessageConverters.add(gsonHttpMessageConverter);
        listHttpMessageConverters.add(mJsonHttpMessageConverter);
        // Replaces Spring's default converter list instead of adding to it.
        restTemplate.setMessageConverters(listHttpMessageConverters);

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // set request header
                request.getHeaders().add("User-Agent", config.getUserAgent());

                // Runs after the User-Agent is added, so the header dump below includes it.
                Logger.i(AbstractCgiWrapper.class.getSimpleName(), stripQuery(request.getURI().toURL().toString()));
                for (String key:request.getHeaders().keySet()){
                    List<String> values = request.getHeaders().get(key);
                    for (String value:values){
                        Logger.i(AbstractCgiWrapper.class.getSimpleName(),"header: "+key+" | "+value);
                    }
                }

                Logger.i("AbstractCgiWrapper",stripQuery(request.getURI().toURL().toString()));
                // Passes the unchanged body on to the next step of the chain; the request
                // factory's timeouts apply from here.
                return execution.execute(request, body);
            }
        });
        restTemplate.setInterceptors(interceptors);
        return restTemplate;
    }

    // Query strings may carry passwords and session ids, keep them out of the log
    private static String stripQuery(String url) {
        // For example, ".../appRequest.cgi?subfunc=qpkg" becomes ".../appRequest.cgi"; a URL with
        // no '?' comes back unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * The SSL flag alone chooses the factory. The http/https scheme in hostUrl comes from the same
     * flag, so the two always match.
     */
    protected void setRequestFactory(RestTemplate restTemplate) {
        SimpleClientHttpRequestFactory requestFactory;
        if (config.getIsSSL()){
            requestFactory = new MySimpleClientHttpRequestFactory();
        }
        else{
            requestFactory = new SimpleClientHttpRequestFactory();
        }

        // A negative timeout, such as the -1 set by the shorter RequestConfig constructor, leaves
        // the factory's own defaults. A value of zero or more sets both the connect and read
        // timeouts in milliseconds, and zero means no limit.
        if (config.getTimedout() >= 0) {
            requestFactory.setConnectTimeout(config.getTimedout());
            requestFactory.setReadTimeout(config.getTimedout());
        }

        restTemplate.setRequestFactory(requestFactory);
    }

    /**
     * Declared inner, not static, so it can read the enclosing wrapper's config for the server ID
     * and keep-certificate flag.
     */
    public class MySimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {
        @Override
        protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {


            // A plain HttpURLConnection skips this branch and gets only the standard preparation
            // below.
            if (connection instanceof HttpsURLConnection) {
                DebugLog.log(TAG + "Use HttpsURLConnection");
                HttpsURLConnection conn = (HttpsURLConnection) connection;

                DebugLog.log(TAG + "server id:" + config.getServerID());
                DebugLog.log(TAG + "server KeepCertificate:" + config.shouldKeepCertificate());
                // Builds a fresh helper for each connection from the server ID and
                // keep-certificate flag, and applies its settings to this connection before it is
                // used.
                HttpRequestSSLUtil ssl = new HttpRequestSSLUtil(null, config.getServerID(), config.shouldKeepCertificate());
                ssl.setConnectionInfo(conn);
            }
            // Called after the SSL setup, so the base class still sets the method, timeouts and
            // other standard options.
            super.prepareConnection(connection,httpMethod);
        }
    }

    private HttpClient getSslHttpClient() {
        DefaultHttpClient ret = null;

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new EasySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, config.getSslPort()));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            ret = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            e.printStackTrace();
            ret = new DefaultHttpClient();
        }

        return ret;
    }

    /**
     * Returns Math.random() as text, a value from 0.0 up to but not including 1.0, such as "0.5";
     * each call gives a new value.
     */
    protected String getMathRandom(){
        Double math = Math.random();
        String random = Double.toString(math);
        return random;
    }
}
