// Stand-in for the lobby web server that lists hosted game sessions (plus its locator URL), started
// together with the stand-in for the hosted publish/subscribe service (PubSubRelay). Localhost only.
package lobbystandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The lobby web server, on 127.0.0.1:
 * <ul>
 * <li>{@code GET /lobby.locator}: the body is {@code 127.0.0.1:<port>}, where the game sessions are.</li>
 * <li>{@code GET /game-session}: every session, a JSON array.</li>
 * <li>{@code GET /game-session/<id>}: one session.</li>
 * <li>{@code POST /game-session} (form fields name, user): creates a session, answers it as JSON
 * (201). A missing name answers 400, a name in use 409, both as plain text.</li>
 * <li>{@code DELETE /game-session/<id>}: 204, or 404.</li>
 * </ul>
 * A session is {@code {"id","name","owner","createdAt" (epoch millis),"dmConnected"}}, kept in memory.
 * dmConnected is true while a judge connected to the relay has the session's name announced online.
 * <p>
 * Run: {@code java -cp stubs/target/classes lobbystandin.LobbyStandIn [relayPort [httpPort]]}; ports
 * also from the system properties d20.relay.port (default 10111) and d20.lobby.port (default 10112);
 * 0 picks a free port. -Dlobbystandin.verbose=true logs relay traffic.
 */
public final class LobbyStandIn {

	public static final int DEFAULT_RELAY_PORT = 10111;
	public static final int DEFAULT_HTTP_PORT = 10112;

	private static final String SESSIONS = "/game-session";

	private final int _requestedPort;
	private final Predicate<String> _dmConnected;
	private final Map<Long, Session> _sessions = new ConcurrentSkipListMap<>();
	private final AtomicLong _nextId = new AtomicLong(1);
	private HttpServer _server;

	private static final class Session {
		final long _id;
		final String _name;
		final String _owner;
		final long _createdAt;

		Session(long id, String name, String owner, long createdAt) {
			_id = id;
			_name = name;
			_owner = owner;
			_createdAt = createdAt;
		}
	}

	/**
	 * @param dmConnected tells whether a session name is announced online by a judge.
	 */
	public LobbyStandIn(int port, Predicate<String> dmConnected) {
		_requestedPort = port;
		_dmConnected = dmConnected;
	}

