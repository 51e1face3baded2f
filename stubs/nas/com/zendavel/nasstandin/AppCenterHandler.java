// Stands in for the NAS's App Center: status, install and enable of the video, photo (QuMagie) and
// music stations.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * /cgi-bin/application/appRequest.cgi?subfunc=qpkg&amp;sid=… with
 * <ul>
 * <li>action=reload: func/ownContent/qItem/{name, attr/{status, version, installed, enable,
 *     displayName, installPath}} for each installed package, and ownContent/progress/{processQPKG,
 *     downloadStatus, downloadPercent, installPercent} for the one being installed. Every reload
 *     moves an install one phase on: 0 queued, 1 downloading, 2 downloaded, 3 installing, then
 *     installed and enabled.</li>
 * <li>apply=8&amp;qname=…: starts installing an absent package (result 0, else -1)</li>
 * <li>apply=3&amp;qname=…: enables an installed package (result 0, else -1)</li>
 * </ul>
 * A sid that is not a live session, or install and enable by a user who is not an administrator,
 * answers authPassed 0.
 */
public class AppCenterHandler extends NasHandler {

    public AppCenterHandler(NasState state) {
        super(state);
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        NasState.User user = state.userOfSid(params.get("sid"));
        if (!exchange.getRequestURI().getPath().equals("/cgi-bin/application/appRequest.cgi")) {
            status(exchange, 404);
        } else if (user == null || !"qpkg".equals(params.get("subfunc")) || (!user.admin && !"reload".equals(params.get("action")))) {
            xml(exchange, tag("authPassed", 0));
        } else if ("reload".equals(params.get("action"))) {
            xml(exchange, tag("authPassed", 1) + "<func>" + tag("name", "qpkg") + "<ownContent>" + items() + progress()
                    + "</ownContent></func>");
        } else if ("8".equals(params.get("apply"))) {
            xml(exchange, tag("authPassed", 1) + tag("result", install(params.get("qname")) ? 0 : -1));
        } else if ("3".equals(params.get("apply"))) {
            xml(exchange, tag("authPassed", 1) + tag("result", enable(params.get("qname")) ? 0 : -1));
        } else {
            xml(exchange, tag("authPassed", 1) + tag("result", -1));
        }
    }

    private synchronized boolean install(String qname) {
        if (!"absent".equals(state.qpkgState.get(qname)) || !state.processQpkg.isEmpty()) {
            return false;
        }
        state.processQpkg = qname;
        state.processPhase = 0;
        System.out.println("[nas] installing " + qname);
        return true;
    }

    private synchronized boolean enable(String qname) {
        String current = state.qpkgState.get(qname);
        if (current == null || current.equals("absent")) {
            return false;
        }
        state.qpkgState.put(qname, "enabled");
        return true;
    }

    private String items() {
        StringBuilder sb = new StringBuilder();
        for (String name : NasState.STATIONS) {
            String current = state.qpkgState.get(name);
            if (current.equals("absent")) {
                continue;
            }
            sb.append("<qItem>").append(tag("name", name)).append("<attr>")
                    .append(tag("status", "ok"))
                    .append(tag("version", state.get("qpkg." + name + ".version", "2.1.0")))
                    .append(tag("installed", 1))
                    .append(tag("enable", current.equals("enabled") ? "TRUE" : "FALSE"))
                    .append(tag("displayName", name))
                    .append(tag("installPath", "/share/CACHEDEV1_DATA/.qpkg/" + name))
                    .append("</attr></qItem>");
        }
        return sb.toString();
    }

    /** Reports the install in progress, then moves it one phase on. */
    private synchronized String progress() {
        String name = state.processQpkg;
        if (name.isEmpty()) {
            return "<progress>" + tag("processQPKG", "") + "</progress>";
        }
        int phase = state.processPhase;
        String report = "<progress>" + tag("processQPKG", name) + tag("downloadStatus", phase)
                + tag("downloadPercent", phase == 0 ? 0 : phase == 1 ? 50 : 100)
                + tag("installPercent", phase == 3 ? 50 : 0) + "</progress>";
        // Each reload moves the phase on, whatever time has passed: reloads one to four report
        // phases 0 to 3, and the fourth also enables the package; a real install advances with its
        // download and unpacking instead.
        if (phase < 3) {
            state.processPhase = phase + 1;
        } else {
            state.qpkgState.put(name, "enabled");
            state.processQpkg = "";
            System.out.println("[nas] installed " + name);
        }
        return report;
    }
}
