// Stand-in for the app's REST backend (a server that can't be had): the endpoints of network/ApiServices, kept in memory.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start()} (127.0.0.1, a free port) and point the app at {@link #baseUrl()} through the
 * system property "helix.baseUrl". Success is HTTP 200; errors are a JSON string, except login's OAuth-style object.
 */
public class BackendServer {
    private static final Gson gson = new Gson();
    private static final DateTimeFormatter IN_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter OUT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter IN_TIME = DateTimeFormatter.ofPattern("H:m[:s]");
    private static final DateTimeFormatter AM_PM = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter AM_PM_IN = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    public static class User {
        public String id, name, email, password, loginBy, socialId, mobileNo, gender, imagePath, bmi, watchName;
        public LocalDate dob, anniversaryDate;
        public double height, weight;
        public String message = "";
        public final List<EmergencyNumber> numbers = new ArrayList<>();
        public final List<Steps> steps = new ArrayList<>();
        public final List<Event> events = new ArrayList<>();
    }
    public static class EmergencyNumber { public int id; public String name, mobileNo; }
    public static class Steps {
        public LocalDate date; public LocalTime time;
        public int steps, sportSteps; public double calories, distance, sportCalories, sportDistance;
    }
    public static class Event { public int id, eventTypeId; public String name; public LocalDate date; public LocalTime time; }
    /** One sendEmergencyAlert: the user, and the numbers and message stored for them at that moment. */
    public static class Alert { public String userId, message; public List<String> mobileNos = new ArrayList<>(); }

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, String> eventTypes = new TreeMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1;
    private HttpServer server;

    public BackendServer() {
        String[] seed = {"Anniversary", "Birthday", "Event", "Important"};
        for (int i = 0; i < seed.length; i++) eventTypes.put(i + 1, seed[i]);
    }

    public static BackendServer start() throws IOException { return start(0); }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public void stop() { server.stop(0); }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    public synchronized User user(String id) { return users.get(id); }

