/*
 * Runs NetworkController's request methods against an HttpServer on a free local port, whose
 * single handler answers each request URI with the status and body stored in answers and logs the
 * URI with its SessionId header in seen. The tests check how JSON bodies become nested HashMaps in
 * Message.obj, how the status lands in arg1, and what comes back for error statuses, empty bodies
 * and a stopped server. They also check which session header and which gateway route each request
 * uses. AccountInfo is cleared first so that a session from an earlier test cannot leak into the
 * headers.
 */
package com.samsung.techwin.ssm.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against a small local server that answers each path with a given status and body. */
@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {

    /**
     * Keyed by the full request URI including its query, with each value holding an Integer status
     * and a String body; any URI not listed gets 404 with no body.
     */
    private final Map<String, Object[]> answers = new HashMap<>();
    /** "path session" of each request received. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ServerInfo server;

    @Before
    public void setUp() throws Exception {
        AccountInfo.AccountInfoClear();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the ServerInfo is set up.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            seen.add(uri + " " + ex.getRequestHeaders().getFirst("SessionId"));
            Object[] answer = answers.getOrDefault(uri, new Object[] {404, ""});
            byte[] body = ((String) answer[1]).getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, whereas 0 would switch it to
            // chunked encoding of unknown length.
            ex.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        server = new ServerInfo();
        server.setServerInfo("admin", "pw", "127.0.0.1", http.getAddress().getPort());
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private void answer(String uri, int status, String body) {
        answers.put(uri, new Object[] {status, body});
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonBecomesNestedMaps() {
        // Covers every JSON kind the parser meets: an array of objects, a number beyond int range,
        // a whole-valued double, a fraction, null and a string.
        answer("/V1/Domain/Site", 200,
                "{\"SITE\":[{\"n\":1},{\"n\":2}],\"big\":3000000000,\"whole\":2.0,\"part\":2.5,\"none\":null,\"s\":\"x\"}");
        answer("/v3/servers?type=mediagateway", 200, "[\"a\",[true]]");

        Message msg = NetworkController.sendRequestGet(RequestList.GetSiteList, server);
        assertEquals(RequestList.GetSiteList.getWhat(), msg.what);
        assertEquals(200, msg.arg1);
        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
        HashMap<String, Object> sites = (HashMap<String, Object>) map.get("SITE");
        // Arrays become maps keyed by element index as a string, so the two SITE elements give the
        // keys "0" and "1"; sorting through a TreeSet keeps the check independent of HashMap
        // order.
        assertEquals(Arrays.asList("0", "1"), new ArrayList<>(new java.util.TreeSet<>(sites.keySet())));
        assertEquals(Integer.valueOf(2), ((HashMap<String, Object>) sites.get("1")).get("n"));
        // Numbers get the narrowest fitting type: 3000000000 exceeds Integer.MAX_VALUE
        // (2147483647), so it stays a Long, while 2.0 has no fraction and becomes Integer 2, and
        // 2.5 stays a Double.
        assertEquals(Long.valueOf(3000000000L), map.get("big"));
        assertEquals(Integer.valueOf(2), map.get("whole"));
        assertEquals(2.5, (Double) map.get("part"), 0);
        // A JSON null is kept as a key mapped to null rather than dropped.
        assertTrue(map.containsKey("none"));
        assertNull(map.get("none"));
        assertEquals("x", map.get("s"));

        // A top-level array is returned as a map too, and the nested [true] becomes an inner map
        // under key "0".
        HashMap<String, Object> list = (HashMap<String, Object>) NetworkController
                .sendRequestGet(RequestList.GetMediaGatewayUID, server).obj;
        assertEquals("a", list.get("0"));
        assertEquals(Boolean.TRUE, ((HashMap<String, Object>) list.get("1")).get("0"));
    }

    @Test
    public void statusRules() throws Exception {
        // The group name "g 1" is percent-encoded into the path, so its answer must be keyed by
        // the encoded URI.
        answer("/V1/Domain/UserGroup/g%201", 401, "{\"code\":\"TSM-ERROR-601\"}");
        answer("/information/status", 500, "Internal error");
        answer("/V1/Session", 200, "");

        Message msg = NetworkController.sendRequestGet(RequestList.GetUserGroup, server, "g 1");
        assertEquals(401, msg.arg1);
        // A JSON body is still parsed when the status is an error.
        assertEquals(Collections.singletonMap("code", "TSM-ERROR-601"), msg.obj);
        msg = NetworkController.sendRequestGet(RequestList.GetInfomationStatus, server);
        assertEquals(500, msg.arg1);
        // A body that is not JSON, like the missing body of the handler's default 404, gives an
        // empty map rather than null.
        assertEquals(new HashMap<String, Object>(), msg.obj);
        msg = NetworkController.sendRequestGet(RequestList.GetSiteList, server);
        assertEquals(404, msg.arg1);
        assertEquals(new HashMap<String, Object>(), msg.obj);
        msg = NetworkController.sendRequestPut(RequestList.PutSession, server);
        assertEquals(200, msg.arg1);
        // A 200 with an empty body leaves obj null, unlike the empty maps above, so callers must
        // check obj before reading it.
        assertNull(msg.obj);

        http.stop(0);
        // With the server stopped the connection fails, and the Message still carries the
        // request's what, but with 10000 in arg1 and no obj instead of an exception.
        msg = NetworkController.sendRequestDelete(RequestList.DeleteSession, server);
        assertEquals(RequestList.DeleteSession.getWhat(), msg.what);
        assertEquals(10000, msg.arg1);
        assertNull(msg.obj);
    }

    @Test
    public void sessionHeaderAndGateways() {
        answer("/V1/Session", 200, "{\"UID\":\"u\",\"SessionId\":\"s-1\"}");
        answer("/cgihandle.aspx?msubmenu=status", 200, "{\"ResCode\":0}");
        answer("/cgihandle.aspx?msubmenu=presetlist&uuid=cam-1", 200, "{}");

        // The answer to AddSession supplies SessionId s-1, which later requests send as their
        // header; AddSession's own request went out without one, so seen logs null for it.
        NetworkController.sendRequestPost(RequestList.AddSession, server, "{}");
        NetworkController.sendRequestPut(RequestList.PutSession, server);
        // The gateway test is sent to the given host and port and answers with a Message whose
        // what is 10.
        Message msg = NetworkController.sendRequestCGIforMGTest(server, "127.0.0.1", http.getAddress().getPort());
        assertEquals(10, msg.what);
        assertEquals(200, msg.arg1);

        // A CGI request goes to the camera's gateway, on the route its test chose.
        MediaGatewayInfo mg = new MediaGatewayInfo("t", "mg", "1", "MG");
        mg.setMGInfo("g", "0", false, "false", "", "127.0.0.1", "", "", "127.0.0.1", "", "",
                0, http.getAddress().getPort(), 0, 554, 1);
        // The camera's mgIndex of 0 selects this single gateway from the list AccountInfo holds.
        AccountInfo.setMediagatewayInfo(new ArrayList<>(Collections.singletonList(mg)));
        CameraInfo cam = new CameraInfo();
        cam.setMgIndex(0);
        assertEquals(200, NetworkController.sendRequestCGI(RequestList.PresetListInfo, server, cam, "cam-1").arg1);
        // With WAN on, the request takes a route that never reaches this server and fails with the
        // same 10000 as a refused connection.
        mg.setUseWan(true);
        assertEquals(10000, NetworkController.sendRequestCGI(RequestList.PresetListInfo, server, cam, "cam-1").arg1);

        // Four entries confirm that every request after AddSession carried s-1 and that the WAN
        // attempt produced no entry here.
        assertEquals(Arrays.asList("/V1/Session null", "/V1/Session s-1", "/cgihandle.aspx?msubmenu=status s-1",
                "/cgihandle.aspx?msubmenu=presetlist&uuid=cam-1 s-1"), seen);
    }
}
