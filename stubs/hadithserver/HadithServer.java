/*
 * Stand-in for the app's hadith server, which can't be had here: a small HTTP server that answers
 * GET hadith_by_category.php?chapter_name=NAME with {"status":"true","data":[that chapter's
 * hadiths]} from a JSON file of hadiths (HadithObject's fields), and with status "false" for a
 * chapter the file doesn't hold.
 *
 *   --port N     the port; by default the one AppConstants.ServerConfig.baseUrl names
 *   --data FILE  the hadiths; by default stubs/hadithserver/hadiths.json
 */
package hadithserver;

import com.dranonor.sahih.al_muslim.k.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HadithServer {

    public static void main(String[] args) throws IOException {
        int port = URI.create(AppConstants.ServerConfig.baseUrl).getPort();
        Path data = Paths.get("stubs/hadithserver/hadiths.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = Paths.get(args[i + 1]);
            }
        }
        HttpServer server = start(port, data);
        System.out.println("Hadith server on http://localhost:" + server.getAddress().getPort() + "/ serving " + data);
    }

    /**
     * Starts the server on localhost (port 0: any free port).
     */
    public static HttpServer start(int port, Path data) throws IOException {
        JsonArray hadiths;
        try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            hadiths = JsonParser.parseReader(reader).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/hadith_by_category.php", exchange -> answer(exchange, hadiths));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonArray hadiths) throws IOException {
        String chapter = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("chapter_name=")) {
                chapter = URLDecoder.decode(pair.substring("chapter_name=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement hadith : hadiths) {
            if (hadith.getAsJsonObject().get("chapterName").getAsString().equals(chapter)) {
                found.add(hadith);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", found.size() > 0 ? "true" : "false");
        body.add("data", found);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
