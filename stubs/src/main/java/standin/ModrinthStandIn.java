// Stand-in for the Modrinth API's version list, GET /v2/project/<id>/version: a small HTTP server on
// this machine that answers with the versions its user gives it for each project, newest first, and
// 404 for a project it holds none for. Started as: ModrinthStandIn <port> <project id>=<newest>,<older>...
// The stand-in server sends requests for api.modrinth.com to it when -Dstandin.modrinth names its address.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

public final class ModrinthStandIn {
    private static boolean routed;

    private ModrinthStandIn() {
    }

    public static HttpServer start(int port, Map<String, List<String>> versions) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v2/project/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            List<String> list = path.length == 5 && path[4].equals("version") ? versions.get(path[3]) : null;
            byte[] body = (list == null ? "{\"error\":\"not_found\"}" : list.stream()
                    .map(version -> "{\"project_id\":\"" + path[3] + "\",\"version_number\":\"" + version + "\"}")
                    .collect(Collectors.joining(",", "[", "]"))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(list == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    /**
     * Once per JVM: https requests for api.modrinth.com go to the address in the system property
     * standin.modrinth while it is set; every other https request goes out as before.
     */
    static synchronized void route() {
        if (routed) return;
        routed = true;

        try {
            URL jdkHttps = new URL("https://api.modrinth.com/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String target = System.getProperty("standin.modrinth");
                    if (target != null && url.getHost().equals("api.modrinth.com")) {
                        return new URL(target + url.getFile()).openConnection();
                    }
                    // A URL made against jdkHttps keeps the JDK's own https handler.
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, List<String>> versions = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] project = args[i].split("=", 2);
            versions.put(project[0], List.of(project[1].split(",")));
        }
        HttpServer http = start(Integer.parseInt(args[0]), versions);
        System.out.println("Modrinth API stand-in on http://127.0.0.1:" + http.getAddress().getPort() + " with " + versions);
    }
}
