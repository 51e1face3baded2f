// Stands in for the vendor's update server: the device icon list the app's QnapDeviceIcon fetches.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * /update/deviceicon.db: the icon list, "model prefix=drawable name" a line, with its
 * Content-Length (the app keeps a download only when it is complete).
 */
public class DeviceIconHandler extends NasHandler {

    private static final String ICON_LIST = "# device icon list\n"
            + "tvs-h1288x=qbu_ic_nas_1282\n"
            + "tvs-h1688x=qbu_ic_nas_16\n"
            + "ts-h886=qbu_ic_nas_882\n";

    public DeviceIconHandler(NasState state) {
        super(state);
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/update/deviceicon.db")) {
            status(exchange, 404);
            return;
        }
        byte[] bytes = ICON_LIST.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
