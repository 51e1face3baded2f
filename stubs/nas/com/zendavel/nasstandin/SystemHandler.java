// Stands in for the NAS's system CGIs: login (with 2-step verification), session check, logout and
// the Multimedia Console status.
package com.zendavel.nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * /cgi-bin/authLogin.cgi
 * <ul>
 * <li>no parameters: authPassed 0 and the NAS fields (cuid, model, firmware)</li>
 * <li>sid: authPassed 1 (with isAdmin, username) while the session lives, else 0; NAS fields too</li>
 * <li>user, pwd (Base64 of the UTF-8 password), service=1, optional remme=1, qtoken,
 *     security_code, security_answer: authPassed 1 with authSid, isAdmin, username, qtoken (when
 *     remme=1), NAS fields; or authPassed 0 with errorValue -1 wrong user or password, -2 password
 *     expired, -4 second step needed (lost_phone, emergency_try_count, emergency_try_limit), -5
 *     2-step must be set up first</li>
 * <li>user, pwd, get_question=1, lang: security_question</li>
 * <li>user, pwd, send_mail=1: mail_result 1 sent (the code is printed), -1 no mail address, 0 tries
 *     used up; emergency_try_count, emergency_try_limit</li>
 * </ul>
 * /cgi-bin/authLogout.cgi?logout=1&amp;sid= ends the session.
 * /cgi-bin/mediaConsole.cgi?func=get_status&amp;sid= answers global_info/{hf_enable, media_library}.
 */
public class SystemHandler extends NasHandler {

    public SystemHandler(NasState state) {
        super(state);
    }

    @Override
    protected void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/cgi-bin/authLogin.cgi")) {
            authLogin(exchange, params);
        } else if (path.equals("/cgi-bin/authLogout.cgi")) {
            if (params.containsKey("sid")) {
                state.sessions.remove(params.get("sid"));
            }
            xml(exchange, tag("authPassed", 0));
        } else if (path.equals("/cgi-bin/mediaConsole.cgi")) {
            if (state.userOfSid(params.get("sid")) == null) {
                xml(exchange, tag("authPassed", 0));
                return;
            }
            int on = state.flag("mediaConsole", true) ? 1 : 0;
            xml(exchange, tag("authPassed", 1) + "<global_info>" + tag("hf_enable", on) + tag("media_library", on) + "</global_info>");
        } else {
            status(exchange, 404);
        }
    }

    private void authLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!params.containsKey("user")) {
            NasState.User user = state.userOfSid(params.get("sid"));
            if (user == null) {
                xml(exchange, tag("authPassed", 0) + nasFields());
            } else {
                xml(exchange, tag("authPassed", 1) + tag("isAdmin", user.admin ? 1 : 0) + tag("username", user.name) + nasFields());
            }
            return;
        }
        NasState.User user = state.users.get(params.get("user"));
        if (user == null || !user.password.equals(decodePassword(params.get("pwd")))) {
            refuse(exchange, -1, "");
            return;
        }
        if (params.containsKey("get_question")) {
            xml(exchange, tag("authPassed", 0) + tag("security_question", user.question));
            return;
        }
        if (params.containsKey("send_mail")) {
            sendMail(exchange, user);
            return;
        }
        if (user.expired) {
            refuse(exchange, -2, "");
            return;
        }
        if (user.force2sv && !user.hasTwoStep()) {
            refuse(exchange, -5, "");
            return;
        }
        if (user.hasTwoStep() && !secondStepPassed(user, params)) {
            refuse(exchange, -4, tag("lost_phone", user.lostPhone()) + tryCounts(user));
            return;
        }
        String sid = state.newSession(user);
        String qtoken = "";
        if ("1".equals(params.get("remme"))) {
            if (user.qtoken.isEmpty()) {
                user.qtoken = state.randomToken(16);
            }
            qtoken = user.qtoken;
        }
        System.out.println("[nas] " + user.name + " logged in");
        xml(exchange, tag("authPassed", 1) + tag("authSid", sid) + tag("isAdmin", user.admin ? 1 : 0)
                + tag("username", user.name) + tag("qtoken", qtoken) + nasFields()
                + (user.hasTwoStep() ? tryCounts(user) : ""));
    }

    private boolean secondStepPassed(NasState.User user, Map<String, String> params) {
        String qtoken = params.get("qtoken");
        if (qtoken != null && !user.qtoken.isEmpty() && qtoken.equals(user.qtoken)) {
            return true;
        }
        String code = params.get("security_code");
        if (code != null && (code.equals(user.code) || (!user.mailCode.isEmpty() && code.equals(user.mailCode)))) {
            user.mailCode = "";
            user.emergencyTryCount = 0;
            return true;
        }
        String answer = params.get("security_answer");
        if (answer != null && !user.question.isEmpty() && user.emergencyTryCount < state.emergencyLimit()) {
            if (answer.trim().equalsIgnoreCase(user.answer)) {
                user.emergencyTryCount = 0;
                return true;
            }
            user.emergencyTryCount++;
        }
        return false;
    }

    private void sendMail(HttpExchange exchange, NasState.User user) throws IOException {
        int result;
        if (user.mail.isEmpty()) {
            result = -1;
        } else if (user.emergencyTryCount >= state.emergencyLimit()) {
            result = 0;
        } else {
            user.emergencyTryCount++;
            user.mailCode = state.randomCode();
            // Nothing is sent anywhere: the code only shows in the stand-in's log.
            System.out.println("[nas] mail to " + user.mail + ": security code " + user.mailCode);
            result = 1;
        }
        xml(exchange, tag("authPassed", 0) + tag("mail_result", result) + tryCounts(user));
    }

    private void refuse(HttpExchange exchange, int errorValue, String extra) throws IOException {
        xml(exchange, tag("authPassed", 0) + tag("errorValue", errorValue) + extra);
    }

    private String tryCounts(NasState.User user) {
        return tag("emergency_try_count", user.emergencyTryCount) + tag("emergency_try_limit", state.emergencyLimit());
    }

    private String nasFields() {
        return tag("hostname", state.get("hostname", "nas-stand-in")) + tag("cuid", state.cuid())
                + "<model>" + tag("modelName", state.get("model", "TS-X53"))
                + tag("displayModelName", state.get("displayModel", state.get("model", "TS-X53"))) + "</model>"
                + "<firmware>" + tag("version", state.get("firmware", "5.1.0")) + tag("build", state.get("build", "20240101")) + "</firmware>";
    }

    private static String decodePassword(String pwd) {
        try {
            return new String(Base64.getDecoder().decode(pwd == null ? "" : pwd), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
