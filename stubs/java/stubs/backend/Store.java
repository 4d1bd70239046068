// Stand-in for the app's servers (GkpService, the account and wallet platform, the Pospal open API, AMap's place search):
// the in-memory store seeded from /backend-seed.json and the rules of each endpoint.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).disableHtmlEscaping().create();

    /** A refused call: code and the text the app shows. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply with its own message. */
    record Msg(String msg, Object data) {
    }

    /** An HTML page. */
    record Html(String html) {
    }

    /** One call: query and form fields (file names under "field@name"), JSON body, uploaded files, this server's base URL. */
    record Req(Map<String, String> q, Map<String, Object> body, Map<String, byte[]> files, String base) {
        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v.trim();
        }
    }

    /** A row of the store: a JSON object. */
    static class M extends LinkedHashMap<String, Object> {
        M() {
        }

        M(Map<String, ?> m) {
            super(m);
        }

        String s(String k) {
            Object v = get(k);
            return v == null ? "" : String.valueOf(v);
        }

        double d(String k) {
            return num(s(k));
        }

        M set(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) {
                put((String) kv[i], kv[i + 1]);
            }
            return this;
        }

        M with(Object... kv) {
            return new M(this).set(kv);
        }
    }

    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final M seed;
    final List<M> categories, businesses, products, cities, places, agents, ads, notices, gifts, redPackets, giftCodes;
    final Map<String, M> pospal = new HashMap<>();
    final Map<String, M> users = new LinkedHashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<M> codes = new ArrayList<>(), carts = new ArrayList<>(), orders = new ArrayList<>(), wallet = new ArrayList<>(),
            credits = new ArrayList<>(), claims = new ArrayList<>(), cards = new ArrayList<>(), addresses = new ArrayList<>(),
            favs = new ArrayList<>(), withdrawals = new ArrayList<>(), feedback = new ArrayList<>(), pospalOrders = new ArrayList<>();
    final List<M> rebates = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 1000;

    Store() {
        seed = GSON.fromJson(new InputStreamReader(Store.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8), M.class);
        categories = rows(seed, "categories");
        businesses = rows(seed, "businesses");
        products = rows(seed, "products");
        cities = rows(seed, "cities");
        places = rows(seed, "places");
        agents = rows(seed, "agents");
        ads = rows(seed, "ads");
        notices = rows(seed, "notices");
        gifts = rows(seed, "gifts");
        redPackets = rows(seed, "redPackets");
        giftCodes = rows(seed, "giftCodes");
        rows(seed, "users").forEach(u -> users.put(u.s("uNumber"), u));
        for (M shop : rows(seed, "pospal")) {
            pospal.put(shop.s("appId"), shop.set("goods", rows(shop, "goods"), "images", rows(shop, "images")));
        }
        files.put(obj(seed, "version").s("apkPath").replaceAll(".*/", ""), apk());
        routeAccounts();
        routeShop();
        routeUser();
        routeWallet();
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static List<M> rows(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : ((List<Map<String, Object>>) v).stream().map(M::new).collect(Collectors.toCollection(ArrayList::new));
    }

    @SuppressWarnings("unchecked")
    static M obj(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? new M((Map<String, Object>) v) : new M();
    }

    static M m(Object... kv) {
        return new M().set(kv);
    }

    static double num(String s) {
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail("002", "金额错误");
        }
    }

    static int i(String s, int def) {
        try {
            return s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static long cents(double v) {
        return Math.round(v * 100);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Fail("002", msg);
        }
    }

    static M first(List<M> list, Predicate<M> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    static M byId(List<M> list, String id) {
        return first(list, x -> x.s("id").equals(id));
    }

    static List<M> where(List<M> list, Predicate<M> p) {
        return list.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    String id(String prefix) {
        return prefix + (++seq);
    }

    String sn() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
    }

    /** A page of the list by pageNo and pageSize (10); an empty page is refused, except page 1 when emptyOk. */
    static List<?> page(Req r, List<?> all, boolean emptyOk) {
        int no = Math.max(1, i(r.p("pageNo"), 1)), size = Math.max(1, i(r.p("pageSize"), 10)), from = (no - 1) * size;
        List<?> out = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        if (out.isEmpty() && !(emptyOk && no == 1)) {
            throw new Fail("001", no == 1 ? "暂无数据" : "没有更多数据");
        }
        return out;
    }

    static List<?> all(List<?> list) {
        if (list.isEmpty()) {
            throw new Fail("001", "暂无数据");
        }
        return list;
    }

    M user(Req r) {
        M u = users.get(r.p("userId"));
        need(u != null, "请先登录");
        return u;
    }

    M userByPhone(String phone) {
        return first(new ArrayList<>(users.values()), u -> u.s("phone").equals(phone));
    }

    M biz(String id) {
        M b = byId(businesses, id);
        need(b != null, "商家不存在");
        return b;
    }

    M bizView(M b, String lat, String lng) {
        return b.with("category", byId(categories, b.s("categoryId")), "distance", distance(lat, lng, b));
    }

    M productView(M p) {
        return p.with("business", bizView(biz(p.s("businessId")), "", ""));
    }

    static String distance(String lat, String lng, M b) {
        try {
            double la1 = Math.toRadians(num(lat)), la2 = Math.toRadians(b.d("lat")), dLo = Math.toRadians(b.d("lng") - num(lng));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            return lat.isEmpty() || lng.isEmpty() ? "" : String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        } catch (Fail e) {
            return "";
        }
    }

    static List<M> byDistance(List<M> list) {
        list.sort(Comparator.comparingLong(x -> x.s("distance").isEmpty() ? Long.MAX_VALUE : Long.parseLong(x.s("distance"))));
        return list;
    }

    String saveFile(Req r, String field) {
        byte[] data = r.files().get(field);
        need(data != null && data.length > 0, "请选择文件");
        String orig = r.p(field + "@name"), name = id("F") + (orig.contains(".") ? orig.substring(orig.lastIndexOf('.')) : "");
        files.put(name, data);
        return r.base() + "/GkpService/files/" + name;
    }

    static byte[] apk() {
        try (java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
             java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
            zip.write("3.6.6".getBytes(StandardCharsets.UTF_8));
            zip.finish();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Html html(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    void on(String path, Function<Req, Object> h) {
        routes.put(path.toLowerCase(), h);
    }

    void gkp(String path, Function<Req, Object> h) {
        on("/GkpService/server/" + path, h);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized Object call(String key, Req r) {
        Function<Req, Object> h = routes.get(key);
        return h == null ? null : h.apply(r);
    }

    // ---------------------------------------------------------------- test hooks (a payment service's back office, the SMS service)

    /** A payment arrived for an order (id, sn or tradeNumber) or a wallet order (Oid); false if none matches. */
    public synchronized boolean markPaid(String ref) {
        boolean hit = false;
        for (M o : orders) {
            if (o.s("orderStatus").equals("00") && Arrays.asList(o.s("id"), o.s("sn"), o.s("tradeNumber")).contains(ref)) {
                paid(o);
                hit = true;
            }
        }
        for (M w : wallet) {
            if (w.s("Oid").equals(ref) && isCredit(w)) {
                w.put("paid", true);
                hit = true;
            }
        }
        return hit;
    }

    public synchronized String lastSmsCode(String phone) {
        return sms.get(phone);
    }

    /** The back office approves a paid ad (status 1): it goes live (status 3). */
    public synchronized boolean approveAd(String id) {
        M ad = byId(ads, id);
        if (ad == null || !ad.s("status").equals("1")) {
            return false;
        }
        ad.put("status", "3");
        return true;
    }

    void paid(M o) {
        o.set("orderStatus", "01", "payDate", now());
        M u = users.get(o.s("userId"));
        if (o.s("kind").equals("recharge") && u != null) {
            u.put("points", money(u.d("points") + o.d("amount")));
            wallet.add(m("Oid", id("O"), "uNumber", u.s("uNumber"), "price", o.s("amount"), "type", "1", "rClass", "1", "remark", "账户充值",
                    "paid", true, "done", true, "applied", true, "createDate", now()));
        }
        M parent = u == null || o.s("kind").equals("recharge") || !u.s("parentType").equals("2") ? null : users.get(u.s("parentId"));
        if (parent != null) {
            rebates.add(m("userId", parent.s("uNumber"), "fromId", u.s("uNumber"), "tradeMoney", money(o.d("amount") * num(seed.s("rebateRate"))),
                    "tradeDescription", "推荐用户消费分润", "users", m("userName", u.s("phone")), "createDate", now()));
        }
        M ad = o.s("kind").equals("ad") ? byId(ads, o.s("adId")) : null;
        if (ad != null && ad.s("status").equals("0")) {
            ad.put("status", "1");
        }
    }

    // ---------------------------------------------------------------- the account platform (/api/user, /api/User)

    void routeAccounts() {
        on("/api/user/Rcode", r -> issueCode(r.p("phone"), true));
        on("/api/user/Ucode", r -> issueCode(r.p("lName"), false));
        on("/api/user/Register", this::register);
        on("/api/user/login", this::login);
        on("/api/user/upwd", this::resetPwd);
        on("/api/User/UpdateUserName", r -> {
            M u = users.get(r.p("uNumber"));
            need(u != null, "用户不存在");
            need(!r.p("uName").isEmpty(), "昵称不能为空");
            u.put("nickName", r.p("uName"));
            return new Msg("修改成功", List.of(m("Res", "1")));
        });
    }

    M account(M u) {
        return m("Res", "1", "uNumber", u.s("uNumber"), "lCode", "", "userName", u.s("nickName"), "uPhone", u.s("phone"), "uPoint", u.s("points"),
                "uAvInt", "0", "uProCode", u.s("referrer"), "uStatus", u.s("uStatus"), "sessionId", u.s("sessionId"), "Name", u.s("nickName"), "Phone", u.s("phone"));
    }

    Object issueCode(String phone, boolean anyPhone) {
        M u = userByPhone(phone);
        need(phone.matches("1\\d{10}") || u != null, "手机号码格式不正确");
        need(anyPhone || u != null, "账号不存在");
        String code = String.format("%06d", random.nextInt(1000000)), cid = id("C");
        codes.add(m("Cid", cid, "code", code, "phone", phone, "used", false));
        sms.put(phone, code);
        return new Msg("验证码已发送", List.of(m("Cid", cid, "code", code, "uNumber", u == null ? "" : u.s("uNumber"), "phone", phone)));
    }

    /** The code issued as cid to this phone, unused and equal to the code typed. */
    M useCode(Req r, String cid, String phone) {
        M c = first(codes, x -> x.s("Cid").equals(cid) && x.s("phone").equals(phone) && !Boolean.TRUE.equals(x.get("used"))
                && x.s("code").equals(r.p("code")));
        need(c != null, "验证码无效,请重新获取");
        return c.set("used", true);
    }

    Object register(Req r) {
        String phone = r.p("lName"), ref = r.p("uProCode");
        need(!phone.isEmpty(), "账号不能为空");
        need(!r.p("lPwd").isEmpty(), "密码不能为空");
        need(userByPhone(phone) == null, "该手机号已注册");
        String refType = users.containsKey(ref) ? "2" : byId(agents, ref) != null ? "1" : byId(businesses, ref) != null ? "3" : "";
        need(ref.isEmpty() || !refType.isEmpty(), "推荐人不存在");
        useCode(r, r.p("cid"), phone);
        String no = "GK" + (100000 + users.size() + 1);
        M u = m("uNumber", no, "phone", phone, "pwd", r.q().get("lPwd"), "nickName", "", "points", money(0), "referrer", ref, "face", "", "uStatus", "1", "createDate", now());
        if (!ref.isEmpty()) {
            u.set("parentType", refType, "parentId", ref);
        }
        users.put(no, u);
        return new Msg("注册成功", List.of(account(u)));
    }

    Object login(Req r) {
        M u = userByPhone(r.p("name"));
        need(u != null, "账号不存在");
        need(u.s("pwd").equals(r.q().getOrDefault("pwd", "")), "密码错误");
        u.put("sessionId", UUID.randomUUID().toString());
        return new Msg("登录成功", List.of(account(u)));
    }

    Object resetPwd(Req r) {
        M u = users.get(r.p("uNumber"));
        need(u != null, "账号不存在");
        need(!r.p("pwd").isEmpty(), "密码不能为空");
        useCode(r, r.p("Cid"), u.s("phone"));
        u.put("pwd", r.q().get("pwd"));
        return new Msg("密码修改成功", List.of(m("Res", "1")));
    }

    // ---------------------------------------------------------------- merchants, products, carts, orders, Pospal

    void routeShop() {
        gkp("mch/category/categoryList", r -> all(categories));
        gkp("user/index/areaList", r -> all(where(cities, c -> r.p("type").isEmpty() || c.s("type").equals(r.p("type")))));
        gkp("user/notice/list", r -> all(newestFirst(notices)));
        // The key parameter is never read here, so any call is served; AMap's web service refuses
        // a call without a valid key and answers with status 0.
        on("/v3/place/text", r -> {
            List<M> found = where(places, x -> x.s("name").contains(r.p("keywords")) && (r.p("city").isEmpty() || List.of(x.s("cityname"), x.s("adcode"), x.s("citycode")).contains(r.p("city"))));
            int size = Math.max(1, i(r.p("offset"), 20)), from = (Math.max(1, i(r.p("page"), 1)) - 1) * size;
            return m("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(found.size()),
                    "pois", from >= found.size() ? List.of() : found.subList(from, Math.min(found.size(), from + size)));
        });
        gkp("mch/business/list", r -> page(r, byDistance(where(businesses, b -> (r.p("categoryId").isEmpty() || b.s("categoryId").equals(r.p("categoryId")))
                && b.s("name").contains(r.p("name"))).stream().map(b -> bizView(b, r.p("lat"), r.p("lng"))).collect(Collectors.toList())), false));
        gkp("mch/business/details", r -> bizView(biz(r.p("id")), r.p("lat"), r.p("lng")).set("productList", where(products, p -> p.s("businessId").equals(r.p("id"))),
                "is_favorite", first(favs, f -> f.s("userId").equals(r.p("userId")) && f.s("businessId").equals(r.p("id"))) != null));
        gkp("mch/product/details", r -> {
            M p = byId(products, r.p("id"));
            need(p != null, "商品不存在");
            return productView(p);
        });
        gkp("user/cart/save", this::cartSave);
        gkp("user/cart/list", r -> all(where(carts, c -> c.s("userId").equals(user(r).s("uNumber"))).stream().map(this::cartView).collect(Collectors.toList())));
        gkp("user/cart/cartNum", this::cartNum);
        gkp("user/cart/del", r -> {
            List<String> ids = Arrays.asList(r.p("orderItemId").split(","));
            String no = user(r).s("uNumber");
            need(carts.removeIf(c -> c.s("userId").equals(no) && ids.contains(c.s("id"))), "商品不存在");
            return new Msg("删除成功", "");
        });
        gkp("user/userOrder/createProductOrder", this::createProductOrder);
        gkp("user/userOrder/createBusinessOrder", this::createBusinessOrder);
        gkp("user/userOrder/submitProductOrder", this::submitOrders);
        gkp("user/userOrder/subBusinessOrder", this::submitOrders);
        gkp("user/userOrder/LineOrder", r -> {
            M b = biz(r.p("businessId"));
            need(num(r.p("amount")) > 0, "金额错误");
            return newOrder("business", user(r), num(r.p("amount"))).set("businessId", b.s("id"), "payMenthod", r.p("payMenthod"));
        });
        gkp("user/userOrder/list", r -> page(r, newestFirst(where(orders, o -> o.s("userId").equals(user(r).s("uNumber"))
                && Arrays.asList("product", "business").contains(o.s("kind")) && o.s("orderStatus").equals(r.p("orderStatus")))).stream().map(this::orderView).collect(Collectors.toList()), true));
        gkp("user/userOrder/cancelOrder", r -> {
            for (M o : myOrders(r, r.p("orderId"))) {
                need(o.s("orderStatus").equals("00"), "订单已支付,无法取消");
                o.put("orderStatus", "04");
            }
            return new Msg("订单已取消", "");
        });
        gkp("user/userOrder/updStatus", this::updStatus);
        gkp("user/userOrder/updorderStatus", r -> {
            M o = myOrders(r, r.p("orderId")).get(0);
            need(o.s("orderStatus").equals("01"), "订单状态错误");
            o.set("orderStatus", "03", "receiveDate", now());
            return new Msg("确认收货成功", "");
        });
        gkp("user/userOrder/bindingOrderSn", r -> {
            for (M o : myOrders(r, r.p("orderIds"))) {
                need(first(pospalOrders, x -> x.s("appId").equals(o.s("appId")) && x.s("orderNo").equals(r.p("sn"))) != null, "银豹订单不存在");
                o.put("ybOrderSn", r.p("sn"));
            }
            return new Msg("绑定成功", "");
        });
        gkp("user/payment/balancePay", r -> {
            M o = first(orders, x -> x.s("orderStatus").equals("00") && !r.p("orderSn").isEmpty() && Arrays.asList(x.s("sn"), x.s("tradeNumber")).contains(r.p("orderSn")));
            need(o != null, "订单不存在");
            M u = users.get(o.s("userId"));
            need(u.d("points") >= o.d("amount"), "余额不足");
            u.put("points", money(u.d("points") - o.d("amount")));
            wallet.add(m("Oid", id("O"), "uNumber", u.s("uNumber"), "price", o.s("amount"), "type", "5", "rClass", "3", "remark", "余额支付",
                    "paid", true, "done", true, "applied", true, "createDate", now()));
            paid(o);
            return new Msg("支付成功", "");
        });
        on("pospal:queryProductPages", r -> pospalPage(r, "goods", "uid"));
        on("pospal:queryProductImagePages", r -> pospalPage(r, "images", "productUid"));
        on("pospal:addOnLineOrder", this::pospalOrder);
        on("pospal:shipOrder", r -> pospalState(r, "created", "shipped"));
        on("pospal:completeOrder", r -> pospalState(r, "shipped", "completed"));
    }

    M cartView(M c) {
        return m("id", c.s("id"), "productId", c.s("productId"), "quantity", c.get("quantity"), "product", productView(byId(products, c.s("productId"))));
    }

    Object cartSave(Req r) {
        M u = user(r), p = byId(products, r.p("productId"));
        need(p != null, "商品不存在");
        int q = i(r.p("quantity"), 0);
        need(q > 0, "数量错误");
        M c = first(carts, x -> x.s("userId").equals(u.s("uNumber")) && x.s("productId").equals(p.s("id")));
        if (c == null) {
            carts.add(c = m("id", id("CI"), "userId", u.s("uNumber"), "productId", p.s("id"), "quantity", 0, "createDate", now()));
        }
        c.put("quantity", (Integer) c.get("quantity") + q);
        return new Msg("加入购物车成功", c.s("id"));
    }

    Object cartNum(Req r) {
        M u = user(r), c = first(carts, x -> x.s("userId").equals(u.s("uNumber")) && x.s("productId").equals(r.p("productId")));
        need(c != null, "商品不在购物车中");
        int q = (Integer) c.get("quantity");
        need(r.p("type").equals("2") || r.p("type").equals("1") && q > 1, "数量不能小于1");
        c.put("quantity", r.p("type").equals("2") ? q + 1 : q - 1);
        return cartView(c);
    }

    M newOrder(String kind, M u, double amount) {
        M o = m("id", id("D"), "sn", sn(), "tradeNumber", "", "userId", u.s("uNumber"), "kind", kind, "amount", money(amount), "orderStatus", "00", "createDate", now());
        orders.add(o);
        return o;
    }

    M orderView(M o) {
        return o.with("business", o.s("businessId").isEmpty() ? null : bizView(biz(o.s("businessId")), "", ""));
    }

    List<M> myOrders(Req r, String ids) {
        String no = user(r).s("uNumber");
        List<M> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            M o = first(orders, x -> x.s("id").equals(id.trim()) && x.s("userId").equals(no));
            need(o != null, "订单不存在");
            out.add(o);
        }
        return out;
    }

    Object createProductOrder(Req r) {
        M u = user(r);
        List<String> ids = Arrays.asList(r.p("cartItemIds").split(","));
        List<M> items = where(carts, c -> c.s("userId").equals(u.s("uNumber")) && ids.contains(c.s("id")));
        need(!items.isEmpty(), "请选择商品");
        Map<String, List<M>> byBiz = items.stream().collect(Collectors.groupingBy(c -> byId(products, c.s("productId")).s("businessId"), LinkedHashMap::new, Collectors.toList()));
        List<M> out = new ArrayList<>();
        byBiz.forEach((bid, list) -> {
            List<M> lines = new ArrayList<>();
            double sum = 0;
            for (M c : list) {
                M p = byId(products, c.s("productId"));
                lines.add(m("id", p.s("id"), "name", p.s("name"), "price", p.s("price"), "image", p.s("image"), "quantity", c.get("quantity")));
                sum += p.d("price") * (Integer) c.get("quantity");
            }
            out.add(orderView(newOrder("product", u, sum).set("businessId", bid, "orderItemList", lines)));
        });
        carts.removeAll(items);
        return out;
    }

    Object createBusinessOrder(Req r) {
        M u = user(r), b = biz(r.p("businessId"));
        need(!b.s("appId").isEmpty() && b.s("appId").equals(r.p("appId")), "商家信息错误");
        String[] names = r.p("productNames").split(","), imgs = r.p("productImgs").split(",", -1), prices = r.p("productPrices").split(","), nums = r.p("productNumbers").split(",");
        need(!r.p("productNames").isEmpty() && names.length == prices.length && names.length == nums.length, "商品信息错误");
        List<M> lines = new ArrayList<>();
        double sum = 0;
        int count = 0;
        for (int k = 0; k < names.length; k++) {
            int q = i(nums[k], 0);
            need(q > 0, "商品信息错误");
            lines.add(m("name", names[k], "price", money(num(prices[k])), "image", k < imgs.length ? imgs[k] : "", "quantity", q));
            sum += num(prices[k]) * q;
            count += q;
        }
        M o = newOrder("product", u, sum).set("businessId", b.s("id"), "appId", b.s("appId"), "appKey", b.s("appKey"), "orderItemList", lines,
                "productName", names[0], "productImg", lines.get(0).s("image"), "productPrice", lines.get(0).s("price"), "productNumber", String.valueOf(count));
        return List.of(orderView(o));
    }

    Object submitOrders(Req r) {
        List<M> list = myOrders(r, r.p("orderIds"));
        M addr = r.p("addressId").isEmpty() ? null : first(addresses, a -> a.s("id").equals(r.p("addressId")) && a.s("userId").equals(r.p("userId")));
        need(r.p("addressId").isEmpty() || addr != null, "收货地址不存在");
        String tn = "T" + sn();
        for (M o : list) {
            need(o.s("orderStatus").equals("00"), "订单已支付");
            o.set("tradeNumber", tn, "payMenthod", r.p("payMenthod"));
            if (!r.p("remarks").isEmpty()) {
                o.put("remarks", r.p("remarks"));
            }
            if (addr != null) {
                o.set("addrName", addr.s("consignee"), "addrPhone", addr.s("phone"), "addrArea", addr.s("area") + " " + addr.s("address"), "addrInfo", addr.s("address"));
            }
        }
        return m("orderList", list.stream().map(this::orderView).collect(Collectors.toList()), "weixin", weixin(r.p("payMenthod"), tn));
    }

    /** WeChat prepay parameters for a wxpay order; nothing for other ways. */
    M weixin(String payWay, String ref) {
        // Sign is always empty and appid a fixed value in this stub, while WeChat Pay's app
        // payment expects these fields to carry a signature computed over them.
        return !"wxpay".equals(payWay) ? null : m("appid", "wx-gkp-standin", "partnerid", "gkp", "prepayid", ref, "packageValue", "Sign=WXPay",
                "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "Sign", "");
    }

    /** A consumed wallet payment (rClass 3) of this amount not yet used for anything pays it; true if one was found. */
    boolean payWithPoints(String uNumber, double amount) {
        M w = first(wallet, x -> x.s("uNumber").equals(uNumber) && x.s("rClass").equals("3") && Boolean.TRUE.equals(x.get("done"))
                && !Boolean.TRUE.equals(x.get("applied")) && cents(x.d("price")) == cents(amount));
        if (w != null) {
            w.put("applied", true);
        }
        return w != null;
    }

    Object updStatus(Req r) {
        M u = user(r);
        List<M> list = where(orders, o -> o.s("userId").equals(u.s("uNumber")) && !r.p("tradeNumber").isEmpty() && o.s("tradeNumber").equals(r.p("tradeNumber")));
        need(!list.isEmpty(), "订单不存在");
        List<M> unpaid = where(list, o -> o.s("orderStatus").equals("00"));
        need(unpaid.isEmpty() || payWithPoints(u.s("uNumber"), unpaid.stream().mapToDouble(o -> o.d("amount")).sum()), "订单未支付");
        unpaid.forEach(this::paid);
        return new Msg("支付成功", "");
    }

    M shop(Req r) {
        M shop = r.body() == null ? null : pospal.get(String.valueOf(r.body().get("appId")));
        need(shop != null, "appId无效");
        return shop;
    }

    @SuppressWarnings("unchecked")
    Object pospalPage(Req r, String list, String key) {
        List<M> rows = (List<M>) shop(r).get(list);
        Object pb = r.body().get("postBackParameter");
        String after = pb instanceof Map ? String.valueOf(((Map<String, Object>) pb).get("parameterValue")) : "";
        int from = 0;
        for (int k = 0; k < rows.size(); k++) {
            if (rows.get(k).s(key).equals(after)) {
                from = k + 1;
            }
        }
        List<M> out = rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + 5));
        String next = from + 5 < rows.size() ? out.get(out.size() - 1).s(key) : "";
        return m("postBackParameter", m("parameterType", "LAST_RESULT_MAX_ID", "parameterValue", next), "result", new ArrayList<>(out), "pageSize", 5);
    }

    @SuppressWarnings("unchecked")
    Object pospalOrder(Req r) {
        M shop = shop(r);
        List<Map<String, Object>> items = r.body().get("items") instanceof List ? (List<Map<String, Object>>) r.body().get("items") : List.of();
        need(!items.isEmpty(), "订单商品为空");
        for (Map<String, Object> it : items) {
            M g = first((List<M>) shop.get("goods"), x -> x.s("uid").equals(String.valueOf(it.get("productUid"))));
            need(g != null, "商品不存在");
            need(i(String.valueOf(it.get("quantity")), 0) > 0 && g.d("stock") >= i(String.valueOf(it.get("quantity")), 0), g.s("name") + "库存不足");
        }
        for (Map<String, Object> it : items) {
            M g = first((List<M>) shop.get("goods"), x -> x.s("uid").equals(String.valueOf(it.get("productUid"))));
            g.put("stock", String.valueOf((int) g.d("stock") - i(String.valueOf(it.get("quantity")), 0)));
        }
        M o = new M(r.body()).set("orderNo", "YB" + sn(), "state", "created");
        pospalOrders.add(o);
        return m("orderNo", o.s("orderNo"));
    }

    Object pospalState(Req r, String from, String to) {
        String appId = shop(r).s("appId");
        M o = first(pospalOrders, x -> x.s("appId").equals(appId) && x.s("orderNo").equals(String.valueOf(r.body().get("orderNo"))));
        need(o != null, "订单不存在");
        need(o.s("state").equals(from), "订单状态错误");
        o.put("state", to);
        return null;
    }

    // ---------------------------------------------------------------- the user's own things

    void routeUser() {
        gkp("common/util/version", r -> {
            M v = obj(seed, "version");
            need(newer(v.s("versionCode"), r.p("versionCode")), "已是最新版本");
            return m("versionCode", v.s("versionCode"), "apkUrl", r.base() + v.s("apkPath"));
        });
        gkp("common/smsInf/ipGetArea", r -> {
            M p = obj(seed, "position");
            return m("code", p.s("adcode"), "city", p.s("city"), "lat", p.s("lat"), "lon", p.s("lng"));
        });
        gkp("common/util/about", r -> html("关于我们", "<p>" + obj(seed, "pages").s("about") + "</p>"));
        gkp("common/util/userAgreement", r -> html("注册协议", "<p>" + obj(seed, "pages").s("userAgreement") + "</p>"));
        gkp("common/util/upload", r -> new Msg("上传成功", m("fileName", r.p("fileImg@name"), "basePath", saveFile(r, "fileImg"))));
        gkp("common/util/oosUpload", r -> {
            M u = user(r);
            need(u.s("phone").equals(r.p("userName")), "账号不匹配");
            if (!r.p("pwd").isEmpty()) {
                need(u.s("pwd").equals(r.q().get("pwd")), "输入密码错误！");
            } else {
                useCode(r, r.p("cid"), u.s("phone"));
            }
            u.put("face", saveFile(r, "fileImg"));
            return new Msg("人脸录入成功", u.s("face"));
        });
        gkp("common/util/isUserFace", r -> {
            M u = userByPhone(r.p("userName"));
            need(u != null, "用户不存在");
            return u.s("face").isEmpty() ? "0" : "1";
        });
        gkp("user/users/login", r -> accountModel(legacyUser(r)));
        gkp("user/agentUser/updNickName", r -> {
            M u = user(r);
            need(!r.p("nickName").isEmpty(), "昵称不能为空");
            u.put("nickName", r.p("nickName"));
            return new Msg("修改成功", accountModel(u));
        });
        gkp("user/agentUser/userRecord", r -> "GKPUSER=" + user(r).s("uNumber"));
        gkp("user/agentUser/checkAgent", r -> user(r).s("parentId").isEmpty() ? "0" : "1");
        gkp("user/agentUser/isBindingAgent", this::bind);
        gkp("user/agentUser/parent", r -> List.of(parent(user(r))));
        gkp("user/agentUser/newuserParent", r -> {
            String no = user(r).s("uNumber");
            return page(r, "1".equals(r.p("type")) ? users.values().stream().filter(x -> x.s("parentType").equals("2") && x.s("parentId").equals(no))
                    .map(x -> m("userName", x.s("phone"), "nickName", x.s("nickName"), "parentMoney", money(rebated(no, x.s("uNumber"))))).collect(Collectors.toList())
                    : where(businesses, b -> b.s("parentId").equals(no)).stream()
                    .map(b -> m("businessName", b.s("name"), "businessUserName", b.s("contacts"), "parentMoney", money(0))).collect(Collectors.toList()), false);
        });
        gkp("user/rebate/userRebate", r -> {
            String no = user(r).s("uNumber");
            double spent = where(orders, o -> o.s("userId").equals(no) && Arrays.asList("01", "03").contains(o.s("orderStatus"))).stream().mapToDouble(o -> o.d("amount")).sum();
            return m("totalConsumption", money(spent), "needPrice", money(rebated(no, null)), "stayPrice", money(rebated(no, null)), "alreadyPrice", money(0));
        });
        gkp("user/rebate/userMoneyRecord", r -> page(r, newestFirst(where(rebates, x -> x.s("userId").equals(user(r).s("uNumber")))), false));
        gkp("user/my/saveAddress", this::saveAddress);
        gkp("user/my/userAddress", r -> all(newestFirst(where(addresses, a -> a.s("userId").equals(user(r).s("uNumber"))))));
        gkp("user/my/delAddress", r -> {
            String no = user(r).s("uNumber");
            need(addresses.removeIf(a -> a.s("id").equals(r.p("id")) && a.s("userId").equals(no)), "地址不存在");
            return new Msg("删除成功", "");
        });
        gkp("user/my/saveFavorite", r -> {
            M u = user(r), b = biz(r.p("businessId")), f = first(favs, x -> x.s("userId").equals(u.s("uNumber")) && x.s("businessId").equals(b.s("id")));
            if (f != null) {
                favs.remove(f);
                return new Msg("取消收藏", "0");
            }
            favs.add(m("id", id("FV"), "userId", u.s("uNumber"), "businessId", b.s("id"), "createDate", now()));
            return new Msg("收藏成功", "1");
        });
        gkp("user/my/userFavorite", r -> page(r, newestFirst(where(favs, f -> f.s("userId").equals(user(r).s("uNumber")))).stream()
                .map(f -> m("id", f.s("id"), "createDate", f.s("createDate"), "usersId", f.s("userId"), "business", bizView(biz(f.s("businessId")), "", ""), "distance", ""))
                .collect(Collectors.toList()), false));
        gkp("user/my/delFavorite", r -> {
            String no = user(r).s("uNumber");
            need(favs.removeIf(f -> f.s("id").equals(r.p("id")) && f.s("userId").equals(no)), "收藏不存在");
            return new Msg("删除成功", "");
        });
        gkp("user/my/saveProblem", r -> {
            need(!r.p("content").isEmpty(), "建议不能为空");
            feedback.add(m("id", id("P"), "userId", r.p("userId"), "content", r.p("content"), "createDate", now()));
            return new Msg("提交成功,感谢您的反馈", "");
        });
        gkp("mch/bank/save", r -> {
            M u = users.get(r.p("businessId"));
            need(u != null, "请先登录");
            need(!r.p("name").isEmpty() && !r.p("bankType").isEmpty(), "请填写完整的银行卡信息");
            need(r.p("bankNo").matches("\\d{16,19}"), "请输入正确的卡号");
            M c = m("id", id("BK"), "userId", u.s("uNumber"), "name", r.p("name"), "bankNo", r.p("bankNo"), "bankType", r.p("bankType"),
                    "bankCode", r.p("bankCode"), "type", r.p("type"), "createDate", now());
            cards.add(c);
            return new Msg("保存成功", c.s("id"));
        });
        gkp("mch/bank/list", r -> page(r, where(cards, c -> c.s("userId").equals(user(r).s("uNumber"))), false));
        gkp("mch/bank/del", r -> {
            String no = user(r).s("uNumber");
            need(cards.removeIf(c -> c.s("id").equals(r.p("id")) && c.s("userId").equals(no)), "银行卡不存在");
            return new Msg("删除成功", "");
        });
        gkp("user/pointAd/list", r -> page(r, byDistance(where(ads, a -> a.s("status").equals("3")).stream()
                .map(a -> a.with("distance", distance(r.p("lat"), r.p("lng"), a))).collect(Collectors.toList())), false));
        gkp("mch/pointAd/list", r -> page(r, newestFirst(where(ads, a -> a.s("userId").equals(user(r).s("uNumber")) && a.s("status").equals(r.p("status")))), false));
        gkp("user/pointAd/save", this::saveAd);
        gkp("mch/pointAd/createPointAdOrder", r -> {
            M u = user(r), ad = myAd(r);
            need(ad.s("status").equals("0"), "广告已支付");
            M o = newOrder("ad", u, ad.d("zongjia")).set("adId", ad.s("id"), "payMenthod", r.p("payMethod"), "tradeNumber", "T" + sn());
            return payOrder(o);
        });
        gkp("user/pointAd/yuePoindAd", r -> {
            M ad = myAd(r);
            if (ad.s("status").equals("0")) {
                need(payWithPoints(ad.s("userId"), ad.d("zongjia")), "支付未完成");
                ad.put("status", "1");
                where(orders, o -> o.s("adId").equals(ad.s("id")) && o.s("orderStatus").equals("00")).forEach(o -> o.set("orderStatus", "01", "payDate", now()));
            }
            need(!ad.s("status").equals("0"), "支付未完成");
            return new Msg("发布成功", ad);
        });
        gkp("mch/pointAd/userUnderPointAd", r -> {
            M ad = myAd(r);
            need(ad.s("status").equals("3"), "广告未在投放中");
            double refund = Math.max(0, ad.d("zongjia") - ad.d("lingqufenshu") * ad.d("danjia"));
            ad.put("status", "4");
            if (cents(refund) > 0) {
                credits.add(m("uNumber", ad.s("userId"), "rClass", "4", "amount", money(refund), "used", false));
            }
            return new Msg("下架成功,退还" + money(refund) + "元", "");
        });
        gkp("user/scanCode/scan", this::scan);
        gkp("user/gift/detail", r -> {
            user(r);
            return giftView(r.p("giftId"));
        });
        gkp("user/gift/createScanOrder", r -> {
            M u = user(r), g = giftView(r.p("giftId"));
            need(g.d("availableNum") > 0, "礼品已抽完");
            return payOrder(newOrder("gift", u, g.d("price")).set("giftId", g.s("id"), "businessId", g.s("businessId"), "deviceId", r.p("deviceId"),
                    "payMenthod", r.p("payMethod"), "tradeNumber", "T" + sn()));
        });
        gkp("user/gift/getWinResult", this::winResult);
        gkp("user/gift/updOrderAddr", r -> {
            M o = myOrders(r, r.p("orderId")).get(0), a = first(addresses, x -> x.s("id").equals(r.p("addrId")) && x.s("userId").equals(o.s("userId")));
            need("1".equals(o.s("isWin")), "订单不存在");
            need(a != null, "收货地址不存在");
            o.set("addrName", a.s("consignee"), "addrPhone", a.s("phone"), "addrArea", a.s("area") + " " + a.s("address"), "addrInfo", a.s("address"));
            return new Msg("领取成功,请等待发货", "");
        });
        gkp("user/my/myGiftList", r -> page(r, newestFirst(where(orders, o -> o.s("userId").equals(user(r).s("uNumber")) && "1".equals(o.s("isWin")))).stream()
                .map(o -> giftView(o.s("giftId")).set("id", o.s("id"), "createDate", o.s("createDate"), "isWin", "1")).collect(Collectors.toList()), false));
        on("/GkpService/h5/gift/index", r -> {
            M g = giftView(r.p("giftId"));
            return html("礼品抽奖", "<p>" + ((M) g.get("product")).s("name") + " 参与金额 " + g.s("price") + " 元,剩余 " + g.s("availableNum") + " 份</p>"
                    + "<button onclick=\"myJsf.toPay('" + g.s("id") + "','" + r.p("businessId") + "','" + r.p("deviceId") + "')\">立即参与</button>");
        });
        on("/GkpService/h5/gift/result", r -> {
            M o = byId(orders, r.p("orderId"));
            need(o != null && o.s("kind").equals("gift") && !o.s("isWin").isEmpty(), "订单不存在或未支付");
            return "1".equals(o.s("isWin")) ? html("恭喜中奖", "<button onclick=\"myJsf.winSuccess('" + o.s("id") + "')\">填写收货地址</button>")
                    : html("未中奖", "<button onclick=\"myJsf.winFaild()\">再试一次</button>");
        });
        on("/GkpService/h5/yiyuan/buy", r -> {
            M u = user(r), p = byId(products, r.p("product_id"));
            need(p != null, "商品不存在");
            need(num(r.p("money")) > 0, "金额错误");
            M o = newOrder("yiyuan", u, num(r.p("money"))).set("productId", p.s("id"), "payMenthod", r.p("payMethod"));
            return m("yiyuanOrder", m("code", o.s("sn"), "money", o.s("amount"), "status", "0", "payType", r.p("payMethod")), "weixin", weixin(r.p("payMethod"), o.s("sn")));
        });
        on("/GkpService/h5/yiyuan/goRecord", r -> {
            M u = r.p("userName").isEmpty() ? user(r) : legacyUser(r);
            StringBuilder sb = new StringBuilder();
            for (M o : newestFirst(where(orders, x -> x.s("userId").equals(u.s("uNumber")) && x.s("kind").equals("yiyuan")))) {
                if (o.s("orderStatus").equals("00") && payWithPoints(u.s("uNumber"), o.d("amount"))) {
                    paid(o);
                }
                sb.append("<p>").append(byId(products, o.s("productId")).s("name")).append(" ").append(o.s("amount")).append("元 ")
                        .append(o.s("orderStatus").equals("00") ? "待支付" : "已支付").append("</p>");
            }
            return html("抢购记录", sb.length() == 0 ? "<p>暂无记录</p>" : sb.toString());
        });
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = i(k < x.length ? x[k] : "0", 0) - i(k < y.length ? y[k] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    M legacyUser(Req r) {
        M u = userByPhone(r.p("userName"));
        need(u != null, "账号不存在");
        need(u.s("pwd").equals(r.q().getOrDefault("userPwd", "")), "密码错误");
        return u;
    }

    /** Rebates owed to this user (from one referred user, when fromId is given); none is paid out yet. */
    double rebated(String no, String fromId) {
        return where(rebates, x -> x.s("userId").equals(no) && (fromId == null || x.s("fromId").equals(fromId))).stream().mapToDouble(x -> x.d("tradeMoney")).sum();
    }

    M accountModel(M u) {
        double frozen = where(withdrawals, w -> w.s("userId").equals(u.s("uNumber")) && !w.s("status").equals("03") && !w.s("status").equals("02"))
                .stream().mapToDouble(w -> w.d("amt")).sum();
        return m("id", u.s("uNumber"), "userName", u.s("phone"), "userPwd", u.s("pwd"), "nickname", u.s("nickName"), "phone", u.s("phone"),
                "userMoney", m("availableMoney", u.d("points"), "totalMoney", u.d("points") + frozen, "freezMoney", frozen));
    }

    Object bind(Req r) {
        M u = user(r);
        String type = r.p("type"), pid = r.p("parentId");
        need(u.s("parentId").isEmpty(), "您已绑定推荐人");
        need(!pid.equals(u.s("uNumber")), "不能绑定自己");
        need(type.equals("1") && byId(agents, pid) != null || type.equals("2") && users.containsKey(pid)
                || type.equals("3") && byId(businesses, pid) != null, "推荐人不存在");
        u.set("parentType", type, "parentId", pid);
        return new Msg("绑定成功", "");
    }

    M parent(M u) {
        String pid = u.s("parentId");
        need(!pid.isEmpty(), "暂无推荐人");
        switch (u.s("parentType")) {
            case "1":
                M a = byId(agents, pid);
                return m("type", "1", "areaName", a.s("areaName"), "agentName", a.s("agentName"));
            case "2":
                M p = users.get(pid);
                return m("type", "2", "userName", p.s("phone"), "nickName", p.s("nickName"));
            default:
                M b = biz(pid);
                return m("type", "3", "businessUserName", b.s("contacts"), "businessName", b.s("name"));
        }
    }

    Object saveAddress(Req r) {
        M u = user(r);
        for (String k : new String[]{"consignee", "phone", "area", "ads"}) {
            need(!r.p(k).isEmpty(), "请填写完整的收货信息");
        }
        M a = r.p("id").isEmpty() ? null : first(addresses, x -> x.s("id").equals(r.p("id")) && x.s("userId").equals(u.s("uNumber")));
        need(r.p("id").isEmpty() || a != null, "地址不存在");
        if (a == null) {
            addresses.add(a = m("id", id("AD"), "userId", u.s("uNumber"), "createDate", now()));
        }
        a.set("consignee", r.p("consignee"), "phone", r.p("phone"), "area", r.p("area"), "address", r.p("ads"), "updateDate", now());
        return new Msg("保存成功", a.s("id"));
    }

    M myAd(Req r) {
        M u = user(r), ad = byId(ads, r.p("id"));
        need(ad != null && ad.s("userId").equals(u.s("uNumber")), "广告不存在");
        return ad;
    }

    Object saveAd(Req r) {
        M u = user(r);
        double danjia = num(r.p("danjia"));
        int fenshu = i(r.p("fenshu"), 0);
        need(!r.p("title").isEmpty(), "请填写广告标题");
        need(!r.p("images").isEmpty(), "请选择广告图片");
        need(danjia >= 0.2, "红包金额最低为0.2元");
        need(fenshu > 0, "请填写红包个数");
        M ad = m("id", id("A"), "userId", u.s("uNumber"), "title", r.p("title"), "images", r.p("images"), "areaId", r.p("areaId"), "danjia", money(danjia),
                "fenshu", String.valueOf(fenshu), "zongjia", money(danjia * fenshu), "lingqufenshu", "0", "lat", r.p("lat"), "lng", r.p("lng"), "status", "0", "createDate", now());
        ads.add(ad);
        return new Msg("广告已生成", ad);
    }

    /** The order as a RechargeModel (id, sn, amount, orderList{id, sn, amount, tradeNumber}, weixin). */
    M payOrder(M o) {
        return m("id", o.s("id"), "sn", o.s("sn"), "amount", o.d("amount"), "orderStatus", o.s("orderStatus"), "orderType", o.s("kind"), "payMenthod", o.s("payMenthod"),
                "userId", o.s("userId"), "orderList", m("id", o.s("id"), "sn", o.s("sn"), "amount", o.s("amount"), "tradeNumber", o.s("tradeNumber")),
                "weixin", weixin(o.s("payMenthod"), o.s("sn")));
    }

    M giftView(String id) {
        M g = byId(gifts, id);
        need(g != null, "礼品不存在");
        return g.with("businessid", g.s("businessId"), "product", productView(byId(products, g.s("productId"))), "business", bizView(biz(g.s("businessId")), "", ""));
    }

    Object scan(Req r) {
        M u = user(r);
        String code = r.p("code");
        if (r.p("type").equals("1")) {
            M gc = first(giftCodes, x -> x.s("code").equals(code));
            need(gc != null, "二维码无效");
            M g = giftView(gc.s("giftId"));
            return r.base() + "/GkpService/h5/gift/index?giftId=" + g.s("id") + "&businessId=" + g.s("businessId") + "&deviceId=" + gc.s("deviceId");
        }
        M rp = first(redPackets, x -> x.s("code").equals(code));
        need(rp != null, "二维码无效");
        need(first(claims, c -> c.s("code").equals(code) && c.s("uNumber").equals(u.s("uNumber"))) == null, "您已领取过该红包");
        need(rp.d("count") > 0, "红包已领完");
        rp.put("count", String.valueOf((int) rp.d("count") - 1));
        claims.add(m("code", code, "uNumber", u.s("uNumber"), "createDate", now()));
        credits.add(m("uNumber", u.s("uNumber"), "rClass", "1", "amount", rp.s("price"), "used", false));
        return m("respCode", "0", "price", rp.s("price"), "slogan", rp.s("slogan"), "image", rp.s("image"), "status", "1", "receiveDate", now(),
                "business", bizView(biz(rp.s("businessId")), "", ""));
    }

    Object winResult(Req r) {
        M o = myOrders(r, r.p("orderId")).get(0);
        need(o.s("kind").equals("gift"), "订单不存在");
        if (o.s("orderStatus").equals("00") && payWithPoints(o.s("userId"), o.d("amount"))) {
            paid(o);
        }
        need(!o.s("orderStatus").equals("00"), "订单未支付");
        if (o.s("isWin").isEmpty()) {
            M g = byId(gifts, o.s("giftId"));
            boolean win = g.d("availableNum") > 0;
            if (win) {
                g.put("availableNum", String.valueOf((int) g.d("availableNum") - 1));
            }
            o.set("isWin", win ? "1" : "0", "winDate", now());
        }
        return r.base() + "/GkpService/h5/gift/result?orderId=" + o.s("id");
    }

    // ---------------------------------------------------------------- the wallet (/api/Tran and the GkpService wallet calls)

    static boolean isCredit(M w) {
        return w.s("rClass").equals("1") || w.s("rClass").equals("4");
    }

    void routeWallet() {
        on("/api/Tran/TranOrder", this::tranOrder);
        on("/api/Tran/Consume", r -> settle(r, false));
        on("/api/Tran/Recharge", r -> settle(r, true));
        gkp("user/wallet/recharge", r -> {
            M u = legacyUser(r);
            need(num(r.p("amt")) > 0, "金额错误");
            return payOrder(newOrder("recharge", u, num(r.p("amt"))).set("payMenthod", r.p("payMethod"), "tradeNumber", "T" + sn()));
        });
        gkp("user/wallet/txnList", r -> {
            String no = legacyUser(r).s("uNumber");
            return page(r, newestFirst(where(wallet, w -> w.s("uNumber").equals(no) && Boolean.TRUE.equals(w.get("done")) && isCredit(w) == "00".equals(r.p("tradeType")))).stream()
                    .map(w -> m("id", w.s("Oid"), "createDate", w.s("createDate"), "tradeDescription", w.s("remark"), "tradeMoney", w.d("price"),
                            "tradeType", isCredit(w) ? "00" : "01")).collect(Collectors.toList()), false);
        });
        gkp("user/wallet/takeCash", r -> {
            M u = legacyUser(r);
            double amt = num(r.p("amt"));
            need(!r.p("name").isEmpty() && !r.p("accountNo").isEmpty(), "请填写完整的提现信息");
            need(amt > 0, "金额错误");
            need(u.d("points") >= amt, "余额不足");
            u.put("points", money(u.d("points") - amt));
            wallet.add(m("Oid", id("O"), "uNumber", u.s("uNumber"), "price", money(amt), "type", "5", "rClass", "2", "remark", "提现",
                    "paid", true, "done", true, "applied", true, "createDate", now()));
            withdrawals.add(m("id", id("W"), "userId", u.s("uNumber"), "amt", money(amt), "status", "00", "createDate", now(),
                    "bank", m("name", r.p("name"), "bankNo", r.p("accountNo"), "bankType", "支付宝")));
            return new Msg("提现申请已提交", "");
        });
        gkp("user/wallet/userTakeCash", r -> {
            M u = user(r), card = first(cards, c -> c.s("id").equals(r.p("bankId")) && c.s("userId").equals(r.p("userId")));
            need(card != null, "银行卡不存在");
            M w = first(wallet, x -> x.s("uNumber").equals(u.s("uNumber")) && x.s("rClass").equals("2") && Boolean.TRUE.equals(x.get("done"))
                    && !Boolean.TRUE.equals(x.get("applied")) && cents(x.d("price")) == cents(num(r.p("amt"))));
            need(w != null, "提现金额未从钱包扣除");
            w.put("applied", true);
            withdrawals.add(m("id", id("W"), "userId", u.s("uNumber"), "amt", money(num(r.p("amt"))), "status", "00", "createDate", now(), "bank", card));
            return new Msg("提现已申请,请耐心等候", "");
        });
        gkp("user/wallet/userTakeCashList", r -> page(r, newestFirst(where(withdrawals, w -> w.s("userId").equals(user(r).s("uNumber")))), false));
    }

    /** A wallet order: credits (rClass 1 top-up or red packet, 4 refund) are paid by a matching red packet or refund, or by a payment; debits (2 withdrawal, 3 payment) by points. */
    Object tranOrder(Req r) {
        M u = users.get(r.p("uNumber"));
        need(u != null, "用户不存在");
        double price = num(r.p("price"));
        String cls = r.p("rClass");
        need(price > 0, "金额错误");
        need(Arrays.asList("1", "2", "3", "4").contains(cls), "交易类型错误");
        M w = m("Oid", id("O"), "uNumber", u.s("uNumber"), "price", money(price), "type", r.p("type"), "rClass", cls, "remark", r.p("remark"),
                "paid", false, "done", false, "applied", false, "createDate", now());
        if (isCredit(w)) {
            M c = first(credits, x -> x.s("uNumber").equals(u.s("uNumber")) && x.s("rClass").equals(cls) && !Boolean.TRUE.equals(x.get("used")) && cents(x.d("amount")) == cents(price));
            need(c != null || cls.equals("1"), "没有可退还的款项");
            if (c != null) {
                c.put("used", true);
                w.put("paid", true);
            }
        }
        wallet.add(w);
        return new Msg("下单成功", List.of(m("Res", "1", "Oid", w.s("Oid"), "Code", "1", "Point", w.s("price"))));
    }

    Object settle(Req r, boolean credit) {
        M u = users.get(r.p("uNumber")), w = first(wallet, x -> x.s("Oid").equals(r.p("Oid")) && x.s("uNumber").equals(r.p("uNumber")));
        need(u != null && w != null && isCredit(w) == credit, "订单不存在");
        need(!Boolean.TRUE.equals(w.get("done")), "订单已处理");
        need(!credit || Boolean.TRUE.equals(w.get("paid")), "订单未支付");
        need(credit || u.d("points") >= w.d("price"), "余额不足");
        u.put("points", money(u.d("points") + (credit ? 1 : -1) * w.d("price")));
        w.set("done", true, "createDate", now());
        return new Msg(credit ? "充值成功" : "支付成功", List.of(m("Res", "1", "Oid", w.s("Oid"), "Code", "1", "Point", u.s("points"))));
    }
}
