// Stand-in for the app's order server (a billing server, not rebuilt). It answers POST /ordersBingo,
// whose form field "amount" is the price in rupees, with a new order id for that amount ("oID") and
// the checkout key id it was started with ("token"); a missing or non-numeric amount gets 400.
// Start it with: java -cp target/classes orders.OrderServer [port] [key id]
package orders;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderServer {

    private final HttpServer server;
    private final String keyId;
    private final AtomicInteger orders = new AtomicInteger();

    public OrderServer(int port, String keyId) throws IOException {
        this.keyId = keyId;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ordersBingo", this::order);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void order(HttpExchange exchange) throws IOException {
        String amount = null;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&"))
            if (pair.startsWith("amount=")) amount = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
        String body;
        int status;
        if (!"POST".equals(exchange.getRequestMethod()) || amount == null || !amount.matches("[0-9]+")) {
            status = 400;
            body = "{\"error\":\"amount\"}";
        } else {
            status = 200;
            body = "{\"oID\":\"order_" + orders.incrementAndGet() + "_" + amount + "\",\"amount\":" + amount
                    + ",\"token\":\"" + keyId + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new OrderServer(port, args.length > 1 ? args[1] : "rzp_test_key");
        System.out.println("Order server on http://localhost:" + port + "/ordersBingo");
    }
}
