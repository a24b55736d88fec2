/*
 * Serves canned HTTP replies from a loopback socket on a background daemon thread. Tests queue
 * replies per path with reply, point the client at baseUrl, and later inspect requests. For each
 * connection, serve reads one request, records its request line, drops the query from the target
 * and pops the next reply queued for that path. It writes that reply as a 200, or a JSON 404 when
 * nothing is queued. The replies map is touched by both the test thread and the serving thread, so
 * reply and next share the object's lock.
 */
package base.com.bravinex.herotalkies;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: an HTTP server on 127.0.0.1 that answers each path with the replies queued for it,
 * in order, with the exact header names given (the app reads "X-Total-Pages" case-sensitively),
 * and records the request lines it got.
 */
final class ReplyFixture {
    private final ServerSocket socket;
    private final Map<String, ArrayDeque<String[]>> replies = new HashMap<>();
    /**
     * Filled by the serving thread while tests read it, hence the synchronized wrapper. Each entry
     * is a whole request line, such as a GET with its full target.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    ReplyFixture() throws IOException {
        // Port 0 lets the system choose a free port, which baseUrl reads back. The backlog is 50
        // and only the loopback address is bound.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "reply-fixture");
        // A daemon thread does not keep the JVM alive if a test never calls stop.
        t.setDaemon(true);
        t.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Queues a reply for the path (without query); headers as "Name", "value" pairs. */
    synchronized void reply(String path, String body, String... headers) {
        // Element 0 is the body and the rest alternate header names and values. For example,
        // reply("/a", "{}", "X-Total-Pages", "3") stores {"{}", "X-Total-Pages", "3"}.
        String[] reply = new String[headers.length + 1];
        reply[0] = body;
        System.arraycopy(headers, 0, reply, 1, headers.length);
        replies.computeIfAbsent(path, k -> new ArrayDeque<>()).add(reply);
    }

    private synchronized String[] next(String path) {
        ArrayDeque<String[]> queue = replies.get(path);
        // poll removes the reply, so each queued reply answers one request only. Once the queue is
        // empty, the path gets 404s.
        return queue == null ? null : queue.poll();
    }

    void stop() throws IOException {
        // Closing the socket makes the blocked accept throw; the loop swallows that and then ends
        // on its isClosed check.
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                InputStream in = s.getInputStream();
                String head = readHead(in);
                String requestLine = head.substring(0, head.indexOf("\r\n"));
                requests.add(requestLine);
                int length = 0;
                for (String line : head.split("\r\n")) {
                    // Header names are matched ignoring case. 15 is the length of
                    // "content-length:", so what follows it is the number.
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                // The body is read and discarded; only the request line is kept.
                for (int i = 0; i < length; i++) in.read();
                String target = requestLine.split(" ")[1];
                String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                String[] reply = next(path);
                byte[] body = (reply == null ? "{\"error\":\"not found\"}" : reply[0]).getBytes(StandardCharsets.UTF_8);
                // A queued reply is always sent with status 200; a status cannot be chosen per
                // reply.
                StringBuilder out = new StringBuilder(reply == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
                out.append("Content-Type: application/json\r\nConnection: close\r\nContent-Length: ").append(body.length).append("\r\n");
                // Starting at 1 skips the body. The i + 1 bound drops a trailing name that has no
                // value.
                for (int i = 1; reply != null && i + 1 < reply.length; i += 2) {
                    out.append(reply[i]).append(": ").append(reply[i + 1]).append("\r\n");
                }
                out.append("\r\n");
                OutputStream os = s.getOutputStream();
                os.write(out.toString().getBytes(StandardCharsets.UTF_8));
                os.write(body);
                os.flush();
            } catch (IOException | RuntimeException e) {
                // closed, or a client that went away
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time until the blank line that ends the head, so no body bytes are
        // taken from the stream. ISO-8859-1 maps each byte to one char.
        while ((c = in.read()) != -1) {
            buf.write(c);
            String s = buf.toString("ISO-8859-1");
            if (s.endsWith("\r\n\r\n")) return s;
        }
        // If the stream ends early the partial head is returned. Without any CRLF, the substring
        // in serve throws, and the catch drops that connection.
        return buf.toString("ISO-8859-1");
    }
}
