// Stand-in for the booking server of the designated-driver service, kept in memory. The app posts
// a form field "data" holding JSON, and names the action in the query's "mode":
//   AUTO_INSERT      stores the form's booking as "ready", with the time it arrived;
//   AUTO_LOC_LIST    answers {"list":[...]}, newest first; with "isShow":true it leaves out the
//                    bookings taken off the recent destinations;
//   AUTO_LOC_UPDATE  "type":"update" sets exp_charge, "type":"cancel" sets reg_type to cancel;
//   AUTO_LOC_DEL     takes the bookings of idArr ('3','7') off the recent destinations only.
// The app sends fares in thousands of won; the list answers them in won.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BookingServer implements HttpHandler {

    private final List<JsonObject> bookings = new ArrayList<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandIns.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String mode = StandIns.params(exchange.getRequestURI().getRawQuery()).get("mode");
        JsonObject data;
        try {
            data = new JsonParser().parse(form.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            StandIns.answer(exchange, 400, "{\"result\":\"bad data\"}");
            return;
        }
        if ("AUTO_INSERT".equals(mode)) {
            JsonObject booking = data.deepCopy();
            booking.addProperty("id", bookings.size() + 1);
            booking.addProperty("reg_type", "ready");
            booking.addProperty("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            booking.addProperty("exp_charge", won(data.get("exp_charge")));
            booking.addProperty("shown", true);
            bookings.add(booking);
            StandIns.answer(exchange, 200, "{\"result\":\"ok\",\"id\":" + bookings.size() + "}");
        } else if ("AUTO_LOC_LIST".equals(mode)) {
            boolean onlyShown = data.has("isShow") && data.get("isShow").getAsBoolean();
            JsonArray list = new JsonArray();
            for (int i = bookings.size() - 1; i >= 0; i--) {
                JsonObject booking = bookings.get(i);
                if (!onlyShown || booking.get("shown").getAsBoolean()) {
                    list.add(booking);
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            StandIns.answer(exchange, 200, result.toString());
        } else if ("AUTO_LOC_UPDATE".equals(mode)) {
            JsonObject booking = find(data.has("id") ? data.get("id").getAsString() : "");
            String type = data.has("type") ? data.get("type").getAsString() : "";
            if (booking == null || !(type.equals("update") || type.equals("cancel"))) {
                StandIns.answer(exchange, 404, "{\"result\":\"fail\"}");
                return;
            }
            if (type.equals("update")) {
                booking.addProperty("exp_charge", won(data.get("exp_charge")));
            } else {
                booking.addProperty("reg_type", "cancel");
            }
            StandIns.answer(exchange, 200, "{\"result\":\"ok\"}");
        } else if ("AUTO_LOC_DEL".equals(mode)) {
            String ids = data.has("idArr") ? data.get("idArr").getAsString() : "";
            for (String id : ids.split(",")) {
                JsonObject booking = find(id.replace("'", "").trim());
                if (booking != null) {
                    booking.addProperty("shown", false);
                }
            }
            StandIns.answer(exchange, 200, "{\"result\":\"ok\"}");
        } else {
            StandIns.answer(exchange, 400, "{\"result\":\"unknown mode\"}");
        }
    }

    private JsonObject find(String id) {
        for (JsonObject booking : bookings) {
            if (booking.get("id").getAsString().equals(id)) {
                return booking;
            }
        }
        return null;
    }

    private static String won(JsonElement thousands) {
        return String.valueOf(Long.parseLong(thousands.getAsString().trim()) * 1000);
    }
}
