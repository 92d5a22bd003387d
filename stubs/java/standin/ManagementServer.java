/*
 * Stand-in for the video management server and its media gateway (HTTP on 127.0.0.1): it answers
 * every path of CommonProperties.RequestList and the gateway's /cgihandle.aspx from the data file
 * standin/server.json (stubs/data/standin/server.json). Sessions, user groups, the site tree,
 * devices, cameras, permissions, layouts, recordings, profiles and presets are computed from that
 * data; the gateway's addresses are this server's own address and port.
 */
package standin;

import com.garmelin.ssm.util.MyCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ManagementServer {
	/** The key ServerAddActivity encrypts the login password with. */
	static final String KEY = "YOUR_ENCRYPTION_KEY";
	static final String HOST = "127.0.0.1";
	private static final long SESSION_TIMEOUT = 5 * 60 * 1000;
	private static final int CAMERA = 8192;
	private static final int PERMIT_MOBILE = 0x40000000;
	private static final Map<String, Long> CAPS = new HashMap<String, Long>();
	private static final Map<String, Long> PERMITS = new HashMap<String, Long>();
	/** Record types; each one's bit is 1 << its index (TIMELINE.RecType). */
	private static final List<String> REC_TYPES = java.util.Arrays.asList(
			"VideoLoss", "Alarm", "Motion", "Manual", "Continuous", "IV", "IPCamNormal", "AudioDetect");

	static {
		CAPS.put("deactivate", 0x1L);
		CAPS.put("live", 0x4L);
		CAPS.put("playback", 0x8L);
		CAPS.put("ptz", 0x80L);
		CAPS.put("overlap", 0x1000L);
		CAPS.put("multiprofile", 0x2000000L);
		CAPS.put("transcode", 0x4000000L);
		CAPS.put("multipassword", 0x0100000000000000L);
		PERMITS.put("live", 0x1L);
		PERMITS.put("liveptz", 0x2L);
		PERMITS.put("search", 0x100L);
		PERMITS.put("liveaudio", 0x8000L);
		PERMITS.put("searchaudio", 0x80000L);
		PERMITS.put("livecovert", 0x100000L);
		PERMITS.put("searchcovert", 0x200000L);
		PERMITS.put("event", 0x800000L);
		PERMITS.put("mobile", (long) PERMIT_MOBILE);
	}

	/** One request as received: method, path with query, and its SessionId header (null if none). */
	public static final class Request {
		public final String method;
		public final String uri;
		public final String session;

		Request(String method, String uri, String session) {
			this.method = method;
			this.uri = uri;
			this.session = session;
		}

		@Override
		public String toString() {
			return method + " " + uri;
		}
	}

	/** An answer other than 200: its status and the "code" of its body (no body when null). */
	private static final class Fail extends Exception {
		final int status;
		final String code;

		Fail(int status, String code) {
			super(code, null, false, false);
			this.status = status;
			this.code = code;
		}
	}

	final JSONObject data;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private volatile boolean gatewayUp = true;
	private volatile boolean transcoderLicensed;

	private ManagementServer(int port) throws IOException {
		data = load("server.json");
		server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static ManagementServer start(int port) throws IOException {
		return new ManagementServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Takes the media gateway down (its pages answer 503) or brings it back up. */
	public void setGatewayUp(boolean up) {
		gatewayUp = up;
	}

	/**
	 * The gateway's transcoder reports no licence unless a test's own call grants one; the app reads
	 * it at login.
	 */
	public void setTranscoderLicensed(boolean licensed) {
		transcoderLicensed = licensed;
	}

	/** The requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** Reads standin/NAME from the classpath, or else from stubs/data/standin/NAME. */
	static JSONObject load(String name) throws IOException {
		InputStream in = ManagementServer.class.getClassLoader().getResourceAsStream("standin/" + name);
		if (in == null) {
			in = new FileInputStream(new File("stubs/data/standin", name));
		}
		try {
			return new JSONObject(read(in));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String method = ex.getRequestMethod();
		String path = uri.getPath();
		String session = ex.getRequestHeaders().getFirst("SessionId");
		requests.add(new Request(method, uri.toString(), session));
		int status = 200;
		Object body;
		try {
			Map<String, String> q = query(uri.getRawQuery());
			if ("/cgihandle.aspx".equals(path)) {
				body = cgi(q);
			} else if ("/V1/Session".equals(path) && "POST".equals(method)) {
				body = login(new JSONObject(read(ex.getRequestBody())));
			} else {
				Long seen = session == null ? null : sessions.get(session);
				if (seen == null || System.currentTimeMillis() - seen > SESSION_TIMEOUT) {
					throw new Fail(401, "TSM-ERROR-601");
				}
				body = "/V1/Session".equals(path) ? session(method, session) : get(path, q);
			}
		} catch (Fail f) {
			status = f.status;
			body = f.code == null ? null : obj("code", f.code);
		} catch (Exception e) {
			status = 500;
			body = null;
		}
		byte[] bytes = body == null ? new byte[0] : body.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** A JSON object of the given keys and values. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static String[] match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		if (!m.matches()) {
			return null;
		}
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = m.group(i + 1);
		}
		return groups;
	}

	/** The entries of data[list] whose key equals value (all of them when key is null). */
	List<JSONObject> all(String list, String key, String value) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (key == null || a.getJSONObject(i).optString(key).equals(value)) {
				out.add(a.getJSONObject(i));
			}
		}
		return out;
	}

	/** The entry of data[list] whose key equals value; 404 when there is none. */
	private JSONObject find(String list, String key, String value) throws Exception {
		List<JSONObject> found = all(list, key, value);
		if (found.isEmpty()) {
			throw new Fail(404, null);
		}
		return found.get(0);
	}

	private static long mask(Map<String, Long> bits, JSONArray names) throws JSONException {
		long mask = 0;
		for (int i = 0; names != null && i < names.length(); i++) {
			mask |= bits.get(names.getString(i));
		}
		return mask;
	}

	private static String createTime(int index) {
		return String.format("20200101%06d", index);
	}

	// Session

	private Object login(JSONObject body) throws Exception {
		List<JSONObject> users = all("users", "id", body.optString("id"));
		if (users.isEmpty()) {
			throw new Fail(400, "TSM-ERROR-700");
		}
		JSONObject user = users.get(0);
		if (!user.getString("password").equals(MyCrypto.decrypt(KEY, body.optString("password")))) {
			throw new Fail(401, "TSM-ERROR-701");
		}
		JSONObject group = find("userGroups", "UID", user.getString("group"));
		if ((mask(PERMITS, group.getJSONArray("Permission")) & PERMIT_MOBILE) == 0) {
			throw new Fail(401, "TSM-ERROR-613");
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, System.currentTimeMillis());
		return obj("UID", user.getString("UID"), "UserGroupUID", group.getString("UID"), "SessionId", id);
	}

	private Object session(String method, String id) throws Fail {
		if ("PUT".equals(method)) {
			sessions.put(id, System.currentTimeMillis());
		} else if ("DELETE".equals(method)) {
			sessions.remove(id);
		} else {
			throw new Fail(405, null);
		}
		return null;
	}

	// Management server

	private Object get(String path, Map<String, String> q) throws Exception {
		String[] m;
		if ((m = match("/V1/Domain/UserGroup/([^/]+)", path)) != null) {
			JSONObject g = find("userGroups", "UID", m[0]);
			return obj("AuthorityLevel", "1", "Description", g.getString("Name"), "GroupType", "0", "Name", g.getString("Name"),
					"NameExt", "", "ParentUID", "none", "Permission", (int) mask(PERMITS, g.getJSONArray("Permission")),
					"Type", "0", "UID", g.getString("UID"), "CheckAudioPermission", g.optInt("CheckAudioPermission"));
		}
		if ((m = match("/V1/Domain/UserGroup/([^/]+)/Permission", path)) != null) {
			return permissions(find("userGroups", "UID", m[0]), q.get("siteGuid"), q.get("componentGuid"));
		}
		if ((m = match("/V1/Domain/Site(?:/([^/]+))?", path)) != null) {
			JSONArray sites = new JSONArray();
			List<JSONObject> list = all("sites", null, null);
			for (int i = 0; i < list.size(); i++) {
				JSONObject s = list.get(i);
				if (m[0] == null || m[0].equals(s.getString("ParentUID"))) {
					sites.put(obj("createTime", createTime(i), "UID", s.getString("UID"), "Type", "0", "ParentUID", s.getString("ParentUID"),
							"systemuid", data.getString("systemGuid"), "Name", s.getString("Name"), "NameExt", ""));
				}
			}
			return obj("SITE", sites);
		}
		if ((m = match("/V1/Domain/Site/([^/]+)/ordering", path)) != null) {
			JSONArray out = new JSONArray();
			for (JSONObject c : all("components", "site", m[0])) {
				out.put(obj("site_id", m[0], "component_id", c.getString("guid"), "ordering_num", String.valueOf(out.length() + 1)));
			}
			return out;
		}
		if ("/v3/components".equals(path)) {
			JSONArray out = new JSONArray();
			for (JSONObject c : all("components", null, null)) {
				out.put(obj("guid", c.getString("guid"), "name", c.getString("name")));
			}
			return out;
		}
		if ((m = match("/v3/components/([^/]+)", path)) != null) {
			JSONObject c = find("components", "guid", m[0]);
			return obj("recorderType", c.getInt("recorderType"), "name", c.getString("name"), "guid", c.getString("guid"),
					"timeZone", c.optJSONObject("timeZone"));
		}
		if ((m = match("/v3/components/([^/]+)/channels", path)) != null) {
			find("components", "guid", m[0]);
			JSONArray out = new JSONArray();
			for (JSONObject cam : all("cameras", "component", m[0])) {
				out.put(obj("type", CAMERA, "name", cam.getString("name"), "guid", cam.getString("guid"), "createTime", cameraTime(cam)));
			}
			return out;
		}
		if ((m = match("/v3/channels/([^/]+)", path)) != null) {
			return camera(find("cameras", "guid", m[0]));
		}
		if ("/information/status".equals(path)) {
			return obj("ResCode", 0);
		}
		if ((m = match("/V1/Management/Preference/Layout/UserGroup/([^/]+)", path)) != null) {
			find("userGroups", "UID", m[0]);
			return layouts(null);
		}
		if ((m = match("/V1/Management/Preference/Layout/([^/]+)", path)) != null) {
			return layouts(m[0]);
		}
		if ("/v3/servers".equals(path)) {
			JSONArray out = new JSONArray();
			List<JSONObject> list = "mediagateway".equals(q.get("type")) ? all("gateways", null, null) : new ArrayList<JSONObject>();
			for (int i = 0; i < list.size(); i++) {
				out.put(obj("createTime", createTime(i), "UID", list.get(i).getString("UID"), "Type", "1", "Name", list.get(i).getString("Name")));
			}
			return out;
		}
		if ((m = match("/v3/servers/([^/]+)", path)) != null) {
			JSONObject g = find("gateways", "UID", m[0]);
			int port = getPort();
			return obj("systemGuid", data.getString("systemGuid"), "capability", "0",
					"transcoderEnable", g.getString("transcoderEnable"), "transcoderLicense", String.valueOf(transcoderLicensed),
					"networkInfo", obj("useDdns", false, "useSSL", "false",
							"addressList", obj("tcp", HOST, "http", HOST, "https", HOST, "rtsp", HOST, "wan", HOST),
							"portList", obj("tcpPort", port, "httpPort", port, "httpsPort", 0, "rtspPort", g.getInt("rtspPort"), "wanPort", port)));
		}
		throw new Fail(404, null);
	}

	/** The group's cameras as permission entries, of one site or one device when given. */
	private JSONArray permissions(JSONObject group, String site, String component) throws Exception {
		String cameras = group.getJSONArray("cameras").toString();
		JSONArray out = new JSONArray();
		for (JSONObject cam : all("cameras", null, null)) {
			JSONObject c = find("components", "guid", cam.getString("component"));
			if ((cameras.contains("\"*\"") || cameras.contains('"' + cam.getString("guid") + '"'))
					&& (site == null || site.equals(c.getString("site"))) && (component == null || component.equals(c.getString("guid")))) {
				out.put(obj("serverGuid", c.getString("gateway"), "siteGuid", c.getString("site"), "componentGuid", c.getString("guid"),
						"channelGuid", cam.getString("guid"), "channelType", CAMERA));
			}
		}
		return out;
	}

	private String cameraTime(JSONObject cam) throws JSONException {
		return createTime(all("cameras", null, null).indexOf(cam));
	}

	private JSONArray profiles(JSONObject cam) throws JSONException {
		return cam.has("profiles") ? cam.getJSONArray("profiles") : data.getJSONArray("profiles");
	}

	private JSONObject camera(JSONObject cam) throws JSONException {
		JSONArray p = profiles(cam);
		int n = p.length() - 1;
		long caps = mask(CAPS, cam.getJSONArray("capability"));
		boolean audio = cam.optBoolean("audio");
		String time = cameraTime(cam);
		return obj("capability", caps, "name", cam.getString("name"), "guid", cam.getString("guid"), "name2", cam.getString("name"),
				"ordering", String.valueOf(all("cameras", "component", cam.getString("component")).indexOf(cam) + 1),
				"disable", "false", "audioOn", String.valueOf(audio), "covert", "false", "videoOn", "true",
				"PTZCap", (caps & CAPS.get("ptz")) != 0 ? "1" : "0", "createTime", time, "creatTime", time,
				"networkInfo", obj("addressType", 0, "ddnsID", "", "useDdns", false,
						"addressList", obj("http", HOST, "tcp", HOST, "wan", HOST),
						"portList", obj("httpPort", 80, "tcpPort", 4520, "wanPort", 80)),
				"profile", obj("high", p.getJSONObject(0).getInt("Profile"), "medium", p.getJSONObject(Math.min(1, n)).getInt("Profile"),
						"low", p.getJSONObject(Math.min(2, n)).getInt("Profile")),
				"entities", new JSONArray().put(obj("type", 1, "audioCodecCap", audio ? 0x10000 : 0)).put(obj("type", 2, "speedCap", 15)));
	}

	/** The layouts under parent (the whole list when parent is null), as GetLayout answers. */
	private JSONObject layouts(String parent) throws JSONException {
		JSONArray out = new JSONArray();
		List<JSONObject> list = all("layouts", null, null);
		for (int i = 0; i < list.size(); i++) {
			JSONObject l = list.get(i);
			if (parent == null || parent.equals(l.getString("ParentUID"))) {
				JSONArray cams = new JSONArray();
				JSONArray uids = l.getJSONArray("cams");
				for (int j = 0; j < uids.length(); j++) {
					cams.put(obj("profile", 3, "Channel", j, "CamUID", uids.getString(j)));
				}
				out.put(obj("LAYOUT", obj("createTime", createTime(i), "UID", l.getString("UID"), "Type", 0, "ParentUID", l.getString("ParentUID"),
						"Name", l.getString("Name"), "LayoutType", 0, "ScreenMode", 1, "PatternID", l.getInt("PatternID"), "OwnerShip", "0",
						"LAYOUTCAM", cams)));
			}
		}
		return obj("LAYOUTINFO", out);
	}

	// Media gateway

	private Object cgi(Map<String, String> q) throws Exception {
		String menu = String.valueOf(q.get("msubmenu"));
		if (!gatewayUp) {
			throw new Fail(503, null);
		}
		if ("status".equals(menu) || "fisheye".equals(menu)) {
			return obj("ResCode", 0);
		}
		if ("profile".equals(menu)) {
			JSONArray out = new JSONArray();
			List<JSONObject> cams = q.containsKey("componentuuid") ? all("cameras", "component", q.get("componentuuid"))
					: all("cameras", "guid", q.get("camerauuid"));
			for (JSONObject cam : cams) {
				JSONArray p = profiles(cam);
				for (int i = 0; i < p.length(); i++) {
					if (!q.containsKey("profile") || q.get("profile").equals(String.valueOf(p.getJSONObject(i).getInt("Profile")))) {
						out.put(new JSONObject(p.getJSONObject(i).toString()).put("CamUuid", cam.getString("guid")));
					}
				}
			}
			return obj("ResCode", 0, "Data", out);
		}
		if ("overlapcount".equals(menu)) {
			TreeSet<Integer> tracks = new TreeSet<Integer>();
			LocalDate day = LocalDate.parse(q.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
			for (JSONObject cam : all("cameras", "component", q.get("componentuuid"))) {
				if ((mask(CAPS, cam.getJSONArray("capability")) & CAPS.get("overlap")) != 0 && recorded(cam, day)) {
					JSONArray spans = spans(cam);
					for (int i = 0; i < spans.length(); i++) {
						tracks.add(spans.getJSONObject(i).optInt("track"));
					}
				}
			}
			return obj("ResCode", 0, "Data", new JSONArray().put(obj("TrackIDList", new JSONArray(tracks))));
		}
		JSONObject cam = find("cameras", "guid", q.containsKey("uuid") ? q.get("uuid") : q.get("camerauuid"));
		JSONArray presets = cam.optJSONArray("presets");
		boolean ptz = (mask(CAPS, cam.getJSONArray("capability")) & CAPS.get("ptz")) != 0;
		if ("presetlist".equals(menu)) {
			JSONArray items = new JSONArray();
			for (int i = 0; presets != null && i < presets.length(); i++) {
				items.put(obj("Index", i + 1, "Name", presets.getString(i)));
			}
			return obj("ResCode", 0, "Data", new JSONArray().put(obj("ItemList", items)));
		}
		if ("preset".equals(menu)) {
			int preset = Integer.parseInt(q.get("preset"));
			return obj("ResCode", ptz && presets != null && preset >= 1 && preset <= presets.length() ? 0 : 1);
		}
		if ("pantilt".equals(menu) || "zoom".equals(menu) || "focus".equals(menu)) {
			return obj("ResCode", ptz ? 0 : 1);
		}
		if (!unlocked(cam, q)) {
			return obj("ResCode", 994);
		}
		if ("calendar".equals(menu)) {
			YearMonth month = YearMonth.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("mon")));
			StringBuilder days = new StringBuilder();
			for (int d = 1; d <= month.lengthOfMonth(); d++) {
				days.append(recorded(cam, month.atDay(d)) ? '1' : '0');
			}
			return obj("ResCode", 0, "Data", new JSONArray().put(obj("Calendar", days.toString())));
		}
		if ("timeline".equals(menu) || "timeline2".equals(menu)) {
			LocalDate day = LocalDate.parse(q.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
			int track = Integer.parseInt(q.get("overlap"));
			JSONObject zone = find("components", "guid", cam.getString("component")).optJSONObject("timeZone");
			JSONArray out = new JSONArray();
			JSONArray spans = recorded(cam, day) ? spans(cam) : new JSONArray();
			for (int i = 0; i < spans.length(); i++) {
				JSONObject s = spans.getJSONObject(i);
				if (s.optInt("track") == (track == -1 || track == 11 ? 0 : track)) {
					LocalDateTime start = day.atTime(LocalTime.parse(s.getString("start")));
					LocalDateTime end = day.atTime(LocalTime.parse(s.getString("end")));
					out.put(obj("StartTime", time(start, inDst(zone, start, false)), "EndTime", time(end, inDst(zone, end, true)),
							"IVEventType", 0, "RecType", 1 << REC_TYPES.indexOf(s.getString("type"))));
				}
			}
			return obj("ResCode", 0, "Data", new JSONArray().put(obj("RecDataList", out)));
		}
		throw new Fail(404, null);
	}

	private static JSONObject time(LocalDateTime t, boolean dst) {
		return obj("wYear", t.getYear(), "wMonth", t.getMonthValue(), "wDay", t.getDayOfMonth(), "wHour", t.getHour(),
				"wMinute", t.getMinute(), "wSecond", t.getSecond(), "bDST", dst ? 1 : 0);
	}

	/**
	 * Whether the device's clock shows daylight saving time at the clock time t, by the rule of its
	 * "timeZone" (month,week,weekday,hour as DstInfo reads it). In the hour that repeats when
	 * daylight saving time ends, a span's start counts as daylight saving time and its end as
	 * standard time, as a recorder reports a span that runs across the change.
	 */
	private static boolean inDst(JSONObject zone, LocalDateTime t, boolean end) {
		String use = zone == null ? "" : zone.optString("useDst");
		if (!"true".equalsIgnoreCase(use) && !"1".equals(use)) {
			return false;
		}
		LocalDateTime start = rule(zone.optString("startDst"), t.getYear());
		LocalDateTime stop = rule(zone.optString("endDst"), t.getYear()).minusHours(end ? 1 : 0);
		return start.isBefore(stop) ? !t.isBefore(start) && t.isBefore(stop) : !t.isBefore(start) || t.isBefore(stop);
	}

	private static LocalDateTime rule(String rule, int year) {
		String[] f = rule.split(",");
		int week = Integer.parseInt(f[1].trim());
		DayOfWeek weekday = DayOfWeek.of((Integer.parseInt(f[2].trim()) + 6) % 7 + 1);
		return LocalDate.of(year, Integer.parseInt(f[0].trim()), 1)
				.with(week == 5 ? TemporalAdjusters.lastInMonth(weekday) : TemporalAdjusters.dayOfWeekInMonth(week, weekday))
				.atTime(Integer.parseInt(f[3].trim()), 0);
	}

	private JSONArray spans(JSONObject cam) throws JSONException {
		return cam.has("spans") ? cam.getJSONArray("spans") : data.getJSONArray("spans");
	}

	/** Whether the camera recorded on day: its "days" hold dates and offsets from today. */
	private boolean recorded(JSONObject cam, LocalDate day) throws JSONException {
		JSONArray days = cam.has("days") ? cam.getJSONArray("days") : data.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			Object d = days.get(i);
			if (day.equals(d instanceof Number ? LocalDate.now().plusDays(((Number) d).intValue()) : LocalDate.parse(d.toString()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A camera with "passwords" answers only when pw1, pw2, ... decrypt to them. Each is sent as
	 * CameraInfo makes it: hex bytes joined by '-', a 16-byte IV then AES/CBC under a zero key.
	 */
	private static boolean unlocked(JSONObject cam, Map<String, String> q) throws JSONException {
		JSONArray passwords = cam.optJSONArray("passwords");
		for (int i = 0; passwords != null && i < passwords.length(); i++) {
			try {
				String[] hex = q.get("pw" + (i + 1)).split("-");
				byte[] b = new byte[hex.length];
				for (int j = 0; j < b.length; j++) {
					b[j] = (byte) Integer.parseInt(hex[j], 16);
				}
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(b, 0, 16));
				if (!passwords.getString(i).equals(new String(cipher.doFinal(b, 16, b.length - 16), "UTF-8"))) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
