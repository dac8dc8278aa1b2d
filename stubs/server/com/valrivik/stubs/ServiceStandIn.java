// Stand-in for the app's cloud service (api.service.example, api.carapp.example, api.vendor.example):
// accounts and SMS codes, devices and their bindings, cars, commands forwarded to the car, cloud
// photos and videos, content, comments, praise, collections, follows, messages, violation lookup
// and news, kept in memory from the seed stubs/data/service/seed.json. Media and share pages are
// served under http://api.carapp.example/res/.
package com.valrivik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.valrivik.stubs.Http.fail;
import static com.valrivik.stubs.Http.num;
import static com.valrivik.stubs.Http.ok;
import static com.valrivik.stubs.Http.str;

public class ServiceStandIn implements HttpHandler {

    static final String RES = "http://api.carapp.example/res/";
    private static final String[] CAR_PHOTOS = {"photo1.jpg", "photo2.jpg", "photo3.jpg"};
    private static final String[] CAR_VIDEOS = {"road1.mp4", "road2.mp4", "road3.mp4"};

    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();
    /** The paths asked for over plain HTTP since the last reset. */
    private static final Set<String> clear = new HashSet<>();
    private static final Map<String, List<String>> pushes = new HashMap<>();
    private static long carDelay = 1500;
    /** While true, every call gets an error page that is not JSON. */
    private static volatile boolean down;

    private static JsonObject seed;
    private static Map<Integer, JsonObject> accounts;
    private static Map<String, JsonObject> devices;
    private static Map<Integer, JsonObject> resources;
    private static Map<Integer, JsonObject> news;
    private static Map<String, Map<Integer, Integer>> votes;
    private static Map<String, JsonObject> commands;
    private static List<JsonObject> comments, collections, notices, violationCars, locationComments, records;
    private static int nextId;

    static File dataDir() {
        return new File(System.getProperty("valrivik.stubs", "stubs") + "/data/");
    }

    static {
        reset();
    }

