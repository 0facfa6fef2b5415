// Stand-in for Dropbox's API servers (api.dropboxapi.com / content.dropboxapi.com, not reachable here).
// The real dropbox-core-sdk 3.0.11 client talks to it through the SDK's own plug-in point, an
// HttpRequestor given to DbxRequestConfig.Builder.withHttpRequestor; it serves the routes the app
// calls from a folder on this machine, which plays the user's whole Dropbox:
//   users/get_current_account  the account (e-mail / display name from the settings below)
//   files/list_folder          the entries of a folder ("" = the root); has_more is always false
//   files/upload               writes the body to the path (modes add / overwrite / update, autorename)
//   files/download             the file's bytes, its metadata in the Dropbox-API-Result header
// Other routes answer 400. Paths match case-insensitively, as on Dropbox. A file's id is derived from
// its lower-cased path (kept across overwrites) and its rev from its contents (a new upload with new
// contents gives a new rev). Calls need an "Authorization: Bearer <token>" header (any non-empty
// token; none gives 401), fail with NetworkOnMainThreadException on Android's main thread (as a
// device's networking does), and throw IOException (the SDK's NetworkIOException: server unreachable)
// when the folder does not exist.
//
// Use (the app's DropboxUtil picks it when the setting is present, otherwise the library's own
// requestor and hosts stay in use):
//   System.setProperty(LocalDropboxRequestor.ROOT_SETTING, "/path/to/folder");   // = -Ddropbox.standin.root=...
//   optional: dropbox.standin.email (default user@example.com), dropbox.standin.name (default Test User)
// A wallet "Home" uploaded by the app is the file <folder>/Home.lockr; put a file there to have
// another device's copy "in Dropbox". Sign-in: the OAuth screen (com.dropbox.core.android.AuthActivity)
// is not run here; a run hands its result the way AuthActivity does, by setting the static
// AuthActivity.result to an Intent with the extras ACCESS_TOKEN "oauth2:", ACCESS_SECRET <token>
// and UID <uid> (Auth.getOAuth2Token then returns <token>); clear it afterwards.
package com.dropbox.standin;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.UploadWriteFailed;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class LocalDropboxRequestor extends HttpRequestor {
    public static final String ROOT_SETTING = "dropbox.standin.root";
    public static final String EMAIL_SETTING = "dropbox.standin.email";
    public static final String NAME_SETTING = "dropbox.standin.name";

    /** One lock for every stand-in folder, so clients in one process see whole files. */
    private static final Object LOCK = new Object();

    private final File root;

    public LocalDropboxRequestor(File root) {
        this.root = root;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        checkThread();
        return error(400, "Unsupported GET " + url);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        checkThread();
        return new Call(url, headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        checkThread();
        return new Call(url, headers);
    }

    private static void checkThread() {
        Looper main = Looper.getMainLooper();
        if (main != null && main.getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /** One request: the body is collected, then finish() serves it. */
    private final class Call extends Uploader {
        private final String url;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private boolean done;

        Call(String url, Iterable<Header> given) {
            this.url = url;
            for (Header h : given) headers.put(h.getKey(), h.getValue());
        }

        @Override
        public OutputStream getBody() {
            return body;
        }

        @Override
        public void close() {
            done = true;
        }

        @Override
        public void abort() {
            done = true;
        }

        @Override
        public Response finish() throws IOException {
            if (done) throw new IllegalStateException("Request already finished");
            done = true;
            if (!root.isDirectory()) throw new IOException("Dropbox stand-in unreachable: no folder " + root);
            String auth = headers.get("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                return json(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            }
            String path = URI.create(url).getPath();
            String route = path.startsWith("/2/") ? path.substring(3) : path;
            synchronized (LOCK) {
                switch (route) {
                    case "users/get_current_account":
                        return json(200, currentAccount().toString());
                    case "files/list_folder":
                        return serveListFolder(parse(body.toString("UTF-8")));
                    case "files/upload":
                        return serveUpload(parse(headers.get("Dropbox-API-Arg")), body.toByteArray());
                    case "files/download":
                        return serveDownload(parse(headers.get("Dropbox-API-Arg")));
                    default:
                        return error(400, "Unsupported route " + route);
                }
            }
        }
    }

    // ---- routes ----

    private static FullAccount currentAccount() {
        String email = System.getProperty(EMAIL_SETTING, "user@example.com");
        String display = System.getProperty(NAME_SETTING, "Test User");
        String[] parts = display.split(" ", 2);
        String surname = parts.length > 1 ? parts[1] : "";
        String accountId = "dbid:" + hex(sha256(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))).substring(0, 35);
        String abbreviated = (parts[0].isEmpty() ? "" : parts[0].substring(0, 1)) + (surname.isEmpty() ? "" : surname.substring(0, 1));
        return new FullAccount(accountId, new Name(parts[0], surname, parts[0], display, abbreviated), email,
                true, false, "en", "https://www.dropbox.com/referrals/standin", false, AccountType.BASIC,
                new UserRootInfo("1", "1"));
    }

    private Response serveListFolder(Map<String, String> arg) throws IOException {
        String path = arg.get("path");
        File dir = resolve(path == null ? "" : path);
        if (dir == null || !dir.exists()) return routeError("path/not_found/", ListFolderError.path(LookupError.NOT_FOUND).toString());
        if (!dir.isDirectory()) return routeError("path/not_folder/", ListFolderError.path(LookupError.NOT_FOLDER).toString());
        List<Metadata> entries = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().startsWith(".standin-")) continue; // an upload being written
                entries.add(metadata(f));
            }
        }
        String cursor = hex(sha256(("cursor:" + displayPath(dir)).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        return json(200, new ListFolderResult(entries, cursor, false).toString());
    }

    private Response serveUpload(Map<String, String> arg, byte[] content) throws IOException {
        String path = arg.get("path");
        File target = path == null ? null : resolve(path);
        if (target == null || target.equals(root)) {
            return routeError("path/malformed_path/", UploadError.path(new UploadWriteFailed(WriteError.malformedPath(), "")).toString());
        }
        String mode = arg.containsKey("mode") ? arg.get("mode") : "add";
        boolean autorename = "true".equals(arg.get("autorename"));
        if (target.isDirectory()) {
            return conflict(WriteConflictError.FOLDER);
        }
        if (target.exists() && !Arrays.equals(content, read(target))) {
            boolean allowed = mode.equals("overwrite")
                    || (mode.equals("update") && rev(target).equals(arg.get("mode.update")));
            if (!allowed) {
                if (!autorename) return conflict(WriteConflictError.FILE);
                target = freeName(target);
            }
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
        File part = new File(parent, ".standin-" + target.getName());
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(content);
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot write " + target);
        }
        return json(200, metadata(target).toString());
    }

    private Response serveDownload(Map<String, String> arg) throws IOException {
        String path = arg.get("path");
        File f = path == null ? null : resolve(path);
        if (f == null || !f.exists()) return routeError("path/not_found/", DownloadError.path(LookupError.NOT_FOUND).toString());
        if (f.isDirectory()) return routeError("path/not_file/", DownloadError.path(LookupError.NOT_FILE).toString());
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", Collections.singletonList("application/octet-stream"));
        headers.put("Dropbox-API-Result", Collections.singletonList(headerSafe(metadata(f).toString())));
        return new Response(200, new ByteArrayInputStream(read(f)), headers);
    }

    private Response conflict(WriteConflictError what) {
        String tag = what == WriteConflictError.FOLDER ? "folder" : "file";
        return routeError("path/conflict/" + tag + "/", UploadError.path(new UploadWriteFailed(WriteError.conflict(what), "")).toString());
    }

    // ---- the folder ----

    /** The file for a Dropbox path ("" or "/" = the root), each part matched case-insensitively; null if malformed. */
    private File resolve(String path) {
        if (path.isEmpty() || path.equals("/")) return root;
        if (!path.startsWith("/")) return null;
        File at = root;
        for (String part : path.substring(1).split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) return null;
            File match = null;
            String[] names = at.isDirectory() ? at.list() : null;
            if (names != null) {
                for (String n : names) {
                    if (n.equalsIgnoreCase(part)) {
                        match = new File(at, n);
                        break;
                    }
                }
            }
            at = match != null ? match : new File(at, part);
        }
        return at;
    }

    private String displayPath(File f) {
        String rel = root.toURI().relativize(f.toURI()).getPath();
        if (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return "/" + rel;
    }

    private Metadata metadata(File f) throws IOException {
        String display = displayPath(f);
        String lower = display.toLowerCase(Locale.ROOT);
        String id = "id:" + hex(sha256(lower.getBytes(StandardCharsets.UTF_8))).substring(0, 22);
        if (f.isDirectory()) {
            return new FolderMetadata(f.getName(), id, lower, display, null, null, null, null);
        }
        Date modified = new Date(f.lastModified() / 1000 * 1000);
        return new FileMetadata(f.getName(), id, modified, modified, rev(f), f.length(),
                lower, display, null, null, null, null, null, null, null);
    }

    private static String rev(File f) throws IOException {
        return hex(sha256(read(f))).substring(0, 16);
    }

    private static File freeName(File target) {
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File f = new File(target.getParentFile(), base + " (" + i + ")" + ext);
            if (!f.exists()) return f;
        }
    }

    private static byte[] read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---- JSON in and out ----

    /**
     * The top-level fields of a request argument, as text; a union such as "mode" gives its tag under
     * its own name and its value under "name.tag" (e.g. mode=update, mode.update=<rev>).
     */
    private static Map<String, String> parse(String json) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (json == null || json.trim().isEmpty() || json.trim().equals("null")) return out;
        try (JsonParser p = new JsonFactory().createParser(json)) {
            if (p.nextToken() != JsonToken.START_OBJECT) return out;
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                JsonToken t = p.nextToken();
                if (t == JsonToken.START_OBJECT) {
                    String tag = null;
                    while (p.nextToken() == JsonToken.FIELD_NAME) {
                        String inner = p.getCurrentName();
                        JsonToken v = p.nextToken();
                        if (v == JsonToken.START_OBJECT || v == JsonToken.START_ARRAY) {
                            p.skipChildren();
                        } else if (inner.equals(".tag")) {
                            tag = p.getText();
                        } else {
                            out.put(field + "." + inner, p.getText());
                        }
                    }
                    if (tag != null) out.put(field, tag);
                } else if (t == JsonToken.START_ARRAY) {
                    p.skipChildren();
                } else if (t != JsonToken.VALUE_NULL) {
                    out.put(field, p.getText());
                }
            }
        }
        return out;
    }

    private static Response json(int status, String body) {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", Collections.singletonList("application/json"));
        return new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), headers);
    }

    /** A route's own error (HTTP 409): the summary and the error union as JSON. */
    private static Response routeError(String summary, String errorJson) {
        return json(409, "{\"error_summary\":\"" + summary + "\",\"error\":" + errorJson + "}");
    }

    private static Response error(int status, String text) {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", Collections.singletonList("text/plain; charset=utf-8"));
        return new Response(status, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), headers);
    }

    /** HTTP headers carry ASCII only: other characters are written as JSON \\u escapes. */
    private static String headerSafe(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 0x20 || c > 0x7e) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return sb.toString();
    }
}
