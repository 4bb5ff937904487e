/*
 * Stand-in for the forum server and the app's auth server, which can't be had here: one small
 * HTTP server on the JDK's com.sun.net.httpserver. Requests are form-encoded POSTs, answers are
 * JSON. Its forums, users and accounts come from data.properties beside this file; sessions and
 * sign-ups live in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

	public static final String DATA_FILE = "stubs/standin/data.properties";

	private final Properties data = new Properties();
	/** Forum sessions: session id to module id and user name. */
	private final Map<String, String[]> forumSessions = new ConcurrentHashMap<>();
	/** Auth accounts: user name to email. */
	private final Map<String, String> authAccounts = new ConcurrentHashMap<>();
	private final HttpServer server;

	/** Starts on 127.0.0.1 at the port (0 for a free one) with the data file. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	private StandInServer(int port) throws IOException {
		try (InputStream in = new FileInputStream(DATA_FILE)) {
			data.load(in);
		}
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("auth.user.")) {
				authAccounts.put(name.substring("auth.user.".length()), data.getProperty(name).split(",")[0]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) fields.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		switch (path) {
			case "/forum/config": answer = forumConfig(fields.get("module")); break;
			case "/forum/login": answer = forumLogin(fields.get("module"), fields.get("username"), fields.get("password")); break;
			case "/forum/status": answer = forumStatus(fields.get("session")); break;
			case "/forum/logout": answer = json("success", forumSessions.remove(String.valueOf(fields.get("session"))) != null); break;
			case "/forum/statistics": answer = forumStatistics(fields.get("module"), fields.get("session")); break;
			case "/auth/login": answer = authLogin(fields.get("provider"), fields.get("accessToken")); break;
			case "/auth/signup": answer = authSignup(fields.get("username"), fields.get("email")); break;
			case "/auth/help": answer = authHelp(fields.get("email")); break;
			default: answer = null;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String module(String id, String key) {
		return data.getProperty("module." + id + "." + key);
	}

	private String unknownModule(String id) {
		return json("success", false, "message", "Unknown forum module " + id);
	}

	private String forumConfig(String module) {
		if (module(module, "name") == null) return unknownModule(module);
		List<Object> answer = new ArrayList<>(List.of("success", true, "name", module(module, "name")));
		for (String key : new String[] {"allowRegistration", "allowPeopleList", "guestSearch", "messages", "conversations", "restricted"}) {
			answer.add(key);
			answer.add(module(module, key));
		}
		return json(answer.toArray());
	}

	private String forumLogin(String module, String username, String password) {
		if (module(module, "name") == null) return unknownModule(module);
		String user = module(module, "user." + username);
		if (user == null || !user.split(",")[1].equals(password)) {
			return json("success", false, "message", "Wrong user name or password");
		}
		String session = UUID.randomUUID().toString();
		forumSessions.put(session, new String[] {module, username});
		return json("success", true, "session", session);
	}

	private String forumStatus(String session) {
		String[] signedIn = session == null ? null : forumSessions.get(session);
		if (signedIn == null) return json("success", false, "message", "Not signed in");
		return json("success", true, "userName", signedIn[1], "userId", module(signedIn[0], "user." + signedIn[1]).split(",")[0]);
	}

	private String forumStatistics(String module, String session) {
		if (module(module, "name") == null) return unknownModule(module);
		String[] signedIn = session == null ? null : forumSessions.get(session);
		if ("1".equals(module(module, "restricted")) && (signedIn == null || !signedIn[0].equals(module))) {
			return json("success", false, "message", "Sign in to see the statistics of " + module(module, "name"));
		}
		long members = 0;
		long active = 0;
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("module." + module + ".user.")) {
				members++;
				if (Long.parseLong(data.getProperty(name).split(",")[2]) > 0) active++;
			}
		}
		long online = forumSessions.values().stream().filter(s -> s[0].equals(module)).count();
		List<Object> counts = new ArrayList<>();
		for (String count : module(module, "statistics").split(",")) {
			switch (count) {
				case "threads": counts.addAll(List.of("totalThreads", Long.parseLong(module(module, "threads")))); break;
				case "posts": counts.addAll(List.of("totalPosts", Long.parseLong(module(module, "posts")))); break;
				case "members": counts.addAll(List.of("totalMembers", members)); break;
				case "active": counts.addAll(List.of("activeMembers", active)); break;
				case "online": counts.addAll(List.of("totalOnline", online)); break;
				default:
			}
		}
		return json("success", true, "data", new Json(json(counts.toArray())));
	}

	private String authLogin(String provider, String accessToken) {
		if (!List.of(data.getProperty("auth.providers").split(",")).contains(provider)) {
			return json("status", "UNKNOWN_PROVIDER", "message", "Sign-in with " + provider + " is not offered");
		}
		// Any non-empty token passes here: the stub never checks it with the provider, unlike a
		// real sign-in service, and the session it returns is a fresh random id tied to no
		// account.
		if (accessToken == null || accessToken.isEmpty()) {
			return json("status", "INVALID_TOKEN", "message", "The sign-in token is empty");
		}
		return json("status", "SUCCESS", "session", UUID.randomUUID().toString());
	}

	private String authSignup(String username, String email) {
		if (authAccounts.putIfAbsent(username, String.valueOf(email)) != null) {
			return json("status", "TAKEN", "message", "The username " + username + " is taken");
		}
		// Sign-up only records the name and email in memory, so it is lost when the server stops,
		// and the returned session is random and is never looked up later.
		return json("status", "SUCCESS", "session", UUID.randomUUID().toString());
	}

	private String authHelp(String email) {
		if (!authAccounts.containsValue(email)) {
			return json("status", "UNKNOWN_EMAIL", "message", "No account uses " + email);
		}
		// No message is actually sent; the stub only answers success when some account in memory
		// has this email.
		return json("status", "SUCCESS", "message", "Help was sent to " + email);
	}

	/** Text that json() puts in as it is. */
	private record Json(String text) {
	}

	/** A JSON object of names and values in turn; a null value is left out. */
	private static String json(Object... namesAndValues) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			if (value == null) continue;
			if (out.length() > 1) out.append(',');
			out.append(quote(namesAndValues[i].toString())).append(':');
			out.append(value instanceof String ? quote((String) value) : value instanceof Json ? ((Json) value).text() : value.toString());
		}
		return out.append('}').toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