	public synchronized void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _requestedPort), 0);
		server.createContext("/lobby.locator", this::locator);
		server.createContext(SESSIONS, this::sessions);
		server.createContext("/", exchange -> reply(exchange, 404, "text/plain", "not found\n"));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "lobby-http");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		_server = server;
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		if (_server != null)
			_server.stop(0);
	}

	private void locator(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, "text/plain", "method not allowed\n");
			return;
		}
		reply(exchange, 200, "text/plain", "127.0.0.1:" + getPort());
	}

	private void sessions(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Long id = null;
		if (path.startsWith(SESSIONS + "/") && path.length() > SESSIONS.length() + 1) {
			try {
				id = Long.valueOf(path.substring(SESSIONS.length() + 1));
			} catch (NumberFormatException e) {
				reply(exchange, 404, "text/plain", "no such session\n");
				return;
			}
		} else if (!path.equals(SESSIONS) && !path.equals(SESSIONS + "/")) {
			reply(exchange, 404, "text/plain", "not found\n");
			return;
		}

		if (id == null && "GET".equals(method)) {
			StringBuilder json = new StringBuilder("[");
			for (Session session : new ArrayList<>(_sessions.values())) {
				if (json.length() > 1)
					json.append(',');
				json.append(toJson(session));
			}
			reply(exchange, 200, "application/json", json.append(']').toString());
		} else if (id == null && "POST".equals(method)) {
			create(exchange);
		} else if (id != null && "GET".equals(method)) {
			Session session = _sessions.get(id);
			if (session == null)
				reply(exchange, 404, "text/plain", "no such session\n");
			else
				reply(exchange, 200, "application/json", toJson(session));
		} else if (id != null && "DELETE".equals(method)) {
			Session removed = _sessions.remove(id);
			if (removed != null)
				System.out.println("lobby: deleted session " + id + " '" + removed._name + "'");
			reply(exchange, removed == null ? 404 : 204, "text/plain", "");
		} else {
			reply(exchange, 405, "text/plain", "method not allowed\n");
		}
	}

	private void create(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String name = form.get("name");
		String user = form.get("user");
		if (name == null || name.isBlank()) {
			reply(exchange, 400, "text/plain", "name is required\n");
			return;
		}
		Session session;
		synchronized (_sessions) {
			for (Session existing : _sessions.values()) {
				if (existing._name.equals(name)) {
					reply(exchange, 409, "text/plain", "a session named '" + name + "' exists\n");
					return;
				}
			}
			session = new Session(_nextId.getAndIncrement(), name, user == null ? "" : user, System.currentTimeMillis());
			_sessions.put(session._id, session);
		}
		System.out.println("lobby: created session " + session._id + " '" + name + "' for '" + session._owner + "'");
		reply(exchange, 201, "application/json", toJson(session));
	}

	/**
	 * The form fields. With no charset in the Content-Type (the program's HTTP client sends none and
	 * encodes ISO-8859-1), a value that is not valid UTF-8 is read as ISO-8859-1.
	 */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Charset charset = null;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						charset = Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						// guess as below
					}
				}
			}
		}
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
			form.putIfAbsent(key, value);
		}
		return form;
	}

	private static String decode(String encoded, Charset charset) {
		if (charset != null)
			return URLDecoder.decode(encoded, charset);
		byte[] bytes = URLDecoder.decode(encoded, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes))
					.toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private String toJson(Session session) {
		return "{\"id\":" + session._id
				+ ",\"name\":" + quote(session._name)
				+ ",\"owner\":" + quote(session._owner)
				+ ",\"createdAt\":" + session._createdAt
				+ ",\"dmConnected\":" + _dmConnected.test(session._name)
				+ "}";
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder(text.length() + 2).append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				json.append("\\\"");
				break;
			case '\\':
				json.append("\\\\");
				break;
			case '\n':
				json.append("\\n");
				break;
			case '\r':
				json.append("\\r");
				break;
			case '\t':
				json.append("\\t");
				break;
			default:
				if (c < 0x20)
					json.append(String.format("\\u%04x", (int) c));
				else
					json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		if (status == 204) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static int port(String[] args, int index, String property, int fallback) {
		String value = args.length > index ? args[index] : System.getProperty(property);
		if (value == null || value.isBlank())
			return fallback;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad port for " + property + ": " + value);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length > 0 && (args[0].equals("-h") || args[0].equals("--help"))) {
			System.out.println("usage: LobbyStandIn [relayPort [httpPort]]  (or -Dd20.relay.port, -Dd20.lobby.port; 0 = any free port)");
			return;
		}
		int relayPort = port(args, 0, "d20.relay.port", DEFAULT_RELAY_PORT);
		int httpPort = port(args, 1, "d20.lobby.port", DEFAULT_HTTP_PORT);

		PubSubRelay relay = new PubSubRelay(relayPort, Boolean.getBoolean("lobbystandin.verbose"));
		relay.start();
		LobbyStandIn lobby = new LobbyStandIn(httpPort, relay::isOnline);
		lobby.start();

		System.out.println("Publish/subscribe relay listening on 127.0.0.1:" + relay.getPort());
		System.out.println("Lobby web server listening on http://127.0.0.1:" + lobby.getPort() + "/ (locator: http://127.0.0.1:"
				+ lobby.getPort() + "/lobby.locator)");
		System.out.println("Start the program with: -Dd20.lobby.locator=http://127.0.0.1:" + lobby.getPort()
				+ "/lobby.locator -Dd20.relay.host=127.0.0.1 -Dd20.relay.port=" + relay.getPort());
		System.out.flush();

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			lobby.stop();
			relay.stop();
		}, "lobby-stand-in-stop"));
		Thread.currentThread().join();
	}
}