    public synchronized List<Alert> alerts() { return new ArrayList<>(alerts); }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        byte[] raw = read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        try {
            if (path.startsWith("/uploads/") && uploads.containsKey(path)) {
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, 200, uploads.get(path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "Method not allowed");
            Map<String, String> f = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(raw, type, f);
            else form(new String(raw, StandardCharsets.UTF_8), f);
            body = route(path, f, ex);
        } catch (Fail e) {
            code = e.code;
            body = path.equals("/login") && code == 400 ? body("error", "invalid_grant", "error_description", e.getMessage()) : gson.toJson(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            body = gson.toJson("Invalid value: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private String route(String path, Map<String, String> f, HttpExchange ex) {
        switch (path) {
            case "/login": return login(f);
            case "/api/usermaster/checkuserexists":
                if (find(f.get("UserName"), f.get("loginBy")) == null) throw new Fail(404, "User not found");
                return gson.toJson("User exists");
            case "/api/usermaster/usersignup": return signUp(f, ex);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User u = auth != null && auth.startsWith("Bearer ") ? users.get(tokens.get(auth.substring(7).trim())) : null;
        if (u == null || (f.containsKey("userId") && !u.id.equals(f.get("userId"))))
            throw new Fail(401, "Authorization has been denied for this request.");
        switch (path) {
            case "/api/usermaster/userupdateprofile":
                String mobile = f.containsKey("mobileNo") ? f.get("mobileNo") : u.mobileNo;
                for (User o : users.values())
                    if (o != u && mobile != null && mobile.equals(o.mobileNo)) throw new Fail(400, "Mobile number already exists");
                profile(u, f, ex);
                return gson.toJson("Profile updated");
            case "/api/usermaster/getuserdetails":
                JsonObject p = new JsonObject();
                p.addProperty("name", u.name);
                p.addProperty("mobileNo", u.mobileNo);
                p.addProperty("dob", u.dob == null ? null : u.dob.format(OUT_DATE));
                p.addProperty("gender", u.gender);
                p.addProperty("anniversaryDate", u.anniversaryDate == null ? null : u.anniversaryDate.format(OUT_DATE));
                p.addProperty("height", u.height);
                p.addProperty("weight", u.weight);
                p.addProperty("imagePath", u.imagePath == null ? "" : "http://" + ex.getRequestHeaders().getFirst("Host") + u.imagePath);
                JsonArray a = new JsonArray();
                a.add(p);
                return a.toString();
            case "/api/usersteps/saveusersteps":
                Steps s = new Steps();
                s.date = LocalDate.parse(need(f, "date"), IN_DATE);
                s.time = LocalTime.parse(need(f, "time"), IN_TIME);
                s.steps = Integer.parseInt(need(f, "steps"));
                s.calories = Double.parseDouble(need(f, "calories"));
                s.distance = Double.parseDouble(need(f, "distance"));
                s.sportSteps = Integer.parseInt(f.getOrDefault("sportSteps", "0"));
                s.sportCalories = Double.parseDouble(f.getOrDefault("sportCalories", "0"));
                s.sportDistance = Double.parseDouble(f.getOrDefault("sportDistance", "0"));
                u.steps.add(s);
                return gson.toJson("Success");
            case "/api/usersteps/getusersteps": return steps(u, f);
            case "/api/usermaster/adduseremergencynumber":
                String no = need(f, "mobileNo");
                for (EmergencyNumber n : u.numbers) if (n.mobileNo.equals(no)) throw new Fail(400, "Number already exists");
                EmergencyNumber n = new EmergencyNumber();
                n.id = nextId++;
                n.mobileNo = no;
                n.name = f.get("name");
                u.numbers.add(n);
                return gson.toJson("Number added");
            case "/api/usermaster/adduseremergencymessage":
                u.message = need(f, "message");
                return gson.toJson("Message saved");
            case "/api/usermaster/sendemergencyalert":
                Alert al = new Alert();
                al.userId = u.id;
                al.message = u.message.isEmpty() ? "Help" : u.message;
                for (EmergencyNumber m : u.numbers) al.mobileNos.add(m.mobileNo);
                alerts.add(al);
                return gson.toJson("Alert sent");
            case "/api/usermaster/getuseremergencynumber":
                JsonArray list = new JsonArray();
                for (EmergencyNumber m : u.numbers) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.id);
                    o.addProperty("name", m.name);
                    o.addProperty("emergencyNumber", m.mobileNo);
                    o.addProperty("message", u.message);
                    list.add(o);
                }
                return list.toString();
            case "/api/usermaster/removeuseremergencynumber":
                if (!u.numbers.removeIf(m -> String.valueOf(m.id).equals(f.get("id")))) throw new Fail(404, "Number not found");
                return gson.toJson("Number removed");
            case "/api/userevent/geteventtype":
                JsonArray types = new JsonArray();
                for (Map.Entry<Integer, String> t : eventTypes.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("eventTypeId", t.getKey());
                    o.addProperty("eventType", t.getValue());
                    types.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("dtEventType", types);
                return r.toString();
            case "/api/userevent/saveuserevent":
                Event e = new Event();
                e.id = nextId++;
                event(e, f);
                u.events.add(e);
                return gson.toJson("Success");
            case "/api/userevent/updateuserevent":
                event(event(u, f), f);
                return gson.toJson("Success");
            case "/api/userevent/deleteuserevent":
                u.events.remove(event(u, f));
                return gson.toJson("Success");
            case "/api/userevent/getuserevent":
                u.events.sort(Comparator.comparing((Event v) -> v.date).thenComparing(v -> v.time));
                JsonArray evs = new JsonArray();
                for (Event v : u.events) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userEventId", v.id);
                    o.addProperty("eventName", v.name);
                    o.addProperty("eventType", eventTypes.get(v.eventTypeId));
                    o.addProperty("eventDate", v.date.format(OUT_DATE));
                    o.addProperty("eventTime", v.time.format(AM_PM));
                    evs.add(o);
                }
                JsonObject ev = new JsonObject();
                ev.add("dtUserEvent", evs);
                return ev.toString();
            case "/api/watch/adduserwatch":
                u.watchName = need(f, "watchName");
                return gson.toJson("Watch saved");
        }
        throw new Fail(404, "Not found");
    }

    private String login(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type"))) throw new Fail(400, "The grant type is not supported.");
        User u = find(f.get("UserName"), f.get("loginBy"));
        if (u == null || !u.password.equals(f.getOrDefault("Password", "")))
            throw new Fail(400, "The user name or password is incorrect.");
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        boolean metrics = u.height > 0 && u.weight > 0 && u.bmi != null;
        return body("access_token", token, "token_type", "bearer", "userID", u.id, "name", u.name,
                "weight", metrics ? String.valueOf(u.weight) : "", "height", metrics ? String.valueOf(u.height) : "",
                "bmi", metrics ? u.bmi : "");
    }

    private String signUp(Map<String, String> f, HttpExchange ex) {
        User u = new User();
        u.loginBy = f.getOrDefault("loginBy", "N");
        u.password = f.getOrDefault("password", "");
        u.email = f.get("email");
        u.socialId = f.get("socialMediaLoginId");
        boolean social = !"N".equals(u.loginBy);
        if (social ? u.socialId == null || u.socialId.isEmpty() : u.email == null || u.email.isEmpty() || u.password.isEmpty())
            throw new Fail(400, social ? "Social login id is required" : "Email and password are required");
        if (find(social ? u.socialId : u.email, u.loginBy) != null) throw new Fail(400, "User already exists");
        for (User o : users.values())
            if (o.mobileNo != null && o.mobileNo.equals(f.get("mobileNo"))) throw new Fail(400, "Mobile number already exists");
        u.id = String.valueOf(nextId++);
        profile(u, f, ex);
        users.put(u.id, u);
        return body("userID", u.id);
    }

    /** A user by e-mail (loginBy N) or by social id (G, F). */
    private User find(String name, String loginBy) {
        String by = loginBy == null || loginBy.isEmpty() ? "N" : loginBy;
        for (User u : users.values())
            if (u.loginBy.equals(by) && name != null && (by.equals("N") ? name.equalsIgnoreCase(u.email) : name.equals(u.socialId)))
                return u;
        return null;
    }

    /** Sets the profile fields that are present; the image part is kept and served under /uploads/. */
    private void profile(User u, Map<String, String> f, HttpExchange ex) {
        if (f.containsKey("name")) u.name = f.get("name");
        if (f.containsKey("mobileNo")) u.mobileNo = f.get("mobileNo");
        if (f.containsKey("gender")) u.gender = f.get("gender");
        if (f.containsKey("height")) u.height = Double.parseDouble(f.get("height"));
        if (f.containsKey("weight")) u.weight = Double.parseDouble(f.get("weight"));
        if (f.containsKey("bmi")) u.bmi = f.get("bmi");
        if (f.containsKey("dob")) u.dob = LocalDate.parse(f.get("dob"), IN_DATE);
        if (f.containsKey("anniversaryDate")) u.anniversaryDate = LocalDate.parse(f.get("anniversaryDate"), IN_DATE);
        if (f.containsKey("imageFile")) {
            String name = f.get("imageFile");
            u.imagePath = "/uploads/" + u.id + "-" + nextId++ + name.substring(Math.max(0, name.lastIndexOf('.'))).toLowerCase(Locale.ROOT);
            uploads.put(u.imagePath, f.get("imageFile\0").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private Event event(User u, Map<String, String> f) {
        for (Event e : u.events) if (String.valueOf(e.id).equals(f.get("userEventId"))) return e;
        throw new Fail(404, "Event not found");
    }

    private void event(Event e, Map<String, String> f) {
        e.eventTypeId = Integer.parseInt(need(f, "eventTypeId"));
        if (!eventTypes.containsKey(e.eventTypeId)) throw new Fail(400, "Unknown event type");
        e.name = need(f, "eventName");
        e.date = LocalDate.parse(need(f, "date"), IN_DATE);
        String t = need(f, "time");
        e.time = t.toUpperCase(Locale.ROOT).endsWith("M") ? LocalTime.parse(t.toUpperCase(Locale.ROOT), AM_PM_IN) : LocalTime.parse(t, IN_TIME);
    }

    /** type d: each record of the day; w (7 days from date), m, y: each day's latest record. Totals add the days' latest records. */
    private String steps(User u, Map<String, String> f) {
        String type = f.getOrDefault("type", "d").toLowerCase(Locale.ROOT);
        LocalDate from = LocalDate.parse(need(f, "date"), IN_DATE), to;
        if (type.equals("d")) to = from;
        else if (type.equals("w")) to = from.plusDays(6);
        else if (type.equals("m")) { from = from.withDayOfMonth(1); to = from.plusMonths(1).minusDays(1); }
        else if (type.equals("y")) { from = from.withDayOfYear(1); to = from.plusYears(1).minusDays(1); }
        else throw new Fail(400, "Unknown type");
        String sport = f.getOrDefault("isSport", "");
        boolean isSport = sport.equals("1") || sport.equalsIgnoreCase("true") || sport.equalsIgnoreCase("Y");
        List<Steps> in = new ArrayList<>();
        for (Steps s : u.steps) if (!s.date.isBefore(from) && !s.date.isAfter(to)) in.add(s);
        in.sort(Comparator.comparing((Steps s) -> s.date).thenComparing(s -> s.time));
        Map<LocalDate, Steps> latest = new TreeMap<>();
        for (Steps s : in) latest.put(s.date, s);
        JsonArray points = new JsonArray();
        for (Steps s : type.equals("d") ? in : new ArrayList<>(latest.values())) {
            JsonObject o = new JsonObject();
            o.addProperty("stepsTime", type.equals("d") ? s.time.toString() : s.date.format(OUT_DATE));
            o.addProperty("stepsCount", isSport ? s.sportSteps : s.steps);
            points.add(o);
        }
        int total = 0;
        double calories = 0, distance = 0;
        for (Steps s : latest.values()) {
            total += isSport ? s.sportSteps : s.steps;
            calories += isSport ? s.sportCalories : s.calories;
            distance += isSport ? s.sportDistance : s.distance;
        }
        JsonObject t = new JsonObject();
        t.addProperty("totalSteps", total);
        t.addProperty("totalCalories", calories);
        t.addProperty("totalDistance", distance);
        JsonArray totals = new JsonArray();
        totals.add(t);
        JsonObject r = new JsonObject();
        r.add("dtUserSteps", points);
        r.add("dtTotalUserSteps", totals);
        return r.toString();
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, key + " is required");
        return v.trim();
    }

    private static String body(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o.toString();
    }

    private static void form(String s, Map<String, String> f) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text parts go in by name; a file part puts its file name under its name and its bytes (as ISO-8859-1) under name + "\0". */
    private static void multipart(byte[] raw, String type, Map<String, String> f) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = NAME.matcher(headers), file = FILE.matcher(headers);
            if (!name.find()) continue;
            if (file.find()) {
                f.put(name.group(1), file.group(1));
                f.put(name.group(1) + "\0", content);
            } else {
                f.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
