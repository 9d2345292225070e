// Stand-in for the app's server: its data (seed.json), its state in memory and the answer of every endpoint the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

class Shop {
    static final Gson GSON = new Gson();

    static class Gift { int id, difference, status; String name, cover, begin_time, end_time; }
    static class Dish extends Gift { int category_id, brand_id, limits, is_compose, cover_type, mandatory; float price; String main_cover, detail_url, desc; List<Gift> side_dishes, drinks; }
    static class Store { int id, deliver_id, deliver_rate, radius, beyond_radius, status, delivery_fee, free_delivery_money, min_money, overtime, base_time, prepare_minutes, deliver_minutes; String name, deliver_name, address, begin_time, end_time, courier, courier_mobile; double lat, lng; List<Integer> brands, sold_out; }
    static class Category { int category_id; String category_name, hot_icon; }
    static class Brand { int brand_id, type; String brand_name, cover, desc, icon; }
    static class CouponDef { String code, kind, from_desc, desc; double minus_amount, expire_amount; int days, brand_id; }
    static class Plan { int plan_id, days; float price, original_price; }
    static class Vip { String id, name, description, icon, icon_me; boolean on_sale; List<Plan> plans; }
    static class NegOption { int type; String id, label; }
    static class Seed {
        String service_phone, sign_key, wx_app_id, wx_partner_id, agreement_html, share_html;
        List<Store> stores; List<Category> categories; List<Dish> dishes; List<Brand> brands; List<CouponDef> coupons; List<Vip> vip_services; List<NegOption> negative_options;
        CouponDef invite_coupon, order_gift, overtime_coupon;
        JsonArray delivery_labels, products_plus; JsonObject splash;
    }

    static class Coupon { int id, status = 1, brand_id; long create_time; String from_desc, desc, valid_until, coupon_code_phone; double expire_amount, minus_amount; }
    static class User {
        String phone, invite, avatar, cid; boolean registered;
        Set<String> redeemed = new HashSet<>(); List<Coupon> coupons = new ArrayList<>(); List<Map<String, Object>> addresses = new ArrayList<>();
        Map<String, long[]> vip = new HashMap<>(); Map<String, Integer> pending = new LinkedHashMap<>();
    }
    /** Serialized as the app's OrderDetails; transient fields stay on the server. */
    static class Order {
        String order_code, store_id, address_id, address, remark, store_name, store_address, consignee, consignee_mobile, deliver_photo, deliver_uid, deliver_name, deliver_mobile, deliver_mins,
                coupon_money, tip_money = "0.00", deliver_money, amount_total, actual_money, delivery_evaluate, custom_evaluate, invoice_header;
        int status, deliver_method, pay_method, invoice_type, overtime, rate, stars, order_evaluated, evaluated, display;
        long operation_time, create_time, evaluate_time;
        double store_lat, store_lng, address_lat, address_lng;
        Coupon overtime_coupon; boolean got_overtime_coupon;
        List<Object> negative_options; List<Map<String, Object>> menus;
        transient User user; transient Store store; transient Coupon gift, used; transient long paid, favoured; transient double money;
        transient List<String> covers, negative = new ArrayList<>(); transient List<Map<String, Object>> flow = new ArrayList<>();
    }
    static class Priced { double food; int count; List<Map<String, Object>> lines = new ArrayList<>(); List<String> covers = new ArrayList<>(); }
    static class Fail extends RuntimeException { final int code; Fail(int code, String msg) { super(msg); this.code = code; } }

    final String base;
    final Seed seed;
    final Random rnd = new Random();
    final Map<String, String> sms = new HashMap<>(), texted = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int seq;

