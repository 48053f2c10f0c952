package online.zentevan.app;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** JSON over HTTP to the API server; the one place that knows its base URL. Blocking: call off
 *  the UI thread. A status of 400 and above fails with "HTTP <status>". */
public class ApiClient {
    /** The system property "api" points runs and tests at another server. */
    public static String base() { return System.getProperty("api", "https://api.service.example"); }

    public static String get(String path) throws Exception { return call("GET", path, null); }
    public static String post(String path, String json) throws Exception { return call("POST", path, json); }
    public static String delete(String path) throws Exception { return call("DELETE", path, null); }

    private static String call(String method, String path, String json) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base() + path).openConnection();
        con.setRequestMethod(method); con.setConnectTimeout(20000); con.setReadTimeout(20000);
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Origin", "https://service.example");
        con.setRequestProperty("Referer", "https://service.example/");
        if (json != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = con.getOutputStream()) { os.write(json.getBytes(StandardCharsets.UTF_8)); }
        }
        int code = con.getResponseCode();
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null) throw new Exception("HTTP " + code); // an error status with no body
        StringBuilder sb = new StringBuilder(); String ln;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) { while ((ln = r.readLine()) != null) sb.append(ln); }
        if (code >= 400) throw new Exception("HTTP " + code);
        return sb.toString();
    }
}
