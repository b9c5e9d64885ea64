// Stands in for the PacketVideo streaming server: its WebDAV store of clips (/pv: PROPFIND, PUT,
// DELETE) and its SDP service (/sdp?clip=pv/<name>), on 127.0.0.1:18091. Clips are kept in memory.
package stubs.pv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves an in-memory clip store over two HTTP contexts that share the static clips and created
 * maps. PUT stores the request body under the path (201 if new, 204 if replaced) and keeps the
 * first creation time. DELETE drops both entries. PROPFIND on the root lists the root and, unless
 * Depth is 0, every clip; on a stored clip it returns one entry built like the root's. /sdp finds
 * the clip from the query, adding a leading slash if it has none, and builds SDP from its size and
 * creation second; a miss gives 404 with no body.
 */
public class PvServer {
  public static final int PORT = 18091;
  static final String ROOT = "/pv";
  static final Instant STARTED = Instant.now();
  static final Map<String, byte[]> clips = new ConcurrentHashMap<>();
  static final Map<String, Instant> created = new ConcurrentHashMap<>();
  private static HttpServer server;

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("PvServer on http://127.0.0.1:" + PORT + " (WebDAV " + ROOT + ", SDP /sdp)");
  }

  /** Starts the server once per JVM. */
  public static synchronized void start() throws IOException {
    if (server != null)
      return;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    server.createContext(ROOT, PvServer::dav);
    server.createContext("/sdp", PvServer::sdp);
    server.start();
  }

  static void dav(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.length() > 1 && path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    byte[] body = ex.getRequestBody().readAllBytes();
    String method = ex.getRequestMethod();
    int status;
    String xml = null;
    boolean root = path.equals(ROOT);
    if (method.equals("PROPFIND")) {
      if (root || clips.containsKey(path)) {
        status = 207;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
        sb.append(response(path, null, STARTED));
        if (root && !"0".equals(ex.getRequestHeaders().getFirst("Depth")))
          clips.forEach((p, c) -> sb.append(response(p, c, created.get(p))));
        xml = sb.append("</D:multistatus>\n").toString();
      } else
        status = 404;
    } else if (method.equals("PUT") && !root) {
      status = clips.put(path, body) == null ? 201 : 204;
      created.putIfAbsent(path, Instant.now());
    } else if (method.equals("DELETE") && !root) {
      created.remove(path);
      status = clips.remove(path) != null ? 204 : 404;
    } else
      status = 405;
    System.out.println(method + " " + path + " -> " + status + (method.equals("PUT") ? " (" + body.length + " bytes)" : ""));
    send(ex, status, xml, "text/xml; charset=utf-8");
  }

  /** One response element; clip is null for the collection itself. */
  static String response(String path, byte[] clip, Instant when) {
    String name = path.substring(path.lastIndexOf('/') + 1);
    return "<D:response><D:href>" + esc(path.replace(" ", "%20"))
        + (clip == null ? "/" : "") + "</D:href><D:propstat><D:prop>"
        + "<D:displayname>" + esc(name) + "</D:displayname>"
        + "<D:creationdate>" + DateTimeFormatter.ISO_INSTANT.format(when.truncatedTo(ChronoUnit.SECONDS)) + "</D:creationdate>"
        + "<D:getlastmodified>" + DateTimeFormatter.RFC_1123_DATE_TIME.format(when.atOffset(ZoneOffset.UTC)) + "</D:getlastmodified>"
        + (clip == null ? "<D:resourcetype><D:collection/></D:resourcetype>"
            : "<D:resourcetype/><D:getcontentlength>" + clip.length + "</D:getcontentlength>")
        + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n";
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;");
  }

  static void sdp(HttpExchange ex) throws IOException {
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null)
      for (String kv : raw.split("&")) {
        int i = kv.indexOf('=');
        if (i > 0)
          q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
      }
    String clip = q.get("clip");
    String path = clip == null ? null : (clip.startsWith("/") ? "" : "/") + clip;
    byte[] data = path == null ? null : clips.get(path);
    String sdp = null;
    if (data != null) {
      sdp = "v=0\r\n"
          + "o=- " + created.get(path).getEpochSecond() + " 1 IN IP4 127.0.0.1\r\n"
          + "s=" + path.substring(path.lastIndexOf('/') + 1) + "\r\n"
          + "c=IN IP4 127.0.0.1\r\n"
          + (q.containsKey("bandwidth") ? "b=AS:" + q.get("bandwidth") + "\r\n" : "")
          + "t=0 0\r\n"
          + "m=video 0 RTP/AVP 96\r\n"
          + "a=control:" + clip + "\r\n"
          + "a=x-size:" + data.length + "\r\n";
    }
    System.out.println("GET /sdp?" + raw + " -> " + (sdp == null ? 404 : 200));
    send(ex, sdp == null ? 404 : 200, sdp, "application/sdp");
  }

  static void send(HttpExchange ex, int status, String text, String type) throws IOException {
    if (text == null) {
      ex.sendResponseHeaders(status, -1);
    } else {
      byte[] b = text.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, b.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(b);
      }
    }
    ex.close();
  }
}
