package com.samsung.techwin.ssm.control;

import android.os.Message;
import android.text.TextUtils;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Blocking HTTP requests to the management server and to the media gateways. Every call returns a
 * new Message: what = the request code, arg1 = the HTTP status or NO_RESPONSE when no answer came,
 * obj = the JSON body as nested HashMaps (arrays as maps keyed "0".."n-1"). The calls share no
 * mutable state but the session ids, so they may run on any number of threads at once.
 */
public class NetworkController {
	private static final String TAG = "NetworkController";

	/** arg1 when no HTTP answer came; every reply parser treats it as a connection failure. */
	private static final int NO_RESPONSE = 10000;

	/**
	 * The connect time is capped at this value, so the gateway test waits at most 5 s to connect
	 * and 5 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	/** The gateway test runs before login completes and falls back from WAN to HTTP, so it waits less. */
	private static final int MG_TEST_TIMEOUT = 5000;

	/**
	 * Session id of the last AddSession answered for each ServerInfo object, so that a test login
	 * with its own ServerInfo does not take over the session of the logged in one.
	 */
	private static final Map<ServerInfo, String> sSessionIds = Collections.synchronizedMap(new WeakHashMap<ServerInfo, String>());

	/**
	 * Each argument is URL-encoded and filled in order into the %s placeholders of the request's
	 * URI.
	 */
	public static Message sendRequestGet(RequestList req, ServerInfo server, String... args) {
		return sendToServer(req, server, "GET", null, args);
	}

	public static Message sendRequestPost(RequestList req, ServerInfo server, String body) {
		return sendToServer(req, server, "POST", body);
	}

	public static Message sendRequestPut(RequestList req, ServerInfo server) {
		// An empty body still sets Content-Type and sends zero bytes; DELETE sends no body at all.
		return sendToServer(req, server, "PUT", "");
	}

	public static Message sendRequestDelete(RequestList req, ServerInfo server) {
		return sendToServer(req, server, "DELETE", null);
	}

	/**
	 * Sends a CGI request to the media gateway of the camera, on the address and port that the
	 * login's gateway test chose (WAN or HTTP).
	 */
	public static Message sendRequestCGI(RequestList req, ServerInfo server, CameraInfo cam, String... args) {
		ArrayList<MediaGatewayInfo> list = AccountInfo.getMediagatewayList();
		// With no gateway list, or a gateway index outside it, the call returns NO_RESPONSE
		// without sending a request.
		if (server == null || cam == null || list == null || cam.getMgIndex() < 0 || cam.getMgIndex() >= list.size()) {
			return noResponse(req.getWhat());
		}
		MediaGatewayInfo mg = list.get(cam.getMgIndex());
		// The server is passed along only to choose the SessionId header.
		return send(req.getWhat(), "GET", baseUrl(mg.getMGAddress(), mg.getMGHttpPort()), req.getURI(), args, null, server, READ_TIMEOUT);
	}

	/**
	 * Asks a media gateway for its status on the given address and port; what is always
	 * MGConnectTest's code.
	 */
	public static Message sendRequestCGIforMGTest(ServerInfo server, String address, int port) {
		RequestList req = RequestList.MGConnectTest;
		if (server == null) {
			return noResponse(req.getWhat());
		}
		return send(req.getWhat(), "GET", baseUrl(address, port), req.getURI(), null, null, server, MG_TEST_TIMEOUT);
	}

	private static Message sendToServer(RequestList req, ServerInfo server, String method, String body, String... args) {
		if (server == null || !resolveDdns(server)) {
			return noResponse(req.getWhat());
		}
		return send(req.getWhat(), method, baseUrl(server.getHost(), server.getSMPort()), req.getURI(), args, body, server, READ_TIMEOUT);
	}

	/**
	 * A DDNS entry has no host until the DDNS directory names it; the answer is kept in the
	 * ServerInfo. Returns false when there is still no host.
	 */
	private static boolean resolveDdns(ServerInfo server) {
		// The directory is asked only while the host is empty. A failed lookup leaves it empty, so
		// the next call asks again.
		if (server.getAddressType() == ServerInfo.TYPE_DDNS && TextUtils.isEmpty(server.getHost())) {
			Redirection redirection = new Redirection(server.getDdnsId());
			if (redirection.setRedirection() == Redirection.ON && !TextUtils.isEmpty(redirection.getRedirectionHost())
					&& redirection.getRedirectionWebPort() > 0) {
				server.setUseDDNSToIpPort(redirection.getRedirectionHost(), redirection.getRedirectionWebPort());
			}
			Utils.dLog(TAG, "DDNS " + server.getDdnsId() + " -> " + server.getHost() + ":" + server.getSMPort());
		}
		return !TextUtils.isEmpty(server.getHost());
	}

