package com.calsatro.d20.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

/**
 * The app's local web server: serves the pages under web/ of the class path (the script editors) on the loopback address.
 */
public final class LocalWebServer {
	private static final Logger lg = Logger.getLogger(LocalWebServer.class);

	private final HttpServer _server;

	private LocalWebServer(HttpServer server) {
		_server = server;
	}

	/**
	 * @return the server listening on the port, or null when the port can't be had
	 */
	public static LocalWebServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", LocalWebServer::serve);
			server.start();
			lg.info("Local web server on port " + port);
			return new LocalWebServer(server);
		} catch (IOException e) {
			lg.warn("No local web server on port " + port, e);
			return null;
		}
	}

	public void stop() {
		_server.stop(0);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try (InputStream in = path.contains("..") ? null : LocalWebServer.class.getClassLoader().getResourceAsStream("web" + path)) {
			if (null == in) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = in.readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".js") ? "text/javascript" : "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}
}
