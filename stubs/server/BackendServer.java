/*
 * The backend replacement (stubs/server): stands in for the app's own backend, which can't be had
 * here. A small HTTP/1.1 server on a plain JDK ServerSocket, listening on 127.0.0.1 only (the JDK's
 * com.sun.net.httpserver rewrites header names to "X-total-pages", and the app reads "X-Total-Pages"
 * with exact case). It serves the paths of ApiUrls and ApiConfig with state held in memory and
 * seeded from stubs/server/catalogue.json; the logic lives in Backend, the search in Search.
 * It names its images on itself protocol-relative and the app's models put https: in front, so the
 * same port also speaks TLS (self-signed certificate for 127.0.0.1 in stubs/server/backend.p12, which
 * the start and the tests trust through javax.net.ssl.trustStore); Images makes the PNGs.
 *
 * Run on its own:  mvn -q compile exec:java -Dexec.mainClass=server.BackendServer [-Dexec.args=PORT]
 * Tests start it in-process with BackendServer.start(0) and stop it with stop().
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

  public static final int DEFAULT_PORT = 8642;
  static final String DATA_FILE = "stubs/server/catalogue.json";
  static final String KEYSTORE = "stubs/server/backend.p12";
  static final char[] KEYSTORE_PASSWORD = "replacement".toCharArray();

  private final ServerSocket socket;
  private final KeyManager[] keys;
  private ServerSocket tlsSocket;
  private final ExecutorService executor;
  private final Backend backend;
  private final List<Route> routes = new ArrayList<>();
  private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

  private BackendServer(int port, File dataFile) throws IOException {
    backend = new Backend(Json.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
    keys = keys(new File(KEYSTORE));
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "backend-replacement");
      t.setDaemon(true);
      return t;
    });
    routes();
  }

  /** Starts a server on 127.0.0.1; port 0 takes a free one (see port()). */
  public static BackendServer start(int port) throws IOException {
    File data = new File(System.getProperty("server.data", DATA_FILE));
    BackendServer server = new BackendServer(port, data);
    server.executor.execute(() -> server.accept(server.socket));
    return server;
  }

  /** The certificate and key that the TLS side shows, from the keystore file. */
  private static KeyManager[] keys(File keystore) throws IOException {
    try (InputStream in = new FileInputStream(keystore)) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, KEYSTORE_PASSWORD);
      KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(store, KEYSTORE_PASSWORD);
      return factory.getKeyManagers();
    } catch (GeneralSecurityException e) {
      throw new IOException("keystore " + keystore + ": " + e, e);
    }
  }

  public int port() {
    return socket.getLocalPort();
  }

  /** The base URL to give the app, e.g. http://127.0.0.1:8642/ */
  public String baseUrl() {
    return "http://127.0.0.1:" + port() + "/";
  }

  public void stop() {
    try {
      socket.close();
      synchronized (this) {
        if (tlsSocket != null) tlsSocket.close();
      }
      for (Socket client : clients) client.close();
    } catch (IOException ignored) {
    }
    executor.shutdownNow();
  }

  /**
   * Marks an account as paying for a plan. Billing stays in force for the app: no route leads here,
   * and only tests call it.
   */
  public void markPaid(String email, String planId) {
    backend.markPaid(email, planId);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT);
    BackendServer server = start(port);
    System.out.println("Backend replacement listening on " + server.baseUrl() + " (Ctrl-C stops it)");
    Thread.currentThread().join();
  }

  // ---- routes: the paths of ApiUrls and ApiConfig under api/v1/

  private void routes() {
    Backend b = backend;
    // accounts, sessions and billing
    route("POST", "sessions", b::login);
    route("POST", "sessions/social", b::socialLogin);
    route("POST", "users", b::register);
    route("DELETE", "sessions", b::logout);
    route("POST", "passwords", b::passwordReset);
    route("GET", "referrals/{code}", b::referral);
    route("GET", "sessions/validate", b::validateSession);
    route("GET", "subscriptions/status", b::subscriptionStatus);
    route("GET", "users/status", b::userStatus);
    route("GET", "app_versions/check", b::appUpdate);
    route("GET", "plans", b::plans);
    route("POST", "subscriptions", b::purchase);
    route("POST", "payments/card", b::cardPayment);
    route("POST", "payments/rent", b::rentPayment);
    route("GET", "data_usage", b::dataUsage);
    route("POST", "data_usage", b::updateDataUsage);
    // catalogue
    route("GET", "layouts", b::homeLayout);
    route("GET", "layouts/content", b::layoutContent);
    route("GET", "spotlights", b::spotlights);
    route("GET", "browse", b::browse);
    route("GET", "genres/top", b::topGenres);
    route("GET", "people/top", b::topActors);
    route("GET", "contents/tracks/{id}/video", r -> b.video(r, "tracks"));
    route("GET", "contents/tracks/{id}/video/downloads", r -> b.downloads(r, "tracks"));
    route("GET", "contents/{id}", b::contentDetail);
    route("GET", "contents/{id}/video", r -> b.video(r, "contents"));
    route("GET", "contents/{id}/preview", b::preview);
    route("GET", "contents/{id}/video/downloads", r -> b.downloads(r, "contents"));
    route("GET", "contents/{id}/seasons/{season}/episodes", b::episodes);
    route("GET", "lists/{id}/contents", b::listContents);
    route("GET", "slugs/{slug}", b::slug);
    // reviews and ratings
    route("GET", "contents/{id}/reviews", b::reviews);
    route("POST", "reviews", b::addReview);
    route("DELETE", "reviews/{id}", b::deleteReview);
    route("POST", "ratings", b::addRating);
    // my list and playlists
    route("GET", "my_list", b::myList);
    route("POST", "my_list", b::addToMyList);
    route("DELETE", "my_list", b::removeFromMyList);
    route("GET", "playlists/mine", b::userPlaylists);
    route("GET", "playlists/public", b::publicPlaylists);
    route("POST", "playlists", b::createPlaylist);
    route("DELETE", "playlists", b::deletePlaylist);
    route("GET", "playlists/{id}", b::playlistTracks);
    route("PUT", "playlists/{id}", b::renamePlaylist);
    route("GET", "playlists/{id}/details", b::playlistDetails);
    route("POST", "playlists/{id}/playlist_tracks", b::addTrack);
    route("DELETE", "playlists/{id}/playlist_tracks/{track}", b::removeTrack);
    // playback
    route("POST", "heartbeats", b::heartbeat);
    route("PUT", "logs", b::updateLog);
    route("GET", "heartbeats/stop", b::stopHeartbeat);
    // downloads and devices
    route("GET", "devices/status", b::deviceStatus);
    route("GET", "devices", b::devices);
    route("DELETE", "devices", b::removeDevice);
    route("POST", "downloads/stats", b::downloadStats);
    // live TV
    route("GET", "channels", b::channels);
    route("GET", "channels/{id}/programmes", b::channelProgrammes);
    route("GET", "channels/{id}/stream", b::stream);
    route("GET", "programmes/live", b::livePrograms);
    route("GET", "programmes", b::epgPrograms);
    // search (the search client's queries)
    route("GET", "search/{index}", b::search);
    // files this server hands out: streams, downloads, web pages
    rawRoute("GET", "/media/{kind}/{id}/{file}", b::mediaFile);
    rawRoute("GET", "/downloads/{file}", b::downloadFile);
    rawRoute("GET", "/images/{kind}/{file}", r -> Reply.bytes("image/png", Images.png(r.path)));
    rawRoute("GET", "/account", b::accountPage);
    rawRoute("GET", "/renew/{key}", b::renewPage);
  }

  private void route(String method, String path, Handler handler) {
    rawRoute(method, "/api/v1/" + path, handler);
  }

  private void rawRoute(String method, String path, Handler handler) {
    String regex = path.replaceAll("\\{[a-z]+\\}", "([^/]+)");
    List<String> names = new ArrayList<>();
    Matcher m = Pattern.compile("\\{([a-z]+)\\}").matcher(path);
    while (m.find()) names.add(m.group(1));
    routes.add(new Route(method, Pattern.compile(regex + "/?"), names, handler));
  }

  interface Handler {
    Reply handle(Req req) throws Exception;
  }

  private static final class Route {
    final String method;
    final Pattern pattern;
    final List<String> names;
    final Handler handler;

    Route(String method, Pattern pattern, List<String> names, Handler handler) {
      this.method = method;
      this.pattern = pattern;
      this.names = names;
      this.handler = handler;
    }
  }

  // ---- plumbing

  private void accept(ServerSocket socket) {
    while (!socket.isClosed()) {
      try {
        Socket client = socket.accept();
        try {
          executor.execute(() -> connection(client));
        } catch (RejectedExecutionException stopping) {
          client.close();
        }
      } catch (IOException e) {
        if (!socket.isClosed()) e.printStackTrace();
      }
    }
  }

  /** Serves the requests of one connection, kept open while the client asks for it; over TLS if it opens with a handshake. */
  private void connection(Socket client) {
    clients.add(client);
    try (Socket c = client) {
      c.setSoTimeout(30_000);
      InputStream raw = c.getInputStream();
      int first = raw.read();
      if (first < 0) return;
      InputStream in = new BufferedInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), raw));
      // a TLS record of type handshake (0x16): the images, asked for over https (see the top)
      if (first == 0x16) {
        relay(in, c);
        return;
      }
      OutputStream out = c.getOutputStream();
      while (true) {
        Req req = read(in, c.getLocalPort());
        if (req == null) return;
        Reply reply;
        try {
          parseBody(req);
          reply = dispatch(req);
        } catch (IllegalArgumentException e) {
          reply = Reply.json(Backend.error("Bad request: " + e.getMessage())).status(400);
        } catch (Backend.HttpError e) {
          reply = Reply.json(e.body).status(e.status);
        } catch (Exception e) {
          e.printStackTrace();
          reply = Reply.json(Backend.error("Server error: " + e)).status(500);
        }
        write(out, reply, req.method.equals("HEAD"), req.close);
        if (req.close) return;
      }
    } catch (SocketException | java.net.SocketTimeoutException | RejectedExecutionException e) {
      // the client went away, or the server stops while a TLS connection is passed on
    } catch (IOException e) {
      if (!socket.isClosed()) e.printStackTrace();
    } finally {
      clients.remove(client);
    }
  }

  /**
   * Passes a TLS connection on to the TLS listener, a second loopback port served like this one. It is
   * made on the first such connection with the JVM's TLS provider of that time: under Robolectric that
   * is Conscrypt, and the JDK's own TLS can't start once Conscrypt is first (it asks the first provider
   * for curves that Conscrypt lacks); Conscrypt's sockets can't take the byte already read here.
   */
  private void relay(InputStream in, Socket c) throws IOException {
    ServerSocket listener;
    synchronized (this) {
      if (tlsSocket == null) {
        try {
          SSLContext context = SSLContext.getInstance("TLS");
          context.init(keys, null, null);
          tlsSocket = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (GeneralSecurityException e) {
          throw new IOException(e);
        }
        ServerSocket s = tlsSocket;
        executor.execute(() -> accept(s));
      }
      listener = tlsSocket;
    }
    try (Socket tls = new Socket(listener.getInetAddress(), listener.getLocalPort())) {
      executor.execute(() -> copy(tls, c));
      in.transferTo(tls.getOutputStream());
    }
  }

  /** Copies what the TLS listener answers back to the client, and closes the client's side when it ends. */
  private static void copy(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException ended) {
      // either side went away
    }
  }

  private static void write(OutputStream out, Reply reply, boolean head, boolean close) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
    sb.append("Content-Type: ").append(reply.contentType).append("\r\n");
    sb.append("Content-Length: ").append(reply.bytes.length).append("\r\n");
    for (Map.Entry<String, String> h : reply.headers.entrySet()) sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
    sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
    out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    if (!head) out.write(reply.bytes);
    out.flush();
  }

  private static String reason(int status) {
    switch (status) {
      case 200: return "OK";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 402: return "Payment Required";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 405: return "Method Not Allowed";
      case 409: return "Conflict";
      case 422: return "Unprocessable Entity";
      default: return status < 400 ? "OK" : "Error";
    }
  }

  private Reply dispatch(Req req) throws Exception {
    boolean pathKnown = false;
    for (Route route : routes) {
      Matcher m = route.pattern.matcher(req.path);
      if (!m.matches()) continue;
      pathKnown = true;
      if (!route.method.equals(req.method)) continue;
      for (int i = 0; i < route.names.size(); i++) {
        req.vars.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
      }
      synchronized (backend) {
        return route.handler.handle(req);
      }
    }
    if (pathKnown) return Reply.json(Backend.error("Method not allowed")).status(405);
    return Reply.json(Backend.error("No such path: " + req.path)).status(404);
  }

  /** Reads one request, or returns null at the end of the connection. */
  private static Req read(InputStream in, int localPort) throws IOException {
    String line = line(in);
    while (line != null && line.isEmpty()) line = line(in);
    if (line == null) return null;
    String[] parts = line.split(" ");
    if (parts.length < 3) throw new IOException("bad request line: " + line);
    Map<String, String> headers = new LinkedHashMap<>();
    for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
      int colon = h.indexOf(':');
      if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
    }
    Req req = new Req();
    req.method = parts[0].toUpperCase();
    String target = parts[1];
    int q = target.indexOf('?');
    req.path = q < 0 ? target : target.substring(0, q);
    String host = headers.get("host");
    req.host = host != null ? host : "127.0.0.1:" + localPort;
    req.close = "close".equalsIgnoreCase(headers.get("connection")) || parts[2].equals("HTTP/1.0");
    req.rawQuery = q < 0 ? null : target.substring(q + 1);
    byte[] raw;
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
        body.write(readN(in, size));
        line(in);
      }
      for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
        // trailers
      }
      raw = body.toByteArray();
    } else {
      raw = readN(in, headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0);
    }
    req.rawBody = new String(raw, StandardCharsets.UTF_8).trim();
    req.contentType = headers.get("content-type");
    return req;
  }

  /** Reads the parameters: the query string's, then the body's fields (a JSON object or a form). */
  private static void parseBody(Req req) throws IOException {
    parseQuery(req.rawQuery, req.params);
    String body = req.rawBody;
    if (body.isEmpty()) return;
    if (body.startsWith("{")) {
      req.body = Json.parseObject(body);
      for (Map.Entry<String, Object> e : req.body.entrySet()) {
        if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) {
          req.params.putIfAbsent(e.getKey(), String.valueOf(e.getValue()));
        }
      }
    } else if (req.contentType == null || req.contentType.contains("form")) {
      parseQuery(body, req.params);
    }
  }

  private static String line(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0) {
      if (c == '\n') break;
      if (c != '\r') buf.write(c);
    }
    if (c < 0 && buf.size() == 0) return null;
    return buf.toString(StandardCharsets.ISO_8859_1);
  }

  private static byte[] readN(InputStream in, int n) throws IOException {
    byte[] b = new byte[n];
    int off = 0;
    while (off < n) {
      int r = in.read(b, off, n - off);
      if (r < 0) throw new IOException("body cut short");
      off += r;
    }
    return b;
  }

  private static void parseQuery(String query, Map<String, String> into) throws IOException {
    if (query == null || query.isEmpty()) return;
    for (String pair : query.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      into.putIfAbsent(key, value);
    }
  }

  /** One request: method, path, path variables, query and form parameters, JSON body. */
  static final class Req {
    String method;
    String path;
    String host;
    boolean close;
    String rawQuery;
    String rawBody = "";
    String contentType;
    final Map<String, String> vars = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    Map<String, Object> body = new LinkedHashMap<>();

    String var(String name) {
      return vars.get(name);
    }

    String param(String name) {
      String v = params.get(name);
      return v == null || v.isEmpty() ? null : v;
    }

    int intParam(String name, int fallback) {
      try {
        return Integer.parseInt(param(name));
      } catch (Exception e) {
        return fallback;
      }
    }
  }

  /** One reply: status, headers and a body (JSON unless made from bytes). */
  static final class Reply {
    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();

    static Reply json(Object body) {
      Reply r = new Reply();
      r.bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
      return r;
    }

    static Reply bytes(String contentType, byte[] bytes) {
      Reply r = new Reply();
      r.contentType = contentType;
      r.bytes = bytes;
      return r;
    }

    Reply status(int status) {
      this.status = status;
      return this;
    }

    Reply header(String name, String value) {
      headers.put(name, value);
      return this;
    }
  }
}