	/** A host that already carries ":port" keeps it. */
	private static String baseUrl(String host, int port) {
		if (host != null && host.indexOf(':') >= 0) {
			return "http://" + host;
		}
		return "http://" + host + ":" + port;
	}

	private static Message noResponse(int what) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = NO_RESPONSE;
		return msg;
	}

	private static Message send(int what, String method, String baseUrl, String uri, String[] args, String body,
			ServerInfo server, int timeout) {
		// The message starts as NO_RESPONSE, so any exit before a status is read reports no
		// answer.
		Message msg = noResponse(what);
		HttpURLConnection conn = null;
		try {
			Object[] values = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < values.length; i++) {
				// URLEncoder writes spaces as '+', which only form data reads as a space, so they
				// become %20. A literal '+' is already %2B, so only spaces are replaced. For
				// example, "/x/%s" with "a b" becomes "/x/a%20b".
				values[i] = URLEncoder.encode(String.valueOf(args[i]), "UTF-8").replace("+", "%20");
			}
			URL url = new URL(baseUrl + String.format(uri, values));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(Math.min(timeout, CONNECT_TIMEOUT));
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			// This server's own session comes first, then the logged-in session.
			String sessionId = getSessionId(server);
			if (sessionId != null) {
				conn.setRequestProperty("SessionId", sessionId);
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}

			int status = conn.getResponseCode();
			// getInputStream throws for error statuses, so those bodies are read from the error
			// stream, which may be null.
			String text = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			msg.obj = parse(text, status);
			msg.arg1 = status;
			Utils.dLog(TAG, method + " " + url + " -> " + status);

			// Only a successful AddSession that answered with an object stores its id. The entry
			// goes away once this ServerInfo is no longer referenced.
			if (status == 200 && what == RequestList.AddSession.getWhat() && msg.obj instanceof HashMap) {
				Object id = ((HashMap<?, ?>) msg.obj).get("SessionId");
				if (id != null) {
					sSessionIds.put(server, String.valueOf(id));
				}
			}
		} catch (Exception e) {
			Utils.dLog(TAG, method + " " + uri + " failed: " + e);
			// An exception after the status was read still reports no answer, with no body.
			msg.arg1 = NO_RESPONSE;
			msg.obj = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}

	private static String getSessionId(ServerInfo server) {
		String id = sSessionIds.get(server);
		if (id == null && AccountInfo.getLoginInfo() != null) {
			id = AccountInfo.getLoginInfo().getSessionId();
		}
		return id;
	}

	/**
	 * Reads to the end as UTF-8, whatever charset the server declares, and closes the stream even
	 * when reading fails.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 200 without a body gives null; an error status without a JSON object gives an empty map,
	 * because the error parsers read "code" from it; any other body that is no JSON stays text.
	 */
	private static Object parse(String text, int status) {
		Object value = null;
		// A body of only whitespace counts as no body.
		if (text.trim().length() > 0) {
			try {
				value = convert(new JSONTokener(text).nextValue());
			} catch (Exception e) {
				value = text;
			}
		}
		if (status >= 400 && !(value instanceof HashMap)) {
			return new HashMap<String, Object>();
		}
		return value;
	}

	private static Object convert(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, convert(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < array.length(); i++) {
				// For example, ["a","b"] becomes {"0":"a","1":"b"}. The key, not the map order,
				// gives the position.
				map.put("" + i, convert(array.get(i)));
			}
			return map;
		} else if (value == JSONObject.NULL) {
			// A JSON null becomes a null value, so get() cannot tell it from a missing key.
			return null;
		} else if (value instanceof Number && !(value instanceof Integer) && !(value instanceof Long)) {
			// Whole numbers written with a fraction or an exponent still become Integer or Long.
			double d = ((Number) value).doubleValue();
			// 9.2e18 stays inside the long range. For example, 3.0 gives Integer 3 and 1e10 gives
			// Long 10000000000, while 2.5 stays a Double.
			if (d == Math.rint(d) && Math.abs(d) < 9.2e18) {
				long l = (long) d;
				return (l == (int) l) ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
			}
		}
		return value;
	}
}
