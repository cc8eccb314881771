// Stand-in for the sports data service that the app reads (its URLs name sportsdata.bralalin.com
// and sportsapi.example): a small HTTP server on 127.0.0.1 that answers from sports-data.json
// beside this file. The app's URLs stay as written: useAsProxy() points the JVM's HTTP proxy
// setting at this server, which answers each proxied request by its path.
package sportsdata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SportsDataServer {

    private final JsonObject data;
    private final HttpServer server;

    private SportsDataServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1, with the data file read from the project folder. */
    public static SportsDataServer start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/sportsdata/sports-data.json")), StandardCharsets.UTF_8);
        return new SportsDataServer(JsonParser.parseString(json).getAsJsonObject());
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonArray answer = null;
        if (!exchange.getRequestMethod().equals("GET")) {
            // only GET is served
        } else if (path.equals("/api/leagues")) {
            answer = data.getAsJsonArray("leagues");
        } else if (path.startsWith("/api/teams/")) {
            answer = teamsOfLeague(path.substring("/api/teams/".length()));
        } else if (path.equals("/api/games")) {
            answer = games(exchange.getRequestURI().getRawQuery());
        }
        byte[] body = (answer == null ? "Not Found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonArray teamsOfLeague(String leagueId) {
        JsonArray teams = new JsonArray();
        for (JsonElement team : data.getAsJsonArray("teams")) {
            if (team.getAsJsonObject().get("LeagueID").getAsString().equals(leagueId)) {
                teams.add(team);
            }
        }
        return teams;
    }

    private JsonObject team(String teamId) {
        for (JsonElement team : data.getAsJsonArray("teams")) {
            if (team.getAsJsonObject().get("ID").getAsString().equals(teamId)) {
                return team.getAsJsonObject();
            }
        }
        return null;
    }

    /** The games of the teams asked for, at most top of them, then one "none" item a team without games. */
    private JsonArray games(String query) {
        int top = Integer.MAX_VALUE;
        List<String> teamIds = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            String value = nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "";
            if (nameAndValue[0].equals("top")) {
                top = Integer.parseInt(value);
            } else if (nameAndValue[0].equals("teamIds")) {
                teamIds.add(value);
            }
        }
        JsonArray games = new JsonArray();
        List<String> teamsWithGames = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("games")) {
            JsonObject game = element.getAsJsonObject().deepCopy();
            String teamId = game.get("TeamID").getAsString();
            if (!teamIds.contains(teamId)) {
                continue;
            }
            teamsWithGames.add(teamId);
            if (games.size() < top) {
                JsonObject team = team(teamId);
                game.add("TeamName", team.get("Name"));
                game.add("TeamColor", team.get("Color"));
                games.add(game);
            }
        }
        for (String teamId : teamIds) {
            JsonObject team = team(teamId);
            if (team != null && !teamsWithGames.contains(teamId)) {
                JsonObject none = new JsonObject();
                none.addProperty("TeamID", teamId);
                none.add("TeamName", team.get("Name"));
                none.addProperty("OpponentTeam", "none");
                games.add(none);
            }
        }
        return games;
    }
}
