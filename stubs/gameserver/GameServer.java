// Stand-in for the game's server behind config_gameUrl (it can't be had here), on the JDK alone:
// it answers a POST with {"data":{"game_url":G}}, G given when it starts.
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {

	/** Serves G on a loopback port; port 0 takes a free one. */
	public static HttpServer start(int port, String gameUrl) throws IOException {
		return serve(port, "{\"data\":{\"game_url\":\"" + gameUrl.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}");
	}

	/** Answers a POST on a loopback port with body. */
	public static HttpServer serve(int port, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