    /** Back to the seed: every account, binding, comment and message made since is dropped. */
    public static void reset() {
        synchronized (lock) {
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir(), "service/seed.json").toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the service seed", e);
            }
            down = false;
            codes.clear();
            clear.clear();
            pushes.clear();
            accounts = byInt(seed.getAsJsonArray("accounts"), "id");
            devices = new LinkedHashMap<>();
            for (JsonElement e : seed.getAsJsonArray("devices")) {
                devices.put(str(e.getAsJsonObject(), "sn"), e.getAsJsonObject());
            }
            resources = byInt(seed.getAsJsonArray("resources"), "resourceId");
            news = byInt(seed.getAsJsonArray("news"), "newsId");
            votes = new HashMap<>();
            commands = new HashMap<>();
            comments = list(seed.getAsJsonArray("comments"));
            collections = new ArrayList<>();
            notices = list(seed.getAsJsonArray("notices"));
            violationCars = list(seed.getAsJsonArray("violationCars"));
            locationComments = list(seed.getAsJsonArray("locationComments"));
            records = new ArrayList<>();
            nextId = 5000;
            for (JsonObject n : notices) {
                n.addProperty("noticeId", nextId++);
                n.addProperty("read", false);
            }
        }
    }

    private static Map<Integer, JsonObject> byInt(JsonArray a, String key) {
        Map<Integer, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : a) {
            m.put(num(e.getAsJsonObject(), key, 0), e.getAsJsonObject());
        }
        return m;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    // ---- hooks for tests: what a person reads on a phone, and what a car does ----

    /** Takes the service down (every call gets an error page) or brings it back. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCode(String phone) {
        synchronized (lock) {
            return codes.get(phone);
        }
    }

    /** The push messages sent to this alias (the phone number), oldest first, e.g. {"cmd":"notifyMaster"}. */
    public static List<String> pushes(String phone) {
        synchronized (lock) {
            List<String> l = pushes.get(phone);
            return l == null ? new ArrayList<String>() : new ArrayList<>(l);
        }
    }

    /** The download and share records kept, oldest first, each with its "kind". */
    /** Whether a request for this path came over plain HTTP since the last reset. */
    public static boolean cameInClear(String path) {
        synchronized (lock) {
            return clear.contains(path);
        }
    }

    public static List<JsonObject> records() {
        synchronized (lock) {
            return new ArrayList<>(records);
        }
    }

    /** How long the car takes to answer a forwarded command (default 1500 ms). */
    public static void setCarDelay(long millis) {
        carDelay = millis;
    }

    /** The car drives to a place: its position moves and a track point is logged now. */
    public static void drive(String sn, double lat, double lng, String addr) {
        synchronized (lock) {
            JsonObject d = devices.get(sn);
            d.addProperty("lat", lat);
            d.addProperty("lng", lng);
            d.addProperty("addr", addr);
            JsonObject p = new JsonObject();
            p.addProperty("time", Http.now());
            p.addProperty("lat", lat);
            p.addProperty("lng", lng);
            d.getAsJsonArray("track").add(p);
        }
    }

    /** The navigation target last sent to the car ({lat, lng, uid, time}), or null. */
    public static JsonObject navTarget(String sn) {
        synchronized (lock) {
            JsonObject d = devices.get(sn);
            return d == null || !d.has("nav") ? null : d.getAsJsonObject("nav").deepCopy();
        }
    }

    /** The account of this phone ({id, phone, nickname, ...}), or null. */
    public static JsonObject account(String phone) {
        synchronized (lock) {
            JsonObject a = byPhone(phone);
            return a == null ? null : a.deepCopy();
        }
    }

    /** The device ({sn, master, users, autocarTag, ...}), or null. */
    public static JsonObject device(String sn) {
        synchronized (lock) {
            JsonObject d = devices.get(sn);
            return d == null ? null : d.deepCopy();
        }
    }

    /** The owner lets this phone's account use the device, as agreeing to its bind request does. */
    public static void bindUser(String sn, String phone) {
        synchronized (lock) {
            JsonObject d = devices.get(sn);
            int id = num(byPhone(phone), "id", 0);
            if (!isUser(d, id)) {
                d.getAsJsonArray("users").add(id);
            }
        }
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        if (path.startsWith("/res/")) {
            media(exchange, path.substring(5));
            return;
        }
        JsonObject p = Http.params(exchange);
        if (down) {
            Http.send(exchange, 503, "text/html", "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        synchronized (lock) {
            if (!(exchange instanceof HttpsExchange)) {
                clear.add(path);
            }
            answer = answer(path, p);
        }
        if (answer == null) {
            Http.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            Http.json(exchange, answer);
        }
    }

    private static JsonObject answer(String path, JsonObject p) {
        switch (path) {
            // accounts
            case "/mpk/shortMessage/getVerificationCode.ihtml": return sendCode(str(p, "phoneNumber"));
            case "/mpk/customer/getDynamicCode.ihtml": return getDynamicCode(p);
            case "/mpk/customer/toRegister.ihtml": return register(p);
            case "/mpk/customer/findPassword.ihtml": return findPassword(p);
            case "/mpk/customer/login.ihtml": return login(p);
            case "/mpk/customer/logout.ihtml": return logout(p);
            case "/mpk/customer/checkBindWechatId.ihtml": return checkWechat(p);
            case "/mpk/customer/bindWechatId.ihtml": return bindWechat(p);
            case "/mpk/customer/updateCustomer.ihtml":
            case "/mpk/customer/updateCustomerBankInfo.ihtml": return updateCustomer(p);
            case "/mpk/customer/queryCustomerById.ihtml": return bankInfo(p);
            // devices and cars
            case "/mpk/deviceBind/getBindSnsAndDefaultSn.ihtml": return bindSns(num(p, "customerId", 0));
            case "/mpk/deviceBind/setDefaultDevice.ihtml": return setDefault(p);
            case "/mpk/deviceBind/deviceBind.ihtml": return bind(p);
            case "/mpk/deviceBind/deviceUnBind.ihtml": return unbind(p);
            case "/mpk/device/judgeDeviceByCustomer.ihtml": return judge(p);
            case "/mpk/device/deviceValidByPhone.ihtml": return ownerCheck(p);
            case "/mpk/device/deviceDetail.ihtml": return deviceDetail(p);
            case "/mpk/device/updateDevice.ihtml": return updateDevice(p);
            case "/mpk/device/queryAllBindlistBySn.ihtml": return otherUsers(p);
            case "/mpk/device/getCasterInfoBySn.ihtml": return casterInfo(p);
            case "/mpk/carBrands/carBrandsList.ihtml": return brands();
            case "/mpk/carBrands/carModelsList.ihtml": return models(p);
            case "/app/main/notifyMaster.ihtml": return notifyMaster(p);
            case "/app/main/masterReback.ihtml": return masterReback(p);
            // the car
            case "/app/main/sshMonitor.ihtml": return sshMonitor(p);
            case "/app/api/getSshMonitorData.ihtml": return sshMonitorData(p);
            case "/app/api/location.ihtml": return location(p);
            case "/app/main/nav.ihtml": return navigate(p);
            case "/app/api/trace.ihtml": return trace(p);
            case "/app/api/gsensor.ihtml": return gsensor(p);
            case "/mpk/photo/pagePhotoByDay.ihtml": return photosByDay(p);
            case "/mpk/photo/pagePhotoByDate.ihtml": return photosOfDay(p);
            case "/mpk/photo/pagePhoto.ihtml": return sharePhotos(p);
            case "/mpk/video/pageVideo.ihtml": return videos(p);
            case "/mpk/violation/pageViolation.ihtml": return reports(p);
            case "/mpk/downloadRecord/addDownloadRecordInfo.ihtml": return record("download", p);
            case "/mpk/shareRecord/addShareRecordInfo.ihtml": return record("share", p);
            // content
            case "/mpk/content/queryCategoryList.ihtml": return categories(p);
            case "/mpk/content/queryCategoryResources.ihtml": return channels(p);
            case "/mpk/content/queryResourcesByCode.ihtml": return resourcesOf(p);
            case "/mpk/content/getResourcesDetail.ihtml": return resourceDetail(p);
            case "/mpk/content/addShareResource.ihtml": return addResource(p);
            case "/mpk/content/queryResourcesByCustomer.ihtml": return starZone(p);
            case "/mpk/viewRecord/addViewRecordInfo.ihtml": return view(p);
            case "/mpk/commentResources/queryCommentResourcesList.ihtml": return comments(num(p, "resourceId", 0), p);
            case "/mpk/commentNews/queryCommentNewsList.ihtml": return comments(num(p, "newsId", 0), p);
            case "/mpk/commentResources/addCommentResources.ihtml": return addComment(p);
            case "/mpk/praiseRecord/addPraiseRecordInfo.ihtml": return praise(p);
            case "/mpk/collectionRecord/addCollectionRecordInfo.ihtml": return collect(p);
            case "/mpk/collectionRecord/deleteCollectionRecord.ihtml": return deleteCollections(p);
            case "/mpk/collectionRecord/queryCollectionRecordList.ihtml": return collectionList(p);
            case "/mpk/customer/attentionCustomer.ihtml": return follow(p);
            case "/mpk/customer/queryAttentionCustomer.ihtml": return follows(p);
            // messages
            case "/mpk/deviceNoticeRecord/queryNoticeStatisticsList.ihtml": return noticeStatistics(str(p, "phoneNumber"));
            case "/mpk/deviceNoticeRecord/pageListForNoticeType.ihtml": return noticeList(p);
            // news
            case "/mpk/news/queryNewsList.ihtml": return newsList(p);
            case "/mpk/news/getNewsDetail.ihtml": return newsDetail(p);
            // violation lookup
            case "/mpk/violationCar/queryViolationCarList.ihtml": return violationCarList(p);
            case "/mpk/violationCar/addViolationCar.ihtml": return addViolationCar(p);
            case "/mpk/violationCar/updateViolationCar.ihtml": return updateViolationCar(p);
            case "/mpk/violationCar/deleteViolationCar.ihtml": return deleteViolationCar(p);
            case "/mpk/violation/queryCitys.ihtml": return cities();
            case "/mpk/violation/queryViolation.ihtml": return violations(p);
            case "/mpk/commentLocation/queryCommentLocationList.ihtml": return locationComments(p);
            case "/mpk/commentLocation/addCommentLocation.ihtml": return addLocationComment(p);
            default: return null;
        }
    }

    // ---- accounts ----

    private static JsonObject byPhone(String phone) {
        for (JsonObject a : accounts.values()) {
            if (str(a, "phone").equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject byWechat(String wechatId) {
        for (JsonObject a : accounts.values()) {
            if (!wechatId.isEmpty() && str(a, "wechatId").equals(wechatId)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject newAccount(String phone) {
        JsonObject a = new JsonObject();
        int id = nextId++;
        a.addProperty("id", id);
        a.addProperty("phone", phone);
        for (String k : new String[]{"password", "nickname", "icon", "wechatId", "idCard", "bankAccount", "bankNumber",
                "bankCode", "bankSubbranch", "defaultSn"}) {
            a.addProperty(k, "");
        }
        a.add("follows", new JsonArray());
        accounts.put(id, a);
        return a;
    }

    private static JsonObject sendCode(String phone) {
        if (!phone.matches("1[0-9]{10}")) {
            return fail("0004", "Please enter a valid phone number");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return ok("The code has been sent to " + phone);
    }

    private static boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static JsonObject getDynamicCode(JsonObject p) {
        String phone = str(p, "phoneNumber");
        boolean register = Boolean.parseBoolean(str(p, "isRegister"));
        JsonObject a = byPhone(phone);
        if (register && a != null && !str(a, "password").isEmpty()) {
            return fail("0004", "This number is already registered");
        }
        if (!register && a == null) {
            return fail("0004", "This number is not registered");
        }
        return sendCode(phone);
    }

    private static JsonObject register(JsonObject p) {
        String phone = str(p, "phoneNumber");
        if (!codeOk(phone, str(p, "validCode"))) {
            return fail("0004", "Wrong verification code");
        }
        JsonObject a = byPhone(phone);
        if (a != null && !str(a, "password").isEmpty()) {
            return fail("0004", "This number is already registered");
        }
        if (a == null) {
            a = newAccount(phone);
        }
        a.addProperty("password", str(p, "loginPwd"));
        return ok("Registered");
    }

    private static JsonObject findPassword(JsonObject p) {
        String phone = str(p, "phoneNumber");
        JsonObject a = byPhone(phone);
        if (a == null || !codeOk(phone, str(p, "validCode"))) {
            return fail("0004", "Wrong verification code");
        }
        a.addProperty("password", str(p, "loginPwd"));
        return ok("Password changed");
    }

    private static JsonObject login(JsonObject p) {
        JsonObject a;
        if (num(p, "loginType", 2) == 3) {
            a = byWechat(str(p, "wechatId"));
            if (a == null) {
                return fail("0005", "This WeChat account is not bound to a phone");
            }
        } else {
            String phone = str(p, "phoneNumber");
            if (!codeOk(phone, str(p, "validCode"))) {
                return fail("0004", "Wrong verification code");
            }
            a = byPhone(phone);
            if (a == null) {
                a = newAccount(phone);
            }
        }
        a.addProperty("loginTime", Http.now());
        a.addProperty("token", Long.toHexString(random.nextLong()));
        a.addProperty("loginAccount", num(a, "loginAccount", 0) + 1);
        JsonObject data = bindData(a);
        data.addProperty("customerId", num(a, "id", 0));
        data.addProperty("telephone", str(a, "phone"));
        data.addProperty("isBankInfo", hasBank(a));
        data.addProperty("loginTime", str(a, "loginTime"));
        data.addProperty("lastname", str(a, "nickname"));
        data.addProperty("icon", str(a, "icon"));
        data.addProperty("host", RES);
        data.addProperty("loginAccount", num(a, "loginAccount", 1));
        return ok("Logged in", data);
    }

    private static boolean hasBank(JsonObject a) {
        return !str(a, "idCard").isEmpty() && !str(a, "bankNumber").isEmpty();
    }

    private static JsonObject logout(JsonObject p) {
        JsonObject a = accounts.get(num(p, "customerId", 0));
        if (a == null) {
            return fail("0001", "Unknown user");
        }
        a.remove("token");
        return ok("Logged out");
    }

    private static JsonObject checkWechat(JsonObject p) {
        String wechatId = str(p, "wechatId");
        JsonObject data = new JsonObject();
        if (!p.has("phoneNumber")) {
            data.addProperty("hasBind", byWechat(wechatId) != null);
        } else {
            JsonObject a = byPhone(str(p, "phoneNumber"));
            data.addProperty("hasExist", a != null && !str(a, "wechatId").isEmpty() && !str(a, "wechatId").equals(wechatId));
        }
        return ok("", data);
    }

    private static JsonObject bindWechat(JsonObject p) {
        String phone = str(p, "phoneNumber");
        if (!codeOk(phone, str(p, "validCode"))) {
            return fail("0004", "Wrong verification code");
        }
        String wechatId = str(p, "wechatId");
        JsonObject other = byWechat(wechatId);
        if (other != null) {
            other.addProperty("wechatId", "");
        }
        JsonObject a = byPhone(phone);
        if (a == null) {
            a = newAccount(phone);
        }
        a.addProperty("wechatId", wechatId);
        if (str(a, "nickname").isEmpty()) {
            a.addProperty("nickname", str(p, "lastname"));
        }
        return ok("WeChat bound");
    }

    private static JsonObject updateCustomer(JsonObject p) {
        JsonObject a = accounts.get(num(p, "customerId", 0));
        if (a == null) {
            return fail("0001", "Unknown user");
        }
        if (p.has("nickName")) {
            a.addProperty("nickname", str(p, "nickName"));
        }
        if (p.has("headPortrait") && !str(p, "headPortrait").isEmpty()) {
            a.addProperty("icon", str(p, "headPortrait"));
        }
        for (String k : new String[]{"idCard", "bankAccount", "bankNumber", "bankCode", "bankSubbranch"}) {
            if (p.has(k)) {
                a.addProperty(k, str(p, k));
            }
        }
        return ok("Saved");
    }

    private static JsonObject bankInfo(JsonObject p) {
        JsonObject a = accounts.get(num(p, "customerId", 0));
        if (a == null) {
            return fail("0001", "Unknown user");
        }
        JsonObject data = new JsonObject();
        data.addProperty("customerId", num(a, "id", 0));
        data.addProperty("telephone", str(a, "phone"));
        data.addProperty("lastname", str(a, "nickname"));
        for (String k : new String[]{"idCard", "bankAccount", "bankNumber", "bankCode", "bankSubbranch"}) {
            data.addProperty(k, str(a, k));
        }
        return ok("", data);
    }

    // ---- devices ----

    private static boolean isUser(JsonObject d, int customerId) {
        for (JsonElement e : d.getAsJsonArray("users")) {
            if (e.getAsInt() == customerId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject deviceBean(JsonObject d) {
        JsonObject b = new JsonObject();
        b.addProperty("deviceId", num(d, "id", 0));
        b.addProperty("deviceSn", str(d, "sn"));
        b.addProperty("deviceName", str(d, "name"));
        b.addProperty("autocarName", str(d, "autocarName"));
        b.addProperty("autocarTag", str(d, "autocarTag"));
        b.addProperty("deviceIccId", str(d, "iccid"));
        b.addProperty("brandId", num(d, "brandId", -1));
        return b;
    }

    private static List<JsonObject> devicesOf(int customerId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : devices.values()) {
            if (isUser(d, customerId)) {
                l.add(d);
            }
        }
        return l;
    }

    /** {defaultDevice, defaultSn, deviceList} of a customer; the default falls back to the first bound device. */
    private static JsonObject bindData(JsonObject a) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        List<JsonObject> mine = devicesOf(num(a, "id", 0));
        JsonObject def = devices.get(str(a, "defaultSn"));
        if (def == null || !mine.contains(def)) {
            def = mine.isEmpty() ? null : mine.get(0);
            a.addProperty("defaultSn", def == null ? "" : str(def, "sn"));
        }
        for (JsonObject d : mine) {
            list.add(deviceBean(d));
        }
        if (def != null) {
            data.add("defaultDevice", deviceBean(def));
            data.addProperty("defaultSn", str(def, "sn"));
        }
        data.add("deviceList", list);
        return data;
    }

    private static JsonObject bindSns(int customerId) {
        JsonObject a = accounts.get(customerId);
        if (a == null) {
            return fail("0001", "Unknown user");
        }
        return ok("", bindData(a));
    }

    private static JsonObject setDefault(JsonObject p) {
        JsonObject a = accounts.get(num(p, "customerId", 0));
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (a == null || d == null || !isUser(d, num(a, "id", 0))) {
            return fail("0003", "This car is not bound to you");
        }
        a.addProperty("defaultSn", str(d, "sn"));
        return ok("Default car set");
    }

    private static JsonObject judge(JsonObject p) {
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject master = accounts.get(num(d, "master", 0));
        JsonObject data = new JsonObject();
        data.addProperty("isBind", isUser(d, num(p, "customerId", 0)) ? "1" : "0");
        data.addProperty("isCarMaster", master == null ? "0" : "1");
        data.addProperty("autocarTel", master == null ? "" : str(master, "phone"));
        return ok("", data);
    }

    private static JsonObject ownerCheck(JsonObject p) {
        String phone = str(p, "phoneNumber");
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        if (!codeOk(phone, str(p, "validCode"))) {
            return fail("0004", "Wrong verification code");
        }
        JsonObject master = accounts.get(num(d, "master", 0));
        if (master != null && !str(master, "phone").equals(phone)) {
            return fail("0004", "This is not the owner's phone number");
        }
        return ok("Verified");
    }

    private static JsonObject bind(JsonObject p) {
        JsonObject a = accounts.get(num(p, "customerId", 0));
        JsonObject d = devices.get(str(p, "deviceSn"));
        String phone = str(p, "phoneNumber");
        if (a == null || d == null) {
            return fail("0003", "No such device");
        }
        if (!codeOk(phone, str(p, "validCode"))) {
            return fail("0004", "Wrong verification code");
        }
        if (accounts.get(num(d, "master", 0)) != null) {
            return fail("0004", "This device already has an owner");
        }
        d.addProperty("master", num(a, "id", 0));
        d.addProperty("autocarTel", phone);
        d.addProperty("autocarName", str(p, "autocarName"));
        d.addProperty("autocarTag", str(p, "autocarTag"));
        if (!isUser(d, num(a, "id", 0))) {
            d.getAsJsonArray("users").add(num(a, "id", 0));
        }
        if (str(a, "defaultSn").isEmpty()) {
            a.addProperty("defaultSn", str(d, "sn"));
        }
        return ok("Bound successfully");
    }

    private static void removeUser(JsonObject d, int customerId) {
        JsonArray users = d.getAsJsonArray("users");
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getAsInt() == customerId) {
                users.remove(i);
            }
        }
    }

    private static JsonObject unbind(JsonObject p) {
        int customerId = num(p, "customerId", 0);
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null || !isUser(d, customerId)) {
            return fail("0003", "This car is not bound to that user");
        }
        if (num(d, "master", 0) == customerId) {
            d.addProperty("master", 0);
            d.add("users", new JsonArray());
        } else {
            removeUser(d, customerId);
        }
        return ok("Unbound");
    }

    private static JsonObject deviceDetail(JsonObject p) {
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject master = accounts.get(num(d, "master", 0));
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", num(d, "id", 0));
        data.addProperty("customerId", master == null ? -1 : num(master, "id", 0));
        data.addProperty("deviceSn", str(d, "sn"));
        data.addProperty("deviceName", str(d, "name"));
        data.addProperty("autocarName", str(d, "autocarName"));
        data.addProperty("autocarTag", str(d, "autocarTag"));
        data.addProperty("autocarTel", d.has("autocarTel") ? str(d, "autocarTel") : master == null ? "" : str(master, "phone"));
        data.addProperty("autocarBrand", num(d, "brandId", -1));
        data.addProperty("brandName", "");
        data.addProperty("modelName", "");
        for (JsonElement b : seed.getAsJsonArray("brands")) {
            if (num(b.getAsJsonObject(), "brandId", 0) == num(d, "brandId", -1)) {
                data.addProperty("brandName", str(b.getAsJsonObject(), "brandName"));
                for (JsonElement m : b.getAsJsonObject().getAsJsonArray("models")) {
                    if (num(m.getAsJsonObject(), "brandId", 0) == num(d, "modelId", -1)) {
                        data.addProperty("modelName", str(m.getAsJsonObject(), "brandName"));
                    }
                }
            }
        }
        data.addProperty("autocarFrame", str(d, "frame"));
        data.addProperty("autocarEngine", str(d, "engine"));
        return ok("", data);
    }

    private static JsonObject updateDevice(JsonObject p) {
        JsonObject d = null;
        for (JsonObject x : devices.values()) {
            if (num(x, "id", 0) == num(p, "deviceId", -1)) {
                d = x;
            }
        }
        if (d == null) {
            return fail("0003", "No such device");
        }
        String[][] fields = {{"deviceName", "name"}, {"autocarName", "autocarName"}, {"autocarTag", "autocarTag"},
                {"autocarTel", "autocarTel"}, {"autocarFrame", "frame"}, {"autocarEngine", "engine"}};
        for (String[] f : fields) {
            if (p.has(f[0])) {
                d.addProperty(f[1], str(p, f[0]));
            }
        }
        if (p.has("autocarBrand")) {
            d.addProperty("brandId", num(p, "autocarBrand", -1));
            d.addProperty("modelId", -1);
        }
        if (p.has("autocarModel")) {
            d.addProperty("modelId", num(p, "autocarModel", -1));
        }
        return ok("Saved");
    }

    private static JsonObject otherUsers(JsonObject p) {
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject a = accounts.get(e.getAsInt());
            if (a != null && e.getAsInt() != num(d, "master", 0)) {
                JsonObject u = new JsonObject();
                u.addProperty("customerId", String.valueOf(num(a, "id", 0)));
                u.addProperty("deviceSn", str(d, "sn"));
                u.addProperty("telephone", str(a, "phone"));
                u.addProperty("firstName", str(a, "nickname"));
                data.add(u);
            }
        }
        return ok("", data);
    }

    private static JsonObject casterInfo(JsonObject p) {
        JsonObject d = devices.get(str(p, "deviceSn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject master = accounts.get(num(d, "master", 0));
        JsonObject data = new JsonObject();
        data.addProperty("customerId", master == null ? 0 : num(master, "id", 0));
        data.addProperty("isEditBankInfo", master != null && hasBank(master));
        return ok("", data);
    }

    private static JsonObject brands() {
        JsonArray data = new JsonArray();
        for (JsonElement b : seed.getAsJsonArray("brands")) {
            JsonObject o = new JsonObject();
            o.addProperty("brandId", num(b.getAsJsonObject(), "brandId", 0));
            o.addProperty("brandName", str(b.getAsJsonObject(), "brandName"));
            data.add(o);
        }
        return ok("", data);
    }

    private static JsonObject models(JsonObject p) {
        for (JsonElement b : seed.getAsJsonArray("brands")) {
            if (num(b.getAsJsonObject(), "brandId", 0) == num(p, "brandId", -1)) {
                return ok("", b.getAsJsonObject().getAsJsonArray("models").deepCopy());
            }
        }
        return fail("0003", "No such brand");
    }

    // ---- messages ----

    private static JsonObject notice(String phone, int type, String title, String desc, JsonObject d) {
        JsonObject n = new JsonObject();
        n.addProperty("noticeId", nextId++);
        n.addProperty("phone", phone);
        n.addProperty("noticeType", type);
        n.addProperty("time", Http.now());
        n.addProperty("title", title);
        n.addProperty("desc", desc);
        n.addProperty("sn", str(d, "sn"));
        n.addProperty("read", false);
        notices.add(n);
        return n;
    }

    private static void push(String phone, String cmd, JsonObject n) {
        JsonObject m = new JsonObject();
        m.addProperty("cmd", cmd);
        m.addProperty("noticeId", str(n, "noticeId"));
        m.addProperty("sn", str(n, "sn"));
        List<String> l = pushes.get(phone);
        if (l == null) {
            l = new ArrayList<>();
            pushes.put(phone, l);
        }
        l.add(Http.GSON.toJson(m));
    }

    private static JsonObject notifyMaster(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        JsonObject master = d == null ? null : accounts.get(num(d, "master", 0));
        if (master == null || !str(master, "phone").equals(str(p, "masterMobile"))) {
            return fail("0003", "This car has no such owner");
        }
        String slaveName = str(p, "slaveName");
        JsonObject n = notice(str(master, "phone"), 0, "Bind request", slaveName + " asks to use your car", d);
        n.addProperty("applyName", slaveName);
        n.addProperty("applyTime", str(n, "time"));
        n.addProperty("sendCustomerPhone", str(p, "slaveMobile"));
        n.addProperty("dealStatus", 0);
        n.addProperty("clientType", 2);
        push(str(master, "phone"), "notifyMaster", n);
        return ok("Your request has been sent to the owner");
    }

    private static JsonObject masterReback(JsonObject p) {
        JsonObject org = null;
        for (JsonObject n : notices) {
            if (str(n, "noticeId").equals(str(p, "orgNoticeId"))) {
                org = n;
            }
        }
        JsonObject d = devices.get(str(p, "sn"));
        JsonObject master = d == null ? null : accounts.get(num(d, "master", 0));
        if (org == null || master == null || !str(master, "phone").equals(str(p, "masterMobile"))) {
            return fail("0003", "No such request");
        }
        if (num(org, "dealStatus", 0) == 1) {
            return fail("0004", "This request has already been answered");
        }
        org.addProperty("dealStatus", 1);
        boolean agree = "1".equals(str(p, "rebackType"));
        JsonObject slave = byPhone(str(p, "slaveMobile"));
        if (agree && slave != null && !isUser(d, num(slave, "id", 0))) {
            d.getAsJsonArray("users").add(num(slave, "id", 0));
        }
        JsonObject n = notice(str(p, "slaveMobile"), 0, "Bind result",
                agree ? "The owner agreed: the car is now bound to you" : "The owner refused your request", d);
        n.addProperty("dealStatus", 1);
        n.addProperty("applyTime", str(n, "time"));
        push(str(p, "slaveMobile"), "masterReback", n);
        return ok(agree ? "You agreed" : "You refused");
    }

    private static JsonObject noticeRow(JsonObject n) {
        JsonObject d = devices.get(str(n, "sn"));
        JsonObject r = new JsonObject();
        for (String k : n.keySet()) {
            r.add(k, n.get(k));
        }
        r.addProperty("noticeTime", str(n, "time"));
        r.addProperty("noticeTitle", str(n, "title"));
        r.addProperty("noticeDesc", str(n, "desc"));
        r.addProperty("deviceSn", str(n, "sn"));
        r.addProperty("deviceName", d == null ? "" : str(d, "name"));
        r.addProperty("deviceNumber", d == null ? "" : str(d, "autocarTag"));
        return r;
    }

    private static List<JsonObject> noticesOf(String phone, int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : notices) {
            if (str(n, "phone").equals(phone) && num(n, "noticeType", -1) == type) {
                l.add(0, n);
            }
        }
        return l;
    }

    private static JsonObject noticeStatistics(String phone) {
        JsonArray data = new JsonArray();
        for (int type = 0; type <= 3; type++) {
            List<JsonObject> l = noticesOf(phone, type);
            if (l.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (JsonObject n : l) {
                unread += n.get("read").getAsBoolean() ? 0 : 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("noticeType", type);
            o.addProperty("totalCount", unread);
            o.add("newestNoticeRecord", noticeRow(l.get(0)));
            data.add(o);
        }
        return ok("", data);
    }

    private static JsonObject noticeList(JsonObject p) {
        List<JsonObject> l = noticesOf(str(p, "phoneNumber"), num(p, "noticeType", -1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : page(l, p)) {
            n.addProperty("read", true);
            rows.add(noticeRow(n));
        }
        return ok("", pageData(rows, l.size(), p, RES));
    }

    // ---- paging ----

    private static <T> List<T> page(List<T> all, JsonObject p) {
        int size = Math.max(1, num(p, "pageSize", 10));
        int no = Math.max(1, num(p, "pageNo", 1));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JsonObject pageData(List<JsonObject> rows, int total, JsonObject p, String host) {
        int size = Math.max(1, num(p, "pageSize", 10));
        int pages = Math.max(1, (total + size - 1) / size);
        int no = Math.max(1, num(p, "pageNo", 1));
        JsonObject data = new JsonObject();
        data.addProperty("pageNo", no);
        data.addProperty("pageSize", size);
        data.addProperty("pageTotal", pages);
        data.addProperty("page", pages);
        data.addProperty("total", total);
        data.addProperty("hasPrevious", no > 1);
        data.addProperty("hasNext", no < pages);
        data.addProperty("host", host);
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        data.add("rows", a);
        return data;
    }

    // ---- the car: forwarded commands and what it recorded ----

    private static String devPath(JsonObject d, String time, String file) {
        return "dev/" + str(d, "sn") + "/" + time.replaceAll("[^0-9]", "") + "/" + file;
    }

    /** Forwards a command to the car: 1 position, 2 photo, 3 video, 5 the photo of a parking alarm (gcode). */
    private static JsonObject sshMonitor(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        String cmd = str(p, "cmdType");
        JsonObject members = new JsonObject();
        String time = Http.now();
        if ("1".equals(cmd)) {
            members.addProperty("lng", str(d, "lng"));
            members.addProperty("lat", str(d, "lat"));
            members.addProperty("addr", str(d, "addr"));
        } else if ("2".equals(cmd)) {
            JsonArray photos = d.getAsJsonArray("photos");
            JsonObject ph = new JsonObject();
            ph.addProperty("time", time);
            ph.addProperty("file", CAR_PHOTOS[photos.size() % CAR_PHOTOS.length]);
            photos.add(ph);
            members.addProperty("furl", RES + devPath(d, time, str(ph, "file")));
        } else if ("3".equals(cmd)) {
            JsonArray videos = d.getAsJsonArray("videos");
            JsonObject v = new JsonObject();
            v.addProperty("time", time);
            v.addProperty("file", CAR_VIDEOS[videos.size() % CAR_VIDEOS.length]);
            v.addProperty("location", str(d, "addr"));
            v.addProperty("lat", d.get("lat").getAsDouble());
            v.addProperty("lng", d.get("lng").getAsDouble());
            videos.add(v);
            String url = RES + devPath(d, time, str(v, "file"));
            members.addProperty("furl", url);
            members.addProperty("thumbnailUrl", url + ".jpg");
        } else if ("5".equals(cmd)) {
            JsonObject g = null;
            for (JsonElement e : d.getAsJsonArray("gsensor")) {
                if (str(e.getAsJsonObject(), "gcode").equals(str(p, "gcode"))) {
                    g = e.getAsJsonObject();
                }
            }
            if (g == null) {
                return fail("0003", "No such alarm");
            }
            members.addProperty("purl1", RES + devPath(d, str(g, "time"), str(g, "photo")));
        } else {
            return fail("0001", "Unknown command");
        }
        JsonObject c = new JsonObject();
        c.addProperty("readyAt", System.currentTimeMillis() + carDelay);
        c.add("members", members);
        commands.put(str(d, "sn") + ":" + cmd, c);
        return ok("The command has been sent to the car");
    }

    private static JsonObject sshMonitorData(JsonObject p) {
        JsonObject c = commands.get(str(p, "sn") + ":" + str(p, "cmdType"));
        if (c == null) {
            return fail("0003", "No command was sent to the car");
        }
        if (System.currentTimeMillis() < c.get("readyAt").getAsLong()) {
            return fail("0002", "Waiting for the car");
        }
        JsonObject data = new JsonObject();
        data.add("members", c.getAsJsonObject("members").deepCopy());
        return ok("", data);
    }

    private static JsonObject location(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject members = new JsonObject();
        members.addProperty("lng", str(d, "lng"));
        members.addProperty("lat", str(d, "lat"));
        members.addProperty("addr", str(d, "addr"));
        JsonObject data = new JsonObject();
        data.add("members", members);
        return ok("", data);
    }

    private static JsonObject navigate(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject nav = new JsonObject();
        nav.addProperty("lat", str(p, "lat"));
        nav.addProperty("lng", str(p, "lng"));
        nav.addProperty("uid", str(p, "uid"));
        nav.addProperty("time", Http.now());
        d.add("nav", nav);
        return ok("The destination has been sent to the car");
    }

    /** "2025-3-1", "2025-03-01" or "2025-03-01 08:00:00" -> 20250301. */
    private static int day(String s) {
        String[] parts = s.trim().split("[ T]")[0].split("-");
        try {
            return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject trace(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        int from = day(str(p, "startTime"));
        int to = day(str(p, "endTime"));
        JsonArray data = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("track")) {
            int day = day(str(e.getAsJsonObject(), "time"));
            if (day >= from && day <= to) {
                data.add(e.deepCopy());
            }
        }
        if (data.size() == 0) {
            return fail("0001", "The car has no track on that day");
        }
        return ok("", data);
    }

    private static List<JsonObject> newestFirst(JsonArray a) {
        List<JsonObject> l = list(a);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return str(y, "time").compareTo(str(x, "time"));
            }
        });
        return l;
    }

    private static JsonObject gsensor(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        List<JsonObject> all = newestFirst(d.getAsJsonArray("gsensor"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : page(all, p)) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 1);
            r.addProperty("deviceId", str(d, "id"));
            r.addProperty("gsensorId", str(g, "gcode"));
            r.addProperty("location", str(g, "location"));
            r.addProperty("latitude", str(g, "lat"));
            r.addProperty("longitude", str(g, "lng"));
            r.addProperty("purl1", devPath(d, str(g, "time"), str(g, "photo")));
            r.addProperty("purl2", "");
            r.addProperty("vurl1", devPath(d, str(g, "time"), str(g, "video")));
            r.addProperty("vurl2", "");
            r.addProperty("timeAdded", str(g, "time"));
            rows.add(r);
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    private static int photoId(JsonObject d, JsonObject ph) {
        return num(d, "id", 0) * 10000 + d.getAsJsonArray("photos").asList().indexOf(ph) + 1;
    }

    /** The days the car took photos, newest first: {daytime, url (the day's newest photo), count}. */
    private static JsonObject photosByDay(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        Map<Integer, List<JsonObject>> days = new LinkedHashMap<>();
        for (JsonObject ph : newestFirst(d.getAsJsonArray("photos"))) {
            int day = day(str(ph, "time"));
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<JsonObject>());
            }
            days.get(day).add(ph);
        }
        List<JsonObject> all = new ArrayList<>();
        for (List<JsonObject> l : days.values()) {
            JsonObject r = new JsonObject();
            r.addProperty("daytime", str(l.get(0), "time"));
            r.addProperty("url", devPath(d, str(l.get(0), "time"), str(l.get(0), "file")));
            r.addProperty("count", l.size());
            all.add(r);
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    private static JsonObject photosOfDay(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        int day = day(str(p, "daytime"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject ph : newestFirst(d.getAsJsonArray("photos"))) {
            if (day(str(ph, "time")) == day) {
                JsonObject r = new JsonObject();
                r.addProperty("photoId", photoId(d, ph));
                r.addProperty("photoUrl", devPath(d, str(ph, "time"), str(ph, "file")));
                r.addProperty("timeAdded", str(ph, "time"));
                all.add(r);
            }
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    /** The photos of a customer's cars grouped by day: {date, pics[], count}. */
    private static JsonObject sharePhotos(JsonObject p) {
        Map<Integer, JsonObject> days = new LinkedHashMap<>();
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject d : devicesOf(num(p, "customerId", 0))) {
            for (JsonObject ph : list(d.getAsJsonArray("photos"))) {
                JsonObject r = new JsonObject();
                r.addProperty("photoId", photoId(d, ph));
                r.addProperty("deviceId", num(d, "id", 0));
                r.addProperty("photoUrl", devPath(d, str(ph, "time"), str(ph, "file")));
                r.addProperty("timeAdded", str(ph, "time"));
                r.addProperty("time", str(ph, "time"));
                photos.add(r);
            }
        }
        for (JsonObject r : newestFirst(toArray(photos))) {
            int day = day(str(r, "time"));
            if (!days.containsKey(day)) {
                JsonObject g = new JsonObject();
                g.addProperty("date", str(r, "time").substring(0, 10));
                g.add("pics", new JsonArray());
                days.put(day, g);
            }
            days.get(day).getAsJsonArray("pics").add(r);
        }
        List<JsonObject> all = new ArrayList<>(days.values());
        for (JsonObject g : all) {
            g.addProperty("count", g.getAsJsonArray("pics").size());
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject videos(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        List<JsonObject> all = newestFirst(d.getAsJsonArray("videos"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : page(all, p)) {
            JsonObject r = new JsonObject();
            r.addProperty("videoId", num(d, "id", 0) * 10000 + d.getAsJsonArray("videos").asList().indexOf(v) + 1);
            r.addProperty("videoUrl", devPath(d, str(v, "time"), str(v, "file")));
            r.addProperty("timeAdded", str(v, "time"));
            r.addProperty("location", str(v, "location"));
            r.addProperty("latitude", str(v, "lat"));
            r.addProperty("longitude", str(v, "lng"));
            r.addProperty("status", 1);
            r.addProperty("deviceId", num(d, "id", 0));
            rows.add(r);
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    private static JsonObject reports(JsonObject p) {
        JsonObject d = devices.get(str(p, "sn"));
        if (d == null) {
            return fail("0003", "No such device");
        }
        JsonObject master = accounts.get(num(d, "master", 0));
        List<JsonObject> all = newestFirst(d.getAsJsonArray("reports"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : page(all, p)) {
            JsonObject o = new JsonObject();
            o.addProperty("reportSn", str(r, "reportSn"));
            o.addProperty("timeReport", str(r, "time"));
            o.addProperty("timeAdded", str(r, "time"));
            o.addProperty("location", str(r, "location"));
            o.addProperty("latitude", str(r, "lat"));
            o.addProperty("longitude", str(r, "lng"));
            o.addProperty("photoUrl", devPath(d, str(r, "time"), str(r, "photo")));
            o.addProperty("videoUrl", devPath(d, str(r, "time"), str(r, "video")));
            o.addProperty("reportName", str(r, "reportName"));
            o.addProperty("reportCode", str(r, "reportCode"));
            o.addProperty("reportStatus", str(r, "reportStatus"));
            o.addProperty("reportResult", str(r, "reportResult"));
            o.addProperty("reportTel", master == null ? "" : str(master, "phone"));
            o.addProperty("customerId", master == null ? -1 : num(master, "id", 0));
            o.addProperty("deviceId", num(d, "id", 0));
            o.addProperty("reportType", 1);
            o.addProperty("report", 1);
            o.addProperty("definition", 1);
            rows.add(o);
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    private static JsonObject record(String kind, JsonObject p) {
        JsonObject r = p.deepCopy();
        r.addProperty("kind", kind);
        r.addProperty("time", Http.now());
        records.add(r);
        return ok("Recorded");
    }

    // ---- content ----

    private static JsonObject categories(JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (num(e.getAsJsonObject(), "resourceSource", 0) == num(p, "resourceSource", 0)) {
                JsonObject c = new JsonObject();
                c.addProperty("categoryCode", str(e.getAsJsonObject(), "categoryCode"));
                c.addProperty("categoryName", str(e.getAsJsonObject(), "categoryName"));
                data.add(c);
            }
        }
        return ok("", data);
    }

    private static List<JsonObject> resourcesIn(String categoryCode) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : resources.values()) {
            if (str(r, "categoryCode").equals(categoryCode)) {
                l.add(r);
            }
        }
        return newestFirst(toArray(l));
    }

    private static JsonObject resourceRow(JsonObject r) {
        JsonObject author = accounts.get(num(r, "customerId", 0));
        JsonObject o = new JsonObject();
        o.addProperty("resourceId", num(r, "resourceId", 0));
        o.addProperty("resourceSource", num(r, "resourceSource", 0));
        o.addProperty("categoryCode", str(r, "categoryCode"));
        o.addProperty("resType", num(r, "resType", 1));
        o.addProperty("resName", str(r, "resName"));
        o.addProperty("resIntro", str(r, "resName"));
        o.addProperty("resUrl", str(r, "resUrl"));
        o.addProperty("shareUrl", "share/" + num(r, "resourceId", 0));
        o.addProperty("videoLength", str(r, "videoLength"));
        o.addProperty("photoCount", num(r, "resType", 1) == 2 ? 0 : str(r, "resUrl").split(",").length);
        o.addProperty("browseTotal", num(r, "browseTotal", 0));
        o.addProperty("customerId", num(r, "customerId", 0));
        o.addProperty("icon", author == null ? "" : str(author, "icon"));
        o.addProperty("lastname", author == null ? "" : str(author, "nickname"));
        o.addProperty("createTime", str(r, "time"));
        return o;
    }

    private static JsonObject channels(JsonObject p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "resourceSource", 0) != num(p, "resourceSource", 0)) {
                continue;
            }
            JsonObject ch = new JsonObject();
            ch.addProperty("categoryName", str(c, "categoryName"));
            ch.addProperty("categoryCode", str(c, "categoryCode"));
            JsonArray res = new JsonArray();
            for (JsonObject r : resourcesIn(str(c, "categoryCode"))) {
                if (res.size() < 4) {
                    res.add(resourceRow(r));
                }
            }
            ch.add("contentResources", res);
            all.add(ch);
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    private static JsonObject resourcesOf(JsonObject p) {
        List<JsonObject> all = resourcesIn(str(p, "categoryCode"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : page(all, p)) {
            rows.add(resourceRow(r));
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    private static String voteKey(int source, int id) {
        return (source == 2 ? "news:" : "res:") + id;
    }

    private static int count(String key, int operType) {
        int n = 0;
        Map<Integer, Integer> m = votes.get(key);
        if (m != null) {
            for (int v : m.values()) {
                n += v == operType ? 1 : 0;
            }
        }
        return n;
    }

    private static Integer vote(String key, int customerId) {
        Map<Integer, Integer> m = votes.get(key);
        return m == null ? null : m.get(customerId);
    }

    private static JsonObject collection(int customerId, int resourceId, int source) {
        for (JsonObject c : collections) {
            if (num(c, "customerId", 0) == customerId && num(c, "resourceId", 0) == resourceId
                    && (num(c, "resourceSource", 0) == 2) == (source == 2)) {
                return c;
            }
        }
        return null;
    }

    private static boolean follows(JsonObject a, int other) {
        if (a == null) {
            return false;
        }
        for (JsonElement e : a.getAsJsonArray("follows")) {
            if (e.getAsInt() == other) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject resourceDetail(JsonObject p) {
        int id = num(p, "resourceId", 0);
        int me = num(p, "customerId", 0);
        JsonObject r = resources.get(id);
        if (r == null) {
            return fail("0003", "No such resource");
        }
        String key = voteKey(0, id);
        JsonObject data = new JsonObject();
        data.addProperty("host", RES);
        data.addProperty("praiseTimes", count(key, 0));
        data.addProperty("catcallTimes", count(key, 1));
        data.addProperty("isPraise", Integer.valueOf(0).equals(vote(key, me)));
        data.addProperty("iscatcall", Integer.valueOf(1).equals(vote(key, me)));
        data.addProperty("isCollect", collection(me, id, 0) != null);
        data.addProperty("isAttention", follows(accounts.get(me), num(r, "customerId", 0)));
        data.add("contentResource", resourceRow(r));
        return ok("", data);
    }

    private static JsonObject addResource(JsonObject p) {
        JsonObject author = accounts.get(num(p, "customerId", 0));
        if (author == null) {
            return fail("0001", "Unknown user");
        }
        int id = nextId++;
        JsonObject r = new JsonObject();
        r.addProperty("resourceId", id);
        r.addProperty("categoryCode", str(p, "categoryCode"));
        r.addProperty("resourceSource", num(p, "resourceSource", 1));
        r.addProperty("resType", num(p, "resType", 1));
        r.addProperty("resName", str(p, "resName"));
        r.addProperty("resUrl", str(p, "resUrl"));
        r.addProperty("videoLength", str(p, "videoLength"));
        r.addProperty("customerId", num(author, "id", 0));
        r.addProperty("browseTotal", 0);
        r.addProperty("time", Http.now());
        resources.put(id, r);
        JsonObject data = new JsonObject();
        data.addProperty("host", RES);
        data.addProperty("shareUrl", "share/" + id);
        data.addProperty("resourceId", id);
        return ok("Shared", data);
    }

    private static JsonObject starZone(JsonObject p) {
        JsonObject star = accounts.get(num(p, "starId", 0));
        if (star == null) {
            return fail("0003", "No such user");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : resources.values()) {
            if (num(r, "customerId", 0) == num(star, "id", 0)) {
                all.add(r);
            }
        }
        all = newestFirst(toArray(all));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : page(all, p)) {
            JsonObject o = resourceRow(r);
            o.addProperty("resUrl", str(r, "resUrl").split(",")[0]);
            rows.add(o);
        }
        JsonObject data = pageData(rows, all.size(), p, RES);
        data.addProperty("lastname", str(star, "nickname"));
        data.addProperty("icon", str(star, "icon"));
        return ok("", data);
    }

    private static JsonObject view(JsonObject p) {
        JsonObject r = resources.get(num(p, "resourceId", 0));
        if (r == null) {
            return fail("0003", "No such resource");
        }
        r.addProperty("browseTotal", num(r, "browseTotal", 0) + 1);
        return ok("Recorded");
    }

    private static JsonObject commentRow(JsonObject c, boolean fullIcon) {
        JsonObject a = accounts.get(num(c, "customerId", 0));
        JsonObject o = new JsonObject();
        o.addProperty("customerId", num(c, "customerId", 0));
        o.addProperty("lastname", a == null ? "" : str(a, "nickname").isEmpty() ? str(a, "phone") : str(a, "nickname"));
        String icon = a == null ? "" : str(a, "icon");
        o.addProperty("icon", fullIcon && !icon.isEmpty() ? RES + icon : icon);
        o.addProperty("commentContent", str(c, "content"));
        o.addProperty("commentTime", str(c, "time"));
        return o;
    }

    private static JsonObject comments(int id, JsonObject p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : comments) {
            if (num(c, "id", 0) == id) {
                all.add(c);
            }
        }
        all = newestFirst(toArray(all));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page(all, p)) {
            rows.add(commentRow(c, false));
        }
        JsonObject data = pageData(rows, all.size(), p, RES);
        data.addProperty("commentTotal", all.size());
        return ok("", data);
    }

    private static JsonObject addComment(JsonObject p) {
        int id = num(p, "resourceId", 0);
        if (!resources.containsKey(id) && !news.containsKey(id)) {
            return fail("0003", "No such resource");
        }
        if (!accounts.containsKey(num(p, "customerId", 0))) {
            return fail("0001", "Please log in first");
        }
        if (str(p, "commentContent").trim().isEmpty()) {
            return fail("0004", "The comment is empty");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("customerId", num(p, "customerId", 0));
        c.addProperty("content", str(p, "commentContent"));
        c.addProperty("time", Http.now());
        comments.add(c);
        return ok("Comment posted");
    }

    /** operType 0 praise, 1 dislike; one vote per user and item (resourceSource 2 = news). */
    private static JsonObject praise(JsonObject p) {
        int source = num(p, "resourceSource", 0);
        int id = num(p, "resourceId", 0);
        int me = num(p, "customerId", 0);
        if (source == 2 ? !news.containsKey(id) : !resources.containsKey(id)) {
            return fail("0003", "No such resource");
        }
        String key = voteKey(source, id);
        if (vote(key, me) != null) {
            return fail("0004", "You have already voted");
        }
        if (!votes.containsKey(key)) {
            votes.put(key, new HashMap<Integer, Integer>());
        }
        votes.get(key).put(me, num(p, "operType", 0) == 1 ? 1 : 0);
        return ok("Thanks");
    }

    private static JsonObject collect(JsonObject p) {
        int source = num(p, "resourceSource", 0);
        int id = num(p, "resourceId", 0);
        int me = num(p, "customerId", 0);
        if (source == 2 ? !news.containsKey(id) : !resources.containsKey(id)) {
            return fail("0003", "No such resource");
        }
        JsonObject c = collection(me, id, source);
        if (c != null) {
            collections.remove(c);
            return ok("取消收藏成功.");
        }
        c = new JsonObject();
        c.addProperty("collectId", nextId++);
        c.addProperty("customerId", me);
        c.addProperty("resourceId", id);
        c.addProperty("resourceSource", source);
        c.addProperty("time", Http.now());
        collections.add(c);
        return ok("收藏成功.");
    }

    private static JsonObject deleteCollections(JsonObject p) {
        int me = num(p, "customerId", 0);
        int removed = 0;
        for (String s : str(p, "collectIds").split(",")) {
            for (JsonObject c : new ArrayList<>(collections)) {
                if (str(c, "collectId").equals(s.trim()) && num(c, "customerId", 0) == me) {
                    collections.remove(c);
                    removed++;
                }
            }
        }
        return ok(removed + " deleted");
    }

    private static JsonObject collectionList(JsonObject p) {
        int me = num(p, "customerId", 0);
        boolean newsOnly = num(p, "resourceType", 1) == 2;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : collections) {
            if (num(c, "customerId", 0) == me && (num(c, "resourceSource", 0) == 2) == newsOnly) {
                all.add(0, c);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page(all, p)) {
            JsonObject o;
            if (newsOnly) {
                JsonObject n = news.get(num(c, "resourceId", 0));
                o = new JsonObject();
                o.addProperty("resourceId", num(n, "newsId", 0));
                o.addProperty("resType", 1);
                o.addProperty("resName", str(n, "newsTitle"));
                o.addProperty("resUrl", str(n, "newsCover"));
                o.addProperty("customerId", 0);
            } else {
                o = resourceRow(resources.get(num(c, "resourceId", 0)));
            }
            o.addProperty("collectId", num(c, "collectId", 0));
            o.addProperty("resourceSource", num(c, "resourceSource", 0));
            rows.add(o);
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    /** Follows the author, or stops following when already following. */
    private static JsonObject follow(JsonObject p) {
        JsonObject me = accounts.get(num(p, "customerId", 0));
        int other = num(p, "attentionId", 0);
        if (me == null || !accounts.containsKey(other) || other == num(me, "id", 0)) {
            return fail("0003", "No such user");
        }
        JsonArray f = me.getAsJsonArray("follows");
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i).getAsInt() == other) {
                f.remove(i);
                return ok("Followed successfully");
            }
        }
        f.add(other);
        return ok("Followed");
    }

    private static JsonObject follows(JsonObject p) {
        JsonObject me = accounts.get(num(p, "customerId", 0));
        if (me == null) {
            return fail("0001", "Unknown user");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : me.getAsJsonArray("follows")) {
            JsonObject a = accounts.get(e.getAsInt());
            if (a == null) {
                continue;
            }
            int fans = 0;
            for (JsonObject x : accounts.values()) {
                fans += follows(x, num(a, "id", 0)) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("customerId", num(a, "id", 0));
            o.addProperty("lastname", str(a, "nickname"));
            o.addProperty("icon", str(a, "icon"));
            o.addProperty("fansCount", fans);
            all.add(o);
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    // ---- news ----

    private static JsonObject newsRow(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"newsTitle", "newsIntro", "newsContent", "newsCover", "newsFrom"}) {
            o.addProperty(k, str(n, k));
        }
        o.addProperty("newsId", num(n, "newsId", 0));
        o.addProperty("newsCategory", num(n, "newsCategory", 0));
        o.addProperty("browseTotal", num(n, "browseTotal", 0));
        o.addProperty("createTime", str(n, "time"));
        o.addProperty("updateTime", str(n, "time"));
        o.addProperty("createPerson", str(n, "newsFrom"));
        o.addProperty("status", 1);
        o.addProperty("displaySet", 1);
        return o;
    }

    private static JsonObject newsList(JsonObject p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : news.values()) {
            if (num(n, "newsCategory", 0) == num(p, "newsCategory", 0)) {
                all.add(n);
            }
        }
        all = newestFirst(toArray(all));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : page(all, p)) {
            rows.add(newsRow(n));
        }
        return ok("", pageData(rows, all.size(), p, RES));
    }

    private static JsonObject newsDetail(JsonObject p) {
        JsonObject n = news.get(num(p, "newsId", 0));
        if (n == null) {
            return fail("0003", "No such news");
        }
        n.addProperty("browseTotal", num(n, "browseTotal", 0) + 1);
        int me = num(p, "customerId", 0);
        String key = voteKey(2, num(n, "newsId", 0));
        JsonObject data = new JsonObject();
        data.addProperty("host", RES);
        data.add("news", newsRow(n));
        data.addProperty("praiseTimes", count(key, 0));
        data.addProperty("catcallTimes", count(key, 1));
        data.addProperty("isPraise", Integer.valueOf(0).equals(vote(key, me)));
        data.addProperty("iscatcall", Integer.valueOf(1).equals(vote(key, me)));
        data.addProperty("isCollect", collection(me, num(n, "newsId", 0), 2) != null);
        return ok("", data);
    }

    // ---- violation lookup ----

    private static List<JsonObject> violationsOf(String carNumber) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("violations")) {
            if (str(e.getAsJsonObject(), "carNumber").equalsIgnoreCase(carNumber)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static JsonObject violationCarList(JsonObject p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : violationCars) {
            if (num(c, "customerId", 0) == num(p, "customerId", 0)) {
                JsonObject o = c.deepCopy();
                int money = 0, fen = 0;
                List<JsonObject> v = violationsOf(str(c, "carNumber"));
                for (JsonObject x : v) {
                    money += num(x, "money", 0);
                    fen += num(x, "fen", 0);
                }
                o.addProperty("violateCount", v.size());
                o.addProperty("deductPoints", fen);
                o.addProperty("penaltyAmount", money);
                o.addProperty("isUpdate", 1);
                all.add(o);
            }
        }
        return ok("", pageData(page(all, p), all.size(), p, RES));
    }

    private static void putCar(JsonObject c, JsonObject p) {
        for (String k : new String[]{"carNumber", "carType", "cityCode", "cityName", "engineNumber", "classNumber"}) {
            if (p.has(k)) {
                c.addProperty(k, str(p, k));
            }
        }
    }

    private static JsonObject addViolationCar(JsonObject p) {
        if (!accounts.containsKey(num(p, "customerId", 0))) {
            return fail("0001", "Please log in first");
        }
        for (JsonObject c : violationCars) {
            if (num(c, "customerId", 0) == num(p, "customerId", 0) && str(c, "carNumber").equalsIgnoreCase(str(p, "carNumber"))) {
                putCar(c, p);
                return ok("Saved");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("carId", nextId++);
        c.addProperty("customerId", num(p, "customerId", 0));
        putCar(c, p);
        violationCars.add(c);
        return ok("Saved");
    }

    private static JsonObject violationCar(JsonObject p) {
        for (JsonObject c : violationCars) {
            if (num(c, "carId", 0) == num(p, "carId", -1)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject updateViolationCar(JsonObject p) {
        JsonObject c = violationCar(p);
        if (c == null) {
            return fail("0003", "No such car");
        }
        putCar(c, p);
        return ok("Saved");
    }

    private static JsonObject deleteViolationCar(JsonObject p) {
        JsonObject c = violationCar(p);
        if (c == null) {
            return fail("0003", "No such car");
        }
        violationCars.remove(c);
        return ok("Deleted");
    }

    private static JsonObject cities() {
        JsonObject data = new JsonObject();
        data.add("members", seed.getAsJsonObject("provinces").deepCopy());
        return ok("", data);
    }

    private static JsonObject violations(JsonObject p) {
        String engine = str(p, "engineNumber");
        List<String> cities = java.util.Arrays.asList(str(p, "cityCode").split(","));
        JsonArray rows = new JsonArray();
        int money = 0, fen = 0;
        for (JsonObject v : violationsOf(str(p, "carNumber"))) {
            String e = str(v, "engineNumber");
            if (!engine.isEmpty() && !e.endsWith(engine) && !engine.endsWith(e)) {
                return fail("0004", "The engine number does not match this car");
            }
            if (!cities.contains(str(v, "cityCode"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"violateDate", "violateArea", "act", "money", "fen"}) {
                o.addProperty(k, str(v, k));
            }
            money += num(v, "money", 0);
            fen += num(v, "fen", 0);
            rows.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalViolateCount", rows.size());
        data.addProperty("totalPenaltyAmount", money);
        data.addProperty("totalDeductPoints", fen);
        data.add("rows", rows);
        return ok("", data);
    }

    private static JsonObject locationComments(JsonObject p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : locationComments) {
            if (str(c, "area").equals(str(p, "violateArea"))) {
                all.add(c);
            }
        }
        all = newestFirst(toArray(all));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page(all, p)) {
            rows.add(commentRow(c, true));
        }
        JsonObject data = pageData(rows, all.size(), p, RES);
        data.addProperty("commentTotal", all.size());
        return ok("", data);
    }

    private static JsonObject addLocationComment(JsonObject p) {
        if (!accounts.containsKey(num(p, "customerId", 0))) {
            return fail("0001", "Please log in first");
        }
        if (str(p, "commentContent").trim().isEmpty()) {
            return fail("0004", "The comment is empty");
        }
        JsonObject c = new JsonObject();
        c.addProperty("area", str(p, "violateArea"));
        c.addProperty("customerId", num(p, "customerId", 0));
        c.addProperty("content", str(p, "commentContent"));
        c.addProperty("time", Http.now());
        locationComments.add(c);
        return ok("Comment posted");
    }

    // ---- media and share pages under /res/ ----

    /** A file the service holds: an upload in the bucket under that key, else a sample file by name. */
    static byte[] file(String key) throws IOException {
        byte[] b = OssStandIn.object(key);
        if (b != null) {
            return b;
        }
        String name = key.substring(key.lastIndexOf('/') + 1);
        for (String dir : new String[]{"service", "dashcam", "media"}) {
            File f = new File(dataDir(), dir + "/" + name);
            if (!name.isEmpty() && f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        }
        if (key.endsWith(".mp4.jpg")) {
            return file(key.substring(0, key.length() - 8) + ".jpg");
        }
        if (key.endsWith(".jpg.jpg")) {
            return file(key.substring(0, key.length() - 4));
        }
        return null;
    }

    private static void media(HttpExchange exchange, String key) throws IOException {
        if (key.startsWith("share/")) {
            sharePage(exchange, key.substring(6));
            return;
        }
        byte[] b = file(key);
        if (b == null) {
            Http.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = key.endsWith(".mp4") ? "video/mp4" : key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(b.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        int len = b.length - from;
        int code = range != null ? 206 : 200;
        if ("HEAD".equals(exchange.getRequestMethod()) || len == 0) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, len);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(b, from, len);
            }
        }
        exchange.close();
    }

    private static void sharePage(HttpExchange exchange, String id) throws IOException {
        JsonObject r;
        synchronized (lock) {
            JsonObject x = id.matches("\\d+") ? resources.get(Integer.parseInt(id)) : null;
            r = x == null ? null : resourceRow(x);
        }
        if (r == null) {
            Http.html(exchange, 404, "<html><body>Not found</body></html>");
            return;
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(Http.esc(str(r, "resName"))).append("</title></head><body><h1>")
                .append(Http.esc(str(r, "resName"))).append("</h1><p>").append(Http.esc(str(r, "lastname"))).append("</p>");
        for (String u : str(r, "resUrl").split(",")) {
            if (num(r, "resType", 1) == 2) {
                sb.append("<video controls src=\"").append(RES).append(Http.esc(u)).append("\"></video>");
            } else {
                sb.append("<img src=\"").append(RES).append(Http.esc(u)).append("\">");
            }
        }
        Http.html(exchange, 200, sb.append("</body></html>").toString());
    }
}
