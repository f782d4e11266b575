/* Stand-in for the app's backend (the real server can't be had): serves ../shared/API.md from an in-memory store
 * loaded from stubs/seed.json and changed by what the app sends. Uploaded files are kept in memory and served at
 * /uploads/<n>.<ext>; the seed's pictures (/images/...) are all drawn as one 1x1 PNG. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer
{
	private static final String[] TEXT = { "name", "name_en", "country", "institution", "institution_en", "position", "position_en",
		"greeting", "greeting_en", "introduction", "introduction_en" };
	private static final String AVATAR = "/images/avatar.png";

	private final JSONObject db;
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final byte[] pixel;
	private final HttpServer server;

	/** An answer other than 200: 401/400/500 as API.md §1 says, 404 for unknown paths. */
	private static class Fail extends Exception
	{
		final int status;

		Fail(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	/** One request: the method, its parameters (query, form or multipart; repeated names kept in order), file parts, session. */
	private static class Req
	{
		final Map<String, List<String>> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		HttpExchange ex;
		String method, token;

		void add(String k, String v)
		{
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}

		String p(String k, String def)
		{
			List<String> v = params.get(k);
			return v == null ? def : v.get(0);
		}

		int i(String k, int def)
		{
			String v = p(k, "").trim();
			return v.isEmpty() ? def : Integer.parseInt(v);
		}
	}

	private BackendServer(int port) throws Exception
	{
		db = new JSONObject(relativeDays(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8)));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		pixel = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static BackendServer start(int port) throws IOException
	{
		try
		{
			return new BackendServer(port);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Backend replacement at http://127.0.0.1:" + s.getPort() + "/");
	}

	private void serve(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
		int status = 200;
		byte[] out;
		try
		{
			if (path.startsWith("/api/v1/"))
				out = api(request(ex), path.substring(8)).toString().getBytes(UTF_8);
			else if (path.equals("/pdfViewer") || path.equals("/auth/reminder"))
			{
				Req r = request(ex);
				out = (path.equals("/pdfViewer") ? pdfViewer(r.p("file", "")) : reminder(r)).getBytes(UTF_8);
				type = "text/html; charset=UTF-8";
			}
			else
			{
				out = path.startsWith("/images/") ? pixel : uploads.get(path);
				if (out == null)
					throw new Fail(404, "not found: " + path);
				type = path.startsWith("/images/") ? "image/png" : URLConnection.guessContentTypeFromName(path);
				if (type == null)
					type = "application/octet-stream";
			}
		}
		catch (Exception e)
		{
			status = e instanceof Fail ? ((Fail) e).status : e instanceof NumberFormatException ? 400 : 500;
			out = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Req request(HttpExchange ex) throws IOException
	{
		Req r = new Req();
		r.ex = ex;
		if (ex.getRequestURI().getRawQuery() != null)
			form(r, ex.getRequestURI().getRawQuery(), UTF_8);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.startsWith("multipart/form-data") && b.find())
			multipart(r, body, ("--" + b.group(1)).getBytes(ISO_8859_1));
		else if (body.length > 0)
			form(r, new String(body, charset(ct)), charset(ct));
		r.method = r.p("_method", ex.getRequestMethod()).toUpperCase();
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
			for (String c : h.split("[;,]"))
				if (c.trim().startsWith("session="))
					r.token = c.trim().substring(8);
		return r;
	}

	private static Charset charset(String contentType)
	{
		Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(contentType);
		return m.find() ? Charset.forName(m.group(1)) : UTF_8;
	}

	private static void form(Req r, String s, Charset cs)
	{
		for (String kv : s.split("&"))
		{
			int eq = kv.indexOf('=');
			if (!kv.isEmpty())
				r.add(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), cs), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), cs));
		}
	}

	/** multipart/form-data: each part is "--boundary CRLF headers CRLF CRLF data CRLF"; the last boundary ends with "--". */
	private static void multipart(Req r, byte[] b, byte[] boundary)
	{
		byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
		int at = indexOf(b, boundary, 0);
		while (at >= 0 && at + boundary.length + 1 < b.length && b[at + boundary.length] != '-')
		{
			int head = indexOf(b, blank, at), next = head < 0 ? -1 : indexOf(b, boundary, head);
			if (next < 0)
				break;
			String h = new String(b, at + boundary.length, head - at - boundary.length, ISO_8859_1);
			byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (name.find() && file.find())
			{
				r.files.put(name.group(1), data);
				r.fileNames.put(name.group(1), file.group(1));
			}
			else if (name.find(0))
				r.add(name.group(1), new String(data, charset(h)));
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from)
	{
		outer:
		for (int i = from; i <= b.length - pat.length; i++)
		{
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private Object api(Req r, String rest) throws Exception
	{
		// the key names the route: numeric segments become '#', the first of them is n
		StringBuilder key = new StringBuilder(r.method);
		int n = -1;
		String[] seg = rest.split("/");
		for (int i = 0; i < seg.length; i++)
		{
			boolean num = seg[i].matches("\\d+");
			if (num && n < 0)
				n = Integer.parseInt(seg[i]);
			key.append(i == 0 ? " " : "/").append(num ? "#" : seg[i]);
		}
		switch (key.toString())
		{
			case "GET app/#":
				return need("apps", n == 0 ? 830 : n, 500);
			case "POST user":
				return signUp(r);
			case "GET user/#":
				return user(need("users", n, 401)).put("sender_name", need("users", n, 401).optString("name"));
			case "PUT user/#":
				return editUser(r, n);
			case "POST auth/login":
				return login(r);
			case "GET auth/logout":
				sessions.remove(String.valueOf(r.token));
				return new JSONObject();
			case "GET event":
				return myEvents(me(r).getInt("id"));
			case "GET event/all":
				return events(rows("events", null, 0));
			case "GET event/#/register":
			case "GET event/#/unregister":
				int uid = me(r).getInt("id");
				JSONObject e = need("events", n, 500);
				unregister(uid, n);
				if (key.toString().endsWith("/register"))
					table("registrations").put(new JSONObject().put("user_id", uid).put("event_id", n));
				return event(e);
			case "GET event/#/module":
				need("events", n, 500);
				return new JSONArray(rows("modules", "event_id", n));
			case "GET event/#/banner":
				return banners(need("events", n, 500).getInt("id"));
			case "GET event/moduleCount":
				return moduleCount(sessions.containsKey(String.valueOf(r.token)) ? myEvents(me(r).getInt("id")) : events(rows("events", null, 0)));
			case "GET message":
				return messages(me(r).getInt("id"));
			case "POST message":
				return sendMessage(r);
			case "GET module/#":
				return module(r, n);
			case "GET link":
				return new JSONArray(rows("links", "module_id", r.i("module_id", 0)));
			case "GET link/#":
				JSONObject link = need("links", n, 500);
				return link.put("view", link.optInt("view") + 1);
			// events and settings
			case "GET message/on":
			case "GET message/off":
				return user(me(r).put("push", key.toString().endsWith("/on")));
			case "DELETE user/#":
				return withdraw(r, n);
			// notices
			case "GET notice":
				need("modules", r.i("module_id", 0), 401);
				return new JSONArray(rows("notices", "module_id", r.i("module_id", 0)));
			case "GET notice/#":
				JSONObject notice = need("notices", n, 500);
				return notice.put("view", notice.optInt("view") + 1);
			case "POST notice":
				me(r);
				JSONObject created = new JSONObject().put("id", nextId("notices")).put("module_id", need("modules", r.i("module_id", 0), 400).getInt("id"))
					.put("parent_notice", 0).put("view", 0).put("file_1", "").put("links", new JSONArray());
				table("notices").put(created);
				return editNotice(r, created);
			case "PUT notice/#":
				me(r);
				return editNotice(r, need("notices", n, 500));
			case "DELETE notice/#":
				me(r);
				need("notices", n, 500);
				remove("notices", "id", n);
				return new JSONObject();
			// home and module routing
			case "GET question/#/getspeaker":
				return speakers(need("modules", n, 401));
			case "GET basic/#/getbasic":
				return new JSONObject().put("basic_code", need("modules", n, 500).getJSONObject("properties").optString("basic_code"));
			// messages
			case "GET message/#":
				return readMessage(me(r).getInt("id"), n);
			case "DELETE message/#":
				JSONObject gone = myMessage(me(r).getInt("id"), n);
				remove("messages", "id", n);
				return gone;
			// sponsors, booths, maps
			case "GET sponsor":
			case "GET banner":
			case "GET exhibitor":
			case "GET map":
				return moduleRows(key.substring(4), r.i("module_id", 0));
			case "GET sponsor/#":
				return new JSONArray().put(need("sponsors", n, 500));
			case "GET exhibitor/#":
				return need("exhibitors", n, 500);
			// survey
			case "POST poll":
				return poll(r);
			// schedules and speakers
			case "GET schedule":
				need("modules", r.i("module_id", 0), 401);
				return scheduleRows(r, rows("schedules", "module_id", r.i("module_id", 0)));
			case "GET schedule/#":
				return scheduleRow(r, need("schedules", n, 500));
			case "GET schedule/#/register":
			case "GET schedule/#/unregister":
				return mark("schedule_registrations", "schedule_id", me(r).getInt("id"), need("schedules", n, 500), key.toString().endsWith("/register"));
			case "GET speaker":
				need("modules", r.i("module_id", 0), 401);
				JSONArray speakers = new JSONArray();
				for (JSONObject s : rows("speakers", "module_id", r.i("module_id", 0)))
					speakers.put(speaker(r, s));
				return speakers;
			case "GET speaker/#":
				return speaker(r, need("speakers", n, 500)).put("schedules", scheduleRows(r, talks(n)));
			case "GET user/#/markSpeaker":
			case "GET user/#/unmarkSpeaker":
				return mark("marks", "target_id", me(r).getInt("id"), need("speakers", n, 500), key.toString().endsWith("/markSpeaker"));
			// talk boards and photo album
			case "GET document":
				return documents(r.i("module_id", 0));
			case "GET document/#":
				JSONObject doc = need("documents", n, 500);
				return document(doc.put("view", doc.optInt("view") + 1));
			case "POST document":
				return saveDocument(r, newDocument(r));
			case "PUT document/#":
				return saveDocument(r, own(r, "documents", n));
			case "DELETE document/#":
				return drop("documents", own(r, "documents", n));
			case "DELETE comment/#":
				return drop("comments", own(r, "comments", n));
			case "POST comment":
				return addComment(r);
			default:
				throw new Fail(404, "no such call: " + key);
		}
	}

	// ---- store ----

	private JSONArray table(String name) throws Exception
	{
		if (!db.has(name))
			db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	/** The rows of a table whose int field key equals v (all rows when key is null). */
	private List<JSONObject> rows(String name, String key, int v) throws Exception
	{
		List<JSONObject> list = new ArrayList<>();
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++)
			if (key == null || t.getJSONObject(i).optInt(key, -1) == v)
				list.add(t.getJSONObject(i));
		return list;
	}

	/** Takes out the rows of a table whose int field key equals v. */
	private void remove(String name, String key, int v) throws Exception
	{
		JSONArray t = table(name);
		for (int i = t.length() - 1; i >= 0; i--)
			if (t.getJSONObject(i).optInt(key, -1) == v)
				t.remove(i);
	}

	private JSONObject need(String name, int id, int status) throws Exception
	{
		List<JSONObject> l = rows(name, "id", id);
		if (l.isEmpty())
			throw new Fail(status, name + " " + id + " not found");
		return l.get(0);
	}

	private int nextId(String name) throws Exception
	{
		int max = 0;
		for (JSONObject o : rows(name, null, 0))
			max = Math.max(max, o.optInt("id"));
		return max + 1;
	}

	private static JSONObject copy(JSONObject o) throws Exception
	{
		return new JSONObject(o.toString());
	}

	private String upload(Req r, String name)
	{
		String file = r.fileNames.get(name);
		String path = "/uploads/" + (uploads.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
		uploads.put(path, r.files.get(name));
		return path;
	}

	// ---- users and sessions ----

	private JSONObject me(Req r) throws Exception
	{
		Integer id = sessions.get(String.valueOf(r.token));
		if (id == null)
			throw new Fail(401, "not logged in");
		return need("users", id, 401);
	}

	private static JSONObject user(JSONObject u) throws Exception
	{
		JSONObject o = copy(u);
		o.remove("password");
		o.remove("fb_id");
		return o;
	}

	private boolean taken(String field, String value, int exceptId) throws Exception
	{
		for (JSONObject u : rows("users", null, 0))
			if (!value.isEmpty() && value.equalsIgnoreCase(u.optString(field)) && u.getInt("id") != exceptId)
				return true;
		return false;
	}

	/** The fields that sign-up and profile edit send; e-mail and password only when not empty; photo_1 when a file came. */
	private void edit(JSONObject u, Req r) throws Exception
	{
		for (String k : TEXT)
			u.put(k, r.p(k, u.optString(k)));
		for (String k : new String[] { "email", "password" })
			if (!r.p(k, "").isEmpty())
				u.put(k, r.p(k, ""));
		if (r.files.containsKey("photo_1"))
		{
			String path = upload(r, "photo_1");
			u.put("photo_1", path).put("photo_1_thumb", path);
		}
	}

	private JSONObject signUp(Req r) throws Exception
	{
		String email = r.p("email", ""), fb = r.p("fb_id", "");
		if (email.isEmpty() && fb.isEmpty())
			throw new Fail(400, "email or fb_id required");
		if (taken("email", email, 0))
			throw new Fail(401, "e-mail already registered");
		if (taken("fb_id", fb, 0))
			throw new Fail(500, "fb_id already registered");
		JSONObject u = new JSONObject().put("id", nextId("users")).put("email", "").put("password", "").put("fb_id", fb)
			.put("admin_level", r.i("admin_level", 50)).put("category_id", r.i("category_id", 0)).put("photo_1", AVATAR).put("photo_1_thumb", AVATAR);
		edit(u, r);
		table("users").put(u);
		// API.md §2 item 18: a new user is registered to the app's main event(s)
		int admin = need("apps", r.i("app_id", 830) == 0 ? 830 : r.i("app_id", 830), 500).getInt("app_admin_id");
		for (JSONObject e : rows("events", "app_admin_id", admin))
			if (e.optInt("is_main_event") == 1)
				table("registrations").put(new JSONObject().put("user_id", u.getInt("id")).put("event_id", e.getInt("id")));
		return session(r, u);
	}

	private JSONObject editUser(Req r, int id) throws Exception
	{
		JSONObject u = me(r);
		if (u.getInt("id") != id)
			throw new Fail(401, "not your account");
		if (taken("email", r.p("email", ""), id))
			throw new Fail(500, "e-mail already registered");
		edit(u, r);
		return user(u);
	}

	private JSONObject login(Req r) throws Exception
	{
		String email = r.p("email", ""), fb = r.p("fb_id", "");
		if (!email.isEmpty())
		{
			for (JSONObject u : rows("users", null, 0))
				if (email.equalsIgnoreCase(u.optString("email")) && !u.optString("password").isEmpty() && u.optString("password").equals(r.p("password", "")))
					return session(r, u);
			throw new Fail(401, "wrong e-mail or password");
		}
		if (fb.isEmpty())
			throw new Fail(400, "email or fb_id required");
		for (JSONObject u : rows("users", null, 0))
			if (fb.equals(u.optString("fb_id")))
				return session(r, u);
		throw new Fail(500, "fb_id not registered");
	}

	private JSONObject session(Req r, JSONObject u) throws Exception
	{
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.getInt("id"));
		r.ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
		return user(u);
	}

	// ---- events, modules, messages ----

	private JSONObject event(JSONObject e) throws Exception
	{
		return copy(e).put("num_user", rows("registrations", "event_id", e.getInt("id")).size());
	}

	private JSONArray events(List<JSONObject> list) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject e : list)
			a.put(event(e));
		return a;
	}

	private JSONArray myEvents(int uid) throws Exception
	{
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : rows("events", null, 0))
			for (JSONObject reg : rows("registrations", "user_id", uid))
				if (reg.getInt("event_id") == e.getInt("id"))
					list.add(e);
		return events(list);
	}

	private void unregister(int uid, int eventId) throws Exception
	{
		JSONArray t = table("registrations");
		for (int i = t.length() - 1; i >= 0; i--)
			if (t.getJSONObject(i).getInt("user_id") == uid && t.getJSONObject(i).getInt("event_id") == eventId)
				t.remove(i);
	}

	/** Event banners: the row plus its module (whose properties.delay times the slides). */
	private JSONArray banners(int eventId) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject b : rows("banners", "event_id", eventId))
		{
			List<JSONObject> m = rows("modules", "id", b.optInt("module_id"));
			a.put(copy(b).put("module", m.isEmpty() ? new JSONObject() : m.get(0)));
		}
		return a;
	}

	/** Per module of the given events, the newest id among the store's rows that belong to it (0 when none). */
	private JSONArray moduleCount(JSONArray events) throws Exception
	{
		JSONArray a = new JSONArray();
		for (int i = 0; i < events.length(); i++)
			for (JSONObject m : rows("modules", "event_id", events.getJSONObject(i).getInt("id")))
			{
				int last = 0;
				for (Iterator<String> it = db.keys(); it.hasNext(); )
					for (JSONObject o : rows(it.next(), "module_id", m.getInt("id")))
						last = Math.max(last, o.optInt("id"));
				a.put(new JSONObject().put("module_id", m.getInt("id")).put("id", last));
			}
		return a;
	}

	/** The messages I sent or received; message_id is the other party. */
	private JSONArray messages(int me) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject m : rows("messages", null, 0))
		{
			int from = m.getInt("sender_id"), to = m.getInt("receiver_id");
			if (from != me && to != me)
				continue;
			List<JSONObject> s = rows("users", "id", from);
			a.put(copy(m).put("sender_name", s.isEmpty() ? "" : s.get(0).optString("name"))
				.put("sender_photo_1_thumb", s.isEmpty() ? "" : s.get(0).optString("photo_1_thumb"))
				.put("photo_1", m.optString("message_photo_1")).put("message_id", from == me ? to : from));
		}
		return a;
	}

	/** A message from me; receiver_id may be a numeric string, event_id any number; photo_1 is optional. */
	private JSONObject sendMessage(Req r) throws Exception
	{
		int me = me(r).getInt("id");
		String photo = r.files.containsKey("photo_1") ? upload(r, "photo_1") : "";
		JSONObject m = new JSONObject().put("id", nextId("messages")).put("event_id", r.i("event_id", 0)).put("sender_id", me)
			.put("receiver_id", Integer.parseInt(r.p("receiver_id", "0").trim())).put("receiver_read", 0).put("contents", r.p("contents", ""))
			.put("updated_at", now()).put("message_photo_1", photo);
		table("messages").put(m);
		JSONArray all = messages(me);
		return all.getJSONObject(all.length() - 1);
	}

	private static String now()
	{
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	// ---- modules ----

	/** GET module/{id}: the module with its event (module.event and entities.event), and what each module type reads:
	 * entities.user (the event's participants, starred = marked by me, response_yn = answered a poll of the event),
	 * entities.link (the module has links), entities.schedule (my sessions in the event's schedules). */
	private JSONObject module(Req r, int id) throws Exception
	{
		JSONObject m = copy(need("modules", id, 401)), ev = event(need("events", m.getInt("event_id"), 500));
		Integer me = sessions.get(String.valueOf(r.token));
		JSONArray users = new JSONArray(), mine = new JSONArray();
		for (JSONObject reg : rows("registrations", "event_id", ev.getInt("id")))
		{
			JSONObject u = user(need("users", reg.getInt("user_id"), 500)).put("starred", has("marks", "target_id", me, reg.getInt("user_id"))).put("response_yn", "N");
			for (JSONObject a : rows("poll_answers", "user_id", u.getInt("id")))
				if (need("modules", a.getInt("module_id"), 500).getInt("event_id") == ev.getInt("id"))
					u.put("response_yn", "Y");
			users.put(u);
		}
		for (JSONObject s : rows("schedules", null, 0))
			if (!rows("modules", "id", s.getInt("module_id")).isEmpty()
				&& need("modules", s.getInt("module_id"), 500).getInt("event_id") == ev.getInt("id") && has("schedule_registrations", "schedule_id", me, s.getInt("id")))
				mine.put(copy(s).put("bookmark", true));
		JSONObject entities = new JSONObject().put("event", ev).put("name", m.optString("name")).put("user", users)
			.put("link", !rows("links", "module_id", id).isEmpty()).put("schedule", mine);
		JSONObject o = new JSONObject().put("module", m.put("event", ev)).put("entities", entities);
		for (String f : new String[] { "file_1", "file_2", "file_3" })
			if (m.has(f))
				o.put(f, m.get(f));
		return o;
	}

	/** Whether the user (null: no session) has the row {user_id, field: target} in the table: a session in my schedule, a mark. */
	private boolean has(String name, String field, Integer uid, int target) throws Exception
	{
		for (JSONObject o : rows(name, field, target))
			if (uid != null && o.getInt("user_id") == uid)
				return true;
		return false;
	}

	// ---- events and settings ----

	/** DELETE user/{me}: the account, its registrations and its sessions go. */
	private JSONObject withdraw(Req r, int id) throws Exception
	{
		if (me(r).getInt("id") != id)
			throw new Fail(401, "not your account");
		remove("users", "id", id);
		remove("registrations", "user_id", id);
		sessions.values().removeIf(v -> v == id);
		return new JSONObject();
	}

	// ---- notices ----

	/** POST and PUT notice: title, summary, contents; the photos sent replace the old ones; video_1 is a file or "" (none). */
	private JSONObject editNotice(Req r, JSONObject n) throws Exception
	{
		for (String k : new String[] { "title", "summary", "contents" })
			n.put(k, r.p(k, n.optString(k)));
		for (int i = 1; n.has("photo_" + i) || r.files.containsKey("photo_" + i); i++)
		{
			n.remove("photo_" + i);
			n.remove("photo_" + i + "_thumb");
			if (r.files.containsKey("photo_" + i))
			{
				String path = upload(r, "photo_" + i);
				n.put("photo_" + i, path).put("photo_" + i + "_thumb", path);
			}
		}
		if (r.files.containsKey("video_1"))
			n.put("video_1", upload(r, "video_1"));
		else if (r.params.containsKey("video_1"))
			n.remove("video_1");
		return n;
	}

	/** The document viewer page (/pdfViewer?file=<absolute URL>): the file embedded, with a link to it. */
	private static String pdfViewer(String file)
	{
		String f = file.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + f.substring(f.lastIndexOf('/') + 1) + "</title></head><body>"
			+ "<embed src=\"" + f + "\" width=\"100%\" height=\"90%\"><p><a href=\"" + f + "\">" + f + "</a></p></body></html>";
	}

	// ---- home and module routing ----

	/** GET question/{id}/getspeaker: the user who answers the module's questions (properties.speaker_id); none when unset. */
	private JSONArray speakers(JSONObject module) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject u : rows("users", "id", module.getJSONObject("properties").optInt("speaker_id")))
			a.put(user(u));
		return a;
	}

	// ---- messages ----

	/** One of my messages (sent or received): 500 when there is none, 401 when it is someone else's. */
	private JSONObject myMessage(int me, int id) throws Exception
	{
		JSONObject m = need("messages", id, 500);
		if (m.getInt("sender_id") != me && m.getInt("receiver_id") != me)
			throw new Fail(401, "not your message");
		return m;
	}

	/** GET message/{id}: I read it when I am its receiver. */
	private JSONObject readMessage(int me, int id) throws Exception
	{
		JSONObject m = myMessage(me, id);
		if (m.getInt("receiver_id") == me)
			m.put("receiver_read", 1);
		return m;
	}

	// ---- sponsors, booths, maps ----

	/** GET sponsor, banner, exhibitor or map ?module_id: the module's rows of that table (sponsors, banners, ...) (401 when there is no such module). */
	private JSONArray moduleRows(String call, int moduleId) throws Exception
	{
		need("modules", moduleId, 401);
		return new JSONArray(rows(call + "s", "module_id", moduleId));
	}

	// ---- password reminder ----

	/** GET /auth/reminder?app_id=..: the password-reminder page (API.md §3), a form for the e-mail address; sent back with
	 * email, it tells whether that address has an account (no mail is sent: there is no mail service here). */
	private String reminder(Req r) throws Exception
	{
		String email = r.p("email", "").trim(), answer = "";
		if (!email.isEmpty())
			answer = "<p>" + (taken("email", email, 0) ? "가입된 이메일입니다. 비밀번호 안내는 이 주소로 보냅니다 (이 대체 서버는 메일을 보내지 않습니다)."
				: "가입되지 않은 이메일입니다.") + "</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>비밀번호 찾기</title></head><body><h1>비밀번호 찾기</h1>"
			+ "<p>가입한 이메일 주소를 입력해 주세요.</p>" + answer + "<form action=\"/auth/reminder\"><input type=\"email\" name=\"email\">"
			+ "<button type=\"submit\">확인</button></form></body></html>";
	}
	// ---- survey ----

	/** POST poll: my answers[] to a poll module, in the order they came; 400 when I have answered it already. */
	private JSONObject poll(Req r) throws Exception
	{
		int uid = me(r).getInt("id"), moduleId = r.i("module_id", 0);
		need("modules", moduleId, 401);
		for (JSONObject a : rows("poll_answers", "module_id", moduleId))
			if (a.getInt("user_id") == uid)
				throw new Fail(400, "already answered");
		JSONObject a = new JSONObject().put("user_id", uid).put("module_id", moduleId)
			.put("answers", new JSONArray(r.params.getOrDefault("answers[]", new ArrayList<>())));
		table("poll_answers").put(a);
		return a;
	}

	// ---- schedules and speakers ----

	/** The seed may write a date as {today}, {today+1}, {today-1}, ...: the day of the run moved by that many days. */
	private static String relativeDays(String seed)
	{
		Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(seed);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, java.time.LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))).toString());
		m.appendTail(out);
		return out.toString();
	}

	/** A session as ScheduleRow: its speakers (speaker_ids in the store) and bookmark = in my schedule. */
	private JSONObject scheduleRow(Req r, JSONObject s) throws Exception
	{
		JSONObject o = copy(s).put("bookmark", has("schedule_registrations", "schedule_id", sessions.get(String.valueOf(r.token)), s.getInt("id")))
			.put("speakers", new JSONArray());
		JSONArray ids = (JSONArray) o.remove("speaker_ids");
		for (int i = 0; ids != null && i < ids.length(); i++)
			o.getJSONArray("speakers").put(speaker(r, need("speakers", ids.getInt(i), 500)));
		return o;
	}

	private JSONArray scheduleRows(Req r, List<JSONObject> list) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject s : list)
			a.put(scheduleRow(r, s));
		return a;
	}

	/** The sessions the speaker speaks at. */
	private List<JSONObject> talks(int speakerId) throws Exception
	{
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject s : rows("schedules", null, 0))
			for (int i = 0; s.optJSONArray("speaker_ids") != null && i < s.getJSONArray("speaker_ids").length(); i++)
				if (s.getJSONArray("speaker_ids").getInt(i) == speakerId)
					list.add(s);
		return list;
	}

	/** A speaker with bookmark = marked by me. */
	private JSONObject speaker(Req r, JSONObject sp) throws Exception
	{
		return copy(sp).put("bookmark", has("marks", "target_id", sessions.get(String.valueOf(r.token)), sp.getInt("id")));
	}

	/** Puts the user's row {user_id, field: target id} in the table, or takes it out; twice is the same as once. */
	private JSONObject mark(String table, String field, int uid, JSONObject target, boolean on) throws Exception
	{
		JSONArray t = table(table);
		for (int i = t.length() - 1; i >= 0; i--)
			if (t.getJSONObject(i).getInt("user_id") == uid && t.getJSONObject(i).getInt(field) == target.getInt("id"))
				t.remove(i);
		if (on)
			t.put(new JSONObject().put("user_id", uid).put(field, target.getInt("id")));
		return copy(target).put("bookmark", on);
	}

	// ---- talk boards and photo album ----

	/** GET document?module_id: every document of the module (the app filters them by component and author). */
	private JSONArray documents(int moduleId) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject d : rows("documents", "module_id", moduleId))
			a.put(document(d));
		return a;
	}

	/** A document with its author and its comments, each comment with its replies. */
	private JSONObject document(JSONObject d) throws Exception
	{
		return author(copy(d)).put("comments", comments("document", d.getInt("id")));
	}

	private JSONArray comments(String type, int id) throws Exception
	{
		JSONArray a = new JSONArray();
		for (JSONObject c : rows("comments", "component_id", id))
			if (type.equals(c.optString("component_type")))
				a.put(author(copy(c)).put("comments", comments("comment", c.getInt("id"))));
		return a;
	}

	/** user {id, name, photo_1, photo_1_thumb} of the row's user_id */
	private JSONObject author(JSONObject o) throws Exception
	{
		List<JSONObject> u = rows("users", "id", o.getInt("user_id"));
		JSONObject a = new JSONObject().put("id", o.getInt("user_id"));
		for (String k : new String[] { "name", "photo_1", "photo_1_thumb" })
			a.put(k, u.isEmpty() ? "" : u.get(0).optString(k));
		return o.put("user", a);
	}

	/** The row with this id when it is mine: 401 without a session or when it is someone else's, 500 when there is none. */
	private JSONObject own(Req r, String table, int id) throws Exception
	{
		int me = me(r).getInt("id");
		JSONObject o = need(table, id, 500);
		if (o.getInt("user_id") != me)
			throw new Fail(401, table + " " + id + " is not yours");
		return o;
	}

	/** POST document: mine, in an existing module; component_id may be "" (none). */
	private JSONObject newDocument(Req r) throws Exception
	{
		JSONObject d = new JSONObject().put("id", nextId("documents")).put("user_id", me(r).getInt("id"))
			.put("module_id", need("modules", r.i("module_id", 0), 400).getInt("id")).put("component_type", r.p("component_type", ""))
			.put("component_id", r.i("component_id", 0)).put("created_at", now()).put("view", 0);
		table("documents").put(d);
		return d;
	}

	/** The contents, and the photos sent (photo_1..5, numbered without gaps) in place of the old ones. */
	private JSONObject saveDocument(Req r, JSONObject d) throws Exception
	{
		d.put("contents", r.p("contents", d.optString("contents")));
		for (int i = 1; i <= 5; i++)
			d.remove("photo_" + i);
		d.remove("photo_1_thumb");
		for (int i = 1; i <= 5 && r.files.containsKey("photo_" + i); i++)
			d.put("photo_" + i, upload(r, "photo_" + i));
		if (d.has("photo_1"))
			d.put("photo_1_thumb", d.getString("photo_1"));
		return document(d);
	}

	/** POST comment: mine, on a document (component_type document) or a reply to a comment (component_type comment). */
	private JSONObject addComment(Req r) throws Exception
	{
		int me = me(r).getInt("id"), target = Integer.parseInt(r.p("component_id", "").trim());
		String type = r.p("component_type", "");
		if (!type.equals("document") && !type.equals("comment"))
			throw new Fail(400, "component_type must be document or comment");
		need(type + "s", target, 500);
		JSONObject c = new JSONObject().put("id", nextId("comments")).put("module_id", r.i("module_id", 0)).put("user_id", me)
			.put("component_type", type).put("component_id", target).put("contents", r.p("contents", "")).put("created_at", now());
		table("comments").put(c);
		return author(copy(c)).put("comments", new JSONArray());
	}

	/** Removes a document or comment with the comments under it. */
	private JSONObject drop(String table, JSONObject o) throws Exception
	{
		remove(table, "id", o.getInt("id"));
		for (JSONObject c : rows("comments", "component_id", o.getInt("id")))
			if (c.optString("component_type").equals(table.equals("documents") ? "document" : "comment"))
				drop("comments", c);
		return o;
	}
}
