package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Local stand-in for the code's servers (their names point at this machine through the JVM's hosts
 * file, stubs/hosts): HTTP on port 80 and HTTPS on 443, with its own certificate, which this JVM is
 * made to trust. It keeps every request it gets and answers from them and from the data files in
 * stubs/data:
 * - the theme's price server: 200 for each request;
 * - the payment library's service bundle (/api/services/in-app-library/android/SID.zip): checks the
 *   request's signature with the service's secret (stubs/data/fortumo/secrets.properties), answers
 *   304 when the app has the current version, else a zip of the service XML for the SIM's carrier
 *   (SID-MCC-MNC.xml, or SID.xml) with its version in Fortumo-BundleVersion;
 * - the library's translations (/in-app/android/translations/V.zip): a zip of translations/V/;
 * - the library's payment status (/api/in-app-payments/confirm/SID/USER/REQUEST/HASH): SECERR when
 *   the hash is not the MD5 of SID, USER, REQUEST and the secret; else NOTCONFIRMED, the operator
 *   having billed no one here, unless a test's own call of settle() gave the payment a status;
 * - the carrier-billing and card-billing actions of the services in stubs/data (/dcb/..., /ccb/...):
 *   403 unless signed with the service's secret; each payment they name (service_id, user_id,
 *   product_name, payment_code) is kept. dcb/start answers that a PIN comes by SMS, which the app
 *   then asks for; dcb/confirm and ccb/pay refuse the payment unless a test's own call of settle()
 *   confirmed it;
 * - the payments a user made (/api/in-app-payments/list.xml, history.xml): the kept payments that
 *   settle() confirmed;
 * - the payment widget (/mobile_widget): a page whose close button calls FortumoAndroid.onClose().
 * - a file of stubs/data/HOST/PATH: its content (the statistics server's switches);
 * - anything else: 200 OK.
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

        /** The decoded value of a parameter of a form body, or null. */
        public String bodyParam(String name) {
            return params(bodyText()).get(name);
        }

        /** The decoded value of a query parameter, or null. */
        public String param(String name) {
            return params(query).get(name);
        }

        @Override
        public String toString() {
            boolean gzip = body.length > 1 && body[0] == 0x1f && body[1] == (byte) 0x8b;
            return method + " " + host + path + (query == null ? "" : "?" + query)
                    + (body.length == 0 ? "" : gzip ? " body=(gzip, " + body.length + " bytes)" : " body=" + bodyText());
        }
    }

    static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));
    private static final char[] PASS = "standin".toCharArray();
    private static final String KEY = "standin.server";
    private static final List<Request> requests = new ArrayList<Request>();
    private static final Map<String, String> statuses = new java.util.HashMap<String, String>();
    /** The payments named by the actions' requests: payment code to service, user and product. */
    private static final Map<String, String[]> payments = new java.util.LinkedHashMap<String, String[]>();
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts the server once; a server another Robolectric sandbox left behind is replaced. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer[]) {
            for (HttpServer s : (HttpServer[]) old) {
                s.stop(0);
            }
        }
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        StandInServer handler = new StandInServer();
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/", handler);
        http.start();
        KeyStore keys = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/", handler);
        https.start();
        System.getProperties().put(KEY, new HttpServer[] {http, https});
        // clients (HttpsURLConnection, and Apache's through it) trust the stand-in's certificate
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** The stand-in's certificate for the code's https hosts, made once by the JDK's keytool. */
    private static KeyStore keyStore() throws Exception {
        File file = new File("target/standin.p12");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", "san=ip:127.0.0.1,dns:localhost,dns:a.fortumo.com,"
                    + "dns:api.fortumo.com,dns:api.vendor.example,dns:stats.example,dns:a.billing.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "standin",
                    "-keypass", "standin").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, PASS);
        } finally {
            in.close();
        }
        return ks;
    }

    /** A new world for the next test: no requests, payments or statuses. */
    public static synchronized void reset() {
        requests.clear();
        statuses.clear();
        payments.clear();
    }

    /** For a test's own call: the operator's answer, CONFIRMED or BILLFAIL, for a payment or a user's payments. */
    public static synchronized void settle(String paymentCodeOrUser, String status) {
        statuses.put(paymentCodeOrUser, status);
    }

    private static synchronized String status(String paymentCode, String user) {
        return statuses.containsKey(paymentCode) ? statuses.get(paymentCode) : statuses.get(user);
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
        try {
            if (r.path.startsWith("/api/services/in-app-library/android/")) {
                bundle(ex, r);
            } else if (r.path.startsWith("/in-app/android/translations/")) {
                String version = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".zip", "");
                File dir = new File(DATA, "fortumo/translations/" + version);
                reply(ex, dir.isDirectory() ? 200 : 404, dir.isDirectory() ? zip(dir, "") : new byte[0]);
            } else if (r.path.startsWith("/api/in-app-payments/confirm/")) {
                String[] p = r.path.split("/");
                String status = p[7].equals(md5(p[4] + p[5] + p[6] + secrets().getProperty(p[4]))) ? "NOTCONFIRMED" : "SECERR";
                if (status.equals("NOTCONFIRMED") && status(p[6], p[5]) != null) {
                    status = status(p[6], p[5]);
                }
                reply(ex, 200, ("<payment><status>" + status + "</status></payment>").getBytes(StandardCharsets.UTF_8));
            } else if (r.path.startsWith("/dcb/") || r.path.startsWith("/ccb/")) {
                action(ex, r);
            } else if (r.path.equals("/api/in-app-payments/list.xml") || r.path.equals("/api/in-app-payments/history.xml")) {
                reply(ex, 200, paid(r).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.equals("/mobile_widget")) {
                String secret = secrets().getProperty(String.valueOf(r.param("service_id")));
                reply(ex, secret != null && signed(r.query, secret) ? 200 : 403, ("<html><body><p>" + r.param("product_name")
                        + "</p><button onclick=\"FortumoAndroid.onClose()\">Close</button></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (new File(DATA, r.host + r.path).isFile()) {
                reply(ex, 200, Files.readAllBytes(new File(DATA, r.host + r.path).toPath()));
            } else {
                reply(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, new byte[0]);
        }
    }

    private static void bundle(HttpExchange ex, Request r) throws Exception {
        String sid = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".zip", "");
        String secret = secrets().getProperty(sid);
        if (secret == null) {
            reply(ex, 404, new byte[0]);
            return;
        }
        if (!signed(r.query, secret)) {
            reply(ex, 403, new byte[0]);
            return;
        }
        File xml = new File(DATA, "fortumo/" + sid + "-" + r.param("mcc") + "-" + r.param("mnc") + ".xml");
        if (!xml.exists()) {
            xml = new File(DATA, "fortumo/" + sid + ".xml");
        }
        byte[] service = Files.readAllBytes(xml.toPath());
        String version = hex(MessageDigest.getInstance("MD5").digest(service)).substring(0, 8);
        if (version.equals(r.param("bundleversion"))) {
            reply(ex, 304, new byte[0]);
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("xml/" + sid + ".xml"));
        out.write(service);
        out.close();
        ex.getResponseHeaders().add("Fortumo-BundleVersion", version);
        reply(ex, 200, zip.toByteArray());
    }

    private static void action(HttpExchange ex, Request r) throws Exception {
        Map<String, String> params = params(r.bodyText());
        String secret = secrets().getProperty(String.valueOf(params.get("service_id")));
        if (secret == null || !signed(r.bodyText(), secret)) {
            reply(ex, 403, new byte[0]);
            return;
        }
        String code = params.get("payment_code");
        String status;
        synchronized (StandInServer.class) {
            payments.put(code, new String[] {params.get("service_id"), params.get("user_id"), params.get("product_name"),
                    params.get("price_amount"), params.get("price_currency")});
            status = status(code, params.get("user_id"));
        }
        String answer;
        if (r.path.equals("/dcb/start")) {
            answer = "<payment status=\"pending\" final=\"false\" code=\"" + code + "\"><text>A PIN is on its way by SMS.</text>"
                    + "<events><event type=\"sms\" pattern=\"PIN [0-9]{4}\">"
                    + "<action type=\"ui_prompt\" name=\"pin\" param=\"pin\" pattern=\"[0-9]{4}\" label=\"The PIN from the SMS\""
                    + " error_label=\"Four digits, please\" remember=\"false\"/>"
                    + "<action type=\"http_request\" name=\"confirm\" url=\"https://a.fortumo.com/dcb/confirm\" method=\"POST\""
                    + " response=\"DCB_XML\"><params><param name=\"pin\" required=\"true\"/><param name=\"service_id\"/>"
                    + "<param name=\"user_id\"/><param name=\"product_name\"/><param name=\"payment_code\"/><param name=\"sig\"/>"
                    + "</params></action></event></events></payment>";
        } else if ("CONFIRMED".equals(status)) {
            answer = r.path.startsWith("/dcb/")
                    ? "<payment status=\"pending\" final=\"false\"><action type=\"payment\" name=\"charged\" status=\"ok\"/></payment>"
                    : "<payment status=\"ok\" final=\"true\" code=\"" + code + "\"><text>Thank you, the card was charged.</text></payment>";
        } else {
            answer = "<payment status=\"failed\" final=\"true\"><error text=\"The payment was refused.\"/></payment>";
        }
        reply(ex, 200, ("<response>" + answer + "</response>").getBytes(StandardCharsets.UTF_8));
    }

    /** The kept payments of the service and user that settle() confirmed, as the payment list and history give them. */
    private static synchronized String paid(Request r) {
        StringBuilder xml = new StringBuilder("<payments_list_response><status>OK</status><payments>");
        for (Map.Entry<String, String[]> p : payments.entrySet()) {
            String[] v = p.getValue();
            if ("CONFIRMED".equals(status(p.getKey(), v[1])) && v[0].equals(r.param("service_id")) && v[1].equals(r.param("user_id"))) {
                xml.append("<payment service_id=\"").append(v[0]).append("\" user_id=\"").append(v[1])
                        .append("\" product_name=\"").append(v[2]).append("\" payment_code=\"").append(p.getKey())
                        .append("\" cost=\"").append(v[3]).append("\" currency=\"").append(v[4])
                        .append("\" status=\"CONFIRMED\" timestamp=\"2026-12-01 10:00\"/>");
            }
        }
        return xml.append("</payments></payments_list_response>").toString();
    }

    private static Properties secrets() throws IOException {
        Properties secrets = new Properties();
        InputStream in = new FileInputStream(new File(DATA, "fortumo/secrets.properties"));
        try {
            secrets.load(in);
        } finally {
            in.close();
        }
        return secrets;
    }

    /** The sig parameter is the MD5 of the other parameters as key=value in key order, then the secret. */
    public static boolean signed(String query, String secret) throws Exception {
        Map<String, String> params = params(query);
        String sig = params.remove("sig");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(secret);
        return md5(text.toString()).equals(sig);
    }

    static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static byte[] zip(File dir, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        addTree(out, dir, prefix);
        out.close();
        return bytes.toByteArray();
    }

    private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                addTree(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return s.toString();
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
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
