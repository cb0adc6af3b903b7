/*
 * Stand-in of the SmartLife backend for tests and local runs: its state (seeded from seed.json
 * beside this file and kept in memory) and one method per served call of the app's SmartLifeApi.
 * SmartLifeServer carries it over HTTP. Image names "@img/x" and "@qr/x" in the state become
 * <base>/img/x.png and <base>/qr/x.png only when a reply is written.
 */
package smartlife.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Backend {

    /** Ends a call with an error answer carrying this status_code. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    /** Query and form parameters of one request; a name may come more than once (token). */
    static final class Params {
        final Map<String, List<String>> values = new HashMap<>();

        void add(String name, String value) {
            List<String> list = values.get(name);
            if (list == null) values.put(name, list = new ArrayList<>());
            list.add(value);
        }

        String get(String name) {
            List<String> list = values.get(name);
            return list == null ? null : list.get(0);
        }

        /** The value trimmed, "" when absent. */
        String str(String name) {
            String v = get(name);
            return v == null ? "" : v.trim();
        }

        List<String> all(String name) {
            List<String> list = values.get(name);
            return list == null ? Collections.<String>emptyList() : list;
        }
    }

    private static final long DAY = 86400000L;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String NAME = "\\p{L}[\\p{L} '\\-]{0,49}";

    String base = "";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonArray cities, categories, brands, promos, plans, insuranceTypes, cards, users, history, messages, comments;
    private final JsonArray orders = new JsonArray();
    private final Map<String, String> sessions = new HashMap<>();          // token -> user id
    private final Map<String, List<String>> outbox = new HashMap<>();      // phone digits -> SMS texts
    private final Map<String, Long> activePlans = new HashMap<>();         // phone digits/plan id -> end (ms)

    Backend() {
        JsonObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cities = seed.getAsJsonArray("cities");
        categories = seed.getAsJsonArray("categories");
        brands = seed.getAsJsonArray("brands");
        promos = seed.getAsJsonArray("promos");
        plans = seed.getAsJsonArray("service_plans");
        insuranceTypes = seed.getAsJsonArray("insurance_types");
        cards = seed.getAsJsonArray("cards");
        users = seed.getAsJsonArray("users");
        history = seed.getAsJsonArray("history");
        messages = seed.getAsJsonArray("messages");
        comments = seed.getAsJsonArray("comments");
        long now = System.currentTimeMillis();
        for (JsonObject p : each(promos)) {
            p.addProperty("ends_at", format(now + i(p, "ends_in_days") * DAY));
            p.add("liked_by", new JsonArray());
        }
        for (JsonObject b : each(brands)) b.add("liked_by", new JsonArray());
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one API call as JSON text, or null when the path is not served. */
    synchronized String call(String method, String path, Params p) {
        JsonObject reply;
        try {
            reply = route(method + " " + path, p);
        } catch (Fail f) {
            reply = error(f.code, null);
        }
        return reply == null ? null : gson.toJson(expand(reply));
    }

    private JsonObject route(String call, Params p) {
        switch (call) {
            case "POST /api/auth/register": return register(p);
            case "POST /api/auth/activate": return activate(p);
            case "POST /api/auth/resend-sms": return resendSms(p);
            case "POST /api/auth/login": return login(p);
            case "POST /api/auth/logout": return logout(p);
            case "POST /api/auth/recover": return recover(p);
            case "GET /api/user/checkauth": user(p); return ok(null);
            case "GET /api/cities": return ok(cities);
            case "GET /api/categories/get": return categories(p);
            case "GET /api/user/profile": return ok(profile(user(p), liveToken(p)));
            case "POST /api/user/profile": editProfile(user(p), p, false); return ok(null);
            case "POST /api/user/fullreg": return fullRegister(p);
            case "POST /api/user/changepassword": return changePassword(p);
            case "POST /api/user/changecode": return changeCode(p);
            case "GET /api/promos/top": return top(p);
            case "GET /api/promos/get": return promos(p);
            case "GET /api/promos/info": return promoInfo(p);
            case "POST /api/promos/like": return like(p, promo(p.str("promo_id")), "promo_id");
            case "GET /api/brands/get": return brands(p);
            case "GET /api/brands/info": return brandInfo(p);
            case "POST /api/brands/like": return like(p, brand(p.str("brand_id")), "brand_id");
            case "GET /api/promos/comments/get": return comments("promo", promo(p.str("promo_id")));
            case "POST /api/promos/comments/post": return postComment(p, "promo", "promo_id");
            case "GET /api/brands/comments/get": return comments("brand", brand(p.str("brand_id")));
            case "POST /api/brands/comments/post": return postComment(p, "brand", "brand_id");
            case "GET /api/user/favorites/get": return favorites(p);
            case "POST /api/user/favorites/add": return addFavorites(p);
            case "POST /api/user/favorites/remove": return removeFavorite(p);
            case "GET /api/history/get": return historyList(p);
            case "GET /api/history/info": return historyInfo(p);
            case "GET /api/user/cards": return cards(p);
            case "POST /api/user/activatecard": return activateCard(p);
            case "GET /api/user/notifications": return notifications(p);
            case "GET /api/user/new-notifications": return unread(p);
            case "POST /api/user/sendpoints": return sendPoints(p);
            case "GET /api/insurance/types": return ok(filter(insuranceTypes, "brand_id", p.str("brand_id")));
            case "POST /api/insurance/submit": return submitInsurance(p);
            case "GET /api/operators/serviceplans": return ok(servicePlans(p.str("service_id")));
            case "POST /api/operators/purchase": return purchase(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- auth and account

    private JsonObject register(Params p) {
        String phone = digits(p.get("phone"));
        if (phone.length() != 11) throw new Fail("INVALID_PHONE");
        JsonObject taken = byPhone(phone);
        if (taken != null) throw new Fail(b(taken, "activated") ? "USER_IS_ACTIVATED" : "USER_NOT_ACTIVATED");
        if (find(cities, "id", p.str("city_id")) == null) throw new Fail("INVALID_CITY");
        String password = p.get("password") == null ? "" : p.get("password");
        if (password.length() < 6) throw new Fail("SHORT_PASSWORD");
        if (!p.str("security_code").matches("\\d{4}")) throw new Fail("INVALID_SECURITY_CODE");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId(users));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("security_code", p.str("security_code"));
        for (String k : new String[]{"first_name", "last_name", "email", "gender", "birthdate", "device_token"}) u.addProperty(k, "");
        u.addProperty("city_id", p.str("city_id"));
        u.addProperty("activated", false);
        u.addProperty("qr", false);
        u.addProperty("points", 0);
        u.addProperty("resends", 0);
        u.add("favorites", new JsonArray());
        users.add(u);
        sendCode(u);
        JsonObject data = new JsonObject();
        data.addProperty("token", newSession(u));
        return ok(data);
    }

    private JsonObject activate(Params p) {
        String token = liveToken(p);
        if (token == null) throw new Fail("AUTH_FAILED");
        JsonObject u = userById(sessions.get(token));
        if (b(u, "activated")) throw new Fail("USER_ALREADY_ACTIVATED");
        if (!p.str("code").equals(s(u, "code"))) throw new Fail("INVALID_CODE");
        u.addProperty("activated", true);
        u.remove("code");
        return ok(profile(u, token));
    }

    private JsonObject resendSms(Params p) {
        String token = liveToken(p);
        if (token == null) throw new Fail("AUTH_FAILED");
        JsonObject u = userById(sessions.get(token));
        if (b(u, "activated")) throw new Fail("USER_IS_ACTIVATED");
        if (i(u, "resends") >= 3) throw new Fail("SMS_LIMIT");
        u.addProperty("resends", i(u, "resends") + 1);
        sendCode(u);
        return ok(null);
    }

    private JsonObject login(Params p) {
        JsonObject u = byPhone(digits(p.get("phone")));
        if (u == null || !s(u, "password").equals(p.get("password"))) throw new Fail("AUTH_FAILED");
        if (p.get("device_token") != null) u.addProperty("device_token", p.get("device_token"));
        if (!b(u, "activated")) {
            JsonObject data = new JsonObject();
            data.addProperty("sessionToken", newSession(u));
            return error("USER_NOT_ACTIVATED", data);
        }
        return ok(profile(u, newSession(u)));
    }

    private JsonObject logout(Params p) {
        String token = liveToken(p);
        if (token == null) throw new Fail("AUTH_FAILED");
        for (String t : p.all("token")) sessions.remove(t);
        return ok(null);
    }

    private JsonObject recover(Params p) {
        JsonObject u = byPhone(digits(p.get("phone")));
        if (u == null) throw new Fail("NO_USER");
        String code = p.str("security_code");
        if (!code.isEmpty() && !code.matches("\\d{4}")) throw new Fail("INVALID_SECURITY_CODE");
        if (!code.isEmpty() && !code.equals(s(u, "security_code"))) throw new Fail("INCORRECT_SECURITY_CODE");
        String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int n = 0; n < 8; n++) password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        u.addProperty("password", password.toString());
        sms(s(u, "phone"), "Ваш новый пароль SmartLife: " + password);
        return ok(null);
    }

    private JsonObject categories(Params p) {
        String parent = p.str("parent_id");
        if (parent.isEmpty()) return ok(categories);
        JsonObject c = find(categories, "id", parent);
        return ok(c == null ? new JsonArray() : c.getAsJsonArray("children"));
    }

    /** Checks the profile fields the request carries (all five when required) and then stores them. */
    private void editProfile(JsonObject u, Params p, boolean required) {
        String email = p.get("email"), first = p.get("first_name"), last = p.get("last_name");
        String gender = p.get("gender"), birthdate = p.get("birthdate"), city = p.get("city_id");
        if (required || email != null) {
            if (email == null || !email.trim().matches(EMAIL)) throw new Fail("INVALID_EMAIL");
            for (JsonObject other : each(users))
                if (other != u && email.trim().equalsIgnoreCase(s(other, "email"))) throw new Fail("EMAIL_EXISTS");
        }
        for (String name : new String[]{first, last})
            if ((required || name != null) && (name == null || !name.trim().matches(NAME))) throw new Fail("INVALID_NAME");
        if ((required || gender != null) && !"0".equals(gender) && !"1".equals(gender)) throw new Fail("INVALID_GENDER");
        if ((required || birthdate != null) && !validBirthdate(birthdate)) throw new Fail("INVALID_BIRTHDATE");
        if (city != null && find(cities, "id", city.trim()) == null) throw new Fail("INVALID_CITY");
        String[][] fields = {{"email", email}, {"first_name", first}, {"last_name", last}, {"gender", gender},
                {"birthdate", birthdate}, {"city_id", city}};
        for (String[] f : fields) if (f[1] != null) u.addProperty(f[0], f[1].trim());
    }

    private static boolean validBirthdate(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            Date d = f.parse(date);
            return d.before(new Date()) && d.after(f.parse("1900-01-01"));
        } catch (ParseException e) {
            return false;
        }
    }

    private JsonObject fullRegister(Params p) {
        JsonObject u = user(p);
        if (b(u, "qr")) throw new Fail("FULLY_REGISTERED");
        editProfile(u, p, true);
        u.addProperty("qr", true);
        return ok(profile(u, liveToken(p)));
    }

    private JsonObject changePassword(Params p) {
        JsonObject u = user(p);
        if (!p.str("security_code").equals(s(u, "security_code"))) throw new Fail("INCORRECT_SECURITY_CODE");
        if (!s(u, "password").equals(p.get("old_password"))) throw new Fail("INCORRECT_PASSWORD");
        String password = p.get("new_password") == null ? "" : p.get("new_password");
        if (password.length() < 6) throw new Fail("SHORT_PASSWORD");
        u.addProperty("password", password);
        return ok(null);
    }

    private JsonObject changeCode(Params p) {
        JsonObject u = user(p);
        if (!p.str("old_security_code").equals(s(u, "security_code"))) throw new Fail("INCORRECT_SECURITY_CODE");
        if (!p.str("security_code").matches("\\d{4}")) throw new Fail("INVALID_SECURITY_CODE");
        u.addProperty("security_code", p.str("security_code"));
        return ok(null);
    }

    // ---------------------------------------------------------------- promos and brands

    private JsonObject top(Params p) {
        List<JsonObject> active = new ArrayList<>();
        for (JsonObject pr : each(promos)) if (isActive(pr)) active.add(pr);
        Collections.sort(active, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = i(b, "likes") - i(a, "likes");
                return c != 0 ? c : i(b, "views") - i(a, "views");
            }
        });
        JsonArray out = new JsonArray();
        JsonObject viewer = viewer(p);
        for (JsonObject pr : active.subList(0, Math.min(10, active.size()))) out.add(promoView(pr, viewer));
        return list(out);
    }

    private JsonObject promos(Params p) {
        String brandId = p.str("brand_id"), categoryId = p.str("category_id");
        JsonObject viewer = viewer(p);
        JsonArray out = new JsonArray();
        for (JsonObject pr : each(promos)) {
            JsonObject b = brandOf(pr);
            if (isActive(pr) && (brandId.isEmpty() || brandId.equals(s(b, "id")))
                    && (categoryId.isEmpty() || inCategory(b, categoryId))) out.add(promoView(pr, viewer));
        }
        return list(out);
    }

    private JsonObject promoInfo(Params p) {
        JsonObject pr = promo(p.str("promo_id"));
        pr.addProperty("views", i(pr, "views") + 1);
        return ok(promoView(pr, viewer(p)));
    }

    private JsonObject brands(Params p) {
        String categoryId = p.str("category_id");
        boolean onlyWithPromos = "0".equals(p.str("no_promo"));
        JsonObject viewer = viewer(p);
        JsonArray out = new JsonArray();
        for (JsonObject b : each(brands)) {
            if (!categoryId.isEmpty() && !inCategory(b, categoryId)) continue;
            if (onlyWithPromos && !hasPromos(b)) continue;
            JsonObject o = brandView(b, viewer, false);
            if (b.has("stores")) o.add("stores", b.get("stores"));
            out.add(o);
        }
        return list(out);
    }

    private JsonObject brandInfo(Params p) {
        JsonObject b = brand(p.str("brand_id"));
        b.addProperty("views", i(b, "views") + 1);
        return ok(brandView(b, viewer(p), true));
    }

    /** Toggles the caller's like of a promo or brand. */
    private JsonObject like(Params p, JsonObject item, String idKey) {
        JsonObject u = fullUser(p);
        JsonArray likedBy = item.getAsJsonArray("liked_by");
        boolean liked = !remove(likedBy, s(u, "id"));
        if (liked) likedBy.add(u.get("id"));
        item.addProperty("likes", i(item, "likes") + (liked ? 1 : -1));
        JsonObject data = new JsonObject();
        data.addProperty(idKey, s(item, "id"));
        data.addProperty("action", liked ? "1" : "0");
        data.addProperty("likes", s(item, "likes"));
        return ok(data);
    }

    private JsonObject comments(String target, JsonObject item) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : each(comments))
            if (target.equals(s(c, "target")) && s(item, "id").equals(s(c, "target_id"))) found.add(c);
        Collections.reverse(found);
        JsonArray out = new JsonArray();
        for (JsonObject c : found) out.add(commentView(c));
        return ok(out);
    }

    private JsonObject postComment(Params p, String target, String idKey) {
        JsonObject u = fullUser(p);
        JsonObject item = "promo".equals(target) ? promo(p.str(idKey)) : brand(p.str(idKey));
        if (p.str("text").isEmpty()) throw new Fail("EMPTY_TEXT");
        JsonObject c = new JsonObject();
        c.addProperty("target", target);
        c.add("target_id", item.get("id"));
        c.add("user_id", u.get("id"));
        c.addProperty("text", p.str("text"));
        c.addProperty("created_at", format(System.currentTimeMillis()));
        comments.add(c);
        return ok(commentView(c));
    }

    // ---------------------------------------------------------------- favourites, history, cards, messages

    private JsonObject favorites(Params p) {
        JsonObject u = user(p);
        boolean full = "1".equals(p.str("full"));
        JsonArray out = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("favorites")) out.add(brandView(brand(id.getAsString()), u, full));
        return list(out);
    }

    private JsonObject addFavorites(Params p) {
        JsonObject u = fullUser(p);
        JsonArray favorites = u.getAsJsonArray("favorites");
        if (p.str("brand_id").replace(",", "").trim().isEmpty()) throw new Fail("NO_BRAND");
        List<JsonObject> added = new ArrayList<>();
        for (String id : p.str("brand_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject b = brand(id.trim());
            if (!contains(favorites, s(b, "id")) && !added.contains(b)) added.add(b);
        }
        if (added.isEmpty()) throw new Fail("ALREADY_FAVORITED");
        for (JsonObject b : added) favorites.add(b.get("id"));
        return ok(favorites);
    }

    private JsonObject removeFavorite(Params p) {
        JsonObject u = user(p);
        if (!remove(u.getAsJsonArray("favorites"), p.str("favorite_id"))) throw new Fail("NO_FAVORITE");
        return ok(null);
    }

    private JsonObject historyList(Params p) {
        JsonObject u = user(p);
        JsonArray out = new JsonArray();
        for (JsonObject e : newestFirst(filter(history, "user_id", s(u, "id")))) out.add(eventView(e, false));
        return list(out);
    }

    private JsonObject historyInfo(Params p) {
        JsonObject u = user(p);
        JsonObject e = find(history, "id", p.str("history_id"));
        if (e == null || !s(u, "id").equals(s(e, "user_id"))) throw new Fail("NO_HISTORY");
        return ok(eventView(e, true));
    }

    private JsonObject cards(Params p) {
        JsonObject u = user(p);
        JsonArray out = new JsonArray();
        for (JsonObject c : each(filter(cards, "owner_id", s(u, "id")))) out.add(cardView(c));
        return list(out);
    }

    private JsonObject activateCard(Params p) {
        JsonObject u = user(p);
        JsonObject c = find(cards, "card_number", digits(p.get("card_number")));
        if (c == null) throw new Fail("CARD_NON_EXISTANT");
        if (!p.str("pin").equals(s(c, "pin"))) throw new Fail("INCORRECT_PIN");
        if (s(c, "owner_id") != null) throw new Fail("CARD_ALREADY_ACTIVATED");
        c.add("owner_id", u.get("id"));
        c.addProperty("activated_at", format(System.currentTimeMillis()));
        return ok(cardView(c));
    }

    private JsonObject notifications(Params p) {
        JsonObject u = user(p);
        JsonArray out = new JsonArray();
        for (JsonObject m : newestFirst(filter(messages, "user_id", s(u, "id")))) {
            out.add(pick(m, "id", "title", "message", "created_at", "img_url", "type", "entry_id"));
            m.addProperty("read", true);
        }
        return list(out);
    }

    private JsonObject unread(Params p) {
        JsonObject u = user(p);
        if (!p.str("device_token").isEmpty()) u.addProperty("device_token", p.str("device_token"));
        int count = 0;
        for (JsonObject m : each(filter(messages, "user_id", s(u, "id")))) if (!b(m, "read")) count++;
        JsonObject data = new JsonObject();
        data.addProperty("unread", String.valueOf(count));
        return ok(data);
    }

    private JsonObject sendPoints(Params p) {
        JsonObject u = user(p);
        if (!p.str("security_code").equals(s(u, "security_code"))) throw new Fail("INCORRECT_SECURITY_CODE");
        String amount = p.str("points");
        if (!amount.matches("\\d{1,9}") || Integer.parseInt(amount) <= 0) throw new Fail("INVALID_POINTS");
        int points = Integer.parseInt(amount);
        String phone = digits(p.get("recipient"));
        if (phone.length() != 11 || phone.equals(s(u, "phone"))) throw new Fail("INVALID_RECIPIENT");
        JsonObject to = byPhone(phone);
        if (to == null) throw new Fail("RECIPIENT_NON_EXISTANT");
        if (i(u, "points") < points) throw new Fail("LOW_BALANCE");
        u.addProperty("points", i(u, "points") - points);
        to.addProperty("points", i(to, "points") + points);
        String text = p.str("message");
        for (JsonObject owner : new JsonObject[]{u, to}) {
            JsonObject e = addEvent(owner, "1", owner == u ? -points : points, owner == u ? points : 0, text);
            e.add("from_id", u.get("id"));
            e.add("to_id", to.get("id"));
            if (owner == to) addMessage(to, "Вам подарили баллы", name(u) + " дарит вам " + points + " баллов"
                    + (text.isEmpty() ? "" : ": «" + text + "»"), "transfer", s(e, "id"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("points", s(u, "points"));
        return ok(data);
    }

    // ---------------------------------------------------------------- partners: insurance and mobile plans

    private JsonObject submitInsurance(Params p) {
        JsonObject u = user(p);
        JsonObject type = find(insuranceTypes, "id", p.str("insurance_id"));
        if (type == null || !p.str("brand_id").isEmpty() && !p.str("brand_id").equals(s(type, "brand_id")))
            throw new Fail("NO_INSURANCE");
        if (digits(p.get("phone")).length() != 11) throw new Fail("INVALID_PHONE");
        if (!p.str("first_name").matches(NAME) || !p.str("last_name").matches(NAME)) throw new Fail("INVALID_NAME");
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orders.size() + 1);
        order.add("user_id", u.get("id"));
        for (String k : new String[]{"insurance_id", "phone", "first_name", "last_name", "finalized"}) order.addProperty(k, p.str(k));
        order.add("brand_id", type.get("brand_id"));
        orders.add(order);
        System.out.println("[insurance order] " + order);
        JsonObject data = new JsonObject();
        data.add("order_id", order.get("order_id"));
        return ok(data);
    }

    private JsonArray servicePlans(String serviceId) {
        JsonArray out = new JsonArray();
        for (JsonObject plan : each(filter(plans, "service_id", serviceId))) out.add(pick(plan, "id", "title", "text", "img_url", "cost"));
        return out;
    }

    /** Replies unwrapped: {status_code, diff}. The caller is the session of the interceptor's token. */
    private JsonObject purchase(Params p) {
        String code;
        int diff = 0;
        try {
            JsonObject u = user(p);
            JsonObject plan = find(plans, "id", p.str("service_plan_id"));
            if (plan == null) throw new Fail("NO_SERVICE_PLAN");
            String phone = digits(p.get("phone"));
            if (phone.length() != 11) throw new Fail("INVALID_PHONE");
            long now = System.currentTimeMillis();
            Long end = activePlans.get(phone + "/" + s(plan, "id"));
            int cost = i(plan, "cost");
            if (end != null && end > now) {
                code = "ALREADY_ACTIVE";
                diff = (int) ((end - now + DAY - 1) / DAY);
            } else if (i(u, "points") < cost) {
                code = "LOW_BALANCE";
            } else {
                u.addProperty("points", i(u, "points") - cost);
                activePlans.put(phone + "/" + s(plan, "id"), now + i(plan, "days") * DAY);
                JsonObject e = addEvent(u, "5", 0, cost, s(plan, "title") + " для " + mask(phone));
                for (JsonObject b : each(brands))
                    if (b.has("services") && find(b.getAsJsonArray("services"), "id", s(plan, "service_id")) != null)
                        e.add("brand_id", b.get("id"));
                code = "ALL_FINE";
                diff = i(plan, "days");
            }
        } catch (Fail f) {
            code = f.code;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", code);
        reply.addProperty("diff", diff);
        return reply;
    }

    // ---------------------------------------------------------------- test-facing helpers (via SmartLifeServer)

    synchronized String lastSms(String phone) {
        List<String> texts = outbox.get(digits(phone));
        return texts == null ? null : texts.get(texts.size() - 1);
    }

    synchronized List<String> insuranceOrders() {
        List<String> out = new ArrayList<>();
        for (JsonObject o : each(orders)) out.add(o.toString());
        return out;
    }

    /** An operator's correction: adds (or takes) points, writes a type "2" event and a message. */
    synchronized int correction(String phone, int points, String text) {
        JsonObject u = byPhone(digits(phone));
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        u.addProperty("points", i(u, "points") + points);
        JsonObject e = addEvent(u, "2", points, points < 0 ? -points : 0, text);
        e.add("to_id", u.get("id"));
        addMessage(u, "Корректировка баллов", text, "correction", s(e, "id"));
        return i(u, "points");
    }

    /** An operator's notice: a message to the user, with an image name or "". */
    synchronized void notice(String phone, String title, String text, String type, String entryId, String img) {
        JsonObject u = byPhone(digits(phone));
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        addMessage(u, title, text, type, entryId);
        messages.get(messages.size() - 1).getAsJsonObject().addProperty("img_url", img);
    }

    /** Runs the clock the given days ahead of real time (0 = real time); promotions end by it. */
    synchronized void daysAhead(int days) {
        daysAhead = days;
    }

    synchronized boolean hasQr(String userId) {
        JsonObject u = userById(userId);
        return u != null && b(u, "qr");
    }

    // ---------------------------------------------------------------- views

    private JsonObject profile(JsonObject u, String token) {
        JsonObject o = pick(u, "id", "first_name", "last_name", "email", "gender", "birthdate", "city_id");
        if (token != null) o.addProperty("sessionToken", token);
        o.addProperty("qr", b(u, "qr") ? "@qr/" + s(u, "id") : "");
        o.addProperty("phone", mask(s(u, "phone")));
        o.addProperty("points", s(u, "points"));
        return o;
    }

    private JsonObject person(JsonObject u) {
        JsonObject o = pick(u, "first_name", "last_name");
        o.addProperty("phone", mask(s(u, "phone")));
        return o;
    }

    private JsonObject brandView(JsonObject b, JsonObject viewer, boolean full) {
        JsonObject o = pick(b, "id", "title", "img_url", "type", "percent", "likes", "views", "purchases");
        o.add("categories", categoriesOf(b));
        o.addProperty("comments", String.valueOf(count(comments, "brand", s(b, "id"))));
        o.addProperty("is_liked", viewer != null && contains(b.getAsJsonArray("liked_by"), s(viewer, "id")) ? "1" : "0");
        if (full) {
            for (String k : new String[]{"blocks", "stores", "phones", "emails", "links", "services"}) if (b.has(k)) o.add(k, b.get(k));
        }
        return o;
    }

    private JsonObject promoView(JsonObject pr, JsonObject viewer) {
        JsonObject b = brandOf(pr);
        JsonObject o = pick(pr, "id", "title", "img_url", "discount", "ends_at", "img_top_url", "blocks", "likes", "views", "purchases");
        o.addProperty("type", s(b, "type"));
        o.addProperty("percent", s(b, "percent"));
        o.add("brand", brandView(b, null, false));
        o.add("categories", categoriesOf(b));
        o.addProperty("comments", String.valueOf(count(comments, "promo", s(pr, "id"))));
        o.addProperty("is_liked", viewer != null && contains(pr.getAsJsonArray("liked_by"), s(viewer, "id")) ? "1" : "0");
        JsonArray stores = new JsonArray();
        for (JsonObject st : each(b.getAsJsonArray("stores")))
            if (!pr.has("store_ids") || contains(pr.getAsJsonArray("store_ids"), s(st, "id"))) stores.add(st);
        o.add("stores", stores);
        for (String k : new String[]{"phones", "emails", "links", "services"}) if (b.has(k)) o.add(k, b.get(k));
        return o;
    }

    private JsonObject eventView(JsonObject e, boolean withPurchases) {
        JsonObject o = pick(e, "id", "type", "created_at", "card_number", "cash_spent", "message", "returnable", "returned", "points");
        o.addProperty("created_at_timestamp", millis(s(e, "created_at")) / 1000);
        if (e.has("brand_id")) o.add("brand", brandView(brand(s(e, "brand_id")), null, false));
        if (e.has("store_id")) {
            for (JsonObject b : each(brands)) {
                JsonObject st = find(b.getAsJsonArray("stores"), "id", s(e, "store_id"));
                if (st != null) o.add("store", st);
            }
        }
        if (e.has("from_id")) o.add("from", person(userById(s(e, "from_id"))));
        else if ("2".equals(s(e, "type"))) {
            JsonObject operator = new JsonObject();
            operator.addProperty("first_name", "SmartLife");
            o.add("from", operator);
        }
        if (e.has("to_id")) o.add("to", person(userById(s(e, "to_id"))));
        if (withPurchases) o.add("purchases", e.has("purchases") ? e.get("purchases") : new JsonArray());
        return o;
    }

    private JsonObject cardView(JsonObject c) {
        JsonObject o = pick(c, "card_number", "activated_at", "created_by");
        o.addProperty("brandTitle", s(brand(s(c, "brand_id")), "title"));
        return o;
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject u = userById(s(c, "user_id"));
        JsonObject o = pick(c, "created_at", "text", "answer");
        o.addProperty("first_name", u == null ? "" : s(u, "first_name"));
        o.addProperty("last_name", u == null ? "" : s(u, "last_name"));
        o.addProperty("avatar_url", u == null || s(u, "avatar") == null ? "" : s(u, "avatar"));
        return o;
    }

    /** The brand's categories as {id, title, img_url}, looked up among categories and their children. */
    private JsonArray categoriesOf(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement id : b.getAsJsonArray("category_ids")) {
            for (JsonObject c : each(categories)) {
                if (s(c, "id").equals(id.getAsString())) out.add(pick(c, "id", "title", "img_url"));
                JsonObject child = find(c.getAsJsonArray("children"), "id", id.getAsString());
                if (child != null) out.add(child);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject promo(String id) {
        JsonObject pr = find(promos, "id", id);
        if (pr == null) throw new Fail("NO_PROMO_ACTION");
        return pr;
    }

    private JsonObject brand(String id) {
        JsonObject b = find(brands, "id", id);
        if (b == null) throw new Fail("NO_BRAND");
        return b;
    }

    private JsonObject brandOf(JsonObject promo) {
        return brand(s(promo, "brand_id"));
    }

    private long daysAhead;

    private boolean isActive(JsonObject promo) {
        return millis(s(promo, "ends_at")) > System.currentTimeMillis() + daysAhead * DAY;
    }

    private boolean hasPromos(JsonObject b) {
        for (JsonObject pr : each(filter(promos, "brand_id", s(b, "id")))) if (isActive(pr)) return true;
        return false;
    }

    /** True when the brand is in the category or in one of its children. */
    private boolean inCategory(JsonObject b, String categoryId) {
        List<String> ids = new ArrayList<>();
        ids.add(categoryId);
        JsonObject c = find(categories, "id", categoryId);
        if (c != null) for (JsonObject child : each(c.getAsJsonArray("children"))) ids.add(s(child, "id"));
        for (JsonElement id : b.getAsJsonArray("category_ids")) if (ids.contains(id.getAsString())) return true;
        return false;
    }

    private int count(JsonArray comments, String target, String id) {
        int n = 0;
        for (JsonObject c : each(comments)) if (target.equals(s(c, "target")) && id.equals(s(c, "target_id"))) n++;
        return n;
    }

    private JsonObject byPhone(String digits) {
        return digits.isEmpty() ? null : find(users, "phone", digits);
    }

    private JsonObject userById(String id) {
        return find(users, "id", id);
    }

    /**
     * The first token of the request that is a live session, or null. The call's own token (form
     * field, or the first query token) comes before the one the app's interceptor adds.
     */
    private String liveToken(Params p) {
        for (String t : p.all("token")) if (sessions.containsKey(t)) return t;
        return null;
    }

    private JsonObject viewer(Params p) {
        String token = liveToken(p);
        return token == null ? null : userById(sessions.get(token));
    }

    /** The activated caller, or AUTH_FAILED / USER_NOT_ACTIVATED. */
    private JsonObject user(Params p) {
        JsonObject u = viewer(p);
        if (u == null) throw new Fail("AUTH_FAILED");
        if (!b(u, "activated")) throw new Fail("USER_NOT_ACTIVATED");
        return u;
    }

    /** The caller, who must also be fully registered (have a qr). */
    private JsonObject fullUser(Params p) {
        JsonObject u = user(p);
        if (!b(u, "qr")) throw new Fail("PARTIAL_REGISTRATION");
        return u;
    }

    private String newSession(JsonObject u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, s(u, "id"));
        return token;
    }

    private void sendCode(JsonObject u) {
        String code = String.format("%04d", random.nextInt(10000));
        u.addProperty("code", code);
        sms(s(u, "phone"), "Код активации SmartLife: " + code);
    }

    private void sms(String phone, String text) {
        List<String> texts = outbox.get(phone);
        if (texts == null) outbox.put(phone, texts = new ArrayList<>());
        texts.add(text);
        System.out.println("[SMS to " + mask(phone) + "] " + text);
    }

    private JsonObject addEvent(JsonObject u, String type, int gained, int spent, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("id", nextId(history));
        e.add("user_id", u.get("id"));
        e.addProperty("type", type);
        e.addProperty("created_at", format(System.currentTimeMillis()));
        e.addProperty("message", message);
        e.addProperty("returnable", "0");
        e.addProperty("returned", "0");
        JsonObject points = new JsonObject();
        points.addProperty("gained_immediate", String.valueOf(gained));
        points.addProperty("spent", String.valueOf(spent));
        points.addProperty("delay_days", "0");
        points.addProperty("gained_delay", "0");
        e.add("points", points);
        e.add("purchases", new JsonArray());
        history.add(e);
        return e;
    }

    private void addMessage(JsonObject u, String title, String text, String type, String entryId) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(messages));
        m.add("user_id", u.get("id"));
        m.addProperty("title", title);
        m.addProperty("message", text);
        m.addProperty("created_at", format(System.currentTimeMillis()));
        m.addProperty("img_url", "");
        m.addProperty("type", type);
        m.addProperty("entry_id", entryId);
        m.addProperty("read", false);
        messages.add(m);
    }

    private static String name(JsonObject u) {
        String first = s(u, "first_name");
        return first == null || first.isEmpty() ? mask(s(u, "phone")) : first;
    }

    // ---------------------------------------------------------------- JSON and text helpers

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.addProperty("status_code", "OK");
        r.add("data", data);
        return r;
    }

    private static JsonObject error(String code, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "error");
        r.addProperty("status_code", code);
        r.add("data", data);
        return r;
    }

    /** A list reply: RESULT_EMPTY (with an empty list) when there is nothing. */
    private static JsonObject list(JsonArray items) {
        return items.size() == 0 ? error("RESULT_EMPTY", items) : ok(items);
    }

    /** A new tree with "@img/x" and "@qr/x" strings turned into URLs on this server. */
    private JsonElement expand(JsonElement e) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(expand(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), expand(en.getValue()));
            return o;
        }
        String v = e.getAsJsonPrimitive().isString() ? e.getAsString() : "";
        return v.startsWith("@img/") || v.startsWith("@qr/") ? new JsonPrimitive(base + v.substring(1) + ".png") : e;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement v = from.get(k);
            if (v != null && !v.isJsonNull()) o.add(k, v.isJsonPrimitive() && !v.getAsJsonPrimitive().isBoolean()
                    ? new JsonPrimitive(v.getAsString()) : v);
        }
        return o;
    }

    private static List<JsonObject> each(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private static JsonArray filter(JsonArray a, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : each(a)) if (value.equals(s(o, key))) out.add(o);
        return out;
    }

    private static List<JsonObject> newestFirst(JsonArray a) {
        List<JsonObject> out = each(a);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = Long.compare(millis(s(y, "created_at")), millis(s(x, "created_at")));
                return c != 0 ? c : i(y, "id") - i(x, "id");
            }
        });
        return out;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static boolean remove(JsonArray a, String value) {
        for (int n = 0; n < a.size(); n++) {
            if (a.get(n).getAsString().equals(value)) {
                a.remove(n);
                return true;
            }
        }
        return false;
    }

    private static int nextId(JsonArray a) {
        int max = 0;
        for (JsonObject o : each(a)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        String v = s(o, key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** 77011234567 -> +7(701)123-45-67. */
    static String mask(String d) {
        if (d == null || d.length() != 11) return d;
        return "+" + d.charAt(0) + "(" + d.substring(1, 4) + ")" + d.substring(4, 7) + "-" + d.substring(7, 9) + "-" + d.substring(9);
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    private static long millis(String time) {
        try {
            return time == null ? 0 : new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
