// Stands in for the NAS: what it knows (its users, sessions, packages and settings), read from
// nas.properties in the media folder it is given.
package com.zendavel.nasstandin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * nas.properties (every key optional):
 * <pre>
 * model=TS-X53            displayModel=TS-453D    firmware=5.1.0    cuid=…    hostname=…
 * forceSSL=true           plain HTTP requests are redirected to the HTTPS port
 * mediaConsole=false      Multimedia Console and media library off
 * emergencyLimit=5        tries of the mail / security-question way
 * qpkg.VideoStation=enabled | disabled | absent     qpkg.VideoStation.version=5.5.0
 *   (likewise qpkg.QuMagie, qpkg.MusicStation)
 * user.NAME.password=…    user.NAME.admin=true
 * user.NAME.code=123456   2-step on, with this security code
 * user.NAME.mail=a@b      2-step: a code can be mailed (printed to the log)
 * user.NAME.question=…    user.NAME.answer=…     2-step: the security question
 * user.NAME.force2sv=true the NAS demands 2-step but the user has not set it up
 * user.NAME.expired=true  password expired
 * lanIPs=127.0.0.1,…      the LAN IPs the access list reports (comma list; default 127.0.0.1)
 * ddns=…,…                its DDNS names (comma list)
 * externalIP=…            cloudName=…    its external IP and cloud name
 * </pre>
 * Without a file there is one user, admin / admin.
 */
public class NasState {

    public static final String[] STATIONS = {"VideoStation", "QuMagie", "MusicStation"};

    public final File mediaFolder;
    public final Properties config = new Properties();
    /** sid → user name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, User> users = new HashMap<>();
    /** package name → "enabled", "disabled" or "absent" */
    public final Map<String, String> qpkgState = new ConcurrentHashMap<>();
    /** the package being installed, its phase (0 queued … 3 installing) */
    public volatile String processQpkg = "";
    public volatile int processPhase = 0;

    private final SecureRandom mRandom = new SecureRandom();

    public static class User {
        public String name;
        public String password;
        public boolean admin;
        public String code = "";
        public String mail = "";
        public String question = "";
        public String answer = "";
        public boolean force2sv;
        public boolean expired;
        public String qtoken = "";
        public String mailCode = "";
        public int emergencyTryCount = 0;

        public boolean hasTwoStep() {
            return !code.isEmpty();
        }

        /** 1: a code can be mailed, 2: security question, 0: neither */
        public int lostPhone() {
            return !mail.isEmpty() ? 1 : !question.isEmpty() ? 2 : 0;
        }
    }

    public NasState(File mediaFolder) throws IOException {
        this.mediaFolder = mediaFolder;
        File file = new File(mediaFolder, "nas.properties");
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                config.load(reader);
            }
        } else {
            config.setProperty("user.admin.password", "admin");
            config.setProperty("user.admin.admin", "true");
        }
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".password")) {
                String name = key.substring(5, key.length() - 9);
                User user = new User();
                user.name = name;
                user.password = config.getProperty(key);
                user.admin = flag("user." + name + ".admin", false);
                user.code = get("user." + name + ".code", "");
                user.mail = get("user." + name + ".mail", "");
                user.question = get("user." + name + ".question", "");
                user.answer = get("user." + name + ".answer", "");
                user.force2sv = flag("user." + name + ".force2sv", false);
                user.expired = flag("user." + name + ".expired", false);
                users.put(name, user);
            }
        }
        for (String station : STATIONS) {
            qpkgState.put(station, get("qpkg." + station, "enabled"));
        }
    }

    public String get(String key, String fallback) {
        return config.getProperty(key, fallback).trim();
    }

    public boolean flag(String key, boolean fallback) {
        return Boolean.parseBoolean(get(key, String.valueOf(fallback)));
    }

    public int emergencyLimit() {
        return Integer.parseInt(get("emergencyLimit", "5"));
    }

    public String cuid() {
        return get("cuid", "5A17D0A1C0DE");
    }

    /** The user of a live session, or null. */
    public User userOfSid(String sid) {
        String name = sid == null ? null : sessions.get(sid);
        return name == null ? null : users.get(name);
    }

    public String newSession(User user) {
        String sid = randomToken(8);
        sessions.put(sid, user.name);
        return sid;
    }

    public String randomToken(int bytes) {
        byte[] value = new byte[bytes];
        mRandom.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String randomCode() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }
}