    Shop(String base) throws Exception {
        this.base = base;
        try (InputStream in = Shop.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = GSON.fromJson(new String(StubServer.read(in), StandardCharsets.UTF_8).replace("{base}", base), Seed.class);
        }
        for (Dish d : seed.dishes) {
            d.detail_url = base + "static/menu/" + d.id + ".html";
            for (List<Gift> gifts : Arrays.asList(Arrays.<Gift>asList(d), d.side_dishes, d.drinks))
                for (Gift g : gifts == null ? new ArrayList<Gift>() : gifts) {
                    if (g.status == 0) g.status = 1;
                    if (g.begin_time == null) { g.begin_time = "00:00"; g.end_time = "23:59"; }
                }
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Fail fail(String msg) { return new Fail(400, msg); }
    static long now() { return Instant.now().getEpochSecond(); }
    static long today() { return LocalDate.now().toEpochDay(); }
    static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }
    static int intParam(Map<String, String> p, String k) { String v = p.get(k); return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim()); }
    static double doubleParam(Map<String, String> p, String k) { String v = p.get(k); return v == null || v.isEmpty() ? 0 : Double.parseDouble(v.trim()); }
    static boolean open(String begin, String end) {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        return now.compareTo(begin) >= 0 && now.compareTo(end) <= 0;
    }
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(a));
    }
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b & 0xFF));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a request: byte[] for an image, String for a page, a Map for the JSON envelope, null when the path is unknown. */
    Object call(String path, Map<String, String> p, byte[] file) {
        if (path.startsWith("static/")) return file(path);
        if (path.equals("api/base/user_agreement_html")) return seed.agreement_html;
        if (path.equals("api/base/share_wechat_coupon_html")) return sharePage(p.get("order_id"));
        try {
            Object r = api(path, p, file);
            return r == this ? null : map("success", true, "error", "", "code", 200, "response_params", r);
        } catch (Fail e) {
            return map("success", false, "error", e.getMessage(), "code", e.code);
        } catch (RuntimeException e) {
            return map("success", false, "error", "参数错误：" + e, "code", 400);
        }
    }

    Object file(String path) {
        if (files.containsKey(path)) return files.get(path);
        if (path.startsWith("static/images/")) return StubServer.png(path.hashCode() | 0x404040);
        if (path.startsWith("static/menu/")) {
            Dish d = dish(Integer.parseInt(path.replaceAll("\\D", "")));
            if (d != null) return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + d.name + "</h3><p>" + d.desc + "</p><p>￥" + fmt(d.price) + "</p></body></html>";
        }
        return null;
    }

    String sharePage(String id) {
        Order o = orders.get(id);
        String text = "红包已被领完";
        if (o != null && o.gift != null) text = o.store_name + "送您" + fmt(o.gift.minus_amount) + "元红包，满" + fmt(o.gift.expire_amount) + "元可用";
        for (User u : users.values()) if (u.invite.equals(id)) text = "好友邀请您加入，注册时输入邀请码" + id + "领取" + fmt(seed.invite_coupon.minus_amount) + "元红包";
        return String.format(seed.share_html, text);
    }

    Object api(String path, Map<String, String> p, byte[] file) {
        switch (path) {
            case "api/base/splash_screen": return seed.splash;
            case "api/base/get_sms_code": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(phone, code);
                texted.put(phone, code);
                System.out.println("[stubserver] SMS to " + phone + ": 您的验证码是" + code);
                return map();
            }
            case "api/base/login_by_sms_code": {
                String phone = p.get("phone"), code = sms.get(phone);
                if (code == null) throw fail("请先获取验证码");
                if (!code.equals(p.get("sms_code"))) throw fail("验证码错误");
                sms.remove(phone);
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.phone = phone;
                    u.invite = "YW" + (1001 + users.size());
                    users.put(phone, u);
                }
                String token = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
                tokens.put(token, u);
                return map("token", token, "vip", vipLeft(u, "1") > 0 ? 1 : 0);
            }
            case "api/base/me_info": {
                User u = user(p);
                boolean uncommented = false;
                int points = 0;
                for (Order o : orders.values())
                    if (o.user == u && status(o) == 4) { uncommented |= o.evaluated == 0; points += (int) o.money; }
                Map<String, Object> vip = new LinkedHashMap<>();
                for (Vip v : seed.vip_services) {
                    long[] t = u.vip.get(v.id);
                    int left = vipLeft(u, v.id);
                    vip.put(v.id, map("description", v.description, "icon", v.icon, "name", v.name, "icon_me", v.icon_me,
                            "end_date", t == null ? "" : LocalDate.ofEpochDay(t[1]).toString(), "remaining_days", left,
                            "remaining_percent", t == null ? 0f : (float) left / (t[1] - t[0]), "available", left > 0, "on_sale", v.on_sale));
                }
                return map("account", u.phone, "avatar", u.avatar != null ? u.avatar : base + "static/images/touxiang@3x.png", "coupon_code", u.invite,
                        "service_phone", seed.service_phone, "evaluate", uncommented ? 0 : 1, "points", points, "vip_services", vip);
            }
            case "api/base/get_coupon_for_register": {
                User u = user(p), from = null;
                String code = p.get("coupon_code") == null ? "" : p.get("coupon_code").trim();
                CouponDef d = def(code, "register");
                for (User o : users.values()) if (o.invite.equalsIgnoreCase(code)) from = o;
                if (from == u) throw fail("不能使用自己的邀请码");
                if (d == null && from != null) d = seed.invite_coupon;
                if (d == null) throw fail("优惠码无效");
                if (u.registered) throw fail("您已领取过新用户优惠券");
                u.registered = true;
                Coupon c = grant(u, d);
                c.coupon_code_phone = from == null ? "" : from.phone;
                return c;
            }
            case "api/base/get_coupon_by_code": {
                User u = user(p);
                CouponDef d = def(p.get("coupon_code"), "redeem");
                if (d == null) throw fail("优惠码无效");
                if (!u.redeemed.add(d.code)) throw fail("该优惠码已兑换过");
                return grant(u, d);
            }
            case "api/base/get_user_coupons": {
                User u = user(p);
                for (Coupon c : u.coupons) if (c.status == 1 && LocalDate.parse(c.valid_until).toEpochDay() < today()) c.status = 3;
                return u.coupons;
            }
            case "api/base/get_my_coupon_code": {
                User u = user(p);
                String free = "";
                for (CouponDef d : seed.coupons) if (!u.registered && d.kind.equals("register")) free = d.code;
                return map("coupon_code", u.invite, "available_coupon_code", free);
            }
            case "api/base/upload_avatar": {
                User u = user(p);
                if (file == null) throw fail("请选择头像");
                String name = "static/avatars/" + u.phone + "-" + (++seq) + ".png";
                files.put(name, file);
                u.avatar = base + name;
                return map("avatar", u.avatar);
            }
            case "api/notification/upload_getui_cid": {
                User u = user(p);
                if (p.get("cid") == null || p.get("cid").isEmpty()) throw fail("cid为空");
                u.cid = p.get("cid");
                return map("cid", u.cid);
            }
            case "api/notification/push_product_plus": {
                for (JsonElement e : seed.products_plus) {
                    if (!e.getAsJsonObject().get("product_id").getAsString().equals(p.get("coupon_id"))) continue;
                    int sent = 0;
                    for (User u : users.values()) if (u.cid != null) sent++;
                    System.out.println("[stubserver] push product plus " + p.get("coupon_id") + " to " + sent + " devices");
                    return map("product_id", p.get("coupon_id"), "sent", sent);
                }
                throw fail("商品不存在");
            }
            case "api/base/vip_service_detail": {
                Vip v = vip(p.get("service_type"));
                if (v == null) throw fail("服务不存在");
                return map("icon", v.icon, "name", v.name, "plans", v.plans);
            }
            case "api/base/vip_service_buy": {
                User u = user(p);
                int planId = intParam(p, "plan_id"), pay = intParam(p, "pay_method");
                Vip v = null;
                Plan plan = null;
                for (Vip x : seed.vip_services) for (Plan y : x.plans) if (v == null && y.plan_id == planId) { v = x; plan = y; }
                if (v == null) throw fail("套餐不存在");
                if (!v.on_sale) throw fail("该服务暂停销售");
                if (pay != 2 && pay != 3) throw fail("请选择支付方式");
                long[] t = u.vip.get(v.id);
                boolean on = vipLeft(u, v.id) > 0;
                String no = "V" + number();
                u.pending.merge(v.id, plan.days, Integer::sum);
                return map("name", v.name, "desc", plan.days + "天" + v.name, "icon", v.icon,
                        "start_date", LocalDate.ofEpochDay(on ? t[0] : today()).toString(), "end_date", LocalDate.ofEpochDay((on ? t[1] : today()) + plan.days).toString(),
                        "days", plan.days, pay == 2 ? "wxpay" : "alipay", sign(pay, no, v.name + plan.days + "天", plan.price));
            }
            case "api/menu/products_plus": return seed.products_plus;
            case "api/base/get_user_addresses": return user(p).addresses;
            case "api/base/add_user_address": {
                User u = user(p);
                Map<String, Object> a = map("id", ++seq);
                u.addresses.add(address(p, a));
                a.put("last_address", false);
                return a;
            }
            case "api/base/update_user_address": return address(p, address(user(p), intParam(p, "address_id")));
            case "api/base/delete_user_address": {
                User u = user(p);
                u.addresses.remove(address(u, intParam(p, "address_id")));
                return map();
            }
            case "api/menu/nearest_store": {
                double lat = doubleParam(p, "lat"), lng = doubleParam(p, "lng");
                Store s = nearest(lat, lng, x -> p.get("brand_id") == null || p.get("brand_id").isEmpty() || x.brands.contains(intParam(p, "brand_id")));
                if (s == null) throw fail("附近没有门店");
                double dist = dist(lat, lng, s.lat, s.lng);
                List<Category> categories = new ArrayList<>();
                for (Category c : seed.categories)
                    for (Dish d : seed.dishes) if (d.brand_id == 0 && d.category_id == c.category_id && !categories.contains(c)) categories.add(c);
                return map("store_id", s.id, "store_name", s.name, "begin_time", s.begin_time, "end_time", s.end_time, "status", s.status,
                        "in_area", dist <= s.beyond_radius ? 1 : 0, "ascription", dist > s.radius && dist <= s.beyond_radius ? 1 : 0, "categories", categories);
            }
            case "api/menu/menus": {
                Store s = store(p.get("store_id"));
                List<Object> list = new ArrayList<>();
                for (Dish d : seed.dishes)
                    if (d.brand_id == 0 && (intParam(p, "category_id") == 0 || d.category_id == intParam(p, "category_id"))) list.add(menu(s, d, 0));
                return list;
            }
            case "api/menu/index_info": {
                double lat = doubleParam(p, "lat"), lng = doubleParam(p, "lng");
                Store s = nearest(lat, lng, x -> dist(lat, lng, x.lat, x.lng) <= x.beyond_radius);
                List<Brand> list = new ArrayList<>();
                for (Brand b : seed.brands) if (s != null && s.brands.contains(b.brand_id)) list.add(b);
                return list;
            }
            case "api/menu/get_thirdparty_menus": {
                Brand b = brand(intParam(p, "brand_id"));
                if (b == null) throw fail("品牌不存在");
                Store s = null;
                for (Store x : seed.stores) if (x.id == intParam(p, "store_id")) s = x;
                int inArea = s != null && s.brands.contains(b.brand_id) && dist(doubleParam(p, "lat"), doubleParam(p, "lng"), s.lat, s.lng) <= s.beyond_radius ? 1 : 0;
                List<Object> list = new ArrayList<>();
                for (Dish d : seed.dishes) if (d.brand_id == b.brand_id) list.add(menu(s, d, inArea));
                return map("menus", list, "in_area", inArea, "brand_cover", b.cover);
            }
            case "api/order/min_money": {
                Store s = store(p.get("store_id"));
                return map("min_money", s.min_money, "delivery_fee", s.delivery_fee);
            }
            case "api/order/deliver_fee": {
                User u = user(p);
                Store s = store(p.get("store_id"));
                price(s, p.get("menus"));
                int queue = 0;
                for (Order o : orders.values()) if (o.store == s && status(o) >= 1 && o.status <= 3) queue++;
                boolean vip = vipLeft(u, "1") > 0;
                return map("order_tip", "前面还有" + queue + "单，预计" + (s.base_time + 5 * queue) + "分钟送达", "base_time", "" + s.base_time, "order_number", "" + queue,
                        "deliver_fee_info", Arrays.asList(map("deliver_id", s.deliver_id, "name", s.deliver_name, "base_fee", s.delivery_fee, "fee_offer", vip ? s.delivery_fee : 0,
                                "rate", s.deliver_rate, "actual_product_money", s.free_delivery_money)));
            }
            case "api/order/create_order": return createOrder(p);
            case "api/order/again_order": {
                user(p);
                Store s = store(p.get("store_id"));
                Priced pr = price(s, p.get("menus"));
                return map("store_id", "" + s.id, "menus", pr.lines, "amount_total", pr.count, "price", pr.food);
            }
            case "api/order/pay_sign": {
                Order o = order(p);
                int pay = intParam(p, "pay_method");
                if (o.status != -1) throw fail("订单无需支付");
                if (pay != 2 && pay != 3) throw fail("请选择支付方式");
                o.pay_method = pay;
                return result(o);
            }
            case "api/order/get_orders": {
                User u = user(p);
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values())
                    if (o.user == u) list.add(map("create_time", o.create_time, "operation_time", o.operation_time, "order_code", o.order_code, "status", status(o),
                            "deliver_method", o.deliver_method, "actual_money", o.actual_money, "evaluated", o.evaluated, "menu_covers", o.covers));
                return list;
            }
            case "api/order/get_order_detail": {
                Order o = order(p);
                o.negative_options = new ArrayList<>();
                for (NegOption n : seed.negative_options)
                    o.negative_options.add(map("type", n.type, "id", n.id, "label", n.label, "selected", o.negative.contains(n.id)));
                return o;
            }
            case "api/order/get_order_flow": {
                Order o = order(p);
                return map("last_event", o.status, "deliver_name", o.deliver_name, "deliver_mobile", o.deliver_mobile, "icon", o.deliver_photo, "flow", o.flow);
            }
            case "api/order/get_remain_overtime": return map("remain_time", remain(order(p)));
            case "api/base/get_payment_for_overtime": {
                Order o = order(p);
                if (!o.got_overtime_coupon) {
                    if (o.status < 1 || o.status > 3 || remain(o) > 0) throw fail("订单未超时");
                    o.overtime_coupon = grant(o.user, seed.overtime_coupon);
                    o.got_overtime_coupon = true;
                }
                return o.overtime_coupon;
            }
            case "api/order/cancel_order": {
                Order o = order(p);
                if (o.status == 2 || o.status == 3) throw fail("订单正在处理中，请电话联系客服取消订单");
                if (o.status != -1 && o.status != 1) throw fail("订单无法取消");
                if (o.used != null) o.used.status = 1;
                if (o.paid > 0 && o.gift != null) o.user.coupons.remove(o.gift);
                event(o, 7, "订单已取消");
                return map("status", o.status);
            }
            case "api/order/consumer_confirm_order": {
                Order o = order(p);
                if (o.status < 1 || o.status > 3) throw fail("订单当前状态无法确认收货");
                if (intParam(p, "choice") == 1) event(o, 4, "订单已送达");
                return map("status", o.status);
            }
            case "api/order/consumer_evaluation": {
                Order o = order(p);
                if (o.status != 4) throw fail("订单完成后才能点评");
                if (o.evaluated == 1) throw fail("订单已点评");
                StringBuilder tags = new StringBuilder();
                String de = p.get("delivery_evaluate"), me = p.get("menu_evaluate");
                if (de != null && !de.isEmpty())
                    for (JsonElement e : new JsonParser().parse(de).getAsJsonArray()) tags.append(tags.length() > 0 ? "&" : "").append(e.getAsString());
                if (me != null && !me.isEmpty())
                    for (JsonElement e : new JsonParser().parse(me).getAsJsonArray())
                        for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                            for (Map<String, Object> line : o.menus) if (kv.getKey().equals(line.get("menu_id"))) line.put("evaluate", kv.getValue().getAsInt());
                o.stars = intParam(p, "stars");
                o.delivery_evaluate = tags.toString();
                o.custom_evaluate = p.get("custom_evaluate");
                o.evaluate_time = now();
                o.evaluated = o.order_evaluated = o.display = 1;
                return map();
            }
            case "api/order/favour_order": {
                Order o = order(p);
                String msg = o.favoured == 0 ? "收藏成功" : "已在" + new SimpleDateFormat("yyyy年M月d日").format(new Date(o.favoured * 1000)) + "收藏";
                if (o.favoured == 0) o.favoured = now();
                return map("message", msg, "favour_time", o.favoured);
            }
            case "api/order/negative_order": {
                Order o = order(p);
                String s = p.get("selected") == null ? "" : p.get("selected").replaceAll("[\\[\\]\" ]", "");
                o.negative = s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split(","));
                return map("selected", o.negative);
            }
            case "api/order/get_delivery_label": return seed.delivery_labels;
        }
        return this;
    }

    Object createOrder(Map<String, String> p) {
        User u = user(p);
        Store s = store(p.get("store_id"));
        Map<String, Object> a = address(u, intParam(p, "address_id"));
        if (s.status == 2) throw fail("临时休息，下次再来过招");
        if (s.status != 1 || !open(s.begin_time, s.end_time)) throw fail("店铺打烊，" + s.begin_time + "~" + s.end_time + "再约！");
        double lat = (Double) a.get("latitude"), lng = (Double) a.get("longitude"), dist = dist(lat, lng, s.lat, s.lng);
        if (dist > s.beyond_radius) throw fail("超出配送范围");
        Priced pr = price(s, p.get("menus"));
        if (dist > s.radius && pr.food < s.min_money) throw fail("还差￥" + fmt(s.min_money - pr.food) + "起送");
        int pay = intParam(p, "pay_method");
        if (pay < 1 || pay > 3) throw fail("请选择支付方式");
        Coupon c = null;
        for (Coupon x : u.coupons) if (x.id == intParam(p, "coupon_id") && x.status == 1) c = x;
        if (intParam(p, "coupon_id") != 0 && c == null) throw fail("优惠券不可用");
        if (c != null && pr.food < c.expire_amount) throw fail("未满足优惠券使用条件");
        int fee = vipLeft(u, "1") > 0 || pr.food >= s.free_delivery_money ? 0 : s.delivery_fee;
        double discount = c == null ? 0 : c.minus_amount, actual = Math.max(0, pr.food + fee - discount);
        if (Math.abs(actual - doubleParam(p, "actual_money")) > 0.01) throw fail("订单金额有误，请重新下单");
        String sign = md5("actual_money=" + p.get("actual_money") + "&coupon_id=" + p.get("coupon_id") + "&timestamp=" + p.get("timestamp") + "&token=" + p.get("token") + "&key=" + seed.sign_key);
        if (!sign.equals(p.get("signature"))) throw fail("签名错误");
        Order o = new Order();
        o.order_code = number();
        o.user = u;
        o.store = s;
        o.store_id = "" + s.id;
        o.store_name = s.name;
        o.store_address = s.address;
        o.store_lat = s.lat;
        o.store_lng = s.lng;
        o.address_id = "" + a.get("id");
        o.address = (a.get("business") == null ? "" : a.get("business") + " ") + (a.get("detail") == null ? "" : a.get("detail"));
        o.address_lat = lat;
        o.address_lng = lng;
        o.consignee = (String) a.get("consignee");
        o.consignee_mobile = (String) a.get("mobile");
        o.remark = p.get("remark");
        o.invoice_type = intParam(p, "invoice_type");
        o.invoice_header = p.get("invoice_header");
        o.pay_method = pay;
        o.deliver_method = intParam(p, "deliver_method");
        o.rate = intParam(p, "rate");
        o.menus = pr.lines;
        o.covers = pr.covers;
        o.amount_total = "" + pr.count;
        o.money = actual;
        o.actual_money = fmt(actual);
        o.deliver_money = fmt(fee);
        o.coupon_money = fmt(discount);
        o.overtime = s.overtime;
        o.deliver_name = s.courier;
        o.deliver_mobile = s.courier_mobile;
        o.deliver_uid = "courier" + s.id;
        o.deliver_photo = base + "static/images/courier" + s.id + ".png";
        o.deliver_mins = "" + s.base_time;
        o.create_time = now();
        if (c != null) { c.status = 2; o.used = c; }
        else if (seed.order_gift != null) o.gift = coupon(seed.order_gift);
        for (Map<String, Object> x : u.addresses) x.put("last_address", x == a);
        orders.put(o.order_code, o);
        event(o, -1, "订单已提交");
        if (pay == 1) paid(o);
        return result(o);
    }

    Map<String, Object> result(Order o) {
        Map<String, Object> r = map("order_code", o.order_code, "overtime", o.overtime, "store_lat", o.store_lat, "store_lng", o.store_lng, "coupon", o.gift);
        if (o.pay_method > 1) r.put(o.pay_method == 2 ? "wxpay" : "alipay", sign(o.pay_method, o.order_code, o.store_name + "订单", o.money));
        return r;
    }

    /** Prepay data as the payment gateways would hand it back; the payment itself stays open until a test marks it paid. */
    Map<String, Object> sign(int pay, String no, String subject, double money) {
        if (pay == 2) {
            // The prepay id here is made locally from the order number, whereas WeChat Pay issues
            // prepay ids from its unified order API.
            String nonce = Long.toHexString(rnd.nextLong()), prepay = "wx" + no;
            long ts = now();
            return map("noncestr", nonce, "prepay_id", prepay, "timestamp", ts, "sign", md5("appid=" + seed.wx_app_id + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + seed.wx_partner_id + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + seed.sign_key));
        }
        String s = "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&total_fee=\"" + fmt(money) + "\"";
        return map("order_str", s + "&sign=\"" + md5(s + seed.sign_key) + "\"&sign_type=\"MD5\"");
    }

    void paid(Order o) {
        o.paid = now();
        event(o, 1, o.pay_method == 1 ? "门店已收到订单" : "支付成功");
        if (o.gift != null) o.user.coupons.add(o.gift);
    }

    void event(Order o, int status, String label) { event(o, status, label, now()); }
    void event(Order o, int status, String label, long time) {
        o.status = status;
        o.operation_time = time;
        o.flow.add(map("label", label, "time", time));
    }

    /** Moves a paid order along preparing and delivery as the store's minutes pass. */
    int status(Order o) {
        Store s = o.store;
        if (o.status == 1 && now() >= o.paid + s.prepare_minutes * 60) event(o, 2, "门店已接单，正在备餐", o.paid + s.prepare_minutes * 60);
        if (o.status == 2 && now() >= o.paid + s.deliver_minutes * 60) event(o, 3, "骑手" + s.courier + "正在配送", o.paid + s.deliver_minutes * 60);
        return o.status;
    }

    int remain(Order o) {
        int st = status(o);
        return st >= 1 && st <= 3 ? (int) Math.max(0, o.overtime - (now() - o.paid)) : 0;
    }

    Priced price(Store s, String json) {
        Priced pr = new Priced();
        Map<Integer, Integer> per = new HashMap<>();
        for (JsonElement e : new JsonParser().parse(json == null ? "[]" : json).getAsJsonArray()) {
            JsonObject it = e.getAsJsonObject();
            Dish d = dish(it.get("menu_id").getAsInt());
            int n = it.get("amount").getAsInt();
            if (d == null || (d.brand_id != 0 && !s.brands.contains(d.brand_id))) throw fail("本店没有该菜品");
            if (d.status != 1 || s.sold_out.contains(d.id)) throw fail(d.name + "已售罄");
            if (!open(d.begin_time, d.end_time)) throw fail("别急！" + d.name + d.begin_time + "~" + d.end_time + "开抢！");
            Gift side = gift(d.side_dishes, it.get("side_dish")), drink = gift(d.drinks, it.get("drink"));
            if (d.mandatory == 1 && side == null) throw fail(d.name + "需要搭配小吃");
            if (n <= 0) throw fail("数量有误");
            per.put(d.id, n + (per.containsKey(d.id) ? per.get(d.id) : 0));
            if (d.limits > 0 && per.get(d.id) > d.limits) throw fail(d.name + "超过本次订单限购次数");
            double unit = d.price + (side == null ? 0 : side.difference) + (drink == null ? 0 : drink.difference);
            pr.food += unit * n;
            pr.count += n;
            if (!pr.covers.contains(d.cover)) pr.covers.add(d.cover);
            pr.lines.add(map("menu_id", "" + d.id, "name", d.name, "cover", d.cover, "price_total", unit * n, "is_compose", d.is_compose == 1, "amount", "" + n,
                    "side_dish", side == null ? null : "" + side.id, "side_dish_name", side == null ? null : side.name,
                    "drink", drink == null ? null : "" + drink.id, "drink_name", drink == null ? null : drink.name, "evaluate", 0));
        }
        if (pr.count == 0) throw fail("购物车是空的");
        return pr;
    }

    static Gift gift(List<Gift> gifts, JsonElement e) {
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) return null;
        for (Gift g : gifts == null ? new ArrayList<Gift>() : gifts)
            if (g.id == e.getAsInt()) {
                if (g.status != 1 || !open(g.begin_time, g.end_time)) throw fail(g.name + "已售罄");
                return g;
            }
        throw fail("搭配不存在");
    }

    JsonObject menu(Store s, Dish d, int inArea) {
        JsonObject o = GSON.toJsonTree(d).getAsJsonObject();
        o.addProperty("in_area", inArea);
        if (s != null) {
            o.addProperty("store_id", "" + s.id);
            if (s.sold_out.contains(d.id)) o.addProperty("status", 2);
        }
        if (d.brand_id != 0) {
            o.addProperty("brand_name", brand(d.brand_id).brand_name);
            o.addProperty("brand_icon", brand(d.brand_id).icon);
        }
        return o;
    }

    Map<String, Object> address(Map<String, String> p, Map<String, Object> a) {
        for (String k : new String[]{"consignee", "mobile", "street", "business", "detail"}) a.put(k, p.get(k));
        a.put("owner_type", intParam(p, "owner_type"));
        a.put("gender", intParam(p, "gender"));
        a.put("longitude", doubleParam(p, "longitude"));
        a.put("latitude", doubleParam(p, "latitude"));
        return a;
    }

    Map<String, Object> address(User u, int id) {
        for (Map<String, Object> a : u.addresses) if (((Integer) a.get("id")) == id) return a;
        throw fail("地址不存在");
    }

    User user(Map<String, String> p) {
        User u = tokens.get(p.get("token"));
        if (u == null) throw new Fail(401, "登录已失效，请重新登录");
        return u;
    }

    Order order(Map<String, String> p) {
        User u = user(p);
        Order o = orders.get(p.get("order_code"));
        if (o == null || o.user != u) throw fail("订单不存在");
        status(o);
        return o;
    }

    Store store(String id) {
        for (Store s : seed.stores) if (("" + s.id).equals(id)) return s;
        throw fail("门店不存在");
    }

    /** The nearest store that ok accepts, or null. */
    Store nearest(double lat, double lng, Predicate<Store> ok) {
        Store s = null;
        for (Store x : seed.stores)
            if (ok.test(x) && (s == null || dist(lat, lng, x.lat, x.lng) < dist(lat, lng, s.lat, s.lng))) s = x;
        return s;
    }

    /** Today's date and the next sequence number: an order's or a purchase's number. */
    String number() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++seq);
    }

    Dish dish(int id) {
        for (Dish d : seed.dishes) if (d.id == id) return d;
        return null;
    }

    Brand brand(int id) {
        for (Brand b : seed.brands) if (b.brand_id == id) return b;
        return null;
    }

    Vip vip(String id) {
        for (Vip v : seed.vip_services) if (v.id.equals(id)) return v;
        return null;
    }

    int vipLeft(User u, String id) {
        long[] t = u.vip.get(id);
        return t == null ? 0 : (int) Math.max(0, t[1] - today());
    }

    void applyVip(User u) {
        for (Map.Entry<String, Integer> b : u.pending.entrySet()) {
            long[] t = u.vip.get(b.getKey());
            if (t == null || t[1] <= today()) t = new long[]{today(), today()};
            t[1] += b.getValue();
            u.vip.put(b.getKey(), t);
        }
        u.pending.clear();
    }

    CouponDef def(String code, String kind) {
        for (CouponDef d : seed.coupons) if (d.kind.equals(kind) && d.code.equalsIgnoreCase(code)) return d;
        return null;
    }

    Coupon coupon(CouponDef d) {
        Coupon c = new Coupon();
        c.id = ++seq;
        c.from_desc = d.from_desc;
        c.desc = d.desc;
        c.minus_amount = d.minus_amount;
        c.expire_amount = d.expire_amount;
        c.brand_id = d.brand_id;
        c.create_time = now();
        c.valid_until = LocalDate.now().plusDays(d.days).toString();
        return c;
    }

    Coupon grant(User u, CouponDef d) {
        Coupon c = coupon(d);
        u.coupons.add(c);
        return c;
    }
}
