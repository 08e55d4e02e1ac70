/*
 * Stand-in for the tour portal, a server that can't be had here: a small HTTP server (the JDK's
 * own) that takes the multipart upload the app's PostRequest sends (bare-LF lines as well as
 * CRLF), checks the user against the accounts it was started with, unzips the upload, checks that
 * data.csv and track.gpx are in it and keeps it. It answers OK, WRONG USER CREDENTIALS,
 * ALREADY EXISTS (the same tour, by its start time, from the same user) or UPLOAD FAILED.
 *
 * By hand: java stubs/portal/de/synevia/stubs/PortalStandIn.java PORT USER:PASSWORD ...
 */
package de.synevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PortalStandIn {

    /**
     * One kept upload: who sent it and the two files.
     */
    public static class Upload {
        public final String user;
        public final String dataCsv;
        public final String trackGpx;

        Upload(String user, String dataCsv, String trackGpx) {
            this.user = user;
            this.dataCsv = dataCsv;
            this.trackGpx = trackGpx;
        }

        String startTime() {
            String[] lines = dataCsv.split("\n");
            return lines.length > 1 ? lines[1].split(";")[0] : "";
        }
    }

    private final Map<String, String> accounts;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public PortalStandIn(int port, Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/z15_portal/content_ul.php";
    }

    public List<Upload> uploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange);
        } catch (RuntimeException e) {
            answer = "UPLOAD FAILED";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return "UPLOAD FAILED";
        }
        Map<String, byte[]> parts = parts(exchange.getRequestBody().readAllBytes(),
                type.substring(type.indexOf("boundary=") + 9).trim());
        String user = text(parts.get("user_name"));
        String password = text(parts.get("pwd"));
        if (user == null || !accounts.containsKey(user) || !accounts.get(user).equals(password)) {
            return "WRONG USER CREDENTIALS";
        }
        Map<String, String> files = unzip(parts.get("uploadfile"));
        if (files == null || !files.containsKey("data.csv") || !files.containsKey("track.gpx")) {
            return "UPLOAD FAILED";
        }
        Upload upload = new Upload(user, files.get("data.csv"), files.get("track.gpx"));
        synchronized (uploads) {
            for (Upload kept : uploads) {
                if (kept.user.equals(user) && kept.startTime().equals(upload.startTime())) {
                    return "ALREADY EXISTS";
                }
            }
            uploads.add(upload);
        }
        System.out.println("upload from " + user + ", tour started at " + upload.startTime());
        return "OK";
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart body by their field name. Each part follows a "--boundary" line,
     * has header lines, an empty line and its content, which ends before the line break in front
     * of the next boundary.
     */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, byte[]> parts = new HashMap<>();
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int next = all.indexOf(delimiter, start + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = all.substring(start + delimiter.length(), next);
            part = part.startsWith("\r\n") ? part.substring(2) : part.startsWith("\n") ? part.substring(1) : part;
            part = part.endsWith("\r\n") ? part.substring(0, part.length() - 2)
                    : part.endsWith("\n") ? part.substring(0, part.length() - 1) : part;
            int crlf = part.indexOf("\r\n\r\n"), lf = part.indexOf("\n\n");
            boolean useCrlf = crlf >= 0 && (lf < 0 || crlf < lf);
            int headerEnd = useCrlf ? crlf : lf;
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    parts.put(name, part.substring(headerEnd + (useCrlf ? 4 : 2)).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            start = next;
        }
        return parts;
    }

    /**
     * The text files of a zip by name, or null for no file or no valid zip.
     */
    private static Map<String, String> unzip(byte[] zip) throws IOException {
        if (zip == null || zip.length == 0) {
            return null;
        }
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return null;
        }
        return files.isEmpty() ? null : files;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        PortalStandIn portal = new PortalStandIn(Integer.parseInt(args[0]), accounts);
        System.out.println("portal stand-in at " + portal.url());
    }
}
