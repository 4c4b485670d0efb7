/*
 * Stand-in for the app's server (stubserver): the data read from stubserver/data.json and the state the
 * server keeps (users, sessions, sent codes, verification challenges, orders, evaluations, feedback,
 * uploads, configuration and versions). Callers synchronize on the Store.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** a token lives this long after login */
    static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;
    /** a sent code is valid this long */
    static final long CODE_LIFETIME = 10L * 60 * 1000;
    /** a verification challenge is valid this long */
    static final long CHALLENGE_LIFETIME = 10L * 60 * 1000;
    /** this many wrong passwords in a row for one phone call for box verification */
    static final int WRONG_PASSWORDS_BEFORE_VERIFICATION = 3;
    /** GetBaseConfig answers at most this many items at a time (finished=false while more remain) */
    static final int CONFIG_PAGE = 5;

    // ---------------------------------------------------------------- data file

    static final class Data {
        List<City> cities;
        List<MasterBrand> masterBrands;
        List<Brand> brands;
        List<Series> series;
        List<Car> cars;
        List<Adviser> advisers;
        List<EvalOption> evaluationOptions;
        LinkedHashMap<String, String> config;
        List<Map<String, String>> banners;
        List<Version> versions;
        List<Activity> activities;
        List<String> agreement;
        List<String> helps;
        Coupon welcomeCoupon;
        Map<String, Integer> points;
    }

    static final class City {
        String CityId, CityName, Ename, PId, PName, PEName;
        int Order, BuyingUserCount;
    }

    static final class MasterBrand {
        String MBrandId, MBrandName, MBrandEname;
    }

    static final class Brand {
        String BrandID, MasterBrandID, BrandName, BrandEName, Spell, AllSpell, CountryID;
    }

    static final class Series {
        String SerialID, BrandID, SerialName, SerialShowName, SerialSpell, allSpell;
    }

    static final class Car {
        int CarID;
        String SerialID, YearType, Group, CarName, CarGearbox, CarDetail, CarReferPrice;
    }

    static final class Adviser {
        int AdviserId;
        String AdviserName, CityId, Mobile, WeiXinCode, AvgSaveMoney;
        List<String> MBrandIds;
        double BaseScore;
        int BaseScoreCount, BaseCustomers;
    }

    static final class EvalOption {
        String EvaluationId, EvaluationName;
    }

    static final class Version {
        int VersionCode;
        String VersionName, Notes;
        boolean Force;
    }

    static final class Activity {
        String CityId, Title, Content;
    }

    static final class Coupon {
        String Name, Amount;
    }

    // ---------------------------------------------------------------- state

    static final class User {
        String userId, phone, name;
        /** null for an account made by binding a third-party login (no password yet) */
        String password;
        final List<Coupon> coupons = new ArrayList<>();
        int points;
    }

    static final class Session {
        String token, secret;
        User user;
        long expiresAt;
    }

    static final class SentCode {
        String code;
        long expiresAt;
    }

    static final class Challenge {
        String key;
        long expiresAt;
    }

    static final int ORDER_WAITING = 1, ORDER_ASSIGNED = 2, ORDER_CANCELLED = 3;

    static final class Order {
        String orderId, todoId;
        User user;
        City city;
        MasterBrand masterBrand;
        Series series;
        Car car;
        Map<String, String> request;
        Adviser adviser;
        int status;
        long createTime;
    }

    static final class Evaluation {
        int score;
        String text;
        LinkedHashMap<String, String> items;
        long time;
    }

    static final class Upload {
        String id, fileName, contentType;
        byte[] data;
        User user;
    }

    static final class ConfigItem {
        String value;
        String time;
    }

    final Data data;
    final SecureRandom random = new SecureRandom();

    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** key: type + ":" + phone */
    final Map<String, SentCode> codes = new HashMap<>();
    /** the last code sent to a phone, whatever its type */
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Integer> wrongPasswords = new HashMap<>();
    final Map<String, Challenge> challenges = new HashMap<>();
    /** key: TypeId + ":" + third-party uid; the access token of a third-party login not bound yet */
    final Map<String, String> pendingThirdParty = new HashMap<>();
    final Map<String, User> thirdPartyBindings = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Evaluation> evaluations = new HashMap<>();
    final List<StubServer.Feedback> feedback = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final LinkedHashMap<String, ConfigItem> config = new LinkedHashMap<>();
    final List<Version> versions = new ArrayList<>();
    private long lastConfigTime;
    private int nextUserId = 10001, nextOrderId = 1, nextUploadId = 1;

    Store() {
        Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/data.json"),
                StandardCharsets.UTF_8);
        // the file starts with a comment, which the lenient parser skips
        data = new Gson().fromJson(JsonParser.parseReader(reader), Data.class);
        reset();
    }

    /** back to the state right after start: the data file only */
    void reset() {
        usersByPhone.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        wrongPasswords.clear();
        challenges.clear();
        pendingThirdParty.clear();
        thirdPartyBindings.clear();
        orders.clear();
        evaluations.clear();
        feedback.clear();
        uploads.clear();
        config.clear();
        versions.clear();
        versions.addAll(data.versions);
        Gson gson = new Gson();
        List<Map<String, Object>> cityList = new ArrayList<>();
        List<Map<String, String>> cityDict = new ArrayList<>();
        for (City c : data.cities) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CityId", c.CityId);
            m.put("CityName", c.CityName);
            m.put("Ename", c.Ename);
            m.put("Order", c.Order);
            cityList.add(m);
            Map<String, String> d = new LinkedHashMap<>();
            d.put("CityId", c.CityId);
            d.put("CityName", c.CityName);
            d.put("CityEName", c.Ename);
            d.put("PId", c.PId);
            d.put("PName", c.PName);
            d.put("PEName", c.PEName);
            cityDict.add(d);
        }
        for (Map.Entry<String, String> e : data.config.entrySet()) {
            putConfig(e.getKey(), e.getValue());
        }
        putConfig("IndexImages", gson.toJson(data.banners));
        putConfig("CityList", gson.toJson(cityList));
        putConfig("CityDictList", gson.toJson(cityDict));
    }

    // ---------------------------------------------------------------- configuration

    /** sets an item with a new update time, so that the next GetBaseConfig from a client delivers it */
    void putConfig(String name, String value) {
        long t = Math.max(System.currentTimeMillis(), lastConfigTime + 1);
        lastConfigTime = t;
        ConfigItem item = new ConfigItem();
        item.value = value;
        item.time = Wire.ticks(t);
        config.remove(name);
        config.put(name, item);
    }

    // ---------------------------------------------------------------- users and sessions

    String newSecret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }

    User newUser(String phone, String name, String password) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.phone = phone;
        u.name = name;
        u.password = password;
        u.coupons.add(data.welcomeCoupon);
        u.points = data.points.get("Register");
        usersByPhone.put(phone, u);
        return u;
    }

    /** a new login: the user's earlier sessions end, a new token and secret are issued */
    Session login(User u) {
        sessions.values().removeIf(s -> s.user == u);
        Session s = new Session();
        s.token = newSecret();
        s.secret = newSecret();
        s.user = u;
        s.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME;
        sessions.put(s.token, s);
        return s;
    }

    // ---------------------------------------------------------------- codes and challenges

    String sendCode(String type, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        SentCode c = new SentCode();
        c.code = code;
        c.expiresAt = System.currentTimeMillis() + CODE_LIFETIME;
        codes.put(type + ":" + phone, c);
        lastCodes.put(phone, code);
        return code;
    }

    /** true once for the last code of that type sent to the phone */
    boolean useCode(String type, String phone, String code) {
        SentCode c = codes.get(type + ":" + phone);
        if (c == null || c.expiresAt < System.currentTimeMillis() || !c.code.equals(code)) {
            return false;
        }
        codes.remove(type + ":" + phone);
        return true;
    }

    String newChallenge(String key) {
        Challenge c = new Challenge();
        c.key = key;
        c.expiresAt = System.currentTimeMillis() + CHALLENGE_LIFETIME;
        String id = Wire.guid();
        challenges.put(id, c);
        return id;
    }

    /** true once for a challenge issued for that key */
    boolean useChallenge(String id, String key) {
        Challenge c = challenges.get(id);
        if (c == null || c.expiresAt < System.currentTimeMillis() || !c.key.equals(key)) {
            return false;
        }
        challenges.remove(id);
        return true;
    }

    // ---------------------------------------------------------------- look-ups

    City city(String id) {
        for (City c : data.cities) {
            if (c.CityId.equals(id)) {
                return c;
            }
        }
        return null;
    }

    MasterBrand masterBrand(String id) {
        for (MasterBrand m : data.masterBrands) {
            if (m.MBrandId.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Brand brand(String id) {
        for (Brand b : data.brands) {
            if (b.BrandID.equals(id)) {
                return b;
            }
        }
        return null;
    }

    Series series(String id) {
        for (Series s : data.series) {
            if (s.SerialID.equals(id)) {
                return s;
            }
        }
        return null;
    }

    Car car(String id) {
        for (Car c : data.cars) {
            if (String.valueOf(c.CarID).equals(id)) {
                return c;
            }
        }
        return null;
    }

    Adviser adviser(String id) {
        for (Adviser a : data.advisers) {
            if (String.valueOf(a.AdviserId).equals(id)) {
                return a;
            }
        }
        return null;
    }

    Order order(String id) {
        for (Order o : orders) {
            if (o.orderId.equals(id)) {
                return o;
            }
        }
        return null;
    }

    List<Brand> brandsOf(String masterBrandId) {
        List<Brand> list = new ArrayList<>();
        for (Brand b : data.brands) {
            if (b.MasterBrandID.equals(masterBrandId)) {
                list.add(b);
            }
        }
        return list;
    }

    List<Adviser> advisersIn(String cityId) {
        List<Adviser> list = new ArrayList<>();
        for (Adviser a : data.advisers) {
            if (a.CityId.equals(cityId)) {
                list.add(a);
            }
        }
        return list;
    }

    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u) {
                list.add(o);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- computed figures

    /** the base score of the data file merged with the evaluations users posted */
    double score(Adviser a) {
        double sum = a.BaseScore * a.BaseScoreCount;
        int n = a.BaseScoreCount;
        for (Order o : orders) {
            Evaluation e = evaluations.get(o.orderId);
            if (o.adviser == a && e != null) {
                sum += e.score;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    int customers(Adviser a) {
        int n = a.BaseCustomers;
        for (Order o : orders) {
            if (o.adviser == a) {
                n++;
            }
        }
        return n;
    }

    int activeOrders(Adviser a) {
        int n = 0;
        for (Order o : orders) {
            if (o.adviser == a && o.status == ORDER_ASSIGNED) {
                n++;
            }
        }
        return n;
    }

    String newOrderId() {
        return Wire.format(System.currentTimeMillis(), "yyyyMMdd") + String.format("%05d", nextOrderId++);
    }

    String newUploadId() {
        return String.valueOf(nextUploadId++);
    }
}
