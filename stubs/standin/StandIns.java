// Stand-in for the servers the app reaches on the network: starts them all once, on this machine, for the host
// names of stubs/hosts. Port 80 (http) and 443 (https) serve by Host: service.example, api.example and
// api.service.example -> BackendServer; download.example, downloads.example, assets.example, cdn.example -> FileServer;
// pay.example -> PayServer.
// Port 25 -> SmtpServer (smtp.163.com).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {
    private static boolean started;
    /** For tests only: while true, every http(s) request is answered 503, as by servers that are down. */
    public static volatile boolean down;

    /** Starts every stand-in once; later calls do nothing. All their threads are daemon threads. */
    public static synchronized void start() {
        if (started) return;
        final Exception[] failure = new Exception[1];
        // threads inherit daemon status from the thread that makes them, the servers' own dispatcher threads too
        Thread starter = daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    startAll();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in servers failed to start", failure[0]);
        started = true;
    }

    private static void startAll() throws Exception {
        HttpHandler byHost = new HostDispatcher(new BackendServer(), new FileServer(), PayServer.handler());
        Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return daemon(r);
            }
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", byHost);
        http.setExecutor(pool);
        http.start();
        System.out.println("stand-in http on port 80");
        String keystore = System.getProperty("standin.keystore");
        // Without the standin.keystore property nothing is started on port 443, so an https
        // request to any of these hosts fails when it tries to connect instead of getting an
        // answer; plain http on port 80 still works.
        if (keystore != null) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(keystore);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", byHost);
            https.setExecutor(pool);
            https.start();
            System.out.println("stand-in https on port 443 (key store " + keystore + ")");
        } else {
            System.out.println("stand-in https not started: no system property standin.keystore");
        }
        SmtpServer.start(25);
        System.out.println("stand-in smtp on port 25");
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    /** Sends each request to the stand-in of its Host. */
    static class HostDispatcher implements HttpHandler {
        final HttpHandler backend, files, pay;

        HostDispatcher(HttpHandler backend, HttpHandler files, HttpHandler pay) {
            this.backend = backend;
            this.files = files;
            this.pay = pay;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "stand-in down");
            } else if (host.equals("service.example") || host.equals("api.example") || host.equals("api.service.example")) {
                backend.handle(ex);
            } else if (host.equals("download.example") || host.equals("downloads.example") || host.equals("assets.example")
                    || host.equals("cdn.example")) {
                files.handle(ex);
            } else if (host.equals("pay.example")) {
                pay.handle(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "no stand-in for host " + host);
            }
        }
    }

    /** The query parameters of a request, decoded; a later one of the same name wins. */
    static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
