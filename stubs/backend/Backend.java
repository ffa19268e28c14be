/*
 * Stands in for the app's backend: appApi_client.php, purchase_api_v1.php, vip_games.php, the html pages and
 * the images on the *.example hosts. A small HTTPS server on port 443 of the address the hosts file gives those
 * names (127.0.0.1) answers every host name the same way,
 * dispatching on the last path segment. Its data comes from data.json beside this class (games stored as day
 * offsets from today); users, tickets and generated ids live in memory for the server's life.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // the markets a game's base prediction is chosen from: the most probable one
    private static final String[] BASE_CODES = {"odd_1", "odd_x", "odd_2", "bts_yes", "bts_no", "o/u_over_+2.5", "o/u_under_+2.5"};
    // banners are wide: 64x10
    private static final byte[] BANNER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAKCAIAAACLyM+DAAAAIElEQVR42mOQq1owpBHDqAdGPTDqgVEPjHpg1ANDGQEAqr8MLnAc3f8AAAAASUVORK5CYII=");

    private ServerSocket server;
    private Thread acceptor;
    private final Set<Socket> open = Collections.synchronizedSet(new LinkedHashSet<>());
    private final JsonObject data, teams, leagues, countries;
    private final List<JsonObject> games = new ArrayList<>(), tickets = new ArrayList<>();
    private final List<String> codes = new ArrayList<>();
    private final Map<String, String> labels = new HashMap<>();
    private final Map<Long, Map<String, double[]>> oddsCache = new HashMap<>();
    private long nextId;
    // For tests: the appApi_client.php functions (fn, null for the tips) that answer a server error
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    private Backend() throws IOException {
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        teams = data.getAsJsonObject("teams");
        leagues = data.getAsJsonObject("leagues");
        countries = data.getAsJsonObject("countries");
        data.getAsJsonArray("games").forEach(e -> games.add(e.getAsJsonObject()));
        games.sort(Comparator.comparingInt((JsonObject g) -> g.get("d").getAsInt()).thenComparing(g -> str(g, "t")));
        data.getAsJsonArray("tickets").forEach(e -> tickets.add(e.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonObject("nomenclator").getAsJsonArray("odds_general")) {
            codes.add(str(e.getAsJsonObject(), "code").toLowerCase(Locale.US));
            labels.put(codes.get(codes.size() - 1), str(e.getAsJsonObject(), "s_name"));
        }
        nextId = data.get("next_id").getAsLong();
    }

    public static Backend start() throws Exception {
        Backend b = new Backend();
        char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the JDK's HttpServer refuses the raw quotes of getTickets' others_ids, so requests are read here
        b.server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("portal.example"));
        b.acceptor = new Thread(b::accept);
        b.acceptor.setDaemon(true);
        b.acceptor.start();
        return b;
    }

    // For tests: the live data (settings, banners, pages...), games and tickets the server answers from
    public JsonObject data() {
        return data;
    }

    public List<JsonObject> games() {
        return games;
    }

    public List<JsonObject> tickets() {
        return tickets;
    }

    public void stop() {
        try {
            server.close();
            // the port is free once the thread blocked in accept() has left it
            acceptor.join();
            synchronized (open) {
                for (Socket s : open) s.close();
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // HTTP/1.1 with keep-alive: a request line, headers, a body of Content-Length bytes
    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream os = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String target = line.split(" ")[1];
                int length = 0;
                while ((line = readLine(in)) != null && !line.isEmpty())
                    if (line.toLowerCase(Locale.US).startsWith("content-length:"))
                        length = Integer.parseInt(line.substring(15).trim());
                String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                int q = target.indexOf('?');
                handle(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), body, os);
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return null;
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private void handle(String path, String query, String body, OutputStream os) throws IOException {
        int status = 200;
        Object res;
        try {
            synchronized (this) {
                res = route(path.substring(path.lastIndexOf('/') + 1), form(query), body);
            }
        } catch (RuntimeException e) {
            status = 500;
            res = obj("status_code", 500, "message", e.toString());
        }
        if (res == null) {
            status = 404;
            res = obj("status_code", 404, "message", "Not found: " + path);
        }
        byte[] out = res instanceof byte[] ? (byte[]) res
                : (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
        String type = res instanceof byte[] ? "image/png"
                : res instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + out.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        os.write(out);
        os.flush();
    }

    private Object route(String name, Map<String, String> q, String body) {
        if (name.endsWith(".png")) return name.startsWith("banner") ? BANNER_PNG : png(name);
        JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(name);
        if (name.endsWith(".html") && page != null)
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get(0).getAsString() + "</title></head><body><h1>"
                    + page.get(0).getAsString() + "</h1>" + page.get(1).getAsString() + "</body></html>";
        switch (name) {
            case "appApi_client.php": return appApi(q, body);
            case "purchase_api_v1.php": return purchase(JsonParser.parseString(form(body).get("data")).getAsJsonObject());
            case "vip_games.php": return vipGames();
            default: return null;
        }
    }

    // a badge or a flag: 64x64 in one colour that its name picks, so that neighbouring teams and countries differ
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(((name.hashCode() * 0x9E3779B9) >>> 8) % 360 / 360f, 0.7f, 0.75f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- appApi_client.php

    private JsonObject appApi(Map<String, String> q, String body) {
        String fn = q.get("fn"), user = q.get("user_id");
        LocalDate today = LocalDate.now();
        if (failing.contains(fn)) throw new IllegalStateException("failing " + fn);
        if (fn == null) return tips(today);
        switch (fn) {
            case "generateGuestUserId":
                return obj("user_id", "" + nextId++);
            case "getSettings":
                JsonElement s = user == null ? null : data.getAsJsonObject("user_settings").get(user);
                return obj("settings", s == null ? "" : GSON.toJson(s));
            case "getGamesList": {
                LocalDate day = LocalDate.parse(q.get("day"));
                JsonArray list = new JsonArray();
                games(day.minusDays(num(q, "daysBefore")), day.plusDays(num(q, "daysAfter"))).forEach(g -> list.add(remoteGame(g)));
                return obj("games", list, "settings", data.get("settings"), "nomenclator", data.get("nomenclator"),
                        "banners", obj("smart_banners", data.get("smart_banners")));
            }
            case "getGameDetails":
                return obj("games", gameDetails(game(q.get("match_id"))));
            case "paramLeagues": {
                Set<String> ids = new LinkedHashSet<>();
                games(today.minusDays(num(q, "daysBefore")), today.plusDays(num(q, "daysAfter"))).forEach(g -> ids.add(leagueId(g)));
                List<JsonObject> res = new ArrayList<>();
                for (String id : ids) {
                    JsonObject lg = leagues.getAsJsonObject(id), c = country(id);
                    res.add(obj("league_id", id, "league_name", str(lg, "name"), "country_name", str(c, "name"),
                            "country_logo", str(c, "logo"), "league_logo", str(lg, "logo"), "league_favorite", lg.get("favorite")));
                }
                if ("true".equals(q.get("order")))
                    res.sort(Comparator.comparing((JsonObject l) -> str(l, "country_name")).thenComparing(l -> str(l, "league_name")));
                return obj("leagues", GSON.toJsonTree(res));
            }
            case "generateTicketMatches":
                return generate(JsonParser.parseString(body).getAsJsonObject());
            case "saveTicket":
                return saveTicket(user, JsonParser.parseString(body).getAsJsonObject());
            case "getTickets": {
                Set<String> ids = new LinkedHashSet<>(Collections.singleton(user));
                if (q.get("others_ids") != null)
                    JsonParser.parseString(q.get("others_ids")).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
                return obj("tickets", ticketsOf(ids));
            }
            case "deleteTicket":
                if (tickets.removeIf(t -> str(t, "hash").equals(q.get("hash")) && str(t, "user_id").equals(user)))
                    return obj("status_code", 200);
                return obj("status_code", 404, "message", "Ticket not found");
            default:
                return null;
        }
    }

    private JsonObject remoteGame(JsonObject g) {
        JsonObject h = team(g, "h"), a = team(g, "a"), lg = leagues.getAsJsonObject(leagueId(g)), c = country(leagueId(g));
        String base = base(g);
        JsonObject cmp = new JsonObject();
        odds(g).forEach((k, v) -> cmp.add(k, obj("odd", fmt(v[1]), "prob", String.format(Locale.US, "%.1f", v[0] * 100))));
        JsonObject r = obj("match_id", id(g), "league_id", Long.parseLong(leagueId(g)), "country_id", lg.get("country").getAsLong(),
                "country_name", str(c, "name"), "country_logo", str(c, "logo"), "league_name", str(lg, "name"),
                "league_logo", str(lg, "logo"), "league_favorite", lg.get("favorite"), "league_star", lg.get("star"),
                "match_date", date(g).toString(), "match_time", str(g, "t"), "match_status", status(g),
                "match_hometeam_id", g.get("h"), "match_awayteam_id", g.get("a"),
                "match_hometeam_name", str(h, "name"), "match_awayteam_name", str(a, "name"),
                "team_home_badge", str(h, "badge"), "team_away_badge", str(a, "badge"),
                "base_prediction", base, "base_odd", fmt(odds(g).get(base)[1]), "base_win", win(g, base), "odds_cmp", cmp);
        for (String[] k : new String[][]{{"s", ""}, {"ht", "halftime_"}, {"et", "extra_"}, {"pen", "penalty_"}}) {
            r.addProperty("match_hometeam_" + k[1] + "score", score(g, k[0])[0]);
            r.addProperty("match_awayteam_" + k[1] + "score", score(g, k[0])[1]);
        }
        return r;
    }

    // the details answer leaves team names with \\uXXXX escapes, which the app decodes there
    private static JsonObject escapeNames(JsonObject r) {
        for (String k : new String[]{"match_hometeam_name", "match_awayteam_name"}) {
            StringBuilder sb = new StringBuilder();
            for (char c : str(r, k).toCharArray()) sb.append(c < 128 ? "" + c : String.format("\\u%04x", (int) c));
            r.addProperty(k, sb.toString());
        }
        return r;
    }

    private JsonArray gameDetails(JsonObject g) {
        JsonArray res = new JsonArray();
        if (g == null) return res;
        JsonObject r = escapeNames(remoteGame(g));
        // the league table
        JsonObject lg = leagues.getAsJsonObject(leagueId(g));
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(table(leagueId(g)).entrySet());
        rows.sort(Comparator.comparingInt((Map.Entry<String, int[]> e) -> -(e.getValue()[0] * 3 + e.getValue()[1]))
                .thenComparingInt(e -> e.getValue()[4] - e.getValue()[3]).thenComparingInt(e -> -e.getValue()[3]));
        JsonArray standing = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            int[] w = rows.get(i).getValue();
            JsonObject t = teams.getAsJsonObject(rows.get(i).getKey());
            standing.add(obj("team_id", Long.parseLong(rows.get(i).getKey()), "team_name", str(t, "name"),
                    "league_round", str(lg, "round"), "overall_league_W", "" + w[0], "overall_league_D", "" + w[1],
                    "overall_league_L", "" + w[2], "overall_league_GF", "" + w[3], "overall_league_GA", "" + w[4],
                    "overall_league_PTS", "" + (w[0] * 3 + w[1]),
                    "overall_promotion", i == 0 ? str(lg, "up") : i == rows.size() - 1 ? str(lg, "down") : ""));
        }
        r.add("standing", standing);
        // direct games and each team's last results, finished before this game, newest first
        JsonArray both = new JsonArray(), last1 = new JsonArray(), last2 = new JsonArray();
        for (int i = games.indexOf(g) - 1; i >= 0; i--) {
            JsonObject x = games.get(i);
            boolean h = plays(x, str(g, "h")), a = plays(x, str(g, "a"));
            if (!"finished".equals(status(x))) continue;
            if (h && a) both.add(escapeNames(remoteGame(x)));
            if (h && last1.size() < 10) last1.add(escapeNames(remoteGame(x)));
            if (a && last2.size() < 10) last2.add(escapeNames(remoteGame(x)));
        }
        // teams with no finished game at all before this one: nothing to send
        if (last1.size() + last2.size() > 0)
            r.add("h2h", obj("firstTeam_VS_secondTeam", both, "firstTeam_lastResults", last1, "secondTeam_lastResults", last2));
        // each team's figures from its own league table
        int[] th = table(str(team(g, "h"), "league")).get(str(g, "h")), ta = table(str(team(g, "a"), "league")).get(str(g, "a"));
        String[] types = {"Played", "Wins", "Draws", "Losses", "Goals scored", "Goals conceded"};
        JsonArray stats = new JsonArray();
        for (int i = 0; i < types.length; i++)
            stats.add(obj("type", types[i], "home", "" + (i == 0 ? th[0] + th[1] + th[2] : th[i - 1]),
                    "away", "" + (i == 0 ? ta[0] + ta[1] + ta[2] : ta[i - 1])));
        stats.add(obj("type", "Win rate", "home", th[0] * 100 / Math.max(1, th[0] + th[1] + th[2]) + "%",
                "away", ta[0] * 100 / Math.max(1, ta[0] + ta[1] + ta[2]) + "%"));
        r.add("statistics", stats);
        res.add(r);
        return res;
    }

    // team id -> {W, D, L, GF, GA}: the team's record before the stored games plus its finished games in the league
    private Map<String, int[]> table(String leagueId) {
        Map<String, int[]> t = new LinkedHashMap<>();
        teams.entrySet().forEach(e -> {
            if (str(e.getValue().getAsJsonObject(), "league").equals(leagueId))
                t.put(e.getKey(), GSON.fromJson(e.getValue().getAsJsonObject().get("rec"), int[].class));
        });
        for (JsonObject g : games) {
            int[] h = t.get(str(g, "h")), a = t.get(str(g, "a"));
            if (!"finished".equals(status(g)) || !leagueId(g).equals(leagueId) || h == null || a == null) continue;
            int hs = Integer.parseInt(score(g, "s")[0]), as = Integer.parseInt(score(g, "s")[1]);
            h[hs > as ? 0 : hs == as ? 1 : 2]++;
            a[as > hs ? 0 : hs == as ? 1 : 2]++;
            h[3] += hs;
            h[4] += as;
            a[3] += as;
            a[4] += hs;
        }
        return t;
    }

    // ---- tickets

    private JsonObject generate(JsonObject b) {
        Set<String> dates = strings(b.get("dates")), lgs = b.has("leagues") ? strings(b.get("leagues")) : null;
        double min = Double.parseDouble(b.getAsJsonArray("odds").get(0).getAsString().replace(',', '.'));
        double max = Double.parseDouble(b.getAsJsonArray("odds").get(1).getAsString().replace(',', '.'));
        // per game to come the most probable requested prediction whose odd is in range; the most probable games win
        List<Object[]> picks = new ArrayList<>();
        for (JsonObject g : games) {
            if (!dates.contains(date(g).toString()) || !status(g).isEmpty() || lgs != null && !lgs.contains(leagueId(g))) continue;
            String best = null;
            for (String p : strings(b.get("predictions"))) {
                double[] o = odds(g).get(p);
                if (o != null && o[1] >= min && o[1] <= max && (best == null || o[0] > odds(g).get(best)[0])) best = p;
            }
            if (best != null) picks.add(new Object[]{g, best});
        }
        picks.sort(Comparator.comparingDouble(p -> -odds((JsonObject) p[0]).get((String) p[1])[0]));
        picks = new ArrayList<>(picks.subList(0, Math.min(picks.size(), b.get("limit").getAsInt())));
        picks.sort(Comparator.comparingInt(p -> games.indexOf((JsonObject) p[0])));
        JsonArray res = new JsonArray();
        picks.forEach(p -> res.add(prediction((JsonObject) p[0], (String) p[1], null)));
        return obj("hash", newHash(), "games", res);
    }

    private JsonObject prediction(JsonObject g, String code, String odd) {
        return obj("match_id", "" + id(g), "prediction", code, "odd", odd != null ? odd : fmt(odds(g).get(code)[1]),
                "win", win(g, code), "match", remoteGame(g));
    }

    private JsonObject saveTicket(String user, JsonObject b) {
        String hash = b.has("hash") ? b.get("hash").getAsString() : newHash();
        JsonArray gs = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("games")) {
            JsonObject p = e.getAsJsonObject(), g = game(p.get("match_id").getAsString());
            if (g == null) continue;
            double[] o = odds(g).get(str(p, "prediction"));
            gs.add(obj("match_id", "" + id(g), "prediction", str(p, "prediction"), "odd", o != null ? fmt(o[1]) : str(p, "odd")));
        }
        tickets.removeIf(t -> str(t, "hash").equals(hash) && str(t, "user_id").equals(user));
        tickets.add(0, obj("hash", hash, "user_id", user, "games", gs));
        return obj("tickets", ticketsOf(Collections.singleton(user)));
    }

    // the tickets of these users, newest first; a ticket is won ("1") when all its games are settled and none is lost
    private JsonArray ticketsOf(Set<String> users) {
        JsonArray res = new JsonArray();
        for (JsonObject t : tickets) {
            if (!users.contains(str(t, "user_id"))) continue;
            JsonArray gs = new JsonArray();
            String win = "1";
            for (JsonElement e : t.getAsJsonArray("games")) {
                JsonObject p = e.getAsJsonObject(), r = prediction(game(str(p, "match_id")), str(p, "prediction"), str(p, "odd"));
                win = win.equals("0") || str(r, "win").equals("0") ? "0" : str(r, "win").isEmpty() ? "" : win;
                gs.add(r);
            }
            res.add(obj("hash", str(t, "hash"), "user_id", str(t, "user_id"), "win", win, "games", gs));
        }
        return res;
    }

    // ---- the tips call (no fn), vip_games.php

    private JsonObject tips(LocalDate today) {
        JsonObject r = obj("settings", data.get("settings"), "banners", obj("smart_banners", data.get("smart_banners")));
        for (int i = 0; i <= 7; i++) {
            JsonArray list = new JsonArray();
            for (JsonObject g : games(today.minusDays(i), today.minusDays(i))) {
                if ("postponed".equals(status(g))) continue;
                String base = base(g), score = "?";
                // the full-time score with the half-time one in brackets, as Tip.getScoreUpper/getScoreLower split it
                if ("finished".equals(status(g)))
                    score = str(g, "s") + (g.has("ht") ? " (" + str(g, "ht") + ")" : "");
                list.add(obj("title", str(team(g, "h"), "name") + " - " + str(team(g, "a"), "name"),
                        "time", date(g).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " " + str(g, "t"),
                        "league", "Football - " + str(country(leagueId(g)), "name") + ": " + str(leagues.getAsJsonObject(leagueId(g)), "name"),
                        "prediction", labels.get(base), "odd", fmt(odds(g).get(base)[1]), "score", score,
                        "win", win(g, base), "ref_match_id", id(g), "percent", Math.round(odds(g).get(base)[0] * 100)));
            }
            r.add(i == 0 ? "games" : "games_" + i, list);
        }
        return obj("results", r);
    }

    // games to come in the next days whose base prediction is likely enough; total_odd on the last game of each date
    private JsonObject vipGames() {
        JsonObject v = data.getAsJsonObject("vip");
        LocalDate today = LocalDate.now();
        JsonArray res = new JsonArray();
        JsonObject last = null;
        double total = 1;
        for (JsonObject g : games(today, today.plusDays(v.get("days_after").getAsInt()))) {
            double[] o = odds(g).get(base(g));
            if (!status(g).isEmpty() || o[0] * 100 < v.get("min_prob").getAsDouble()) continue;
            if (last != null && !str(last, "match_date").equals(date(g).toString())) {
                last.addProperty("total_odd", Math.round(total * 100) / 100.0);
                total = 1;
            }
            total *= o[1];
            last = obj("external_match_id", "" + id(g), "match_date", date(g).toString(),
                    "match_hometeam_name", str(team(g, "h"), "name"), "match_awayteam_name", str(team(g, "a"), "name"),
                    "league_name", str(leagues.getAsJsonObject(leagueId(g)), "name"), "prediction", labels.get(base(g)),
                    "odd", fmt(o[1]), "total_odd", 0);
            res.add(last);
        }
        if (last != null) last.addProperty("total_odd", Math.round(total * 100) / 100.0);
        return obj("games", res);
    }

    // ---- purchase_api_v1.php

    private JsonObject purchase(JsonObject d) {
        String fn = "" + str(d, "function");
        if (fn.equals("get_purchase_products")) return obj("status_code", 200, "response", data.get("products"));
        JsonObject u = fn.equals("register") || fn.equals("signin") ? user("username", str(d, "user")) : user("token", str(d, "token"));
        if (fn.equals("register")) {
            if (u != null) return obj("status_code", 409, "message", "This username is already taken");
            u = obj("id", "" + nextId++, "username", str(d, "user"), "pass", str(d, "pass"), "token", newHash(),
                    "transactions", new JsonArray());
            data.getAsJsonArray("users").add(u);
        } else if (fn.equals("signin")) {
            if (u == null) return obj("status_code", 404, "message", "No account with this username");
            if (!str(u, "pass").equals(str(d, "pass"))) return obj("status_code", 401, "message", "Wrong password");
        } else if (u == null) {
            return obj("status_code", 401, "message", "Your session has expired, please log in again");
        } else if (fn.equals("resetpass")) {
            u.addProperty("pass", str(d, "pass"));
            u.addProperty("token", newHash());
        } else if (fn.equals("add")) {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Bucharest"));
            int days = d.get("no_days").getAsInt();
            // a receipt already registered (a resent purchase) is not added twice
            boolean known = false;
            for (JsonElement t : u.getAsJsonArray("transactions"))
                known |= str(d, "receipt_hash").equals(str(t.getAsJsonObject(), "receipt_hash"));
            if (!known)
                u.getAsJsonArray("transactions").add(obj("productid", d.get("product_id").getAsInt(), "no_days", days,
                    "receipt_hash", str(d, "receipt_hash"), "time_start", now.format(f), "time_end", now.plusDays(days).format(f)));
        } else if (!fn.equals("checkin")) {
            return obj("status_code", 400, "message", "Unknown function " + fn);
        }
        return obj("status_code", 200, "user", obj("id", str(u, "id"), "username", str(u, "username"), "token", str(u, "token"),
                "transactions", u.get("transactions")));
    }

    private JsonObject user(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    // ---- odds: a Poisson model of each half from the teams' attack and defence ratings

    private Map<String, double[]> odds(JsonObject g) {
        return oddsCache.computeIfAbsent(id(g), k -> {
            JsonObject h = team(g, "h"), a = team(g, "a");
            double lh = h.get("att").getAsDouble() * a.get("def").getAsDouble() * 1.15;
            double la = a.get("att").getAsDouble() * h.get("def").getAsDouble();
            double[] win = new double[codes.size()], push = new double[codes.size()];
            double total = 0;
            for (int i = 0; i < 36 * 36; i++) {
                int hh = i / 216, hs = i / 36 % 6, ah = i / 6 % 6, as = i % 6;
                double p = pois(lh * .45, hh) * pois(lh * .55, hs) * pois(la * .45, ah) * pois(la * .55, as);
                total += p;
                for (int c = 0; c < codes.size(); c++) {
                    int r = settle(codes.get(c), hh + hs, ah + as, hh, ah);
                    win[c] += r == 1 ? p : 0;
                    push[c] += r == 2 ? p : 0;
                }
            }
            Map<String, double[]> m = new LinkedHashMap<>();
            for (int c = 0; c < codes.size(); c++) {
                double p = win[c] / (total - push[c]);
                m.put(codes.get(c), new double[]{p, Math.round(Math.min(99, Math.max(1.01, 1 / (p * 1.05))) * 100) / 100.0});
            }
            return m;
        });
    }

    private static double pois(double l, int k) {
        double p = Math.exp(-l);
        for (int i = 1; i <= k; i++) p = p * l / i;
        return p;
    }

    // 1 won, 0 lost, 2 push (stake back), -1 a code this backend does not know
    private static int settle(String code, int h, int a, int hh, int ha) {
        char res = h > a ? '1' : h == a ? 'x' : '2';
        if (code.startsWith("odd_")) return code.indexOf(res, 4) > 0 ? 1 : 0;
        if (code.startsWith("bts_")) return (h > 0 && a > 0) == code.endsWith("yes") ? 1 : 0;
        if (code.startsWith("o/u_"))
            return (h + a > Double.parseDouble(code.substring(code.indexOf('+') + 1))) == code.contains("over") ? 1 : 0;
        if (code.startsWith("wi_")) return h == a ? 2 : res == code.charAt(3) ? 1 : 0;
        if (code.startsWith("ht/ft_"))
            return (hh > ha ? '1' : hh == ha ? 'x' : '2') == code.charAt(6) && res == code.charAt(8) ? 1 : 0;
        if (code.startsWith("ha_")) {
            double diff = h + Double.parseDouble(code.substring(5)) - a;
            return (code.charAt(3) == '1' ? diff > 0 : diff < 0) ? 1 : 0;
        }
        return -1;
    }

    private String win(JsonObject g, String code) {
        if (!"finished".equals(status(g))) return "";
        String[] s = score(g, "s"), ht = score(g, "ht");
        return "" + settle(code, Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(ht[0]), Integer.parseInt(ht[1]));
    }

    private String base(JsonObject g) {
        String best = BASE_CODES[0];
        for (String c : BASE_CODES) if (odds(g).get(c)[0] > odds(g).get(best)[0]) best = c;
        return best;
    }

    // ---- data helpers

    private List<JsonObject> games(LocalDate from, LocalDate to) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject g : games) if (!date(g).isBefore(from) && !date(g).isAfter(to)) res.add(g);
        return res;
    }

    private JsonObject game(String matchId) {
        for (JsonObject g : games) if (("" + id(g)).equals(matchId)) return g;
        return null;
    }

    private JsonObject team(JsonObject g, String side) {
        return teams.getAsJsonObject(str(g, side));
    }

    private String leagueId(JsonObject g) {
        return g.has("l") ? str(g, "l") : str(team(g, "h"), "league");
    }

    private JsonObject country(String leagueId) {
        return countries.getAsJsonObject(str(leagues.getAsJsonObject(leagueId), "country"));
    }

    private static long id(JsonObject g) {
        return g.get("id").getAsLong();
    }

    private static LocalDate date(JsonObject g) {
        return LocalDate.now().plusDays(g.get("d").getAsInt());
    }

    private static String status(JsonObject g) {
        return g.has("st") ? str(g, "st") : g.has("s") ? "finished" : "";
    }

    private static String[] score(JsonObject g, String key) {
        return g.has(key) ? str(g, key).split("-") : new String[]{"", ""};
    }

    private static boolean plays(JsonObject g, String team) {
        return str(g, "h").equals(team) || str(g, "a").equals(team);
    }

    private static String newHash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String fmt(double odd) {
        return String.format(Locale.US, "%.2f", odd);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(Map<String, String> q, String key) {
        return q.get(key) == null ? 0 : Long.parseLong(q.get(key));
    }

    private static Set<String> strings(JsonElement arr) {
        Set<String> res = new LinkedHashSet<>();
        arr.getAsJsonArray().forEach(e -> res.add(e.getAsString()));
        return res;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
