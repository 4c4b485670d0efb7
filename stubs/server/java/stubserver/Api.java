/*
 * Stand-in for the app's server (stubserver): the …/Adviser/… API as the app's RESTHttp speaks it.
 * GET values come as path segments (signed GETs end /TokenKey/ticks/SIGN), POST bodies are DES text
 * under the key derived from the CLIENT-UUID header, CLIENT-SIGN signs the URL, and every answer is the
 * envelope {Result, ErrorCodeS, ErrorMsg, JSON (a string), IsEncrypt}. Each answer is computed from the
 * request and the Store.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Api {

    /** ticks and TimeSpans may differ from the server clock by this much */
    static final long TIME_WINDOW = 10L * 60 * 1000;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** image and page links handed out in answers */
    static final String IMG = "http://h5.carshop.example/img/";
    static final String H5 = "http://h5.carshop.example/adviser/";

    private enum Login { NONE, OPTIONAL, REQUIRED }

    private static final class Endpoint {
        final String method;
        /** number of values a GET carries (without the signed suffix) */
        final int params;
        final boolean signed;
        final Login login;

        Endpoint(String method, int params, boolean signed, Login login) {
            this.method = method;
            this.params = params;
            this.signed = signed;
            this.login = login;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new LinkedHashMap<>();

    static {
        get("GetCities", 1, false);
        get("GetBaseConfig", 2, false);
        get("GetServerTime", 3, false);
        get("GetVersionInfo", 4, false);
        get("GetHomePageConfig", 2, false);
        get("GetAdvisers", 2, false);
        get("GetMasterList", 3, false);
        get("GetSerialList", 3, false);
        get("GetCarlList", 3, false);
        get("Users/SendConfirmCode", 4, false);
        get("Users/SendValidateCode", 3, false);
        get("MyOrders", 2, true);
        get("Users/GetUserInfo", 1, true);
        get("GetAdviserEvaluationOptions", 1, true);
        get("GetAdviserEvaluationDetail", 3, true);
        post("Users/LoginPost", Login.OPTIONAL);
        post("Users/RegPost", Login.OPTIONAL);
        post("Users/ChangePwdPost", Login.OPTIONAL);
        post("Users/BindYiCheUser", Login.OPTIONAL);
        post("SendFeedBack", Login.OPTIONAL);
        post("EvaluateAdviser", Login.REQUIRED);
        post("CreateOrderV2", Login.REQUIRED);
    }

    private static void get(String name, int params, boolean signed) {
        ENDPOINTS.put(name.toLowerCase(Locale.ROOT),
                new Endpoint("GET", params, signed, signed ? Login.REQUIRED : Login.NONE));
    }

    private static void post(String name, Login login) {
        ENDPOINTS.put(name.toLowerCase(Locale.ROOT), new Endpoint("POST", 0, false, login));
    }

    /** an error answer: Result false with a numeric ErrorCodeS */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** box verification is needed: the answer carries a SERVER-SIGN header */
    static final class NeedVerification extends Exception {
        final String key;

        NeedVerification(String key) {
            super(key);
            this.key = key;
        }
    }

    /** one request */
    final class Call {
        final HttpExchange ex;
        List<String> params = new ArrayList<>();
        LinkedHashMap<String, String> body;
        Store.Session session;
        Store.User user;

        Call(HttpExchange ex) {
            this.ex = ex;
        }

        String p(int i) {
            return params.get(i);
        }

        /** a POST value; missing is a parameter error */
        String b(String name) throws Fail {
            String v = body.get(name);
            if (v == null) {
                throw new Fail(101, "参数错误：缺少" + name);
            }
            return v;
        }

        /** true when the request carries the answer to a challenge issued for that key */
        boolean verified(String key) {
            String header = ex.getRequestHeaders().getFirst("SERVER-SIGN");
            if (header == null || header.isEmpty()) {
                return false;
            }
            String plain = Wire.decode(header);
            int i = plain == null ? -1 : plain.lastIndexOf('_');
            if (i < 0 || !inWindow(Wire.parseTicks(plain.substring(i + 1)))) {
                return false;
            }
            return store.useChallenge(plain.substring(0, i), key);
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    static boolean isApi(String rawPath) {
        String[] s = rawPath.split("/", -1);
        return s.length > 2 && s[1].equalsIgnoreCase("Adviser") && s[2].indexOf('.') < 0;
    }

    void handle(HttpExchange ex, String scheme) throws IOException {
        String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
        String name = raw[2];
        int first = 3;
        if (name.equalsIgnoreCase("Users") && raw.length > 3) {
            name = "Users/" + raw[3];
            first = 4;
        }
        Endpoint ep = ENDPOINTS.get(name.toLowerCase(Locale.ROOT));
        if (ep == null) {
            StubServer.send(ex, 404, "text/plain; charset=utf-8", "no such API".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (!ep.method.equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Call c = new Call(ex);
        try {
            for (int i = first; i < raw.length; i++) {
                c.params.add(URLDecoder.decode(raw[i], "UTF-8"));
            }
        } catch (IllegalArgumentException e) {
            envelope(ex, false, "101", "参数错误", "", null);
            return;
        }
        byte[] bodyBytes = ex.getRequestBody().readAllBytes();
        synchronized (store) {
            try {
                checkClientSign(c, scheme);
                if (ep.method.equals("POST")) {
                    readBody(c, bodyBytes);
                }
                checkToken(c, ep);
                if (ep.method.equals("GET") && c.params.size() != ep.params) {
                    throw new Fail(101, "参数错误");
                }
                Object payload = run(name.toLowerCase(Locale.ROOT), c);
                if (payload instanceof Secret) {
                    // an answer that carries a token secret travels DES-encrypted under a fresh CLIENT-UUID
                    String guid = Wire.guid();
                    String json = Wire.desEncode(Wire.key(guid), GSON.toJson(((Secret) payload).value)
                            .getBytes(StandardCharsets.UTF_8));
                    envelope(ex, true, "0", "", json, guid);
                } else {
                    envelope(ex, true, "0", "", GSON.toJson(payload), null);
                }
            } catch (Fail f) {
                envelope(ex, false, String.valueOf(f.code), f.getMessage(), "", null);
            } catch (NeedVerification v) {
                String challenge = store.newChallenge(v.key);
                ex.getResponseHeaders().set("SERVER-SIGN", Wire.encode(challenge));
                envelope(ex, false, "105", "请完成安全验证", "", null);
            } catch (Exception e) {
                e.printStackTrace();
                StubServer.send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8), null);
            }
        }
    }

    /** payload wrapper: encrypt this answer */
    private static final class Secret {
        final Object value;

        Secret(Object value) {
            this.value = value;
        }
    }

    private static void envelope(HttpExchange ex, boolean result, String code, String msg, String json, String guid)
            throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Result", result);
        m.put("ErrorCodeS", code);
        m.put("ErrorMsg", msg);
        m.put("JSON", json);
        m.put("IsEncrypt", false);
        Map<String, String> headers = null;
        if (guid != null) {
            headers = new LinkedHashMap<>();
            headers.put("CLIENT-UUID", guid);
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8), headers);
    }

    // ---------------------------------------------------------------- protocol checks

    private String eKey(Call c) throws Fail {
        String guid = c.ex.getRequestHeaders().getFirst("CLIENT-UUID");
        if (guid == null || guid.isEmpty()) {
            throw new Fail(102, "签名校验失败");
        }
        return Wire.key(guid);
    }

    /** CLIENT-SIGN = md5(UPPER(url as the client wrote it, values raw) + UPPER(eKey)) */
    private void checkClientSign(Call c, String scheme) throws Fail, UnsupportedEncodingException {
        String host = c.ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        if ((scheme.equals("http") && host.endsWith(":80")) || (scheme.equals("https") && host.endsWith(":443"))) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        StringBuilder url = new StringBuilder(scheme).append("://").append(host);
        for (String seg : c.ex.getRequestURI().getRawPath().substring(1).split("/", -1)) {
            url.append('/').append(URLDecoder.decode(seg, "UTF-8"));
        }
        String query = c.ex.getRequestURI().getRawQuery();
        if (query != null) {
            url.append('?');
            String[] pairs = query.split("&", -1);
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (i > 0) {
                    url.append('&');
                }
                if (eq < 0) {
                    url.append(pairs[i]);
                } else {
                    url.append(pairs[i], 0, eq + 1).append(URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                }
            }
        }
        String expected = Wire.md5(url.toString().toUpperCase() + eKey(c).toUpperCase());
        String sign = c.ex.getRequestHeaders().getFirst("CLIENT-SIGN");
        if (!expected.equalsIgnoreCase(sign)) {
            throw new Fail(102, "签名校验失败");
        }
    }

    private void readBody(Call c, byte[] bytes) throws Fail {
        try {
            String plain = new String(Wire.desDecode(eKey(c), new String(bytes, StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(plain).getAsJsonObject();
            c.body = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                c.body.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(102, "请求数据无法解密");
        }
    }

    private static boolean inWindow(long t) {
        return t >= 0 && Math.abs(System.currentTimeMillis() - t) <= TIME_WINDOW;
    }

    /**
     * token, signature and time: a token the server does not know (or an expired one where login is
     * required) is 103; a wrong SIGN/checkCode is 102; ticks/TimeSpans out of the window is 104
     */
    private void checkToken(Call c, Endpoint ep) throws Fail {
        String token;
        String ticks;
        String sign;
        List<String> signed = new ArrayList<>();
        if (ep.method.equals("GET")) {
            if (!ep.signed) {
                return;
            }
            int n = c.params.size();
            if (n < 3) {
                throw new Fail(101, "参数错误");
            }
            token = c.params.get(n - 3);
            ticks = c.params.get(n - 2);
            sign = c.params.get(n - 1);
            c.params = new ArrayList<>(c.params.subList(0, n - 3));
            signed.addAll(c.params);
            signed.add(token);
            signed.add(ticks);
        } else {
            token = c.body.getOrDefault("UserTokenKey", "");
            ticks = c.body.get("TimeSpans");
            sign = c.body.get("checkCode");
            for (Map.Entry<String, String> e : c.body.entrySet()) {
                if (!e.getKey().equals("checkCode")) {
                    signed.add(e.getValue());
                }
            }
        }
        String secret = "";
        if (!token.isEmpty() && !token.equals("0")) {
            c.session = store.sessions.get(token);
            if (c.session == null) {
                throw new Fail(103, "登录信息已失效，请重新登录");
            }
            secret = c.session.secret;
        }
        if (!Wire.sign(signed, secret).equalsIgnoreCase(sign)) {
            throw new Fail(102, "签名校验失败");
        }
        if (!inWindow(Wire.parseTicks(ticks))) {
            throw new Fail(104, "请求时间异常");
        }
        if (c.session != null && c.session.expiresAt > System.currentTimeMillis()) {
            c.user = c.session.user;
        }
        if (ep.login == Login.REQUIRED && c.user == null) {
            throw new Fail(103, "登录信息已失效，请重新登录");
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object run(String name, Call c) throws Exception {
        switch (name) {
            case "getcities":
                return getCities();
            case "getbaseconfig":
                return getBaseConfig(c);
            case "getservertime":
                return Map.of("ServerTime", Wire.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
            case "getversioninfo":
                return getVersionInfo(c);
            case "gethomepageconfig":
                return getHomePageConfig(c);
            case "getadvisers":
                return getAdvisers(c);
            case "getmasterlist":
                return getMasterList(c);
            case "getseriallist":
                return getSerialList(c);
            case "getcarllist":
                return getCarList(c);
            case "users/sendconfirmcode":
                return sendConfirmCode(c);
            case "users/sendvalidatecode":
                return sendValidateCode(c);
            case "users/loginpost":
                return loginPost(c);
            case "users/regpost":
                return regPost(c);
            case "users/changepwdpost":
                return changePwdPost(c);
            case "users/bindyicheuser":
                return bindYiCheUser(c);
            case "users/getuserinfo":
                return getUserInfo(c);
            case "myorders":
                return myOrders(c);
            case "createorderv2":
                return createOrder(c);
            case "getadviserevaluationoptions":
                return Map.of("EvaluationItems", evaluationItems(null));
            case "getadviserevaluationdetail":
                return getEvaluationDetail(c);
            case "evaluateadviser":
                return evaluateAdviser(c);
            case "sendfeedback":
                return sendFeedback(c);
            default:
                throw new Fail(101, "参数错误");
        }
    }

    private Store.City city(String id) throws Fail {
        Store.City city = store.city(id);
        if (city == null) {
            throw new Fail(220, "该城市暂未开通");
        }
        return city;
    }

    private List<Object> getCities() {
        List<Object> list = new ArrayList<>();
        for (Store.City c : store.data.cities) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CityId", c.CityId);
            m.put("CityName", c.CityName);
            m.put("Ename", c.Ename);
            m.put("Order", c.Order);
            list.add(m);
        }
        return list;
    }

    /** items changed after lastGetTime, at most CONFIG_PAGE of them; finished=false while more remain */
    private Object getBaseConfig(Call c) throws Fail {
        String last = c.p(0);
        if (!last.matches("\\d{17}")) {
            throw new Fail(101, "参数错误：lastGetTime");
        }
        List<Map.Entry<String, Store.ConfigItem>> newer = new ArrayList<>();
        for (Map.Entry<String, Store.ConfigItem> e : store.config.entrySet()) {
            if (e.getValue().time.compareTo(last) > 0) {
                newer.add(e);
            }
        }
        newer.sort(Comparator.comparing(e -> e.getValue().time));
        Map<String, String> config = new LinkedHashMap<>();
        String getTime = last;
        for (int i = 0; i < newer.size() && i < Store.CONFIG_PAGE; i++) {
            config.put(newer.get(i).getKey(), newer.get(i).getValue().value);
            getTime = newer.get(i).getValue().time;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("serverTime", Wire.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
        m.put("getTime", getTime);
        m.put("config", config);
        m.put("finished", newer.size() <= Store.CONFIG_PAGE);
        return m;
    }

    /** 1 no update, 2 optional, 3 forced (a newer version marked Force) */
    private Object getVersionInfo(Call c) throws Fail {
        int clientVer;
        try {
            clientVer = Integer.parseInt(c.p(3));
        } catch (NumberFormatException e) {
            throw new Fail(101, "参数错误：clentVer");
        }
        Store.Version latest = store.versions.get(0);
        for (Store.Version v : store.versions) {
            if (v.VersionCode > latest.VersionCode) {
                latest = v;
            }
        }
        String type = "1";
        StringBuilder msg = new StringBuilder();
        if (clientVer < latest.VersionCode) {
            type = "2";
            msg.append("发现新版本").append(latest.VersionName).append("：");
            List<Store.Version> newer = new ArrayList<>(store.versions);
            newer.sort(Comparator.comparingInt((Store.Version v) -> v.VersionCode).reversed());
            for (Store.Version v : newer) {
                if (v.VersionCode > clientVer) {
                    msg.append('\n').append(v.Notes);
                    if (v.Force) {
                        type = "3";
                    }
                }
            }
        } else {
            msg.append("当前已是最新版本");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("PushType", type);
        m.put("NewVer", latest.VersionName);
        m.put("URL", "http://h5.carshop.example/download/consultant_" + latest.VersionName + ".apk");
        m.put("AlertMsg", msg.toString());
        return m;
    }

    private Object getHomePageConfig(Call c) throws Fail {
        Store.City city = city(c.p(0));
        int buyers = city.BuyingUserCount;
        for (Store.Order o : store.orders) {
            if (o.city == city) {
                buyers++;
            }
        }
        double sum = 0;
        List<Store.Adviser> advisers = store.advisersIn(city.CityId);
        for (Store.Adviser a : advisers) {
            sum += Double.parseDouble(a.AvgSaveMoney);
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("BuyingUserCount", String.valueOf(buyers));
        m.put("AvgSaveMoney", advisers.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / advisers.size()));
        return m;
    }

    private Map<String, Object> adviserSummary(Store.Adviser a) {
        StringBuilder brands = new StringBuilder();
        for (String id : a.MBrandIds) {
            if (brands.length() > 0) {
                brands.append(' ');
            }
            brands.append(store.masterBrand(id).MBrandName);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AdviserId", a.AdviserId);
        m.put("AdviserName", a.AdviserName);
        m.put("Photo", IMG + "adviser/" + a.AdviserId + ".png");
        m.put("Score", String.format(Locale.ROOT, "%.1f", store.score(a)));
        m.put("MasterBrandsText", brands.toString());
        m.put("CustomerTotalCount", String.valueOf(store.customers(a)));
        m.put("AvgSaveMoney", a.AvgSaveMoney);
        m.put("Url", H5 + "AdviserDetail.aspx?AdviserId=" + a.AdviserId);
        return m;
    }

    /** the city's advisers, best score first */
    private Object getAdvisers(Call c) throws Fail {
        Store.City city = city(c.p(0));
        List<Store.Adviser> advisers = store.advisersIn(city.CityId);
        advisers.sort(Comparator.comparingDouble((Store.Adviser a) -> store.score(a)).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Adviser a : advisers) {
            list.add(adviserSummary(a));
        }
        return Map.of("Advisers", list);
    }

    private static String[] brandIds(List<Store.Brand> brands) {
        String[] ids = new String[brands.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = brands.get(i).BrandID;
        }
        return ids;
    }

    /** all master brands (sorted by MBrandEname, so grouped by letter); the adviser's ones when AdviserId is given */
    private Object getMasterList(Call c) throws Fail {
        city(c.p(0));
        String adviserId = c.p(1);
        List<Store.MasterBrand> masters = new ArrayList<>(store.data.masterBrands);
        masters.sort(Comparator.comparing(m -> m.MBrandEname));
        List<Object> list = new ArrayList<>();
        for (Store.MasterBrand mb : masters) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("MBrandId", mb.MBrandId);
            m.put("MBrandName", mb.MBrandName);
            m.put("MBrandEname", mb.MBrandEname);
            m.put("Logo", IMG + "masterbrand/" + mb.MBrandId + ".png");
            m.put("BrandIds", brandIds(store.brandsOf(mb.MBrandId)));
            list.add(m);
        }
        List<Object> adviserList = new ArrayList<>();
        if (!adviserId.isEmpty() && !adviserId.equals("0")) {
            Store.Adviser a = store.adviser(adviserId);
            if (a == null) {
                throw new Fail(101, "参数错误：顾问不存在");
            }
            for (String id : a.MBrandIds) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("MBrandId", id);
                m.put("BrandIds", brandIds(store.brandsOf(id)));
                adviserList.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MasterBrands", list);
        m.put("AdviserMasterBrands", adviserList);
        return m;
    }

    /** the brands of one master brand and their series (lower-case keys brandList / serialList) */
    private Object getSerialList(Call c) throws Fail {
        city(c.p(0));
        Store.MasterBrand mb = store.masterBrand(c.p(1));
        if (mb == null) {
            throw new Fail(101, "参数错误：品牌不存在");
        }
        List<Object> brands = new ArrayList<>();
        List<Object> serials = new ArrayList<>();
        for (Store.Brand b : store.brandsOf(mb.MBrandId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("BrandID", b.BrandID);
            m.put("MasterBrandID", b.MasterBrandID);
            m.put("BrandName", b.BrandName);
            m.put("BrandEName", b.BrandEName);
            m.put("BrandLogo", IMG + "brand/" + b.BrandID + ".png");
            m.put("Spell", b.Spell);
            m.put("AllSpell", b.AllSpell);
            m.put("CountryID", b.CountryID);
            brands.add(m);
            for (Store.Series s : store.data.series) {
                if (s.BrandID.equals(b.BrandID)) {
                    Map<String, Object> sm = new LinkedHashMap<>();
                    sm.put("SerialID", s.SerialID);
                    sm.put("BrandID", s.BrandID);
                    sm.put("BrandName", b.BrandName);
                    sm.put("SerialName", s.SerialName);
                    sm.put("SerialShowName", s.SerialShowName);
                    sm.put("SerialPhoto", IMG + "serial/" + s.SerialID + ".png");
                    sm.put("SerialSpell", s.SerialSpell);
                    sm.put("allSpell", s.allSpell);
                    serials.add(sm);
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("brandList", brands);
        m.put("serialList", serials);
        return m;
    }

    private static Map<String, Object> carJson(Store.Car car) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CarID", car.CarID);
        m.put("CarName", car.CarName);
        m.put("CarGearbox", car.CarGearbox);
        m.put("CarDetail", car.CarDetail);
        m.put("CarReferPrice", car.CarReferPrice);
        m.put("YearType", car.YearType);
        return m;
    }

    /** CarList: {year: [{group: [car, …]}, …]} */
    private Object getCarList(Call c) throws Fail {
        city(c.p(0));
        Store.Series series = store.series(c.p(1));
        if (series == null) {
            throw new Fail(101, "参数错误：车系不存在");
        }
        Map<String, Map<String, List<Object>>> years = new LinkedHashMap<>();
        for (Store.Car car : store.data.cars) {
            if (car.SerialID.equals(series.SerialID)) {
                years.computeIfAbsent(car.YearType, k -> new LinkedHashMap<>())
                        .computeIfAbsent(car.Group, k -> new ArrayList<>()).add(carJson(car));
            }
        }
        Map<String, List<Object>> carList = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<Object>>> y : years.entrySet()) {
            List<Object> groups = new ArrayList<>();
            for (Map.Entry<String, List<Object>> g : y.getValue().entrySet()) {
                groups.add(Map.of(g.getKey(), g.getValue()));
            }
            carList.put(y.getKey(), groups);
        }
        return Map.of("CarList", carList);
    }

    // ---------------------------------------------------------------- users

    private static void checkPhone(String phone) throws Fail {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail(213, "手机号码错误");
        }
    }

    private void logCode(String what, String phone, String code) {
        System.out.println("[stubserver] 短信 " + what + " 发送到 " + phone + "：" + code);
    }

    /** Type 1 register, 3 bind a third-party login: the phone must be new; 2 pay: the phone must be registered */
    private Object sendConfirmCode(Call c) throws Fail {
        String type = c.p(0);
        String phone = c.p(1);
        checkPhone(phone);
        boolean registered = store.usersByPhone.containsKey(phone);
        if ((type.equals("1") || type.equals("3")) && registered) {
            throw new Fail(215, "该手机号已注册，请直接登录");
        } else if (type.equals("2") && !registered) {
            throw new Fail(211, "该手机号尚未注册");
        } else if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            throw new Fail(101, "参数错误：Type");
        }
        logCode("确认码(Type=" + type + ")", phone, store.sendCode(type, phone));
        return Map.of("Mobile", phone);
    }

    private Object sendValidateCode(Call c) throws Fail {
        String phone = c.p(0);
        checkPhone(phone);
        if (!store.usersByPhone.containsKey(phone)) {
            throw new Fail(211, "该手机号尚未注册");
        }
        logCode("找回密码验证码", phone, store.sendCode("pwd", phone));
        return Map.of("Mobile", phone);
    }

    private Secret usersBean(Store.User u, Store.Session s, int typeId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("UserId", u.userId);
        m.put("UserName", u.name);
        m.put("Mobile", u.phone);
        m.put("UserAccessToken", s.token);
        m.put("UserAccessSecret", s.secret);
        m.put("BindStatus", "1");
        m.put("TypeId", typeId);
        m.put("IsShowCoupon", u.coupons.isEmpty() ? "0" : "1");
        return new Secret(m);
    }

    /**
     * TypeId 0: phone and password; 3 wrong passwords in a row for one phone call for box verification
     * on every later try until one succeeds. TypeId 1-3: a third-party uid and access token; a uid not
     * bound yet answers BindStatus "0".
     */
    private Object loginPost(Call c) throws Fail, NeedVerification {
        int typeId;
        try {
            typeId = Integer.parseInt(c.b("TypeId"));
        } catch (NumberFormatException e) {
            throw new Fail(101, "参数错误：TypeId");
        }
        String userName = c.b("userName");
        String pwd = c.b("pwd");
        if (typeId == 0) {
            String key = "login:" + userName;
            int wrong = store.wrongPasswords.getOrDefault(userName, 0);
            if (wrong >= Store.WRONG_PASSWORDS_BEFORE_VERIFICATION && !c.verified(key)) {
                throw new NeedVerification(key);
            }
            Store.User u = store.usersByPhone.get(userName);
            if (u == null || u.password == null || !u.password.equals(pwd)) {
                store.wrongPasswords.put(userName, wrong + 1);
                throw new Fail(210, "手机号或密码错误");
            }
            store.wrongPasswords.remove(userName);
            return usersBean(u, store.login(u), 0);
        } else if (typeId >= 1 && typeId <= 3) {
            if (userName.isEmpty() || pwd.isEmpty()) {
                throw new Fail(216, "第三方登录信息获取失败");
            }
            String key = typeId + ":" + userName;
            Store.User u = store.thirdPartyBindings.get(key);
            if (u != null) {
                return usersBean(u, store.login(u), typeId);
            }
            store.pendingThirdParty.put(key, pwd);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("BindStatus", "0");
            m.put("TypeId", typeId);
            m.put("UserName", "");
            m.put("Mobile", "");
            return m;
        }
        throw new Fail(101, "参数错误：TypeId");
    }

    private Object regPost(Call c) throws Fail {
        String phone = c.b("phoneNum");
        String code = c.b("ConfirmCode");
        String name = c.b("realName").trim();
        String pwd = c.b("pwd");
        checkPhone(phone);
        if (store.usersByPhone.containsKey(phone)) {
            throw new Fail(215, "该手机号已注册");
        }
        if (name.isEmpty()) {
            throw new Fail(101, "请填写姓名");
        }
        if (pwd.length() < 6) {
            throw new Fail(101, "密码不能少于6位");
        }
        if (!store.useCode("1", phone, code)) {
            throw new Fail(214, "确认码错误");
        }
        Store.User u = store.newUser(phone, name, pwd);
        return usersBean(u, store.login(u), 0);
    }

    /** changeResult: 1 done, -1 wrong code, 0 refused (password shorter than 6) */
    private Object changePwdPost(Call c) throws Fail {
        String phone = c.b("phoneNum");
        String pwd = c.b("password");
        String code = c.b("verifyCode");
        checkPhone(phone);
        Store.User u = store.usersByPhone.get(phone);
        if (u == null) {
            throw new Fail(211, "该手机号尚未注册");
        }
        String result;
        if (pwd.length() < 6) {
            result = "0";
        } else if (!store.useCode("pwd", phone, code)) {
            result = "-1";
        } else {
            u.password = pwd;
            store.wrongPasswords.remove(phone);
            result = "1";
        }
        return Map.of("changeResult", result);
    }

    /** makes the account of a third-party login not bound yet: Mobile must be new and carry a Type 3 code */
    private Object bindYiCheUser(Call c) throws Fail {
        String typeId = c.b("TypeId");
        String oAuthId = c.b("OAuthId");
        String oAuthToken = c.b("OAuthToken");
        String name = c.b("UserName").trim();
        String phone = c.b("Mobile");
        String code = c.b("ConfirmCode");
        checkPhone(phone);
        if (store.usersByPhone.containsKey(phone)) {
            throw new Fail(215, "该手机号已注册，请直接登录");
        }
        if (name.isEmpty()) {
            throw new Fail(101, "请填写姓名");
        }
        String key = typeId + ":" + oAuthId;
        if (!oAuthToken.equals(store.pendingThirdParty.get(key))) {
            // a password login (TypeId 0) is always bound; nothing else to bind
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("BindStatus", "0");
            m.put("TypeId", typeId);
            return m;
        }
        if (!store.useCode("3", phone, code)) {
            throw new Fail(214, "确认码错误");
        }
        store.pendingThirdParty.remove(key);
        Store.User u = store.newUser(phone, name, null);
        store.thirdPartyBindings.put(key, u);
        return usersBean(u, store.login(u), Integer.parseInt(typeId));
    }

    private Object getUserInfo(Call c) {
        Store.User u = c.user;
        int gifts = 0;
        for (Store.Upload up : store.uploads.values()) {
            if (up.user == u) {
                gifts++;
            }
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("UserId", u.userId);
        m.put("UserName", u.name);
        m.put("Mobile", u.phone);
        m.put("CouponCount", String.valueOf(u.coupons.size()));
        m.put("GiftPackageCount", String.valueOf(gifts));
        return m;
    }

    // ---------------------------------------------------------------- orders

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, Object> orderJson(Store.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("OrderId", o.orderId);
        m.put("CityId", o.city.CityId);
        m.put("CityName", o.city.CityName);
        m.put("MasterBrandId", o.masterBrand.MBrandId);
        m.put("MasterBrandName", o.masterBrand.MBrandName);
        m.put("CarSerialId", o.series.SerialID);
        m.put("CarSerialShowName", o.series.SerialShowName);
        m.put("CarSerialPhoto", IMG + "serial/" + o.series.SerialID + ".png");
        m.put("CarId", o.car == null ? "0" : String.valueOf(o.car.CarID));
        m.put("YearType", o.car == null ? "" : o.car.YearType);
        m.put("CarName", o.car == null ? "" : o.car.CarName);
        m.put("StatusImageUrl", IMG + "orderstatus/" + o.status + ".png");
        m.put("NavigateUrl", H5 + "OrderDetail.aspx?OrderId=" + o.orderId);
        List<Map<String, String>> ops = new ArrayList<>();
        if (o.status != Store.ORDER_CANCELLED) {
            if (o.adviser != null) {
                boolean done = store.evaluations.containsKey(o.orderId);
                ops.add(Map.of("Text", done ? "查看评价" : "评价顾问", "Url",
                        "yiche.adviser://evaluatecounselor?status=" + (done ? "1" : "0") + "&orderid=" + o.orderId
                                + "&counselorid=" + o.adviser.AdviserId + "&todoid=" + o.todoId
                                + "&counselorname=" + enc(o.adviser.AdviserName)
                                + "&photoimage=" + enc(IMG + "adviser/" + o.adviser.AdviserId + ".png")));
            }
            ops.add(Map.of("Text", "取消预约", "Url", H5 + "CancelOrder.aspx?OrderId=" + o.orderId));
        }
        m.put("Operations", ops);
        m.put("CreateTime", Wire.format(o.createTime, "yyyy-MM-dd HH:mm:ss"));
        return m;
    }

    /**
     * the user's state: 0 no order, 1 orders waiting for an adviser, 2 an adviser serves an order,
     * 3 every order cancelled; with the adviser of the newest assigned order (cancelled ones count
     * only for state 3)
     */
    Map<String, Object> adviserState(Store.User u) {
        List<Store.Order> list = store.ordersOf(u);
        int status = list.isEmpty() ? 0 : 3;
        Store.Adviser adviser = null;
        for (Store.Order o : list) {
            if (o.status == Store.ORDER_ASSIGNED) {
                status = 2;
                adviser = o.adviser;
            } else if (o.status == Store.ORDER_WAITING && status != 2) {
                status = 1;
            } else if (o.status == Store.ORDER_CANCELLED && status == 3 && o.adviser != null) {
                adviser = o.adviser;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (adviser != null) {
            m.put("AdviserId", String.valueOf(adviser.AdviserId));
            m.put("AdviserName", adviser.AdviserName);
            m.put("Photo", IMG + "adviser/" + adviser.AdviserId + ".png");
            m.put("Mobile", adviser.Mobile);
            m.put("WeiXinCode", adviser.WeiXinCode);
            m.put("Url", H5 + "AdviserDetail.aspx?AdviserId=" + adviser.AdviserId);
        }
        m.put("Status", status);
        return m;
    }

    /** TypeId 1: all the user's orders, newest first, and the user's state in Info1 */
    private Object myOrders(Call c) throws Fail {
        if (!c.p(0).equals("1")) {
            throw new Fail(101, "参数错误：TypeId");
        }
        List<Object> list = new ArrayList<>();
        List<Store.Order> orders = store.ordersOf(c.user);
        for (int i = orders.size() - 1; i >= 0; i--) {
            list.add(orderJson(orders.get(i)));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Orders", list);
        m.put("Info1", adviserState(c.user));
        return m;
    }

    private static final List<String> SELL_TYPES = Arrays.asList("0", "1", "2", "3");
    private static final List<String> PLAN_TIMES = Arrays.asList("7", "14", "30", "31", "0");

    /**
     * a booking. The adviser: the one already serving the user in that city, else the adviser named in
     * the request if in that city, else the city's adviser of that master brand with the fewest open
     * orders; none: the order waits. An open order for the same series again is 219.
     */
    private Object createOrder(Call c) throws Fail {
        Store.City city = city(c.b("CityId"));
        Store.Series series = store.series(c.b("CarSerialId"));
        if (series == null) {
            throw new Fail(101, "参数错误：车系不存在");
        }
        Store.MasterBrand mb = store.masterBrand(store.brand(series.BrandID).MasterBrandID);
        String mbId = c.b("MasterBrandId");
        if (!mbId.isEmpty() && !mbId.equals(mb.MBrandId)) {
            throw new Fail(101, "参数错误：品牌与车系不符");
        }
        Store.Car car = null;
        String carId = c.b("CarId");
        if (!carId.isEmpty() && !carId.equals("0")) {
            car = store.car(carId);
            if (car == null || !car.SerialID.equals(series.SerialID)) {
                throw new Fail(101, "参数错误：车型不存在");
            }
        }
        String yearType = c.b("YearType");
        if (car != null && !yearType.isEmpty() && !yearType.equals(car.YearType)) {
            throw new Fail(101, "参数错误：年款与车型不符");
        }
        if (!SELL_TYPES.contains(c.b("SellType"))) {
            throw new Fail(101, "请选择购车方案");
        }
        if (!PLAN_TIMES.contains(c.b("PlanSellTimeType"))) {
            throw new Fail(101, "请选择购车时间");
        }
        Store.Adviser named = null;
        String adviserId = c.b("AdviserId");
        if (!adviserId.isEmpty() && !adviserId.equals("0")) {
            named = store.adviser(adviserId);
            if (named == null) {
                throw new Fail(101, "参数错误：顾问不存在");
            }
        }
        Store.Adviser adviser = null;
        for (Store.Order o : store.ordersOf(c.user)) {
            if (o.status != Store.ORDER_CANCELLED && o.series == series) {
                throw new Fail(219, "您已提交过该车系的购车需求，请勿重复提交");
            }
            if (o.status == Store.ORDER_ASSIGNED && o.city == city) {
                adviser = o.adviser;
            }
        }
        if (adviser == null && named != null && named.CityId.equals(city.CityId)) {
            adviser = named;
        }
        if (adviser == null) {
            for (Store.Adviser a : store.advisersIn(city.CityId)) {
                if (a.MBrandIds.contains(mb.MBrandId)
                        && (adviser == null || store.activeOrders(a) < store.activeOrders(adviser))) {
                    adviser = a;
                }
            }
        }
        Store.Order o = new Store.Order();
        o.orderId = store.newOrderId();
        o.todoId = "T" + o.orderId;
        o.user = c.user;
        o.city = city;
        o.masterBrand = mb;
        o.series = series;
        o.car = car;
        o.request = new LinkedHashMap<>(c.body);
        o.adviser = adviser;
        o.status = adviser == null ? Store.ORDER_WAITING : Store.ORDER_ASSIGNED;
        o.createTime = System.currentTimeMillis();
        store.orders.add(o);
        c.user.points += store.data.points.get("Booking");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("HasAdviser", adviser == null ? "0" : "1");
        m.put("OrderInfo", orderJson(o));
        m.put("AdviserInfo", adviserState(c.user));
        return m;
    }

    // ---------------------------------------------------------------- evaluations and feedback

    /** the options; with the values of an evaluation when given */
    private List<Object> evaluationItems(Store.Evaluation e) {
        List<Object> list = new ArrayList<>();
        for (Store.EvalOption opt : store.data.evaluationOptions) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("EvaluationId", opt.EvaluationId);
            m.put("EvaluationName", opt.EvaluationName);
            m.put("EvaluationValue", e == null ? "0" : e.items.getOrDefault(opt.EvaluationId, "0"));
            list.add(m);
        }
        return list;
    }

    /** the user's order served by that adviser */
    private Store.Order evaluableOrder(Call c, String orderId, String adviserId) throws Fail {
        Store.Order o = store.order(orderId);
        if (o == null || o.user != c.user || o.adviser == null || !String.valueOf(o.adviser.AdviserId).equals(adviserId)) {
            throw new Fail(217, "订单不存在");
        }
        return o;
    }

    /** EvaluationScore "-1" while the order is not evaluated */
    private Object getEvaluationDetail(Call c) throws Fail {
        Store.Order o = evaluableOrder(c, c.p(0), c.p(1));
        Store.Evaluation e = store.evaluations.get(o.orderId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("EvaluationScore", e == null ? "-1" : String.valueOf(e.score));
        m.put("EvaluationText", e == null ? "" : e.text);
        m.put("EvaluationItems", evaluationItems(e));
        return m;
    }

    private Object evaluateAdviser(Call c) throws Fail {
        Store.Order o = evaluableOrder(c, c.b("OrderId"), c.b("AdviserId"));
        if (!c.b("ToDoId").equals(o.todoId)) {
            throw new Fail(101, "参数错误：ToDoId");
        }
        if (o.status == Store.ORDER_CANCELLED) {
            throw new Fail(217, "订单已取消");
        }
        if (store.evaluations.containsKey(o.orderId)) {
            throw new Fail(218, "该订单已评价");
        }
        int score;
        try {
            score = Integer.parseInt(c.b("EvaluationScore"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) {
            throw new Fail(101, "请为顾问打分");
        }
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.b("EvaluationItems")).getAsJsonObject().entrySet()) {
                boolean known = false;
                for (Store.EvalOption opt : store.data.evaluationOptions) {
                    known |= opt.EvaluationId.equals(e.getKey());
                }
                String v = e.getValue().getAsString();
                if (!known || !(v.equals("0") || v.equals("1"))) {
                    throw new Fail(101, "参数错误：EvaluationItems");
                }
                items.put(e.getKey(), v);
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(101, "参数错误：EvaluationItems");
        }
        String text = c.b("EvaluationText");
        if (text.length() > 200) {
            throw new Fail(101, "评价内容不能超过200字");
        }
        Store.Evaluation e = new Store.Evaluation();
        e.score = score;
        e.text = text;
        e.items = items;
        e.time = System.currentTimeMillis();
        store.evaluations.put(o.orderId, e);
        c.user.points += store.data.points.get("Evaluation");
        return Map.of("OrderId", o.orderId, "EvaluationScore", String.valueOf(score));
    }

    private Object sendFeedback(Call c) throws Fail {
        String content = c.b("Content");
        if (content.trim().isEmpty()) {
            throw new Fail(101, "请填写意见后提交");
        }
        StubServer.Feedback f = new StubServer.Feedback(content, c.user == null ? null : c.user.phone);
        store.feedback.add(f);
        return Map.of("FeedbackId", String.valueOf(store.feedback.size()));
    }
}
