/*
 * Local replacement for the backend, geocoder, three-word-address and directions servers, which
 * cannot be had here. It answers the app's HTTP calls from the plain JSON files in
 * stubs/server-data, computing every answer from the request and that data.
 */
package com.dorderex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 for the backend (/v1, /v2), geocoder (/api/v1), three-word
 * (/v2/autosuggest, /v2/forward) and directions (/maps/api/directions/json) paths, all on one
 * port. It records each request it receives (method, path with query, body) for the tests.
 * Start it with {@code java com.dorderex.stubserver.StubServer <port> [data folder]}.
 */
public class StubServer {

    /** Where the data lives, relative to the project folder. */
    public static final String DEFAULT_DATA_DIR = "stubs/server-data";

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final double EARTH_RADIUS = 6371000.0;
    /** Driving speed of the computed routes in m/s (30 km/h). */
    private static final double DRIVING_SPEED = 30 / 3.6;

    /**
     * One request as received: method, raw path with its query, and the body text.
     */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String body;

        RecordedRequest(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A status code and the JSON to answer with. */
    private static final class Answer {
        final int status;
        final JsonElement json;

        Answer(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    private final JsonArray cities;
    private final JsonObject configurations;
    private final JsonObject news;
    private final JsonArray recognitionAreas;
    private final JsonObject garages;
    private final JsonArray spots;
    private final JsonArray geoSpaces;
    private final JsonArray places;
    private final JsonArray threeWordAddresses;

    private HttpServer server;
    private ExecutorService executor;

    public StubServer() throws IOException {
        this(new File(DEFAULT_DATA_DIR));
    }

    public StubServer(File dataDir) throws IOException {
        cities = read(dataDir, "cities.json").getAsJsonArray();
        configurations = read(dataDir, "configurations.json").getAsJsonObject();
        news = read(dataDir, "news.json").getAsJsonObject();
        recognitionAreas = read(dataDir, "recognitionAreas.json").getAsJsonArray();
        garages = read(dataDir, "garages.json").getAsJsonObject();
        spots = read(dataDir, "spots.json").getAsJsonArray();
        geoSpaces = read(dataDir, "geoSpaces.json").getAsJsonArray();
        places = read(dataDir, "places.json").getAsJsonArray();
        threeWordAddresses = read(dataDir, "threeWordAddresses.json").getAsJsonArray();
    }

    private static JsonElement read(File dataDir, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * Listens on 127.0.0.1 at the given port, 0 for a free one, and returns the port taken.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL for ApiUrls, without a trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A copy of the requests received so far, oldest first. */
    public List<RecordedRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stubServer = new StubServer(new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR));
        stubServer.start(port);
        System.out.println("Stub server listening on " + stubServer.getUrl());
        Thread.currentThread().join();
    }

    // -------------------------------
    // Dispatch
    // -------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = readBody(exchange.getRequestBody());
        requests.add(new RecordedRequest(method, rawQuery == null ? path : path + "?" + rawQuery, body));

        Answer answer;
        try {
            answer = route(method, path, parseQuery(rawQuery), body);
        } catch (RuntimeException e) {
            answer = error(400, "BAD_REQUEST");
        }

        byte[] bytes = gson.toJson(answer.json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String method, String path, Map<String, String> query, String body) {
        String[] parts = path.split("/");
        String last = parts.length == 0 ? "" : decode(parts[parts.length - 1]);
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);

        if (get && path.equals("/v2/cities")) {
            return ok(content(citiesNear(null)));
        } else if (get && path.equals("/v2/cities/")) {
            return ok(content(citiesNear(new double[]{number(query, "lat"), number(query, "lng")})));
        } else if (post && path.equals("/v2/rulesContext")) {
            return rulesContext(JsonParser.parseString(body).getAsJsonObject());
        } else if (get && path.startsWith("/v2/configuration/") && parts.length == 4) {
            JsonElement configuration = configurations.get(last);
            return configuration == null ? error(404, "UNKNOWN_CITY") : ok(content(configuration));
        } else if (get && path.startsWith("/v2/news/") && parts.length == 4) {
            return ok(content(news(last, query.get("lastUpdate"))));
        } else if (get && path.equals("/v2/recognitionAreas")) {
            return ok(content(recognitionAreas));
        } else if (get && path.startsWith("/v2/offstreet/") && parts.length == 4) {
            return ok(content(offstreet(last)));
        } else if (post && path.equals("/v2/realtime/spots/count")) {
            return ok(withResultOk(content(spotCount(JsonParser.parseString(body).getAsJsonObject()))));
        } else if (post && path.equals("/v2/realtime/spots")) {
            return ok(withResultOk(content(realTimeSpots(JsonParser.parseString(body).getAsJsonObject()))));
        } else if (post && path.equals("/v1/recognitionUpdate")) {
            return recognitionUpdate(JsonParser.parseString(body).getAsJsonObject());
        } else if (get && path.equals("/api/v1/reverse")) {
            return ok(nearest(places, number(query, "lat"), number(query, "lon")).deepCopy());
        } else if (get && path.equals("/api/v1/forward")) {
            return ok(forwardGeocode(query.get("q")));
        } else if (get && path.equals("/v2/autosuggest")) {
            return ok(autosuggest(query.get("addr")));
        } else if (get && path.equals("/v2/forward")) {
            return threeWordLocation(query.get("addr"));
        } else if (get && path.equals("/maps/api/directions/json")) {
            return ok(directions(query.get("origin"), query.get("destination")));
        }
        return error(404, "NOT_FOUND");
    }

    // -------------------------------
    // Backend
    // -------------------------------

    /**
     * All cities as the data lists them, or with a point, ordered by the distance of their centre
     * to it, with that distance in distanceToUser.
     */
    private JsonArray citiesNear(final double[] point) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : cities) {
            JsonObject city = element.getAsJsonObject().deepCopy();
            city.remove("timeZone");
            if (point != null) {
                double[] center = pointOf(city.getAsJsonObject("center"));
                city.addProperty("distanceToUser", distance(point[0], point[1], center[0], center[1]));
            }
            list.add(city);
        }
        if (point != null) {
            list.sort(Comparator.comparingDouble(city -> city.get("distanceToUser").getAsDouble()));
        }
        return toArray(list);
    }

    /**
     * The geo-spaces of the city holding the point that lie within the radius, nearest first
     * (only the nearest with filter), each with the rule now and the next one at ts in the city's
     * time zone, as the user's configuration makes them. Outside every city: OUTSIDE_SERVICE_AREA.
     */
    private Answer rulesContext(JsonObject request) {
        JsonObject location = request.getAsJsonObject("location");
        if (location == null) {
            return error(400, "BAD_REQUEST");
        }
        double[] point = pointOf(location);
        JsonObject city = cityAt(point[0], point[1]);
        if (city == null) {
            return error(400, "OUTSIDE_SERVICE_AREA");
        }
        int radius = request.has("radius") ? request.get("radius").getAsInt() : 70;
        Date ts = request.has("ts") ? parseUtc(request.get("ts").getAsString()) : null;
        if (ts == null) {
            ts = new Date();
        }
        ZoneId zone = ZoneId.of(city.get("timeZone").getAsString());
        ZonedDateTime time = ts.toInstant().atZone(zone);
        Map<String, Set<String>> userConfiguration = userConfiguration(request.getAsJsonArray("userConfiguration"));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : geoSpaces) {
            JsonObject space = element.getAsJsonObject();
            if (!city.get("cityId").equals(space.get("cityId"))) {
                continue;
            }
            double distance = distanceTo(point, space.getAsJsonObject("geometry"));
            if (distance <= radius) {
                JsonObject geoSpace = new JsonObject();
                geoSpace.add("geometry", space.get("geometry").deepCopy());
                geoSpace.addProperty("distanceToLocation", distance);
                addRules(geoSpace, space.getAsJsonArray("rules"), time, userConfiguration);
                found.add(geoSpace);
            }
        }
        found.sort(Comparator.comparingDouble(space -> space.get("distanceToLocation").getAsDouble()));
        if (request.has("filter") && request.get("filter").getAsBoolean() && found.size() > 1) {
            found = found.subList(0, 1);
        }

        JsonObject rulesContext = new JsonObject();
        rulesContext.add("address", address(nearest(places, point[0], point[1])));
        rulesContext.add("location", location);
        rulesContext.addProperty("radius", radius);
        rulesContext.addProperty("ts", formatUtc(ts));
        rulesContext.add("geoSpaces", toArray(found));
        rulesContext.add("notification", notification(found, zone));
        return ok(content(rulesContext));
    }

    /** The selected values per configuration id of the request's userConfiguration. */
    private static Map<String, Set<String>> userConfiguration(JsonArray items) {
        Map<String, Set<String>> map = new HashMap<>();
        if (items != null) {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                Set<String> values = new HashSet<>();
                if (item.has("values")) {
                    for (JsonElement value : item.getAsJsonArray("values")) {
                        values.add(value.getAsString());
                    }
                }
                map.put(item.get("id").getAsString(), values);
            }
        }
        return map;
    }

    /**
     * Adds "now", the rule whose daily window ("from"-"to", local "HH:mm") holds the time, and
     * "next", the window after it (on the next day after the last one). A single window has no
     * next.
     */
    private static void addRules(JsonObject geoSpace, JsonArray windows, ZonedDateTime time,
                                 Map<String, Set<String>> userConfiguration) {
        int minute = time.getHour() * 60 + time.getMinute();
        LocalDate day = time.toLocalDate();
        for (int i = 0; i < windows.size(); i++) {
            JsonObject window = windows.get(i).getAsJsonObject();
            if (minutes(window, "from") <= minute && minute < minutes(window, "to")) {
                geoSpace.add("now", rule(window, day, time.getZone(), userConfiguration));
                if (windows.size() > 1) {
                    int next = (i + 1) % windows.size();
                    geoSpace.add("next", rule(windows.get(next).getAsJsonObject(),
                            next == 0 ? day.plusDays(1) : day, time.getZone(), userConfiguration));
                }
                return;
            }
        }
    }

    /**
     * The traffic rule of a window on a day, with its start and end. A permit in the user's
     * configuration ("permit": id and values) makes it PREFERRED.
     */
    private static JsonObject rule(JsonObject window, LocalDate day, ZoneId zone,
                                   Map<String, Set<String>> userConfiguration) {
        JsonObject rule = window.deepCopy();
        rule.remove("from");
        rule.remove("to");
        rule.remove("permit");
        rule.addProperty("start", formatUtc(at(day, minutes(window, "from"), zone)));
        rule.addProperty("end", formatUtc(at(day, minutes(window, "to"), zone)));
        JsonObject permit = window.getAsJsonObject("permit");
        if (permit != null) {
            Set<String> selected = userConfiguration.get(permit.get("id").getAsString());
            for (JsonElement value : permit.getAsJsonArray("values")) {
                if (selected != null && selected.contains(value.getAsString())) {
                    rule.addProperty("userType", "PREFERRED");
                }
            }
        }
        return rule;
    }

    private static int minutes(JsonObject window, String key) {
        String[] hhmm = window.get(key).getAsString().split(":");
        return Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1]);
    }

    private static Date at(LocalDate day, int minutes, ZoneId zone) {
        ZonedDateTime time = minutes >= 24 * 60
                ? day.plusDays(1).atStartOfDay(zone)
                : day.atTime(minutes / 60, minutes % 60).atZone(zone);
        return Date.from(time.toInstant());
    }

    /**
     * A warning is shown when the nearest geo-space forbids parking now: its rule name is the
     * first line, the end of the rule the second.
     */
    private static JsonObject notification(List<JsonObject> geoSpaces, ZoneId zone) {
        JsonObject notification = new JsonObject();
        JsonObject now = geoSpaces.isEmpty() ? null : geoSpaces.get(0).getAsJsonObject("now");
        boolean show = now != null && "NO_PARKING".equals(now.get("userType").getAsString());
        String text = "";
        if (show) {
            ZonedDateTime end = parseUtc(now.get("end").getAsString()).toInstant().atZone(zone);
            text = "No parking: " + now.get("ruleName").getAsString() + "\nValid until "
                    + end.format(DateTimeFormatter.ofPattern("HH:mm"));
        }
        notification.addProperty("text", text);
        notification.addProperty("show", show);
        return notification;
    }

    /** The backend Address of a geocoder place. */
    private static JsonObject address(JsonObject place) {
        JsonObject parts = place.getAsJsonObject("address");
        JsonObject address = new JsonObject();
        address.add("display", place.get("display_name"));
        address.add("street", parts.get("road"));
        address.add("number", parts.get("house_number"));
        address.add("zipCode", parts.get("postcode"));
        address.add("city", region(parts.get("city").getAsString()));
        address.add("country", region(parts.get("country").getAsString()));
        return address;
    }

    private static JsonObject region(String name) {
        JsonObject region = new JsonObject();
        region.addProperty("name", name);
        return region;
    }

    /**
     * OK for a park event that carries its location's coordinates and an event type IN or OUT;
     * otherwise a result that is not OK, in a 200 answer as the app reads it.
     */
    private static Answer recognitionUpdate(JsonObject request) {
        JsonObject location = request.has("loc") ? request.getAsJsonObject("loc") : new JsonObject();
        JsonObject point = location.has("coordinates") ? location.getAsJsonObject("coordinates") : new JsonObject();
        String eventType = request.has("eventType") ? request.get("eventType").getAsString() : "";
        boolean located = point.has("coordinates") && point.getAsJsonArray("coordinates").size() == 2;
        if (located && (eventType.equals("IN") || eventType.equals("OUT"))) {
            return ok(withResultOk(new JsonObject()));
        }
        return error(200, "INVALID_PARK_EVENT");
    }

    /** The city's news whose ts is after lastUpdate; all of them when it is empty or unreadable. */
    private JsonArray news(String cityId, String lastUpdate) {
        Date since = lastUpdate == null ? null : parseUtc(lastUpdate);
        List<JsonObject> list = new ArrayList<>();
        JsonArray cityNews = news.getAsJsonArray(cityId);
        if (cityNews != null) {
            for (JsonElement element : cityNews) {
                Date ts = parseUtc(element.getAsJsonObject().get("ts").getAsString());
                if (since == null || ts.after(since)) {
                    list.add(element.getAsJsonObject().deepCopy());
                }
            }
        }
        return toArray(list);
    }

    /** The garages of a city that has V2_OFFSTREET. */
    private JsonArray offstreet(String cityId) {
        JsonObject city = city(cityId);
        JsonArray cityGarages = garages.getAsJsonArray(cityId);
        if (city == null || cityGarages == null || !hasAccess(city, "V2_OFFSTREET")) {
            return new JsonArray();
        }
        return cityGarages.deepCopy();
    }

    /** The number of spots in the area (the city holding the location) if it has V2_REALTIME. */
    private JsonObject spotCount(JsonObject request) {
        int count = 0;
        double[] point = spotPoint(request);
        JsonObject city = point == null ? null : cityAt(point[0], point[1]);
        if (city != null && hasAccess(city, "V2_REALTIME")) {
            for (JsonElement spot : spots) {
                if (city.get("cityId").equals(spot.getAsJsonObject().get("cityId"))) {
                    count++;
                }
            }
        }
        JsonObject realTimeSpotCount = new JsonObject();
        realTimeSpotCount.addProperty("count", count);
        return realTimeSpotCount;
    }

    /**
     * The spots of cities with V2_REALTIME within parkingRadius of the location, nearest first,
     * with distance, sort and ts (now minus age); a limit above 0 cuts the list.
     */
    private JsonArray realTimeSpots(JsonObject request) {
        double[] point = spotPoint(request);
        int radius = request.has("parkingRadius") ? request.get("parkingRadius").getAsInt() : 0;
        int limit = request.has("limit") ? request.get("limit").getAsInt() : 0;
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        if (point != null) {
            for (JsonElement element : spots) {
                JsonObject spot = element.getAsJsonObject();
                JsonObject city = city(spot.get("cityId").getAsString());
                double[] position = pointOf(spot.getAsJsonObject("geometry"));
                double distance = distance(point[0], point[1], position[0], position[1]);
                if (city != null && hasAccess(city, "V2_REALTIME") && distance <= radius) {
                    JsonObject copy = spot.deepCopy();
                    copy.addProperty("distance", Math.round(distance));
                    copy.addProperty("sort", distance);
                    copy.addProperty("ts", formatUtc(new Date(now - spot.get("age").getAsLong())));
                    list.add(copy);
                }
            }
        }
        list.sort(Comparator.comparingDouble(spot -> spot.get("sort").getAsDouble()));
        if (limit > 0 && list.size() > limit) {
            list = list.subList(0, limit);
        }
        return toArray(list);
    }

    /** The location.coordinates point of a real-time request, or null. */
    private static double[] spotPoint(JsonObject request) {
        JsonObject location = request.getAsJsonObject("location");
        if (location == null || !location.has("coordinates") || !location.get("coordinates").isJsonObject()) {
            return null;
        }
        return pointOf(location.getAsJsonObject("coordinates"));
    }

    // -------------------------------
    // Geocoder, three-word addresses, directions
    // -------------------------------

    /** The places whose display name holds every word of the query as a word, ignoring case. */
    private JsonArray forwardGeocode(String q) {
        JsonArray result = new JsonArray();
        List<String> words = words(q);
        for (JsonElement place : places) {
            List<String> name = words(place.getAsJsonObject().get("display_name").getAsString());
            boolean match = !words.isEmpty();
            for (String word : words) {
                match &= name.contains(word);
            }
            if (match) {
                result.add(place.deepCopy());
            }
        }
        return result;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text.toLowerCase(Locale.ROOT)).split("[\\s,]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** The three-word addresses starting with the given text, ignoring case. */
    private JsonObject autosuggest(String addr) {
        String prefix = addr == null ? "" : addr.toLowerCase(Locale.ROOT);
        JsonArray suggestions = new JsonArray();
        for (JsonElement address : threeWordAddresses) {
            if (address.getAsJsonObject().get("words").getAsString().startsWith(prefix)) {
                suggestions.add(address.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("suggestions", suggestions);
        return result;
    }

    /** The position of a three-word address, 404 for an unknown one. */
    private Answer threeWordLocation(String addr) {
        for (JsonElement element : threeWordAddresses) {
            JsonObject address = element.getAsJsonObject();
            if (address.get("words").getAsString().equalsIgnoreCase(addr)) {
                JsonObject location = new JsonObject();
                location.add("words", address.get("words"));
                location.add("geometry", address.get("geometry").deepCopy());
                return ok(location);
            }
        }
        return error(404, "UNKNOWN_ADDRESS");
    }

    /**
     * A driving route from origin to destination ("lat,lng") in the Directions format: one leg of
     * two steps, first along the meridian, then along the parallel, with encoded polylines, the
     * nearest places as addresses and the duration at 30 km/h.
     */
    private JsonObject directions(String origin, String destination) {
        // Unlike the Directions API, which also takes addresses and place IDs, only "lat,lng" text
        // is read here. Anything else throws, and handle answers with HTTP 400 and a result status
        // body instead of the API's HTTP 200 with an error status. No key parameter is checked,
        // whereas the API refuses a request without a valid key.
        double[] from = latLng(origin);
        double[] to = latLng(destination);
        double[] corner = {to[0], from[1]};

        // The route is always two straight steps, along the origin's meridian and then along the
        // destination's parallel, never a road route as the Directions API gives. A zero-length
        // step is left out, so an equal latitude or longitude gives a single step.
        JsonArray steps = new JsonArray();
        double meters = addStep(steps, from, corner) + addStep(steps, corner, to);
        // Duration is distance at a fixed 30 km/h, not the road times the real service reports.
        // For example, 1500 m gives 180 s, shown as "3 mins".
        int seconds = (int) Math.round(meters / DRIVING_SPEED);

        JsonObject leg = new JsonObject();
        leg.add("start_address", nearest(places, from[0], from[1]).get("display_name"));
        leg.add("end_address", nearest(places, to[0], to[1]).get("display_name"));
        leg.add("distance", valueText(Math.round(meters), meters < 1000
                ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000)));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        leg.add("duration", valueText(seconds, minutes + (minutes == 1 ? " min" : " mins")));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject result = new JsonObject();
        result.add("routes", routes);
        // Status is always OK here, where the Directions API can also answer ZERO_RESULTS or
        // NOT_FOUND. Its routes also carry bounds, overview_polyline and summary, and its answer
        // carries geocoded_waypoints; none of these are produced here.
        result.addProperty("status", "OK");
        return result;
    }

    /** Adds a straight step unless it has no length, and returns its length. */
    private static double addStep(JsonArray steps, double[] from, double[] to) {
        double meters = distance(from[0], from[1], to[0], to[1]);
        if (meters > 0) {
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(from, to));
            // Steps hold only distance and polyline, while Directions API steps also give
            // duration, start and end locations, travel mode and instructions.
            JsonObject step = new JsonObject();
            step.add("distance", valueText(Math.round(meters), Math.round(meters) + " m"));
            step.add("polyline", polyline);
            steps.add(step);
        }
        return meters;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        object.addProperty("text", text);
        return object;
    }

    /**
     * The Directions encoded-polyline form: per point the lat and lng deltas in 1e-5 degrees,
     * zig-zag signed, in 5-bit chunks plus 63.
     */
    static String encodePolyline(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(encoded, lat - lastLat);
            encodeValue(encoded, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(StringBuilder encoded, long value) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            encoded.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        encoded.append((char) (rest + 63));
    }

    // -------------------------------
    // Geometry
    // -------------------------------

    /** The city whose bbox [w,s,e,n] holds the point strictly, or null. */
    private JsonObject cityAt(double lat, double lng) {
        for (JsonElement element : cities) {
            JsonArray bbox = element.getAsJsonObject().getAsJsonArray("bbox");
            if (lng > bbox.get(0).getAsDouble() && lat > bbox.get(1).getAsDouble()
                    && lng < bbox.get(2).getAsDouble() && lat < bbox.get(3).getAsDouble()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject city(String cityId) {
        for (JsonElement element : cities) {
            if (element.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasAccess(JsonObject city, String token) {
        for (JsonElement access : city.getAsJsonArray("apiAccess")) {
            if (token.equals(access.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The place ("lat", "lon") nearest to the point. */
    private static JsonObject nearest(JsonArray places, double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double distance = distance(lat, lng, place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    /** {lat, lng} of a GeoJSON Point. */
    private static double[] pointOf(JsonObject point) {
        JsonArray coordinates = point.getAsJsonArray("coordinates");
        return new double[]{coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble()};
    }

    /** {lat, lng} of "lat,lng" text. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Distance in metres from the point to a Point, LineString or Polygon ([[lng,lat],…], one
     * ring); 0 inside a polygon. Computed in a flat projection around the point.
     */
    private static double distanceTo(double[] point, JsonObject geometry) {
        String type = geometry.get("type").getAsString();
        if ("Point".equals(type)) {
            double[] position = pointOf(geometry);
            return distance(point[0], point[1], position[0], position[1]);
        }
        List<double[]> xy = new ArrayList<>();
        double metresPerDegree = Math.toRadians(EARTH_RADIUS);
        double cos = Math.cos(Math.toRadians(point[0]));
        for (JsonElement pair : geometry.getAsJsonArray("coordinates")) {
            JsonArray lngLat = pair.getAsJsonArray();
            xy.add(new double[]{(lngLat.get(0).getAsDouble() - point[1]) * metresPerDegree * cos,
                    (lngLat.get(1).getAsDouble() - point[0]) * metresPerDegree});
        }
        if ("Polygon".equals(type) && containsOrigin(xy)) {
            return 0;
        }
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < xy.size(); i++) {
            best = Math.min(best, originToSegment(xy.get(i), xy.get(i + 1)));
        }
        return best;
    }

    private static double originToSegment(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / length));
        return Math.hypot(a[0] + t * dx, a[1] + t * dy);
    }

    /** Ray casting from the origin along +x. */
    private static boolean containsOrigin(List<double[]> ring) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > 0) != (b[1] > 0) && 0 < a[0] + (0 - a[1]) * (b[0] - a[0]) / (b[1] - a[1])) {
                inside = !inside;
            }
        }
        return inside;
    }

    // -------------------------------
    // Helpers
    // -------------------------------

    private static Answer ok(JsonElement json) {
        return new Answer(200, json);
    }

    /** An error answer whose body names the reason, e.g. {"result":{"status":"OUTSIDE_SERVICE_AREA"}}. */
    private static Answer error(int status, String reason) {
        JsonObject result = new JsonObject();
        result.addProperty("status", reason);
        JsonObject body = new JsonObject();
        body.add("result", result);
        return new Answer(status, body);
    }

    private static JsonObject content(JsonElement content) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("content", content);
        return wrapper;
    }

    private static JsonObject withResultOk(JsonObject answer) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "OK");
        answer.add("result", result);
        return answer;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject object : list) {
            array.add(object);
        }
        return array;
    }

    private static double number(Map<String, String> query, String key) {
        return Double.parseDouble(query.get(key));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    query.put(decode(pair), "");
                } else {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String formatUtc(Date date) {
        return utcFormat().format(date);
    }

    /** The date of a UTC text in the app's format, null when it is empty or unreadable. */
    static Date parseUtc(String text) {
        try {
            return utcFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
