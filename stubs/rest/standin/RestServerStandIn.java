// Stand-in for the vendor's REST server (Utils.BaseUrl + "/rest/..."; not on this host): a small HTTP
// server on 127.0.0.1 that a run or test starts and points the "lockr.baseUrl" setting (Utils.BaseUrl) at.
// GET /rest/register always refuses ("ERROR ..."). GET /rest/version answers the version it is given (the
// request's "current" header, else "version") as JSON {VersionCode, VersionName}, encrypted with the app's
// own system cipher as the app reads it; a run or test may publish a newer release or a trial cancel.
// It listens on a daemon thread, and stops on close() or by itself after its lifetime.
package rest.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import uk.co.zenlerix.lockr.BuildConfig;
import uk.co.zenlerix.lockr.common.Encryption;

public final class RestServerStandIn implements Closeable {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long LIFETIME_MS = 10 * 60 * 1000L;

    /** One request as the server saw it: path and headers (names in lower case). */
    public static final class Request {
        public final String path;
        public final Map<String, String> headers;

        Request(String path, Map<String, String> headers) {
            this.path = path;
            this.headers = Collections.unmodifiableMap(headers);
        }

        @Override
        public String toString() {
            return path + " " + headers;
        }
    }

    private final ServerSocket socket;
    private final long deadline;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private volatile boolean closed;
    private volatile int newerCode;
    private volatile String newerName;
    private volatile Boolean cancelTrial;

    private RestServerStandIn() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(500);
        deadline = System.currentTimeMillis() + LIFETIME_MS;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "RestServerStandIn");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static RestServerStandIn start() throws IOException {
        return new RestServerStandIn();
    }

    /** The base URL to give the app's setting (Utils.BaseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** From now on /rest/version answers this release instead of the version it is given. */
    public void publishRelease(int versionCode, String versionName) {
        newerCode = versionCode;
        newerName = versionName;
    }

    /** From now on /rest/version also carries "Cancel" with this value (null: left out, the default). */
    public void setCancelTrial(Boolean cancel) {
        cancelTrial = cancel;
    }

    /** The requests served so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        try {
            while (!closed && System.currentTimeMillis() < deadline) {
                Socket s;
                try {
                    s = socket.accept();
                } catch (SocketTimeoutException e) {
                    continue;
                }
                try {
                    s.setSoTimeout(5000);
                    handle(s);
                } catch (Exception e) {
                    // a broken request is dropped; the server goes on
                } finally {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            // closed
        } finally {
            close();
        }
    }

    private void handle(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null) return;
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        requests.add(new Request(path, headers));

        int status = 200;
        String body;
        if (path.equals("/rest/register")) {
            body = "ERROR Registration refused";
        } else if (path.equals("/rest/version")) {
            body = version(headers);
        } else {
            status = 404;
            body = "Not found";
        }
        respond(s.getOutputStream(), status, body);
    }

    private String version(Map<String, String> headers) throws Exception {
        String given = headers.containsKey("current") ? headers.get("current") : headers.get("version");
        int code;
        String name;
        if (newerName != null) {
            code = newerCode;
            name = newerName;
        } else if (BuildConfig.VERSION_NAME.equals(given)) {
            code = BuildConfig.VERSION_CODE;
            name = given;
        } else {
            return "ERROR Unknown version";
        }
        JSONObject answer = new JSONObject();
        answer.put("VersionCode", code);
        answer.put("VersionName", name);
        Boolean cancel = cancelTrial;
        if (cancel != null) answer.put("Cancel", cancel.booleanValue());
        return Encryption.getSystem().encrypt(answer.toString());
    }

    private static void respond(OutputStream out, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
            if (buf.size() > 8192) throw new IOException("line too long");
        }
        if (c == -1 && buf.size() == 0) return null;
        return new String(buf.toByteArray(), UTF8);
    }
}
