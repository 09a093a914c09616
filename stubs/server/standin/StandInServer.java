package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the outside servers, on this machine's loopback (the port of the emoticon.net.host
 * setting): the net emoticon site, the emoticon sets site, the pay server (it answers unpaid unless
 * a test marks an order paid) and a text recognition service that hands pictures to Debian's
 * tesseract. Its pages are made from the pictures and descriptions in stubs/site.
 */
public class StandInServer implements HttpHandler {
    /** Pictures on a list or search page of the net site. */
    public static final int PAGE_SIZE = 6;
    /** Sets on a page of a set tag. */
    public static final int SETS_PER_PAGE = 4;
    public static final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** For tests: a path here answers an error page with this status, as a server in trouble does. */
    public static final Map<String, Integer> broken = new ConcurrentHashMap<>();
    private static final Set<String> paid = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final List<String[]> pictures = new ArrayList<>();
    private static final List<String> tags = new ArrayList<>();
    private static File site;
    private static String base;
    private static HttpServer server;

    /** Starts the server once; answers its base address. */
    public static synchronized String start() throws IOException {
        if (server != null) return base;
        base = System.getProperty("emoticon.net.host", "http://127.0.0.1:18731");
        site = new File(System.getProperty("standin.site", "stubs/site"));
        Set<String> tagSet = new LinkedHashSet<>();
        for (String line : Files.readAllLines(new File(site, "pictures.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] picture = line.split("\t");
            pictures.add(picture);
            tagSet.add(picture[2]);
        }
        tags.addAll(tagSet);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        server.createContext("/", new StandInServer());
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return base;
    }

    /** For tests: the pay server then answers SUCCESS for this order. */
    public static void markPaid(String outTradeNo) {
        paid.add(outTradeNo);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> post = path.startsWith("/app/") ? form(new String(body, StandardCharsets.UTF_8)) : query;
            if (broken.containsKey(path)) {
                send(exchange, broken.get(path), "text/html", page("<h1>服务维护中</h1>"));
            } else if (path.startsWith("/img/")) {
                File file = new File(site, path.substring(1));
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "no such picture");
                } else {
                    send(exchange, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), Files.readAllBytes(file.toPath()));
                }
            } else if (path.equals("/photo/list/")) {
                send(exchange, 200, "text/html", listPage(pictures, page(query)));
            } else if (path.equals("/search")) {
                List<String[]> found = new ArrayList<>();
                for (String[] picture : pictures) {
                    if (picture[1].contains(query.get("keyword"))) found.add(picture);
                }
                send(exchange, 200, "text/html", listPage(found, page(query)));
            } else if (path.equals("/so/init")) {
                send(exchange, 200, "application/json", keywords());
            } else if (path.equals("/biaoqing/index.html")) {
                StringBuilder html = new StringBuilder("<div class=\"bq_list\">");
                for (int i = 0; i < tags.size(); i++) {
                    html.append("<a href=\"/biaoqing/tag").append(i).append("/\">").append(tags.get(i)).append("</a>");
                }
                send(exchange, 200, "text/html", page(html.append("</div>").toString()));
            } else if (path.matches("/biaoqing/tag\\d+/\\d*")) {
                String[] parts = path.split("/");
                int tag = Integer.parseInt(parts[2].substring(3));
                send(exchange, 200, "text/html", setsPage(tag, parts.length > 3 ? Integer.parseInt(parts[3]) : 1));
            } else if (path.matches("/biaoqing/set/\\d+_\\d+\\.html")) {
                String[] ids = path.replaceAll("\\D+", " ").trim().split(" ");
                StringBuilder html = new StringBuilder("<div class=\"down_img\">");
                for (String[] picture : set(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]))) {
                    html.append("<img src=\"").append(base).append("/img/").append(picture[0]).append("\">");
                }
                send(exchange, 200, "text/html", page(html.append("</div>").toString()));
            } else if (path.equals("/app/softuser/addSoftUser")) {
                devices.add(post);
                send(exchange, 200, "application/json", "{\"status\":1,\"tipMsg\":\"\"}");
            } else if (path.equals("/app/payorder/batchOrder")) {
                send(exchange, 200, "application/json", batchOrder(post));
            } else if (path.equals("/app/payorder/queryWxOrder")) {
                String no = post.get("outtradeno");
                send(exchange, 200, "application/json", !orders.containsKey(no) ? "{\"status\":-1,\"tipMsg\":\"订单不存在\"}"
                        : "{\"status\":1,\"tipMsg\":\"\",\"result\":{\"trade_state\":\"" + (paid.contains(no) ? "SUCCESS" : "NOTPAY") + "\"}}");
            } else if (path.equals("/pay/wxpay.jsp")) {
                send(exchange, 200, "text/html", page("<script>location.href='weixin://wap/pay?prepayid="
                        + query.get("outtradeno") + "';</script>"));
            } else if (path.equals("/ocr")) {
                String words = ocr(body);
                send(exchange, words == null ? 500 : 200, "text/plain", words == null ? "tesseract failed" : words);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static int page(Map<String, String> query) {
        return query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
    }

    private static String listPage(List<String[]> found, int page) {
        StringBuilder html = new StringBuilder("<div class=\"page-content\">");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            String[] picture = found.get(i);
            html.append("<a href=\"/photo/").append(picture[0]).append("\"><img data-original=\"").append(base)
                    .append("/img/").append(picture[0]).append("\" alt=\"").append(picture[1]).append("\"></a>");
        }
        return page(html.append("</div>").toString());
    }

    /** The distinct first words of the descriptions, as the site's current keywords. */
    private static String keywords() {
        Set<String> words = new LinkedHashSet<>();
        for (String[] picture : pictures) words.add(picture[1].split(" ")[0]);
        StringBuilder json = new StringBuilder("{\"realtime\":[");
        for (String word : words) json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"keyword\":\"").append(word).append("\"}");
        return json.append("]}").toString();
    }

    private static List<String[]> tagged(int tag) {
        List<String[]> found = new ArrayList<>();
        for (String[] picture : pictures) {
            if (picture[2].equals(tags.get(tag))) found.add(picture);
        }
        return found;
    }

    /** Set s of a tag (one per picture of it): three of its pictures from the s-th on, wrapping round at the end. */
    private static List<String[]> set(int tag, int s) {
        List<String[]> all = tagged(tag);
        List<String[]> set = new ArrayList<>();
        for (int i = 0; i < 3; i++) set.add(all.get((s + i) % all.size()));
        return set;
    }

    /** Page 1 of a tag holds "#container .s_block" entries, later pages "div.bqblock" ones; none past the end. */
    private static String setsPage(int tag, int page) {
        int sets = tagged(tag).size();
        StringBuilder html = new StringBuilder(page == 1 ? "<div id=\"container\">" : "<div class=\"list\">");
        for (int s = (page - 1) * SETS_PER_PAGE; s < Math.min(sets, page * SETS_PER_PAGE); s++) {
            html.append(page == 1 ? "<div class=\"s_block\">" : "<div class=\"bqblock\">").append("<a href=\"").append(base)
                    .append("/biaoqing/set/").append(tag).append('_').append(s).append(".html\" title=\"").append(tags.get(tag))
                    .append(' ').append(s + 1).append("\">");
            for (String[] picture : set(tag, s)) html.append("<img src2=\"").append(base).append("/img/").append(picture[0]).append("\">");
            html.append("</a></div>");
        }
        return page(html.append("</div>").toString());
    }

    private static String batchOrder(Map<String, String> order) {
        String amount = order.get("amount");
        if (order.get("outtradeno") == null || amount == null || !amount.matches("\\d+") || Long.parseLong(amount) <= 0) {
            return "{\"status\":-1,\"tipMsg\":\"订单金额错误\"}";
        }
        orders.put(order.get("outtradeno"), order);
        if ("2".equals(order.get("payType"))) {
            return "{\"status\":1,\"tipMsg\":\"\",\"result\":{\"wxpayurl\":\"" + base + "/pay/wxpay.jsp?outtradeno=" + order.get("outtradeno") + "\"}}";
        }
        return "{\"status\":1,\"tipMsg\":\"\",\"result\":{\"orderinfo\":\"out_trade_no=" + order.get("outtradeno")
                + "&total_amount=" + amount + "&subject=" + order.get("tradename") + "\"}}";
    }

    /** The words tesseract reads in the picture, "null" when it reads none, null when it fails. */
    private static String ocr(byte[] picture) throws IOException {
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), picture);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(new File("/dev/null")).start();
            String words = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8).replaceAll("\\s+", " ").trim();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) return null;
            return words.isEmpty() ? "null" : words;
        } catch (InterruptedException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    private static String page(String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + content + "</body></html>";
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
