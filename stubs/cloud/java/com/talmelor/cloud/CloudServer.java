/*
 * Stand-in for the app's cloud (avcloud.vendor.example), which can't be had here: a small HTTPS
 * server on this machine. The app reaches it through the JVM's proxy settings
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT), its URLs unchanged: PORT takes the
 * proxy's CONNECT and passes the tunnel on to the server. Its certificate for
 * avcloud.vendor.example is in cloud.p12 (password "stand-in"), which the app's JVM takes as its
 * trust store (-Djavax.net.ssl.trustStore=stubs/cloud/cloud.p12).
 *
 *   /query  the virus scan: the form field "data" holds the app's encoding (CryptoUtil) of a JSON
 *           array of {m: md5, p: package, c: certificate md5, v: version code, s: size}; the
 *           answer maps each md5 to 1 (white), 2 (black) or 0 (unknown), from known-md5.txt.
 *   /rate   the clean report: the form field "data" holds a JSON object with its "type"; every
 *           report is kept, and the answer is code 1 with the message and link that messages.txt
 *           sets for that type, or code 0.
 *   /web/scan  safe browsing's URL check: the form field "urls" holds the visited URL in Base64,
 *           URL-encoded once more; "version" and the device token (a cookie) come with it. The
 *           answer is {"status": 1, "data": [{"result": R}]}, R 2 (black) when the URL's host or
 *           one of its parent domains is listed in black-domains.txt, else 1 (white).
 *
 * Start it with: java stubs/cloud/java/com/talmelor/cloud/CloudServer.java [port [data folder]]
 */
package com.talmelor.cloud;

import com.sun.net.httpserver.HttpExchange;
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
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

    private static final byte[] KEY = "talmelor-av-2017".getBytes(StandardCharsets.UTF_8);
    private static final Pattern MD5 = Pattern.compile("\"m\"\\s*:\\s*\"([0-9a-fA-F]*)\"");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");

    private static final File KEY_STORE = new File("stubs/cloud/cloud.p12");
    private static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File dataDir;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/query", this::query);
        server.createContext("/rate", this::rate);
        server.createContext("/web/scan", this::webScan);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(this::acceptTunnels, "cloud-proxy");
        tunnels.setDaemon(true);
        tunnels.start();
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The proxy's port, which the app's https.proxyPort names. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** Takes each CONNECT on the proxy port and joins its tunnel to the HTTPS server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int b = in.read();
                    if (b < 0) break;
                    head.append((char) b);
                }
                if (!head.toString().startsWith("CONNECT ")) {
                    client.close();
                    continue;
                }
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, upstream.getOutputStream(), upstream);
                pipe(upstream.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // the proxy was stopped, or one client went away
            }
        }
    }

    /** Copies one direction of a tunnel on its own thread, closing the other end when it ends. */
    private static void pipe(InputStream from, OutputStream to, Socket other) {
        Thread copy = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int len; (len = from.read(buffer)) != -1; ) to.write(buffer, 0, len);
            } catch (IOException e) {
                // the other side closed
            }
            try {
                other.close();
            } catch (IOException e) {
                // already closed
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /** The reports received so far, each the JSON text the app sent. */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /** The data file's lines, split on tabs or spaces into at most the given number of fields. */
    private List<String[]> readData(String name, int fields) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        File file = new File(dataDir, name);
        if (!file.exists()) return rows;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) rows.add(line.split("[\t ]+", fields));
        }
        return rows;
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) body.write(buffer, 0, len);
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void query(HttpExchange exchange) throws IOException {
        String json;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            json = new String(cipher.doFinal(Base64.getDecoder().decode(formField(exchange, "data"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            answer(exchange, 400, "{}");
            return;
        }
        Map<String, String> known = new HashMap<String, String>();
        for (String[] row : readData("known-md5.txt", 2)) {
            if (row.length == 2) known.put(row[0].toLowerCase(), row[1]);
        }
        StringBuilder result = new StringBuilder("{");
        Matcher m = MD5.matcher(json);
        while (m.find()) {
            String verdict = known.get(m.group(1).toLowerCase());
            if (result.length() > 1) result.append(',');
            result.append(quote(m.group(1))).append(':').append(verdict == null ? "0" : verdict);
        }
        answer(exchange, 200, result.append('}').toString());
    }

    private void rate(HttpExchange exchange) throws IOException {
        String json = formField(exchange, "data");
        reports.add(json);
        System.out.println("report: " + json);
        Matcher m = TYPE.matcher(json);
        String type = m.find() ? m.group(1) : "";
        for (String[] row : readData("messages.txt", 3)) {
            if (row.length == 3 && row[0].equals(type)) {
                answer(exchange, 200, "{\"code\":\"1\",\"url\":" + quote(row[1]) + ",\"msg\":" + quote(row[2]) + "}");
                return;
            }
        }
        answer(exchange, 200, "{\"code\":\"0\",\"url\":\"\",\"msg\":\"\"}");
    }

    private void webScan(HttpExchange exchange) throws IOException {
        String domain;
        try {
            String url = URLDecoder.decode(formField(exchange, "urls"), "UTF-8");
            domain = new URL(new String(Base64.getMimeDecoder().decode(url), StandardCharsets.UTF_8)).getHost().toLowerCase();
        } catch (Exception e) {
            answer(exchange, 400, "{}");
            return;
        }
        List<String> black = new ArrayList<String>();
        for (String[] row : readData("black-domains.txt", 1)) black.add(row[0].toLowerCase());
        while (!black.contains(domain) && domain.indexOf('.') >= 0) domain = domain.substring(domain.indexOf('.') + 1);
        answer(exchange, 200, "{\"status\":1,\"data\":[{\"result\":" + (black.contains(domain) ? 2 : 1) + "}]}");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = args.length > 1 ? new File(args[1]) : new File("stubs/cloud");
        CloudServer server = new CloudServer(port, dataDir);
        System.out.println("cloud stand-in on 127.0.0.1:" + server.port() + ", data in " + dataDir.getAbsolutePath());
    }
}
