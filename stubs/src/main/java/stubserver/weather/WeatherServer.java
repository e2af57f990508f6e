/*
 * Stand-in for the weather server that WeatherHttpClient asks (a service that can't be had here):
 * a small HTTP server on this machine (127.0.0.1, a free port) that keeps the weather reported to it
 * for places and answers GET <url()>?lat=..&lon=.. with the report nearest to that place, within
 * REACH_KM, in the JSON that JSONWeatherParser reads; 404 when no report is near, 400 for a request
 * without a place. The system property moleskinenote.weather.url points the app at url().
 */
package stubserver.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    /** How far from a reported place the report still answers, in kilometres. */
    public static final double REACH_KM = 50;

    private static final double EARTH_RADIUS_KM = 6371;

    private static class Report {
        final double lat, lon, kelvin;
        final int id;
        final String icon;

        Report(double lat, double lon, int id, String icon, double kelvin) {
            this.lat = lat;
            this.lon = lon;
            this.id = id;
            this.icon = icon;
            this.kelvin = kelvin;
        }
    }

    private final List<Report> reports = new ArrayList<>();
    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    public static WeatherServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final WeatherServer weather = new WeatherServer(http);
        http.createContext("/weather", exchange -> weather.answer(exchange));
        http.start();
        return weather;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
    }

    public void stop() {
        server.stop(0);
    }

    /** The weather now at a place: condition id, icon code (e.g. "10d"), temperature in kelvin. */
    public synchronized void report(double lat, double lon, int id, String icon, double kelvin) {
        reports.add(new Report(lat, lon, id, icon, kelvin));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int status;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            Report nearest = nearest(lat, lon);
            if (nearest == null) {
                status = 404;
                body = "{\"message\":\"no weather near this place\"}";
            } else {
                status = 200;
                body = String.format(Locale.US,
                        "{\"coord\":{\"lat\":%f,\"lon\":%f},\"weather\":[{\"id\":%d,\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f}}",
                        nearest.lat, nearest.lon, nearest.id, nearest.icon, nearest.kelvin);
            }
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"message\":\"lat and lon are needed\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Report nearest(double lat, double lon) {
        Report best = null;
        double bestKm = REACH_KM;
        for (Report r : reports) {
            double km = distanceKm(lat, lon, r.lat, r.lon);
            if (km <= bestKm) {
                best = r;
                bestKm = km;
            }
        }
        return best;
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
