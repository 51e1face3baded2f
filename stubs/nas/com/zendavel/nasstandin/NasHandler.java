// Stands in for the NAS: what every handler of the stand-in shares (request parameters, XML replies).
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A handler of one path prefix. Parameters are read from the query and from a form POST body
 * alike; a subclass answers with xml() or status().
 */
public abstract class NasHandler implements HttpHandler {

    protected final NasState state;

    protected NasHandler(NasState state) {
        this.state = state;
    }

    protected abstract void handle(HttpExchange exchange, Map<String, String> params) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            handle(exchange, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    /** Answers 200 with &lt;QDocRoot version="1.0"&gt;body&lt;/QDocRoot&gt;. */
    protected static void xml(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QDocRoot version=\"1.0\">" + body + "</QDocRoot>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected static void status(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }

    /** &lt;tag&gt;escaped value&lt;/tag&gt; */
    protected static String tag(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /**
     * The access list's tags: the addresses of nas.properties (lanIPs, ddns, externalIP, cloudName) and
     * the stand-in's ports.
     */
    protected String accessList(NasStandIn nas) {
        String lanIPs = state.get("lanIPs", "127.0.0.1");
        return tag("LANIP_LIST", lanIPs) + tag("LANIP", lanIPs) + tag("INNERPORT", nas.getHttpPort())
                + tag("INNERPORT_SSL", nas.getHttpsPort()) + tag("EXTIP", state.get("externalIP", "")) + tag("EXTPORT", "")
                + tag("EXTPORT_SSL", "") + tag("MyCloudNAS", state.get("cloudName", "")) + tag("CloudLink", "")
                + tag("DDNS", state.get("ddns", ""));
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(key, value);
        }
    }
}
