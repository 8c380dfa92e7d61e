// Stand-in for the company's server (the *.ashx paths SRS Mobile calls): HTTPS on 127.0.0.1 behind a CONNECT proxy port, routing by path, form and multipart parsing.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * The app reaches it through the JVM proxy setting (https.proxyHost/https.proxyPort): the port
 * answers CONNECT and tunnels to the HTTPS server, whose certificate (made by keytool on first
 * use) names the app's hosts; a client trusts it with {@link #sslContext()}. The host is ignored
 * and the path, case-insensitively, picks the handler.
 * A signed-in request carries the header access_token issued by /login.ashx.
 */
public class StubServer {
	public static final String TOKEN_HEADER = "access_token";

	interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** A file part of a multipart/form-data request. */
	static class Part {
		String name;
		String fileName;
		byte[] data;
	}

	static class Request {
		String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();
		/** The user the access_token belongs to; null when anonymous. */
		JSONObject user;

		String param(String name) {
			return params.get(name);
		}

		int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** A JSONObject or JSONArray. */
		static Reply json(Object json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply error(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	final DataStore store;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final ExecutorService executor;
	private static SSLContext sslContext;

	private StubServer(int port) throws IOException {
		store = DataStore.load();
		AccountHandlers.register(this);
		DownloadHandlers.register(this);
		ManagerHandlers.register(this);
		ReportHandlers.register(this);
		UploadHandlers.register(this);
		SurveyHandlers.register(this);
		LocationHandlers.register(this);
		PhotoHandlers.register(this);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		executor.execute(this::acceptTunnels);
	}

	/** The stub's key and certificate, which also serves as the only trusted one. */
	public static synchronized SSLContext sslContext() {
		if (sslContext != null)
			return sslContext;
		try {
			File keys = File.createTempFile("stubserver", ".p12");
			keys.delete();
			keys.deleteOnExit();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "stubserver", "-alias", "stub", "-keyalg", "RSA",
					"-validity", "3650", "-dname", "CN=stubserver",
					"-ext", "SAN=dns:*.example,dns:*.retail-app.example,dns:*.mobile.example,dns:*.vendor.example,dns:maps.googleapis.com").inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				store.load(in, "stubserver".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, "stubserver".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return sslContext = context;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers each CONNECT with 200 and then copies bytes both ways to the HTTPS server. */
	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				executor.execute(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			executor.execute(() -> {
				try {
					target.getInputStream().transferTo(c.getOutputStream());
				} catch (IOException e) {
					// the other side closed
				}
				close(c);
			});
			in.transferTo(target.getOutputStream());
		} catch (IOException e) {
			// the client or the server closed the tunnel
		}
	}

	private static void close(Closeable socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The proxy port. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		close(proxy);
		server.stop(0);
		executor.shutdownNow();
	}

	/** Port from args[0] or 8080; prints the port and serves until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getPort());
		System.out.flush();
		Thread.currentThread().join();
	}

	void route(String path, Handler handler) {
		routes.put(path.toLowerCase(Locale.ROOT), handler);
	}

	/** From now on answers these paths, or every path when none is named, with an empty body. */
	public void answerEmpty(String... paths) {
		for (String path : paths.length == 0 ? routes.keySet().toArray(new String[0]) : paths)
			route(path, request -> Reply.text(""));
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request request = parse(ex);
			String path = request.path.toLowerCase(Locale.ROOT);
			Handler handler = routes.get(path);
			if (handler != null) {
				reply = handler.handle(request);
			} else {
				byte[] image = path.matches(".*\\.(jpg|jpeg|png)") ? store.image(path) : null;
				reply = image == null ? Reply.error(404, "Not found: " + request.path)
						: new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		ex.close();
	}

	private Request parse(HttpExchange ex) throws IOException {
		Request request = new Request();
		request.method = ex.getRequestMethod();
		request.path = ex.getRequestURI().getPath();
		if (ex.getRequestURI().getRawQuery() != null)
			parseForm(ex.getRequestURI().getRawQuery(), request.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			parseMultipart(body, attribute(type, "boundary"), request);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		request.user = store.userByToken(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
		return request;
	}

	static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Fields go to params, parts with a filename to files. */
	static void parseMultipart(byte[] body, String boundary, Request request) {
		if (boundary == null)
			return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, headerEnd, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName == null) {
				request.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Part part = new Part();
				part.name = name;
				part.fileName = fileName;
				part.data = data;
				request.files.add(part);
			}
			pos = next;
		}
	}

	/** The value of name=value or name="value" in a header such as Content-Disposition. */
	private static String attribute(String header, String name) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
		if (!m.find())
			return null;
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
