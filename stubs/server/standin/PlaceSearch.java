// Stand-in for the local-search service (address and keyword search), over the places of
// places.tsv beside it. Address search matches the query within a place's address or road
// address; keyword search wants every word of the query within its name or addresses. Answers
// take the service's JSON shape, {"documents":[...]}, x the longitude and y the latitude; no hit
// gives an empty list.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaceSearch {

    private final List<String[]> places = new ArrayList<>();

    public PlaceSearch() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlaceSearch.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    places.add(line.split("\t", -1));
                }
            }
        }
    }

    void address(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandIns.params(exchange.getRequestURI().getRawQuery());
        String query = squash(params.getOrDefault("query", ""));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        List<JsonObject> hits = new ArrayList<>();
        for (String[] p : places) {
            if (!query.isEmpty() && (squash(p[0]).contains(query) || squash(p[1]).contains(query))) {
                JsonObject doc = new JsonObject();
                doc.addProperty("address_name", p[0]);
                doc.addProperty("x", p[4]);
                doc.addProperty("y", p[5]);
                if (!p[1].isEmpty()) {
                    JsonObject road = new JsonObject();
                    road.addProperty("address_name", p[1]);
                    road.addProperty("building_name", p[2]);
                    doc.add("road_address", road);
                }
                hits.add(doc);
            }
        }
        JsonArray documents = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            documents.add(hits.get(i));
        }
        answer(exchange, documents);
    }

    void keyword(HttpExchange exchange) throws IOException {
        String[] words = StandIns.params(exchange.getRequestURI().getRawQuery()).getOrDefault("query", "").trim().split("\\s+");
        JsonArray documents = new JsonArray();
        for (String[] p : places) {
            boolean all = !p[3].isEmpty() && !words[0].isEmpty();
            for (String word : words) {
                all &= (p[3] + " " + p[0] + " " + p[1]).contains(word);
            }
            if (all) {
                JsonObject doc = new JsonObject();
                doc.addProperty("place_name", p[3]);
                doc.addProperty("address_name", p[0]);
                doc.addProperty("road_address_name", p[1]);
                doc.addProperty("x", p[4]);
                doc.addProperty("y", p[5]);
                documents.add(doc);
            }
        }
        answer(exchange, documents);
    }

    private static void answer(HttpExchange exchange, JsonArray documents) throws IOException {
        JsonObject result = new JsonObject();
        result.add("documents", documents);
        StandIns.answer(exchange, 200, result.toString());
    }

    /**
     * Spaces do not count in address matching: "세종대로110" finds "세종대로 110".
     */
    private static String squash(String text) {
        return text.replaceAll("\\s+", "");
    }
}
