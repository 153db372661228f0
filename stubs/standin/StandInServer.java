package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Local stand-in for the code's servers (their addresses point at this machine through the JVM's
 * hosts file, stubs/hosts): it listens on the code's ports, keeps every request it gets, and
 * answers from the requests and the data files in stubs/. The price server answers each request
 * with 200 and ignores its body, as the app does.
 */
public final class StandInServer implements HttpHandler {
    /** One request the server got. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String host, String path, String query, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query)
                    + (body.length == 0 ? "" : " body=" + bodyText());
        }
    }

    private static final String KEY = "standin.server";
    private static final List<Request> requests = new ArrayList<Request>();
    private static HttpServer http;

    /** Starts the server once; a server another Robolectric sandbox left behind is replaced. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/", new StandInServer());
        http.start();
        System.getProperties().put(KEY, http);
    }

    /** The requests got so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Request r = new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"),
                ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
        synchronized (StandInServer.class) {
            requests.add(r);
        }
        reply(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
