// Replacement for the app's API server (its backend can't be had here), with state in memory:
// inboxes on its domains, mail received by SMTP on loopback, the app config and its admin code.
// Settings (system properties): port (HTTP, 8080), smtp (2525), domains (mail.example,inbox.example),
// ttl (inbox lifetime in seconds, 3600), admin (the admin code; none is built in).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {
    static final Pattern NAME = Pattern.compile("[a-z0-9][a-z0-9._-]{0,31}");
    static final Pattern OTP = Pattern.compile("(?<![0-9])[0-9]{4,8}(?![0-9])");
    static final Pattern MESSAGES = Pattern.compile("/api/inbox/([^/]+)/messages(?:/(\\d+))?");

    static class Inbox { long expiresAt; final List<JSONObject> mail = new ArrayList<>(); }

    final List<String> domains;
    final long ttl;
    final String admin;
    final Map<String, Inbox> inboxes = new LinkedHashMap<>();
    public final List<JSONObject> devices = new ArrayList<>(), installs = new ArrayList<>(), support = new ArrayList<>();
    public JSONObject config = new JSONObject();
    final AtomicInteger ids = new AtomicInteger();
    final SecureRandom rnd = new SecureRandom();
    HttpServer http;
    ServerSocket smtp;

    public ApiServer(List<String> domains, long ttl, String admin) {
        this.domains = domains; this.ttl = ttl; this.admin = admin;
    }

    public static void main(String[] a) throws Exception {
        ApiServer s = new ApiServer(Arrays.asList(System.getProperty("domains", "mail.example,inbox.example").split(",")),
                Long.parseLong(System.getProperty("ttl", "3600")), System.getProperty("admin", ""));
        s.start(Integer.parseInt(System.getProperty("port", "8080")), Integer.parseInt(System.getProperty("smtp", "2525")));
        System.out.println("API on http://127.0.0.1:" + s.httpPort() + ", SMTP on 127.0.0.1:" + s.smtpPort() + ", domains " + s.domains);
    }

    /** Port 0 takes a free one. */
    public void start(int port, int smtpPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        http.createContext("/", this::handle);
        http.start();
        smtp = new ServerSocket(smtpPort, 50, lo);
        Thread t = new Thread(() -> {
            while (!smtp.isClosed()) {
                try { Socket c = smtp.accept(); new Thread(() -> session(c)).start(); } catch (Exception ignored) {}
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int smtpPort() { return smtp.getLocalPort(); }
    public void stop() throws Exception { http.stop(0); smtp.close(); }

    static long now() { return System.currentTimeMillis() / 1000; }

    /** A live inbox, or null; expired ones are dropped here. */
    synchronized Inbox live(String address) {
        for (Iterator<Map.Entry<String, Inbox>> it = inboxes.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().expiresAt <= now()) it.remove();
        }
        return inboxes.get(address.toLowerCase());
    }

    // ---------------- HTTP ----------------

    void handle(HttpExchange x) {
        int status = 200; JSONObject out = new JSONObject();
        try {
            String m = x.getRequestMethod(), p = x.getRequestURI().getPath();
            String raw = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = raw.isBlank() ? new JSONObject() : new JSONObject(raw);
            Matcher mm = MESSAGES.matcher(p);
            synchronized (this) {
                if (m.equals("GET") && p.equals("/api/status")) {
                    out.put("domains", new JSONArray(domains));
                } else if (m.equals("POST") && p.equals("/api/inbox")) {
                    status = create(in, out);
                } else if (m.equals("GET") && mm.matches()) {
                    Inbox box = live(mm.group(1));
                    if (box == null) { status = 404; out.put("error", "no such inbox"); }
                    else if (mm.group(2) == null) {
                        JSONArray list = new JSONArray();
                        for (JSONObject mail : box.mail) {
                            JSONObject row = new JSONObject(mail.toString()); row.remove("body"); list.put(row);
                        }
                        out.put("messages", list);
                    } else {
                        out = null;
                        for (JSONObject mail : box.mail) if (mail.getInt("id") == Integer.parseInt(mm.group(2))) out = mail;
                        if (out == null) { status = 404; out = new JSONObject().put("error", "no such message"); }
                    }
                } else if (m.equals("DELETE") && p.startsWith("/api/inbox/")) {
                    if (live(p.substring(11)) == null) { status = 404; out.put("error", "no such inbox"); }
                    else inboxes.remove(p.substring(11).toLowerCase());
                } else if (m.equals("POST") && p.equals("/api/device")) {
                    devices.add(in);
                } else if (m.equals("POST") && p.equals("/api/app/install")) {
                    installs.add(in);
                } else if (m.equals("POST") && p.equals("/api/support")) {
                    if (in.optString("message").isBlank()) { status = 400; out.put("error", "message is empty"); }
                    else support.add(in);
                } else if (m.equals("POST") && p.equals("/api/auth")) {
                    if (!isAdmin(in.optString("code"))) { status = 401; out.put("error", "wrong code"); }
                } else if (m.equals("POST") && p.equals("/api/admin/app-config")) {
                    if (!isAdmin(x.getRequestHeaders().getFirst("x-admin-code"))) { status = 401; out.put("error", "wrong code"); }
                    else for (Iterator<String> k = in.keys(); k.hasNext(); ) { String s = k.next(); config.put(s, in.get(s)); }
                } else if (m.equals("GET") && p.equals("/api/app-config")) {
                    out = new JSONObject(config.toString());
                    int n = 0;
                    live("");
                    for (Inbox b : inboxes.values()) n += b.mail.size();
                    out.put("stats", new JSONObject().put("inboxes", inboxes.size()).put("messages", n));
                } else { status = 404; out.put("error", "not found"); }
            }
        } catch (Exception e) { status = 400; out = new JSONObject(); try { out.put("error", String.valueOf(e.getMessage())); } catch (Exception ignored) {} }
        try {
            byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(status, b.length);
            try (OutputStream os = x.getResponseBody()) { os.write(b); }
        } catch (Exception ignored) {}
    }

    boolean isAdmin(String code) { return !admin.isEmpty() && admin.equals(code); }

    int create(JSONObject in, JSONObject out) throws Exception {
        String name = in.optString("custom").trim().toLowerCase(), domain = in.optString("domain").trim().toLowerCase();
        if (domain.isEmpty()) domain = domains.get(rnd.nextInt(domains.size()));
        if (!domains.contains(domain)) { out.put("error", "domain not served: " + domain); return 400; }
        if (name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(36)));
            name = sb.toString();
        }
        if (!NAME.matcher(name).matches()) { out.put("error", "invalid name: " + name); return 400; }
        String address = name + "@" + domain;
        if (live(address) != null) { out.put("error", "address in use: " + address); return 409; }
        Inbox box = new Inbox();
        box.expiresAt = now() + ttl;
        inboxes.put(address, box);
        out.put("address", address).put("expires_at", box.expiresAt);
        return 200;
    }

    // ---------------- SMTP ----------------

    void session(Socket c) {
        try (c; BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter w = new PrintWriter(c.getOutputStream(), true)) {
            w.print("220 ApiServer SMTP\r\n"); w.flush();
            List<String> rcpt = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) w.print("250 ApiServer\r\n");
                else if (cmd.startsWith("MAIL FROM:")) { rcpt.clear(); w.print("250 OK\r\n"); }
                else if (cmd.startsWith("RCPT TO:")) {
                    String to = line.substring(8).replaceAll("[<>\\s]", "");
                    if (live(to) == null) w.print("550 No such inbox\r\n");
                    else { rcpt.add(to); w.print("250 OK\r\n"); }
                } else if (cmd.equals("DATA")) {
                    if (rcpt.isEmpty()) { w.print("554 No valid recipients\r\n"); w.flush(); continue; }
                    w.print("354 End with <CRLF>.<CRLF>\r\n"); w.flush();
                    StringBuilder data = new StringBuilder();
                    while ((line = r.readLine()) != null && !line.equals(".")) data.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                    for (String to : rcpt) deliver(to, data.toString());
                    rcpt.clear();
                    w.print("250 Delivered\r\n");
                } else if (cmd.equals("QUIT")) { w.print("221 Bye\r\n"); w.flush(); return; }
                else if (cmd.equals("RSET") || cmd.equals("NOOP")) { rcpt.clear(); w.print("250 OK\r\n"); }
                else w.print("502 Not implemented\r\n");
                w.flush();
            }
        } catch (Exception ignored) {}
    }

    /** Newest first. Keeps From, Subject, the text body and the time; takes out the OTP and the service. */
    synchronized void deliver(String to, String data) throws Exception {
        Inbox box = live(to);
        if (box == null) return;
        int split = data.indexOf("\n\n");
        String head = (split < 0 ? data : data.substring(0, split)).replaceAll("\n[ \t]+", " ");
        String body = split < 0 ? "" : data.substring(split + 2);
        String from = header(head, "From"), subject = header(head, "Subject");
        Matcher b = Pattern.compile("boundary=\"?([^\";\\s]+)").matcher(header(head, "Content-Type"));
        if (b.find()) {
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int ps = part.indexOf("\n\n");
                if (ps > 0 && header(part.substring(0, ps).trim(), "Content-Type").toLowerCase().startsWith("text/plain")) {
                    body = part.substring(ps + 2); break;
                }
            }
        }
        Matcher otp = OTP.matcher(subject);
        if (!otp.find()) { otp = OTP.matcher(body); if (!otp.find()) otp = null; }
        Matcher dm = Pattern.compile("@([A-Za-z0-9.-]+)").matcher(from);
        String service = "";
        if (dm.find()) { String[] l = dm.group(1).toLowerCase().split("\\."); service = l.length > 1 ? l[l.length - 2] : l[0]; }
        box.mail.add(0, new JSONObject().put("id", ids.incrementAndGet()).put("sender", from).put("subject", subject)
                .put("received_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("otp", otp == null ? "" : otp.group()).put("service", service).put("body", body.trim()));
    }

    static String header(String head, String name) {
        for (String l : head.split("\n")) {
            if (l.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return l.substring(name.length() + 1).trim();
        }
        return "";
    }
}
