/*
 * Stand-in for the app's server (stubserver): the h5 pages the app's web views open (plain HTML built
 * from the data and the state; pages about the user read the login cookies EPWebView writes), the
 * picture upload UploadPicService.ashx (multipart, raw body answer), the uploaded pictures, the update
 * file that GetVersionInfo names, and the images the answers link to (small generated PNGs).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {

    /** the login cookies may be this old (EPWebView stamps them with the device time) */
    static final long COOKIE_WINDOW = 24L * 3600 * 1000;
    static final int MAX_UPLOAD = 5 * 1024 * 1024;

    private static final String[] SELL_TYPES = {"新车全款", "新车贷款", "置换全款", "置换贷款"};

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    void handle(HttpExchange ex, String scheme) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        Map<String, String> q = query(ex.getRequestURI());
        synchronized (store) {
            if (path.equals("/gift/uploadpicservice.ashx")) {
                upload(ex, scheme, body);
            } else if (path.startsWith("/gift/pic/")) {
                picture(ex, path);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                apk(ex, path);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                StubServer.send(ex, 200, "image/png", png(path), null);
            } else if (path.equals("/redirect.aspx")) {
                redirect(ex, q.get("url"));
            } else {
                String html = page(ex, path, q, body);
                if (html == null) {
                    StubServer.send(ex, 404, "text/html; charset=utf-8",
                            html("页面不存在", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8), null);
                } else {
                    StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
                }
            }
        }
    }

    // ---------------------------------------------------------------- pages

    private String page(HttpExchange ex, String path, Map<String, String> q, byte[] body) {
        Store.User user = cookieUser(ex);
        switch (path) {
            case "/adviser/adviserstories.aspx":
                return stories(cookies(ex).get("BitautoAppUserCityId"));
            case "/adviser/adviserhelps.aspx":
                return helps();
            case "/adviser/activity.aspx":
                return activities(cookies(ex).get("BitautoAppUserCityId"));
            case "/adviser/agreement.aspx":
                return paragraphs("服务协议", store.data.agreement);
            case "/adviser/adviserdetail.aspx":
                return adviserDetail(store.adviser(String.valueOf(q.get("adviserid"))));
            case "/adviser/orderdetail.aspx":
                return user == null ? loginFirst() : orderDetail(user, q.get("orderid"));
            case "/adviser/cancelorder.aspx":
                if (user == null) {
                    return loginFirst();
                }
                if (ex.getRequestMethod().equals("POST")) {
                    q.putAll(form(body));
                }
                return cancelOrder(user, q.get("orderid"), ex.getRequestMethod().equals("POST"));
            case "/adviser/score.aspx":
                return user == null ? loginFirst() : html("积分商城", "<p>您的积分：<b id=\"points\">" + user.points
                        + "</b></p><p>注册送" + store.data.points.get("Register") + "分，每次预约送" + store.data.points.get("Booking")
                        + "分，每次评价顾问送" + store.data.points.get("Evaluation") + "分。</p>");
            case "/coupon/couponlist.aspx":
                return user == null ? loginFirst() : coupons(user);
            default:
                return null;
        }
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String paragraphs(String title, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String p : list) {
            sb.append("<p>").append(esc(p)).append("</p>\n");
        }
        return html(title, sb.toString());
    }

    private static String loginFirst() {
        return html("请先登录", "<p>请先登录后查看。</p>");
    }

    private String stories(String cityId) {
        StringBuilder sb = new StringBuilder();
        for (Store.Adviser a : store.data.advisers) {
            if (cityId != null && !cityId.isEmpty() && store.city(cityId) != null && !a.CityId.equals(cityId)) {
                continue;
            }
            sb.append("<h2>").append(esc(a.AdviserName)).append("（").append(esc(store.city(a.CityId).CityName))
                    .append("）</h2>\n<p>已帮").append(store.customers(a)).append("人买车，评分")
                    .append(String.format(Locale.ROOT, "%.1f", store.score(a))).append("</p>\n");
            for (Store.Order o : store.orders) {
                Store.Evaluation e = store.evaluations.get(o.orderId);
                if (o.adviser == a && e != null && !e.text.isEmpty()) {
                    sb.append("<blockquote>").append(esc(e.text)).append("（").append(e.score).append("星，")
                            .append(esc(o.series.SerialShowName)).append("）</blockquote>\n");
                }
            }
        }
        return html("顾问故事", sb.toString());
    }

    private String helps() {
        StringBuilder sb = new StringBuilder();
        for (String p : store.data.helps) {
            sb.append("<p>").append(esc(p)).append("</p>\n");
        }
        sb.append("<h2>已开通城市</h2>\n<ul>\n");
        for (Store.City c : store.data.cities) {
            int n = store.advisersIn(c.CityId).size();
            sb.append("<li>").append(esc(c.CityName)).append("：")
                    .append(n == 0 ? "顾问招募中" : n + "位买车顾问").append("</li>\n");
        }
        return html("买车顾问帮助", sb.append("</ul>").toString());
    }

    private String activities(String cityId) {
        StringBuilder sb = new StringBuilder();
        for (Store.Activity a : store.data.activities) {
            if (a.CityId.isEmpty() || a.CityId.equals(cityId)) {
                sb.append("<h2>").append(esc(a.Title)).append("</h2>\n<p>").append(esc(a.Content)).append("</p>\n");
            }
        }
        return html("活动", sb.toString());
    }

    private String adviserDetail(Store.Adviser a) {
        if (a == null) {
            return null;
        }
        StringBuilder brands = new StringBuilder();
        for (String id : a.MBrandIds) {
            brands.append(brands.length() > 0 ? "、" : "").append(store.masterBrand(id).MBrandName);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<p><img src=\"").append(Api.IMG).append("adviser/").append(a.AdviserId).append(".png\"></p>\n")
                .append("<p>城市：").append(esc(store.city(a.CityId).CityName)).append("</p>\n")
                .append("<p>主营品牌：").append(esc(brands.toString())).append("</p>\n")
                .append("<p>评分：").append(String.format(Locale.ROOT, "%.1f", store.score(a)))
                .append("，已帮").append(store.customers(a)).append("人买车，平均节省").append(esc(a.AvgSaveMoney)).append("万</p>\n");
        for (Store.Order o : store.orders) {
            Store.Evaluation e = store.evaluations.get(o.orderId);
            if (o.adviser == a && e != null) {
                sb.append("<blockquote>").append(e.score).append("星 ").append(esc(e.text)).append("</blockquote>\n");
            }
        }
        sb.append("<p><a href=\"yiche.adviser://createorderbyh5?counselorid=").append(a.AdviserId)
                .append("&amp;counselorname=").append(enc(a.AdviserName)).append("\">预约TA</a></p>");
        return html(a.AdviserName, sb.toString());
    }

    private String orderDetail(Store.User user, String orderId) {
        Store.Order o = orderId == null ? null : store.order(orderId);
        if (o == null || o.user != user) {
            return html("订单不存在", "<p>订单不存在</p>");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<p>订单号：").append(esc(o.orderId)).append("</p>\n")
                .append("<p>城市：").append(esc(o.city.CityName)).append("</p>\n")
                .append("<p>车型：").append(esc(o.series.SerialShowName));
        if (o.car != null) {
            sb.append(' ').append(esc(o.car.YearType)).append("款 ").append(esc(o.car.CarName));
        }
        String sell = o.request.get("SellType");
        String plan = o.request.get("PlanSellTimeType");
        sb.append("</p>\n<p>购车方案：").append(esc(SELL_TYPES[Integer.parseInt(sell)])).append("</p>\n")
                .append("<p>购车时间：").append(esc(planText(plan))).append("</p>\n")
                .append("<p>状态：").append(o.status == Store.ORDER_CANCELLED ? "已取消"
                        : o.adviser == null ? "等待分配顾问" : "顾问" + esc(o.adviser.AdviserName) + "（" + esc(o.adviser.Mobile) + "）为您服务")
                .append("</p>\n");
        if (o.status != Store.ORDER_CANCELLED) {
            sb.append("<p><a href=\"").append(Api.H5).append("CancelOrder.aspx?OrderId=").append(o.orderId).append("\">取消预约</a></p>");
        }
        return html("订单详情", sb.toString());
    }

    private static String planText(String plan) {
        switch (plan) {
            case "0":
                return "短期内暂无买车计划";
            case "31":
                return "30天后";
            default:
                return plan + "天内";
        }
    }

    private String cancelOrder(Store.User user, String orderId, boolean confirmed) {
        Store.Order o = orderId == null ? null : store.order(orderId);
        if (o == null || o.user != user) {
            return html("订单不存在", "<p>订单不存在</p>");
        }
        if (o.status == Store.ORDER_CANCELLED) {
            return html("预约已取消", "<p>订单" + esc(o.orderId) + "已取消。</p>");
        }
        if (!confirmed) {
            return html("取消预约", "<form method=\"post\" action=\"" + Api.H5 + "CancelOrder.aspx\">"
                    + "<input type=\"hidden\" name=\"OrderId\" value=\"" + esc(o.orderId) + "\">"
                    + "<p>确定取消订单" + esc(o.orderId) + "（" + esc(o.series.SerialShowName) + "）的预约吗？</p>"
                    + "<button type=\"submit\">确定取消</button></form>");
        }
        o.status = Store.ORDER_CANCELLED;
        return html("预约已取消", "<p>订单" + esc(o.orderId) + "已取消。</p>");
    }

    private String coupons(Store.User user) {
        StringBuilder sb = new StringBuilder("<ul>\n");
        for (Store.Coupon c : user.coupons) {
            sb.append("<li>").append(esc(c.Name)).append("：").append(esc(c.Amount)).append("元</li>\n");
        }
        if (user.coupons.isEmpty()) {
            sb.append("<li>暂无优惠券</li>\n");
        }
        return html("我的优惠券", sb.append("</ul>").toString());
    }

    private void redirect(HttpExchange ex, String url) throws IOException {
        String host = null;
        try {
            host = url == null ? null : URI.create(url).getHost();
        } catch (IllegalArgumentException ignored) {
        }
        if (host == null || !host.endsWith(".example")) {
            StubServer.send(ex, 400, "text/html; charset=utf-8", html("链接无效", "<p>链接无效</p>").getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Location", url);
        StubServer.send(ex, 302, "text/html; charset=utf-8", new byte[0], h);
    }

    // ---------------------------------------------------------------- cookies, query, form

    private static Map<String, String> query(URI uri) {
        return form(uri.getRawQuery() == null ? new byte[0] : uri.getRawQuery().getBytes(StandardCharsets.UTF_8));
    }

    /** application/x-www-form-urlencoded (keys lower-cased) */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        String s = new String(body, StandardCharsets.UTF_8);
        if (s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
            }
        }
        return m;
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        m.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
        }
        return m;
    }

    /** the user of the EPWebView cookies: CheckCode = UPPER(md5(UPPER(ClientVer+UserTokenKey+MachineCode+TimeSpans+secret))) */
    private Store.User cookieUser(HttpExchange ex) {
        Map<String, String> c = cookies(ex);
        Store.Session s = store.sessions.get(c.getOrDefault("UserTokenKey", ""));
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        String sign = Wire.sign(Arrays.asList(c.getOrDefault("ClientVer", ""), s.token, c.getOrDefault("MachineCode", ""),
                c.getOrDefault("TimeSpans", "")), s.secret);
        long t = Wire.parseTicks(c.get("TimeSpans"));
        if (!sign.equalsIgnoreCase(c.get("CheckCode")) || t < 0 || Math.abs(System.currentTimeMillis() - t) > COOKIE_WINDOW) {
            return null;
        }
        return s.user;
    }

    // ---------------------------------------------------------------- upload

    private static final class Part {
        String name, fileName, contentType;
        byte[] data;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String headerParam(String header, String name) {
        String key = name + "=\"";
        int i = header.indexOf(key);
        if (i < 0) {
            return null;
        }
        int end = header.indexOf('"', i + key.length());
        return end < 0 ? null : header.substring(i + key.length(), end);
    }

    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            int headerEnd = indexOf(body, crlf2, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    p.name = headerParam(line, "name");
                    p.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring("content-type:".length()).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(p);
            pos = next + 2;
        }
        return parts;
    }

    /**
     * fields ClientVer, UserTokenKey, MachineCode, TimeSpans and CheckCode (signed like a POST with the
     * user's secret) and the picture in the file part ImageData. 200 with a JSON text naming the stored
     * picture; 403 without a valid login or signature; 400 without a picture.
     */
    private void upload(HttpExchange ex, String scheme, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        String boundary = b < 0 ? null : type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        if (!ex.getRequestMethod().equals("POST") || boundary == null) {
            StubServer.send(ex, 400, "text/plain; charset=utf-8", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        List<String> values = new ArrayList<>();
        Map<String, String> fields = new LinkedHashMap<>();
        Part picture = null;
        for (Part p : multipart(body, boundary)) {
            if (p.fileName != null) {
                if ("ImageData".equals(p.name)) {
                    picture = p;
                }
            } else if (p.name != null) {
                String v = new String(p.data, StandardCharsets.UTF_8);
                fields.put(p.name, v);
                if (!p.name.equals("CheckCode")) {
                    values.add(v);
                }
            }
        }
        Store.Session s = store.sessions.get(fields.getOrDefault("UserTokenKey", ""));
        long t = Wire.parseTicks(fields.get("TimeSpans"));
        if (s == null || s.expiresAt < System.currentTimeMillis()
                || !Wire.sign(values, s.secret).equalsIgnoreCase(fields.get("CheckCode"))
                || t < 0 || Math.abs(System.currentTimeMillis() - t) > Api.TIME_WINDOW) {
            StubServer.send(ex, 403, "text/plain; charset=utf-8", "请先登录".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (picture == null || picture.data.length == 0 || picture.data.length > MAX_UPLOAD
                || picture.contentType == null || !picture.contentType.startsWith("image/")) {
            StubServer.send(ex, 400, "text/plain; charset=utf-8", "请上传图片".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Store.Upload up = new Store.Upload();
        up.id = store.newUploadId();
        up.fileName = picture.fileName;
        up.contentType = picture.contentType;
        up.data = picture.data;
        up.user = s.user;
        store.uploads.put(up.id, up);
        String host = ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Result", true);
        m.put("PicId", up.id);
        m.put("PicUrl", scheme + "://" + host + "/gift/pic/" + up.id);
        StubServer.send(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(m).getBytes(StandardCharsets.UTF_8), null);
    }

    private void picture(HttpExchange ex, String path) throws IOException {
        Store.Upload up = store.uploads.get(path.substring("/gift/pic/".length()));
        if (up == null) {
            StubServer.send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8), null);
        } else {
            StubServer.send(ex, 200, up.contentType, up.data, null);
        }
    }

    // ---------------------------------------------------------------- update file and images

    /** consultant_<VersionName>.apk of a published version: a small archive naming the version */
    private void apk(HttpExchange ex, String path) throws IOException {
        String prefix = "/download/consultant_";
        Store.Version version = null;
        for (Store.Version v : store.versions) {
            if (path.equalsIgnoreCase(prefix + v.VersionName + ".apk")) {
                version = v;
            }
        }
        if (version == null) {
            StubServer.send(ex, 404, "text/plain; charset=utf-8", "no such version".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("versionCode=" + version.VersionCode + "\nversionName=" + version.VersionName + "\n" + version.Notes + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        StubServer.send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray(), null);
    }

    /** a 64x64 PNG in one colour taken from the path */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xFFFFFF;
        int w = 64;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
