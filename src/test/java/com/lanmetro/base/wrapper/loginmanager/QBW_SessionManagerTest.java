/*
 * Drives the QBW_SessionManager singleton against a real NasStandIn HTTP server, with an
 * authentication API built as a dynamic proxy. The proxy's login calls do a real QtsHttpServer
 * system login and record each attempted address:port in mTried. Each test builds a QCL_Server and
 * calls acquireSession or acquireSessionTwoStepVerification. It then checks the controller's error
 * code, the session id and exactly which addresses were tried. startNas writes the accounts,
 * starts the server and re-inits the manager before every test, and stopNas shuts it down
 * afterwards.
 */
package com.lanmetro.base.wrapper.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The session manager's rules for the login (J5) against the NAS stand-in, through an
 * authentication API that does the system login the way the app's does: which addresses it tries
 * and in what order, when it gives a kept session out again, and the 2-step path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBW_SessionManagerTest {

    /**
     * The second-step code of the guard account in nas.properties; any other code, such as
     * "000000", is refused.
     */
    private static final String CODE = "246810";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;
    private String mPort;
    /** "address:port" of every login attempt, in order */
    private final List<String> mTried = new ArrayList<>();
    /**
     * Obtained once per test instance; the init call in startNas reconfigures it before each test.
     */
    private final QBW_SessionManager mManager = QBW_SessionManager.getSingletonObject();

    @Before
    public void startNas() throws Exception {
        File media = mFolder.getRoot();
        // admin needs only its password, while guard also needs CODE, which is what drives the
        // two-step path.
        Files.writeString(new File(media, "nas.properties").toPath(), String.join("\n",
                "user.admin.password=admin123", "user.admin.admin=true",
                "user.guard.password=guard123", "user.guard.code=" + CODE));
        mNas = NasStandIn.start(media, 0, 0);
        mPort = Integer.toString(mNas.getHttpPort());
        Context context = RuntimeEnvironment.getApplication();
        // Redirect support is on, and the authentication API is the proxy below, so every login
        // the manager makes goes through login() and is recorded.
        mManager.init(new QBW_SessionManagerConfiguration.Builder(context)
                .setAuthenticationAPI(systemLoginAPI(context)).setSupportRedirect(true).build());
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    private QCL_Server server(String uniqueID, String user, String password) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID(uniqueID);
        server.setHost("127.0.0.1");
        server.setPort(mPort);
        server.setUsername(user);
        server.setPassword(password);
        server.setStationType(8);
        return server;
    }

    @Test
    public void addressesAreTriedInOrderUntilOneAnswers() {
        // Nothing listens on 127.0.0.2, so the LAN IP is refused and the host is used.
        QCL_Server server = server("order", "admin", "admin123");
        HashMap<String, String> lanIPs = new HashMap<>();
        lanIPs.put("127.0.0.2", "127.0.0.2");
        server.setLocalIP(lanIPs);
        // localhost is listed as well, but the expected tries stop at the host, so the DDNS name
        // is never reached once the host answers.
        server.setAllDdnsToList(new ArrayList<>(Arrays.asList("localhost")));
        QBW_CommandResultController crc = new QBW_CommandResultController();
        QCL_Session session = mManager.acquireSession(server, crc);
        assertEquals(Arrays.asList("127.0.0.2:" + mPort, "127.0.0.1:" + mPort), mTried);
        assertEquals(0, crc.getErrorCode());
        // The session records the address that answered, not the first one tried.
        assertEquals("127.0.0.1", session.getServerHost());

        // The next login starts at the address that answered.
        mTried.clear();
        // Removing the kept sessions forces a fresh login instead of reusing the one just made.
        mManager.removeAllSession(server);
        mManager.acquireSession(server, new QBW_CommandResultController());
        assertEquals(Arrays.asList("127.0.0.1:" + mPort), mTried);

        // A given address is the only one tried.
        mTried.clear();
        mManager.removeAllSession(server);
        crc = new QBW_CommandResultController();
        mManager.acquireSession(server, new QCL_IPInfoItem("127.0.0.2", mPort, -1, 8, 1, true, false), crc);
        assertEquals(Arrays.asList("127.0.0.2:" + mPort), mTried);
        assertEquals(2, crc.getErrorCode());
    }

    @Test
    public void anAnswerOtherThanUnreachableEndsTheLogin() {
        // With a wrong password the NAS answers with an authorization failure, which login() maps
        // to 3, and the manager stops there instead of going on to localhost from the DDNS list.
        QCL_Server server = server("wrong", "admin", "not-it");
        server.setAllDdnsToList(new ArrayList<>(Arrays.asList("localhost")));
        QBW_CommandResultController crc = new QBW_CommandResultController();
        QCL_Session session = mManager.acquireSession(server, crc);
        assertEquals(Arrays.asList("127.0.0.1:" + mPort), mTried);
        assertEquals(3, crc.getErrorCode());
        // A failure still yields a session object, with an empty sid, rather than null.
        assertEquals("", session.getSid());

        mTried.clear();
        crc = new QBW_CommandResultController();
        // A controller cancelled before the call makes the manager return before any login
        // attempt, so mTried stays empty.
        crc.cancel();
        mManager.acquireSession(server("cancelled", "admin", "admin123"), crc);
        assertTrue(mTried.isEmpty());
    }

    @Test
    public void keptSessionIsGivenOutWhileTheNasAcceptsIt() {
        QCL_Server server = server("kept", "admin", "admin123");
        // The first call logs in; the second call, with the same server, must return the same sid
        // while the NAS still accepts it, so only one attempt is recorded.
        String sid = mManager.acquireSession(server, new QBW_CommandResultController()).getSid();
        QBW_CommandResultController crc = new QBW_CommandResultController();
        assertEquals(sid, mManager.acquireSession(server, crc).getSid());
        assertEquals(0, crc.getErrorCode());
        assertEquals(1, mTried.size());

        // Once the NAS has dropped the session, the manager logs in again.
        mNas.getState().sessions.clear();
        String newSid = mManager.acquireSession(server, new QBW_CommandResultController()).getSid();
        assertEquals(2, mTried.size());
        assertNotEquals(sid, newSid);
        assertTrue(mNas.getState().sessions.containsKey(newSid));
    }

    @Test
    public void secondStepCodeGivesTheSystemSession() {
        QCL_Server server = server("guarded", "guard", "guard123");
        QBW_CommandResultController crc = new QBW_CommandResultController();
        // The plain login of the guard account fails with 49 and an empty sid, but login() has
        // already stored the address and port on crc for the two-step call.
        assertEquals("", mManager.acquireSession(server, crc).getSid());
        assertEquals(49, crc.getErrorCode());

        // A wrong code goes through loginBy2Step and still ends in 49.
        crc.setSecurityCode("000000");
        assertEquals("", mManager.acquireSessionTwoStepVerification(server, crc, 1).getSid());
        assertEquals(49, crc.getErrorCode());

        crc.setSecurityCode(CODE);
        String sid = mManager.acquireSessionTwoStepVerification(server, crc, 1).getSid();
        assertEquals(0, crc.getErrorCode());
        assertTrue(mNas.getState().sessions.containsKey(sid));

        // The system login that follows takes that session instead of asking for the code again.
        int tries = mTried.size();
        crc = new QBW_CommandResultController();
        assertEquals(sid, mManager.acquireSession(server, crc).getSid());
        assertEquals(0, crc.getErrorCode());
        // No new entry in mTried shows that no login ran.
        assertEquals(tries, mTried.size());
    }

    /**
     * The system login of the app's authentication API, by QtsHttpServer; the other calls answer
     * nothing.
     */
    private QBW_AuthenticationAPI systemLoginAPI(Context context) {
        // A java.lang.reflect.Proxy implements the interface at run time, so the handler serves
        // only the calls it needs, picked by method name.
        return (QBW_AuthenticationAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QBW_AuthenticationAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "login": {
                            QBW_AuthInfo authInfo = (QBW_AuthInfo) args[0];
                            // Only the first entry of the address list is used per call, so each
                            // attempt the manager makes appears once in mTried.
                            QCL_IPInfoItem item = authInfo.getIPInfoList().get(0);
                            return login(context, authInfo.getServer(), item.getAddress(), item.getPort(), null,
                                    (QBW_CommandResultController) args[1]);
                        }
                        case "loginTwoStepVerification": {
                            QBW_CommandResultController crc = (QBW_CommandResultController) args[1];
                            // The two-step call has no address of its own; it reuses the one the
                            // earlier plain login stored on the same controller.
                            return login(context, ((QBW_AuthInfo) args[0]).getServer(), crc.getLastConnectionIP(),
                                    crc.getLastConnectionPort(), crc.getSecurityCode(), crc);
                        }
                        case "verify":
                            // Asks the NAS whether the sid of the QtsHttpSystem that login()
                            // stored under "System" is still valid; this decides whether a kept
                            // session is reused or dropped.
                            return ((QtsHttpSystem) ((QCL_Session) args[0]).getExtraInfo("System")).isSidValid(new QtsHttpCancelController());
                        default:
                            // Every other method returns a neutral value: false for boolean, 0 for
                            // int and null otherwise, because a proxy returning null for a
                            // primitive return type throws a NullPointerException.
                            return method.getReturnType() == boolean.class ? (Object) false
                                    : method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                });
    }

    private QCL_Session login(Context context, QCL_Server server, String address, String port, String code,
                              QBW_CommandResultController crc) {
        // Recorded before connecting, so refused addresses are logged too.
        mTried.add(address + ":" + port);
        QtsHttpServer http = new QtsHttpServer(new QtsHttpServerInfo(address, server.getUsername(), server.getPassword(),
                false, "", server.getUniqueID(), false), context);
        http.setSystemPortNum(Integer.parseInt(port));
        // Stored on every attempt, failed or not, so loginTwoStepVerification can reconnect to the
        // same address.
        crc.setLastConnectionIP(address);
        crc.setLastConnectionPort(port);
        // Each failure maps to one error code on the controller, returned with an empty session:
        // 49 when a second step is needed, 3 for refused credentials and 2 for any other HTTP
        // failure.
        try {
            if (code == null) {
                http.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            } else {
                http.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, code);
                http.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            }
        } catch (QtsHttpNeedTwoStepException e) {
            crc.setErrorCode(49);
            return new QCL_Session();
        } catch (QtsHttpAuthorizationFailedException e) {
            crc.setErrorCode(3);
            return new QCL_Session();
        } catch (QtsHttpException e) {
            crc.setErrorCode(2);
            return new QCL_Session();
        }
        QtsHttpSystem system = http.openSystem();
        // The session takes the address and port that answered, plus the admin flag, sid and
        // firmware of the opened system.
        QCL_Session session = new QCL_Session(server.getName(), address, server.getUsername(), server.getPassword(),
                system.isAdmin(), system.getSid(), port, server.getSSL(), system.getFWversion(), "");
        session.setServer(server);
        // Stored under "System" so the proxy's verify can later check this sid.
        session.setExtraInfo("System", system);
        crc.setErrorCode(0);
        return session;
    }
}
