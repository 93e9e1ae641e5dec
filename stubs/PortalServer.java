// A small stand-in for the portal's server (templates, feeds, accounts, posts and uploads),
// with plain stand-ins for the ad service, the map renderer and billing (the credits
// subscription always answers unpaid). Start it with
//     java stubs/PortalServer.java PORT [VERSIONFILE]
// The MIDlet reaches it through Java's http.proxyHost/http.proxyPort, so requests carry
// absolute URIs (http://apps.example/..., http://m.portal.example/..., http://ads.example:8080/...,
// http://maps.example/...); only the path of the URI is used for routing.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class PortalServer {
    static Path root = Paths.get("stubs");
    static Path versionFile = root.resolve("version.txt");
    static final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // phone -> {password, title}

    // Built-in catalogue: title, text, link, type, location, category
    static final String[][] CATALOGUE = {
        {"Nairobi weather", "Sunny spells over the city today", "http://m.portal.example/weather/nairobi", "3", "-1.2921,36.8219", "Weather"},
        {"Stock market news", "Shares close higher on the exchange", "http://m.portal.example/news/stocks", "1", "", "News"},
        {"Football results", "Weekend league scores and tables", "http://m.portal.example/sport/football", "2", "", "Sport"},
        {"Cheap flights", "Low fares from Nairobi to Mombasa", "http://m.portal.example/travel/flights", "2", "-1.3192,36.9278", "Travel"},
        {"Used cars", "Second hand cars for sale near you", "http://m.portal.example/classifieds/cars", "2", "-1.2833,36.8167", "Classifieds"},
        {"Jobs in Nairobi", "New vacancies posted this week", "http://m.portal.example/jobs/nairobi", "2", "-1.2921,36.8219", "Jobs"},
        {"Mobile phones", "Latest handsets and prices", "http://m.portal.example/shop/phones", "2", "", "Shopping"},
        {"City map", "Find places around the city centre", "http://m.portal.example/maps/city", "5", "-1.2864,36.8172", "Maps"},
        {"City news", "http://apps.example/m/portal/news", "http://m.portal.example/news/1", "0", "", "News"},
        {"Mombasa beaches", "Hotels and beaches on the coast", "http://m.portal.example/travel/mombasa", "2", "-4.0435,39.6682", "Travel"},
    };
    // city -> {base temperature, lat, lon}
    static final Map<String, double[]> CITIES = new LinkedHashMap<>();
    static final Map<String, String> STOCKS = new LinkedHashMap<>();
    static final String[] CONDITIONS = {"sunny", "cloudy", "rain", "showers", "windy"};
    static {
        CITIES.put("Nairobi", new double[] {24, -1.2921, 36.8219});
        CITIES.put("Mombasa", new double[] {30, -4.0435, 39.6682});
        CITIES.put("Kisumu", new double[] {27, -0.0917, 34.7680});
        CITIES.put("London", new double[] {12, 51.5074, -0.1278});
        String[] quotes = {"ACME", "12.50", "INIT", "3.10", "SAFA", "28.75", "KQ", "9.40", "EABL", "15.20"};
        for (int i = 0; i < quotes.length; i += 2) STOCKS.put(quotes[i], quotes[i + 1]);
        accounts.put("5550100", new String[] {"secret", "Demo"});
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        if (args.length > 1) versionFile = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Error 500");
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (!ctype.startsWith("multipart/")) p.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));

        if (path.equals("/m/weather/version.txt")) {
            text(ex, 200, Files.readString(versionFile).trim());
        } else if (path.matches("/m/(portal|credits)/res/templates/[^/]+\\.xml")) {
            Path f = root.resolve("templates").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(f)) send(ex, 200, "text/xml", Files.readAllBytes(f));
            else text(ex, 404, "Not found");
        } else if (path.equals("/m/portal/search")) {
            String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            StringBuilder sb = new StringBuilder("<items>");
            for (String[] c : CATALOGUE)
                if (c[0].toLowerCase(Locale.ROOT).contains(q) || c[1].toLowerCase(Locale.ROOT).contains(q))
                    item(sb, c[0], c[1], c[2], null, c[3], c[4], c[5]);
            xml(ex, sb.append("</items>"));
        } else if (path.equals("/m/weather/forecast")) {
            forecast(ex, p.getOrDefault("city", ""));
        } else if (path.equals("/m/stocks/quotes")) {
            StringBuilder sb = new StringBuilder("<items>");
            for (String s : p.getOrDefault("s", "").split(",")) {
                String sym = s.trim().toUpperCase(Locale.ROOT);
                if (STOCKS.containsKey(sym)) item(sb, sym, STOCKS.get(sym), null, null, "1", null, "Stocks");
            }
            xml(ex, sb.append("</items>"));
        } else if (path.equals("/m/stocks/lookup")) {
            String q = p.getOrDefault("q", "").toUpperCase(Locale.ROOT);
            StringBuilder sb = new StringBuilder("<items>");
            for (Map.Entry<String, String> e : STOCKS.entrySet())
                if (e.getKey().startsWith(q)) item(sb, e.getKey(), e.getValue(), null, null, "1", null, "Stocks");
            xml(ex, sb.append("</items>"));
        } else if (path.equals("/m/portal/register")) {
            text(ex, 200, register(p));
        } else if (path.equals("/m/twitter/login") || path.equals("/m/chat/login")) {
            String user = p.getOrDefault("user", "");
            String[] acc = accounts.get(user);
            if (acc == null) text(ex, 200, "could not login: unknown user " + user);
            else if (!acc[0].equals(p.getOrDefault("pass", ""))) text(ex, 200, "could not login: wrong password");
            else text(ex, 200, "success: welcome " + acc[1]);
        } else if (path.equals("/m/twitter/timeline")) {
            String[] acc = accounts.get(p.getOrDefault("user", ""));
            if (acc == null) { text(ex, 401, "Unauthorized"); return; }
            StringBuilder sb = new StringBuilder("<items>");
            int n = 3 + acc[1].length() % 2;
            for (int i = 1; i <= n; i++)
                item(sb, "@" + acc[1], "Tweet " + i + " from " + acc[1], "http://m.portal.example/twitter/" + acc[1] + "/" + i, null, "4", null, "Twitter");
            xml(ex, sb.append("</items>"));
        } else if (path.equals("/m/chat/messages")) {
            String user = p.getOrDefault("user", "");
            String[] acc = accounts.get(user);
            if (acc == null) {
                xml(ex, new StringBuilder("<items><item><text>Could not login</text></item></items>"));
                return;
            }
            StringBuilder sb = new StringBuilder("<items>");
            String[] from = {"Alice", "Bob", "Carol"};
            for (int i = 0; i < from.length; i++)
                item(sb, from[i], "Message " + (i + 1) + " for " + acc[1], null, null, "6", null, "Chat");
            xml(ex, sb.append("</items>"));
        } else if (path.equals("/m/portal/news")) {
            send(ex, 200, "text/html", "<html><body><p>City council approves new bus routes for the centre. "
                + "Work starts next month.<br/><img src=\"http://apps.example/m/portal/res/images/news.png\"/> "
                + "<a href=\"http://m.portal.example/news/1\">Read more</a></p></body></html>");
        } else if (path.matches("/m/portal/res/images/[^/]+\\.png")) {
            png(ex, 32, 32, new Color(path.hashCode() & 0xFFFFFF), -1, 0, 0);
        } else if (path.equals("/m/portal/action")) {
            String what = p.containsKey("items") ? p.get("items") : p.getOrDefault("item", "");
            text(ex, 200, p.getOrDefault("do", "") + " done: " + what);
        } else if (path.equals("/m/credits/subscribe")) {
            text(ex, 200, "Subscription unpaid: payment is not available");
        } else if (path.equals("/m/portal/post")) {
            List<String> kv = new ArrayList<>();
            p.forEach((k, v) -> kv.add(k + "=" + v));
            text(ex, 200, "http://apps.example/m/portal/upload|" + String.join(",", kv));
        } else if (path.equals("/m/portal/upload")) {
            text(ex, 200, multipart(ctype, body));
        } else if (path.equals("/ad")) {
            if ("redirect".equals(p.get("type"))) {
                ex.getResponseHeaders().set("Location", "http://m.portal.example/");
                send(ex, 302, "text/plain", "");
            } else {
                int w = Integer.parseInt(p.getOrDefault("width", "240"));
                int h = Integer.parseInt(p.getOrDefault("height", "50"));
                png(ex, w, h, new Color(0xDDDDDD), -1, 0, 0);
            }
        } else if (path.equals("/map")) {
            String[] size = p.getOrDefault("size", "240x240").split("x");
            int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
            int zoom = Integer.parseInt(p.getOrDefault("zoom", "13"));
            int cell = (int) Math.max(2, Math.min(4096, 32 * Math.pow(2, zoom - 13)));
            png(ex, w, h, new Color(0xE8E4D8), cell, w / 2, h / 2);
        } else {
            text(ex, 404, "Not found");
        }
    }

    static void forecast(HttpExchange ex, String city) throws IOException {
        for (Map.Entry<String, double[]> c : CITIES.entrySet()) {
            if (!c.getKey().equalsIgnoreCase(city)) continue;
            double[] v = c.getValue();
            StringBuilder sb = new StringBuilder("<items>");
            for (int day = 1; day <= 3; day++) {
                int temp = (int) v[0] + (day * 3) % 5 - 1;
                String cond = CONDITIONS[(day + c.getKey().length()) % CONDITIONS.length];
                item(sb, "Day " + day, c.getKey() + ": " + temp + "C, " + cond, null, null, "3", v[1] + "," + v[2], "Weather");
            }
            xml(ex, sb.append("</items>"));
            return;
        }
        xml(ex, new StringBuilder("<items><item><text>No weather for " + esc(city) + "</text></item></items>"));
    }

    static String register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return "Please enter a phone number";
        String pass = p.getOrDefault("pass", "");
        String[] acc = accounts.get(phone);
        if ("1".equals(p.get("isnew"))) {
            if (acc != null) return "Account " + phone + " exists already";
            String title = p.getOrDefault("title", phone);
            accounts.put(phone, new String[] {pass, title});
            return "success: registered " + title;
        }
        if (acc == null) acc = new String[] {pass, phone};
        String title = p.getOrDefault("title", acc[1]);
        accounts.put(phone, new String[] {pass.isEmpty() ? acc[0] : pass, title});
        return "success: profile saved for " + title;
    }

    static String multipart(String ctype, byte[] body) {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        List<String> fields = new ArrayList<>();
        String file = "none";
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename"), type = "application/octet-stream";
            for (String line : head.split("\r\n"))
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
            if (filename != null) file = filename + " (" + type + ", " + data.length() + " bytes)";
            else if (name != null) fields.add(name + "=" + new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return "Received fields: " + String.join(", ", fields) + "; file: " + file;
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void item(StringBuilder sb, String title, String text, String link, String image, String type, String loc, String cat) {
        String[] names = {"title", "text", "link", "image", "type", "location", "category"};
        String[] vals = {title, text, link, image, type, loc, cat};
        sb.append("<item>");
        for (int i = 0; i < names.length; i++)
            if (vals[i] != null && !vals[i].isEmpty()) sb.append('<').append(names[i]).append('>').append(esc(vals[i])).append("</").append(names[i]).append('>');
        sb.append("</item>");
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // Plain image of one colour; with cell > 0 a grid of that cell size and a marker at (cx, cy).
    static void png(HttpExchange ex, int w, int h, Color bg, int cell, int cx, int cy) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        if (cell > 0) {
            g.setColor(new Color(0x9A9A9A));
            for (int x = cx % cell; x < w; x += cell) g.drawLine(x, 0, x, h);
            for (int y = cy % cell; y < h; y += cell) g.drawLine(0, y, w, y);
            g.setColor(Color.RED);
            g.fillOval(cx - 4, cy - 4, 9, 9);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    static void text(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "text/plain", s); }

    static void xml(HttpExchange ex, StringBuilder sb) throws IOException { send(ex, 200, "text/xml", sb.toString()); }

    static void send(HttpExchange ex, int code, String type, String s) throws IOException {
        send(ex, code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        boolean noBody = data.length == 0 || code == 204 || code == 304;
        ex.sendResponseHeaders(code, noBody ? -1 : data.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }
}
