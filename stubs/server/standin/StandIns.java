// Starts this machine's stand-ins for the two services that the app calls and that cannot be had
// here: the booking server (BookingServer) and the local-search service (PlaceSearch), on one
// HTTP port of the loopback address. The app's settings DefaultRestClient.baseUrl and
// DefaultRestClientKakao.baseUrl point at http://127.0.0.1:8777/ by default.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandIns {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8777;
        HttpServer server = start(port);
        System.out.println("Booking server and local search stand-ins on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts both stand-ins; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auto_receipt", new BookingServer());
        PlaceSearch search = new PlaceSearch();
        server.createContext("/v2/local/search/address.json", search::address);
        server.createContext("/v2/local/search/keyword.json", search::keyword);
        server.start();
        return server;
    }

    /**
     * The name=value pairs of a query string or a form body.
     */
    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
