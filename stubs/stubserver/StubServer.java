// Stand-in for every server the app calls: the native client's API (login, account state, live
// channels, VOD catalogue, catch-up), EPG, catch-up streams, updates, ads, JSON-DNS, the relays'
// /ping, reports, media, posters and subtitles. One in-process HTTP server on 127.0.0.1:80 and
// :8080 that computes its answers from the data in stubs/data/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String DATA = System.getProperty("stubserver.data", "stubs/data");
    // The received POSTs live in the system properties, so that the one server serves every class
    // loader of the JVM (each Robolectric sandbox loads this class anew).
    private static final String RECEIVED = "stubserver.received";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private static JsonArray accounts;
    private static JsonObject live;
    private static JsonArray epgDay;
    private static JsonObject vod;
    private static JsonObject apps;
    private static final Map<String, String> hosts = new HashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static byte[] media;

    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RECEIVED) != null) {
                return;
            }
            try {
                accounts = read("accounts.json").getAsJsonArray();
                live = read("live.json").getAsJsonObject();
                epgDay = read("epg_day.json").getAsJsonArray();
                vod = read("vod.json").getAsJsonObject();
                apps = read("apps.json").getAsJsonObject();
                for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
                    String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
                    for (int i = 1; i < words.length; i++) {
                        hosts.put(words[i], words[0]);
                    }
                }
                media = silence();
                bind();
            } catch (Exception e) {
                throw new IllegalStateException("StubServer cannot start", e);
            }
            System.getProperties().put(RECEIVED, Collections.synchronizedList(new ArrayList<String[]>()));
        }
    }

    /** Bodies of the report and feedback POSTs received so far whose path starts with pathPrefix. */
    @SuppressWarnings("unchecked")
    public static List<String> received(String pathPrefix) {
        List<String> bodies = new ArrayList<>();
        List<String[]> all = (List<String[]>) System.getProperties().get(RECEIVED);
        if (all != null) {
            synchronized (all) {
                for (String[] post : all) {
                    if (post[0].startsWith(pathPrefix)) {
                        bodies.add(post[1]);
                    }
                }
            }
        }
        return bodies;
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA, name)), StandardCharsets.UTF_8));
    }

    // Created from a daemon thread, so that the servers' own threads are daemons too.
    private static void bind() throws Exception {
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                for (int port : new int[]{80, 8080}) {
                    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    server.createContext("/", StubServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "StubServer-" + port);
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(body));
            }
            if ("POST".equals(ex.getRequestMethod()) && (path.contains("feedback") || path.contains("report"))) {
                System.out.println("StubServer: POST " + path + " " + body);
                ((List<String[]>) System.getProperties().get(RECEIVED)).add(new String[]{path, body});
                send(ex, 200, JSON, "{\"code\":0}");
            } else {
                route(ex, path, q, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("/")) {
            send(ex, 200, "text/plain", "stub server");
        } else if (path.endsWith("/ping")) {
            send(ex, 200, "text/plain", "pong");
        } else if (path.equals("/resolve")) {
            send(ex, 200, JSON, dns(q.get("name")));
        } else if (path.startsWith("/api/") && !path.equals("/api/schedules/ppv_today.php")) {
            send(ex, 200, JSON, api(path, q, body));
        } else if (path.endsWith("/apk.json")) {
            send(ex, 200, JSON, apkList());
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            JsonObject app = app(path.substring(5, path.length() - 4));
            sendSlowly(ex, app == null ? 404 : 200, app == null ? new byte[0] : apk(app));
        } else if (path.endsWith("/home_ad_customs.json")) {
            send(ex, 200, JSON, apps.get("ads").toString());
        } else if (path.endsWith("/vod_type_total.json")) {
            send(ex, 200, JSON, totals());
        } else if (path.endsWith("/userinfo")) {
            send(ex, 200, JSON, userInfo(q.get("name"), q.get("passward")));
        } else if (path.endsWith("/ppv_today.php")) {
            send(ex, 200, JSON, ppv());
        } else if (path.equals("/catchup/channels")) {
            send(ex, 200, JSON, playbackChannels());
        } else if (path.equals("/catchup/play")) {
            sendMedia(ex, recorded(channel(q.get("id")), q.get("start"), q.get("duration")));
        } else if (path.startsWith("/stream/")) {
            sendMedia(ex, !path.contains("/missing/"));
        } else if (path.startsWith("/movie/") || path.startsWith("/series/")) {
            sendMedia(ex, true);
        } else if (path.endsWith(".srt")) {
            String srt = subtitles(path);
            send(ex, srt == null ? 404 : 200, "application/x-subrip", srt == null ? "" : srt);
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", poster(path));
        } else if (path.startsWith("/epg") && path.endsWith(".json")) {
            String epg = epg(path);
            send(ex, epg == null ? 404 : 200, JSON, epg == null ? "" : epg);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // ---- the native client's API: login, account state, live data, VOD, catch-up

    private static String api(String path, Map<String, String> q, String body) {
        String device = q.getOrDefault("device", "");
        if (path.equals("/api/login")) {
            return login(account(q.get("name")), q.get("pwd"), device);
        } else if (path.equals("/api/autologin")) {
            for (JsonElement e : accounts) {
                if (contains(e.getAsJsonObject().getAsJsonArray("devices"), device)) {
                    return login(e.getAsJsonObject(), null, device);
                }
            }
            return code("ret_code", 208);
        }
        String token = q.getOrDefault("token", "");
        JsonObject account = account(sessions.get(token));
        int state = account == null ? 231 : state(account);
        if (path.equals("/api/quit")) {
            sessions.remove(token);
            return code("ret_code", 0);
        } else if (path.equals("/api/playback")) {
            return state != 0 ? code("code", state) : catchup(JsonParser.parseString(body).getAsJsonObject());
        } else if (state != 0) {
            return code("ret_code", state);
        }
        int type = num(q.get("videoType"));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", 0);
        switch (path) {
            case "/api/state":
                break;
            case "/api/live":
                liveData(answer);
                break;
            case "/api/vod/home":
                answer.addProperty("isOpen", 1);
                answer.addProperty("isOpenNewest", 1);
                JsonObject data = new JsonObject();
                data.add("movies", recommendation(1));
                data.add("series", recommendation(2));
                data.add("animes", recommendation(4));
                answer.add("data", data);
                break;
            case "/api/vod/search":
                String keyword = q.getOrDefault("keyword", "").toLowerCase();
                answer.add("data", page(dramas(type, 0, keyword), q));
                break;
            case "/api/vod/cates":
                JsonArray cates = new JsonArray();
                for (JsonElement e : vod.getAsJsonArray("cates")) {
                    if (type == 0 || num(e, "mtype") == type) {
                        JsonObject cate = e.getAsJsonObject().deepCopy();
                        cate.remove("mtype");
                        cates.add(cate);
                    }
                }
                answer.add("data", cates);
                break;
            case "/api/vod/dramas":
                answer.add("data", page(dramas(type, num(q.get("cateid")), ""), q));
                break;
            case "/api/vod/videos":
                JsonObject drama = drama(num(q.get("did")));
                if (drama == null) {
                    return code("ret_code", 222);
                }
                answer.add("data", videos(drama));
                break;
            default:
                return code("ret_code", 221);
        }
        return answer.toString();
    }

    private static String login(JsonObject account, String pwd, String device) {
        if (account == null) {
            return code("ret_code", 216);
        }
        if (pwd != null && !pwd.equals(account.get("pwd").getAsString())) {
            return code("ret_code", 206);
        }
        int state = state(account);
        if (state != 0) {
            return code("ret_code", state);
        }
        JsonArray devices = account.getAsJsonArray("devices");
        synchronized (devices) {
            if (devices.size() == 0) {
                devices.add(device);
            } else if (!contains(devices, device)) {
                return code("ret_code", 202);
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.get("username").getAsString());
        JsonObject info = new JsonObject();
        for (String key : new String[]{"username", "pwd", "usertype", "pkgid", "svctype", "devtype", "unbind_enable"}) {
            info.add(key, account.get(key));
        }
        info.addProperty("vdays", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(account.get("expire").getAsString())));
        info.add("live_data", live.get("live_data"));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", 0);
        answer.addProperty("token", token);
        answer.add("data", info);
        return answer.toString();
    }

    /** The account's state now: 0, or 205 once its expiry date has passed. */
    private static int state(JsonObject account) {
        return LocalDate.now().isAfter(LocalDate.parse(account.get("expire").getAsString())) ? 205 : 0;
    }

    private static JsonObject account(String name) {
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().get("username").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String userInfo(String name, String pwd) {
        JsonObject account = account(name);
        int code = account == null ? 216 : !account.get("pwd").getAsString().equals(pwd) ? 206 : state(account);
        if (code != 0) {
            return code("ret_code", code);
        }
        JsonObject info = new JsonObject();
        info.addProperty("username", name);
        info.add("expire", account.get("expire"));
        info.addProperty("vdays", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(account.get("expire").getAsString())));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", 0);
        answer.add("data", info);
        return answer.toString();
    }

    /**
     * cates: the categories with their channel counts; channels: category id -> its channels,
     * 0 holding every channel outside the password categories, 1001 (favourites) empty.
     */
    private static void liveData(JsonObject answer) {
        JsonArray cates = new JsonArray();
        JsonObject byCate = new JsonObject();
        for (JsonElement e : live.getAsJsonArray("cates")) {
            JsonObject cate = e.getAsJsonObject().deepCopy();
            int id = num(cate, "cateid");
            JsonArray list = new JsonArray();
            for (JsonElement c : live.getAsJsonArray("channels")) {
                int classify = num(c, "classifyId");
                if (id == classify || id == 0 && !locked(classify)) {
                    list.add(channelJson(c.getAsJsonObject(), list.size()));
                }
            }
            if (!cate.has("pwd")) {
                cate.addProperty("pwd", "");
            }
            cate.addProperty("num", list.size());
            cates.add(cate);
            byCate.add(String.valueOf(id), list);
        }
        answer.add("cates", cates);
        answer.add("channels", byCate);
    }

    private static boolean locked(int cateid) {
        for (JsonElement e : live.getAsJsonArray("cates")) {
            if (num(e, "cateid") == cateid && e.getAsJsonObject().has("pwd")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject channelJson(JsonObject c, int index) {
        JsonObject channel = c.deepCopy();
        String pbid = c.get("pbid").getAsString();
        channel.addProperty("id", pbid);
        channel.addProperty("seq", pbid);
        channel.addProperty("index", index);
        channel.addProperty("hd", "1");
        channel.addProperty("type", "live");
        channel.addProperty("ico", "http://img.example/logo/" + pbid + ".png");
        JsonArray urls = new JsonArray();
        for (JsonElement u : c.getAsJsonArray("url")) {
            JsonObject item = new JsonObject();
            item.add("path", u);
            urls.add(item);
        }
        channel.add("url", urls);
        return channel;
    }

    private static JsonObject channel(String alias) {
        for (JsonElement c : live.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("alias").getAsString().equals(alias)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject drama(int did) {
        for (JsonElement e : vod.getAsJsonArray("dramas")) {
            if (num(e, "did") == did) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Dramas of a type (0: all) and category (0: all) whose name holds the keyword, by id. */
    private static List<JsonObject> dramas(int type, int cateid, String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : vod.getAsJsonArray("dramas")) {
            JsonObject d = e.getAsJsonObject();
            if ((type == 0 || num(d, "mtype") == type) && (cateid == 0 || num(d, "cateid") == cateid)
                    && d.get("dname").getAsString().toLowerCase().contains(keyword)) {
                list.add(d);
            }
        }
        return list;
    }

    private static JsonObject page(List<JsonObject> dramas, Map<String, String> q) {
        int size = Math.max(1, num(q.get("pageSize")));
        int from = Math.max(0, num(q.get("pageNo")) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(dramas.size(), from + size); i++) {
            list.add(dramaJson(dramas.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("drama_list", list);
        data.addProperty("total", dramas.size());
        return data;
    }

    private static JsonObject dramaJson(JsonObject d) {
        JsonObject drama = new JsonObject();
        drama.add("did", d.get("did"));
        drama.add("dname", d.get("dname"));
        drama.addProperty("image", "http://img.example/poster/" + d.get("did").getAsString() + ".png");
        drama.add("mtype", d.get("mtype"));
        drama.addProperty("rtval", d.get("rating").getAsString());
        return drama;
    }

    /** newest by year, recommend by rating, hottest by views: the first eight of each. */
    private static JsonObject recommendation(int type) {
        JsonObject answer = new JsonObject();
        String[][] orders = {{"newest", "year"}, {"recommend", "rating"}, {"hottest", "hot"}};
        for (String[] order : orders) {
            List<JsonObject> list = dramas(type, 0, "");
            list.sort(Comparator.comparingDouble((JsonObject d) -> -d.get(order[1]).getAsDouble()));
            JsonArray top = new JsonArray();
            for (int i = 0; i < Math.min(8, list.size()); i++) {
                top.add(dramaJson(list.get(i)));
            }
            answer.add(order[0], top);
        }
        return answer;
    }

    /** Every episode of a drama, season by season; a film is season 1, episode 1. */
    private static JsonArray videos(JsonObject d) {
        int did = num(d, "did");
        int mtype = num(d, "mtype");
        JsonArray seasons = d.has("seasons") ? d.getAsJsonArray("seasons") : new JsonArray();
        if (seasons.size() == 0) {
            seasons.add(1);
        }
        JsonArray list = new JsonArray();
        for (int s = 1; s <= seasons.size(); s++) {
            for (int e = 1; e <= seasons.get(s - 1).getAsInt(); e++) {
                JsonObject video = new JsonObject();
                video.addProperty("videoid", did * 1000 + s * 100 + e);
                video.add("videoname", d.get("dname"));
                video.addProperty("season", s);
                video.addProperty("episode", e);
                video.addProperty("subtitle", mtype == 1 ? "http://subs.example/mov/" + did + ".srt"
                        : mtype == 2 ? "http://subs.example/tv/" + did + "/" + s + "/" + e + ".srt" : "");
                video.addProperty("p2purl", "p2p://vod/" + did + "-" + s + "-" + e);
                list.add(video);
            }
        }
        return list;
    }

    private static String totals() {
        JsonObject answer = new JsonObject();
        answer.addProperty("movies", dramas(1, 0, "").size());
        answer.addProperty("series", dramas(2, 0, "").size());
        answer.addProperty("animes", dramas(4, 0, "").size());
        answer.addProperty("total", dramas(0, 0, "").size());
        return answer.toString();
    }

    // ---- EPG and catch-up

    /** .../<alias or epgId>/<yyyyMMdd>.json: the day template for that channel and date. */
    private static String epg(String path) {
        String[] parts = path.split("/");
        JsonObject channel = channel(parts[parts.length - 2]);
        LocalDate date = date(parts[parts.length - 1].replace(".json", ""));
        if (channel == null || date == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        // Every channel and every date get the same programmes from epg_day.json in this stub,
        // where a programme guide differs by channel and day. Only each description changes,
        // naming the channel and the date in dd/MM/yyyy form.
        for (int i = 0; i < epgDay.size(); i++) {
            JsonObject slot = epgDay.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("time", slotTime(i));
            item.add("title", slot.get("title"));
            item.addProperty("desc", channel.get("dname").getAsString() + ", "
                    + date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + ": " + slot.get("desc").getAsString());
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer.toString();
    }

    /** "HH:mm:ss -- HH:mm:ss": from the slot's start to the next one's, the last up to 23:59:59. */
    private static String slotTime(int i) {
        String end = i + 1 < epgDay.size() ? epgDay.get(i + 1).getAsJsonObject().get("start").getAsString() + ":00" : "23:59:59";
        return epgDay.get(i).getAsJsonObject().get("start").getAsString() + ":00 -- " + end;
    }

    /** request({mtype, cateid: pbid, date: yyyyMMdd, time}): a recorded programme of a catch-up channel. */
    private static String catchup(JsonObject request) {
        JsonObject channel = null;
        for (JsonElement c : live.getAsJsonArray("channels")) {
            if (num(c, "pbid") == request.get("cateid").getAsInt() && num(c, "classifyId") == 1002) {
                channel = c.getAsJsonObject();
            }
        }
        LocalDate date = date(request.get("date").getAsString());
        String time = request.get("time").getAsString();
        for (int i = 0; channel != null && date != null && i < epgDay.size(); i++) {
            String slot = slotTime(i);
            if (slot.equals(time) && recorded(date.atTime(LocalTime.parse(slot.substring(0, 8))),
                    date.atTime(LocalTime.parse(slot.substring(12))))) {
                String hhmm = slot.substring(0, 5).replace(":", "");
                JsonObject data = new JsonObject();
                data.addProperty("id", num(channel, "pbid") * 1000000 + (int) (date.toEpochDay() % 10000) * 100 + i);
                data.add("name", epgDay.get(i).getAsJsonObject().get("title"));
                data.addProperty("url", "p2p://catchup/" + channel.get("alias").getAsString() + "-" + date.format(DAY) + "-" + hhmm);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", data);
                return answer.toString();
            }
        }
        return code("code", 1);
    }

    /** The catch-up tab's URL: id=<streamId>&start=yyyy-MM-dd:HH-mm&duration=<minutes>. */
    private static boolean recorded(JsonObject channel, String start, String duration) {
        try {
            LocalDateTime from = LocalDateTime.parse(start, DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
            int minutes = Integer.parseInt(duration);
            return channel != null && num(channel, "classifyId") == 1002 && minutes > 0
                    && recorded(from, from.plusMinutes(minutes));
        } catch (Exception e) {
            return false;
        }
    }

    /** Recorded: over before now, and begun within the last catchupDays days. */
    private static boolean recorded(LocalDateTime from, LocalDateTime to) {
        return to.isBefore(LocalDateTime.now())
                && !from.toLocalDate().isBefore(LocalDate.now().minusDays(num(live, "catchupDays")));
    }

    private static String playbackChannels() {
        JsonArray list = new JsonArray();
        for (JsonElement c : live.getAsJsonArray("channels")) {
            if (num(c, "classifyId") == 1002) {
                JsonObject channel = new JsonObject();
                channel.add("name", c.getAsJsonObject().get("dname"));
                channel.add("epgId", c.getAsJsonObject().get("alias"));
                channel.add("streamId", c.getAsJsonObject().get("alias"));
                list.add(channel);
            }
        }
        return list.toString();
    }

    private static String ppv() {
        JsonArray list = new JsonArray();
        for (JsonElement e : apps.getAsJsonArray("ppv")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            // The events are always dated today in this stub: the start and end times from
            // apps.json are put after today's date, however often or late the list is asked for.
            item.addProperty("start", LocalDate.now() + " " + item.get("start").getAsString());
            item.addProperty("end", LocalDate.now() + " " + item.get("end").getAsString());
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("ppv", list);
        return answer.toString();
    }

    // ---- updates, DNS, media, posters, subtitles

    private static JsonObject app(String pkgname) {
        for (JsonElement e : apps.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("pkgname").getAsString().equals(pkgname)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String apkList() throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : apps.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("url", "http://www.updates.example/apk/" + app.get("pkgname").getAsString() + ".apk");
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk(app))) {
                md5.append(String.format("%02x", b));
            }
            app.addProperty("md5", md5.toString());
            list.add(app);
        }
        return list.toString();
    }

    /** A package's placeholder file: 40 KB made from its name and version code. */
    private static byte[] apk(JsonObject app) {
        // The package bytes are random data seeded from the name and version code, so they come
        // out the same on every call. That lets the MD5 in apkList match the download. They form
        // no APK archive, though, so the package installer cannot install them.
        byte[] bytes = new byte[40 * 1024];
        new Random((app.get("pkgname").getAsString() + app.get("versioncode").getAsInt()).hashCode()).nextBytes(bytes);
        return bytes;
    }

    /** JSON-DNS: the address the hosts file gives a name. */
    private static String dns(String name) {
        // Every name in the hosts file gets one A record (type 1) with a fixed TTL of 300, and any
        // other name gets Status 3 (NXDOMAIN). This holds whatever record type the query asks for,
        // unlike a DNS resolver, which answers the requested type.
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", hosts.containsKey(name) ? 0 : 3);
        if (hosts.containsKey(name)) {
            JsonObject record = new JsonObject();
            record.addProperty("name", name);
            record.addProperty("type", 1);
            record.addProperty("TTL", 300);
            record.addProperty("data", hosts.get(name));
            JsonArray records = new JsonArray();
            records.add(record);
            answer.add("Answer", records);
        }
        return answer.toString();
    }

    /** /mov/<did>.srt or /tv/<did>/<season>/<episode>.srt: three cues naming the drama. */
    private static String subtitles(String path) {
        String[] parts = path.replace(".srt", "").split("/");
        JsonObject d = drama(num(parts[2]));
        if (d == null) {
            return null;
        }
        String name = d.get("dname").getAsString() + (parts.length > 4 ? " S" + parts[3] + " E" + parts[4] : "");
        StringBuilder srt = new StringBuilder();
        // Each subtitle file holds only three cues, at 2, 4 and 6 seconds, each lasting 1.5 s. A
        // cue names the drama, plus season and episode for a series path, in place of any
        // dialogue.
        for (int i = 1; i <= 3; i++) {
            srt.append(i).append("\n00:00:0").append(i * 2).append(",000 --> 00:00:0").append(i * 2 + 1)
                    .append(",500\n").append(name).append(" (").append(i).append(")\n\n");
        }
        return srt.toString();
    }

    /** A plain 160x240 PNG whose colour follows the path. */
    private static byte[] poster(String path) throws IOException {
        // Every .png path gets a flat 160x240 image whose hue comes from the hash of the path, not
        // the logo or poster the path names.
        BufferedImage image = new BufferedImage(160, 240, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The media file: one second of silence, 8 kHz mono 8-bit WAV. */
    private static byte[] silence() {
        int n = 8000;
        byte[] wav = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int i = 0; i < 4; i++) {
            System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, wav, at[i], 4);
        }
        int[][] fields = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] f : fields) {
            for (int b = 0; b < f[2]; b++) {
                wav[f[0] + b] = (byte) (f[1] >> (8 * b));
            }
        }
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    // ---- helpers

    private static void sendMedia(HttpExchange ex, boolean found) throws IOException {
        // Every found stream, movie, series or catch-up path gets the same one-second silent WAV
        // in this stub, whatever channel, title or programme it names, where a media server sends
        // the media the path asks for.
        send(ex, found ? 200 : 404, "audio/wav", found ? media : new byte[0]);
    }

    /** An apk at a slow link's pace: 1 KB pieces, the whole file over about 15 s, its length given. */
    private static void sendSlowly(HttpExchange ex, int status, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = 0; at < bytes.length; at += 1024) {
                out.write(bytes, at, Math.min(1024, bytes.length - at));
                out.flush();
                // This sleep after each 1 KB piece spreads any file over about 15 s, a delay a
                // download server does not add. For example, the 40 KB package is sent as 40
                // pieces with 15000*1024/40960 = 375 ms after each.
                Thread.sleep(15000L * 1024 / bytes.length);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String code(String key, int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, code);
        return answer.toString();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static LocalDate date(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int num(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsInt();
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
