/*
 * Stand-in for the game SDK's server (a game server that can't be had here): the endpoints the SDK calls, answered
 * from the request and the server's own state below, in the envelope the SDK reads.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

public class SdkEndpoints {

    // The server's state. Players are keyed by user_id, or "device:<device_id>" for a device without an account.
    /** Users by user_id: user_id, open_id, token, login_type, phone, is_adult, has_identify_validated. */
    public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Where a user came from ("guest:<device>", "<login_type>:<code>", "phone:<mobile>") to its user_id. */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Real-name records of devices, by player key: has_identify_validated, is_adult. */
    public static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** When each player was first seen playing today (ms), for the remaining play time. */
    public static final Map<String, Long> playStarts = new ConcurrentHashMap<>();
    /** Dates (yyyy-MM-dd) that are legal holidays. */
    public static final Set<String> holidays = ConcurrentHashMap.newKeySet();
    /** Orders by order_no: user_id, trade_status ("PAID", "NOT_PAID", ...). */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** SMS codes sent, by mobile, when each was sent (ms), and the mobile last signed in by SMS. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public static final Map<String, Long> smsSentAt = new ConcurrentHashMap<>();
    /** The tickets of the captchas asked for and not yet used. */
    public static final Set<String> verifyTickets = ConcurrentHashMap.newKeySet();
    public static volatile String smsMobile;
    /** The wait (s) before a mobile may be sent another code (a test may shorten it). */
    public static volatile int smsRetrySeconds = 60;
    /** The captcha last sent, by captcha type. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Every log upload's JSON body, in order. */
    public static final CopyOnWriteArrayList<JSONObject> logs = new CopyOnWriteArrayList<>();
    private static final AtomicLong ids = new AtomicLong(7000000000L);
    /** The server's clock: its server_timestamp, today's date and play time (a test may set it). */
    public static volatile Clock clock = Clock.systemDefaultZone();

    public static void register(StandInServer server) {
        route(server, "/game_sdk/light_game/guest_login", SdkEndpoints::guestLogin);
        route(server, "/game_sdk/light_game/auto_login", SdkEndpoints::autoLogin);
        route(server, "/game_sdk/light_game/authorized_login", SdkEndpoints::authorizedLogin);
        route(server, "/game_sdk/light_game/bind", SdkEndpoints::bind);
        route(server, "/oauth/refresh_captcha/", SdkEndpoints::refreshCaptcha);
        route(server, "/oauth/send_code/v2/", SdkEndpoints::sendCode);
        route(server, "/oauth/sms/authorize/", SdkEndpoints::smsAuthorize);
        route(server, "/game_sdk/light_game/app_cloud_mobile_login", SdkEndpoints::cloudMobileLogin);
        route(server, "/game_sdk/light_game/trade/order_status", SdkEndpoints::orderStatus);
        route(server, "/game_sdk/light_game/anti_addiction_info", SdkEndpoints::antiAddictionInfo);
        route(server, "/game_sdk/light_game/identify_validate_info/device", r -> success(device(r)));
        route(server, "/game_sdk/light_game/identify_validate", SdkEndpoints::identifyUser);
        route(server, "/game_sdk/light_game/identify_validate/device", SdkEndpoints::identifyDevice);
        route(server, "/game_sdk/log/", SdkEndpoints::log);
        route(server, "/game_sdk/light_game/debug_log", SdkEndpoints::log);
        server.route("/game_sdk/fe/deal", r -> page("用户协议"));
        server.route("/game_sdk/fe/clause", r -> page("隐私政策"));
    }

    /** An endpoint whose JSONException (a malformed request body) answers as an error. */
    public interface Endpoint {
        Response answer(Request request) throws JSONException;
    }

    public static void route(StandInServer server, String path, Endpoint endpoint) {
        server.route(path, (Function<Request, Response>) request -> {
            try {
                return endpoint.answer(request);
            } catch (JSONException e) {
                return error(2, "bad request: " + e.getMessage());
            }
        });
    }

    // JSON helpers: the envelope the SDK reads.

    /** A JSON object of the given keys and values: json("a", 1, "b", true). */
    public static JSONObject json(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    /** Puts the keys and values into the object and returns it. */
    public static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public static Response success(JSONObject data) {
        return Response.json(json("message", "success", "server_timestamp", clock.millis() / 1000,
                "data", data).toString());
    }

    public static Response error(int code, String message) {
        return Response.json(json("message", "error", "server_timestamp", clock.millis() / 1000,
                "logid", String.valueOf(ids.incrementAndGet()),
                "data", json("error_code", code, "error_msg", message, "description", message)).toString());
    }

    /** The answer to a request whose user id (or open id) and token are not a signed-in user's. */
    public static Response sessionExpired() {
        return Response.json(json("message", "error", "logid", String.valueOf(ids.incrementAndGet()),
                "data", json("name", "session_expired", "error_msg", "session expired")).toString());
    }

    private static Response page(String title) {
        return new Response(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>");
    }

    /** The user of an account, made the first time the account signs in. */
    public static JSONObject user(String account, String loginType) {
        String id = accounts.computeIfAbsent(account, a -> {
            long userId = ids.incrementAndGet();
            users.put(String.valueOf(userId), json("user_id", String.valueOf(userId), "open_id", "open_" + userId,
                    "token", "token_" + ids.incrementAndGet(), "login_type", loginType, "is_adult", false,
                    "has_identify_validated", false));
            return String.valueOf(userId);
        });
        return users.get(id);
    }

    /** The user whose user_id (or open_id) and token the request carries, or null. */
    public static JSONObject session(Request request, String idField) {
        for (JSONObject user : users.values()) {
            if (user.optString(idField).equals(request.params.get(idField))
                    && user.optString("token").equals(request.params.get("token"))) {
                return user;
            }
        }
        return null;
    }

    private static Response missing(Request request, String... fields) {
        for (String field : fields) {
            if (request.params.getOrDefault(field, "").isEmpty()) {
                return error(1, field + " is missing");
            }
        }
        return null;
    }

    private static Response guestLogin(Request r) {
        Response missing = missing(r, "app_id", "device_id");
        return missing != null ? missing : success(user("guest:" + r.params.get("device_id"), "GUEST"));
    }

    private static Response autoLogin(Request r) {
        for (JSONObject user : users.values()) {
            if (user.optString("token").equals(r.params.get("login_token"))) {
                return success(user);
            }
        }
        return error(10001, "login token is invalid");
    }

    private static Response authorizedLogin(Request r) {
        Response missing = missing(r, "code", "login_type", "client_key");
        return missing != null ? missing : success(user(r.params.get("login_type") + ":" + r.params.get("code"),
                r.params.get("login_type")));
    }

    private static Response bind(Request r) {
        Response missing = missing(r, "open_id", "code", "login_type");
        if (missing != null) {
            return missing;
        }
        for (JSONObject user : users.values()) {
            if (user.optString("open_id").equals(r.params.get("open_id"))) {
                accounts.put(r.params.get("login_type") + ":" + r.params.get("code"), user.optString("user_id"));
                return success(put(user, "login_type", r.params.get("login_type")));
            }
        }
        return error(1003, "no such account to bind");
    }

    /** Each captcha is a new code, answered as a PNG (base64) of its digits. */
    private static Response refreshCaptcha(Request r) {
        String code = String.valueOf(1000 + ids.incrementAndGet() % 9000);
        captchas.put(r.params.getOrDefault("type", ""), code);
        return success(json("captcha", Base64.getEncoder().encodeToString(captchaImage(code))));
    }

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENT_RECTS = {{0, 0, 12, 3}, {9, 0, 3, 11}, {9, 11, 3, 11}, {0, 19, 12, 3},
            {0, 11, 3, 11}, {0, 0, 3, 11}, {0, 10, 12, 3}};

    /** Digits drawn as seven-segment figures, black on white, in a PNG. */
    public static byte[] captchaImage(String digits) {
        BufferedImage image = new BufferedImage(16 * digits.length() + 8, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            for (int k = 0; k < 7; k++) {
                if ((SEGMENTS[digits.charAt(i) - '0'] >> k & 1) != 0) {
                    int[] rect = SEGMENT_RECTS[k];
                    g.fillRect(6 + 16 * i + rect[0], 4 + rect[1], rect[2], rect[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /**
     * A code goes to a mobile once a retry time (smsRetrySeconds). Asked again sooner, the server asks for a captcha
     * (1105) and gives its ticket; a request that carries that ticket back is let through once.
     */
    private static Response sendCode(Request r) {
        Response missing = missing(r, "mobile");
        if (missing != null) {
            return missing;
        }
        String mobile = r.params.get("mobile");
        Long sentAt = smsSentAt.get(mobile);
        if (sentAt != null && System.currentTimeMillis() - sentAt < smsRetrySeconds * 1000L
                && !verifyTickets.remove(r.params.getOrDefault("verify_ticket", ""))) {
            String ticket = "vt" + ids.incrementAndGet();
            verifyTickets.add(ticket);
            return Response.json(json("message", "error", "logid", String.valueOf(ids.incrementAndGet()),
                    "data", json("error_code", 1105, "error_msg", "captcha needed", "description", "请先完成验证",
                            "verify_error_code", 1105, "verify_ticket", ticket)).toString());
        }
        smsSentAt.put(mobile, System.currentTimeMillis());
        smsCodes.put(mobile, String.valueOf(1000 + ids.incrementAndGet() % 9000));
        return success(json("retry_time", smsRetrySeconds));
    }

    private static Response smsAuthorize(Request r) {
        String code = smsCodes.get(r.params.getOrDefault("mobile", ""));
        if (code == null || !code.equals(r.params.get("code"))) {
            return error(1202, "sms code is wrong");
        }
        smsMobile = r.params.get("mobile");
        return success(json("mobile", smsMobile));
    }

    /** A bind joins the phone signed in by SMS to the guest; a login or switch signs that phone's user in. */
    private static Response cloudMobileLogin(Request r) {
        String mobile = smsMobile;
        if (mobile == null) {
            return error(1201, "sign in by sms first");
        }
        JSONObject user;
        if ("BIND".equals(r.params.get("type"))) {
            user = session(r, "open_id");
            if (user == null) {
                return error(1003, "no such account to bind");
            }
            accounts.put("phone:" + mobile, user.optString("user_id"));
        } else {
            user = user("phone:" + mobile, "APP_CLOUD_MOBILE");
        }
        return success(put(user, "phone", mobile, "login_type", "APP_CLOUD_MOBILE"));
    }

    /**
     * An order the server has no record of yet (the cashier page made it) is recorded for the asking user, unpaid;
     * a test marks it paid in orders.
     */
    private static Response orderStatus(Request r) {
        JSONObject user = session(r, "user_id");
        if (user == null) {
            return sessionExpired();
        }
        Response missing = missing(r, "order_no");
        if (missing != null) {
            return missing;
        }
        JSONObject order = orders.computeIfAbsent(r.params.get("order_no"),
                no -> json("user_id", user.optString("user_id"), "trade_status", "NOT_PAID"));
        if (!order.optString("user_id").equals(user.optString("user_id"))) {
            return error(4004, "no such order");
        }
        return success(json("order_no", r.params.get("order_no"), "trade_status", order.optString("trade_status")));
    }

    /** The player a request is about: its user (ACCOUNT, with user_id and token) or its device. */
    private static String player(Request r) {
        return "ACCOUNT".equals(r.params.get("type")) ? r.params.getOrDefault("user_id", "")
                : "device:" + r.params.getOrDefault("device_id", "");
    }

    private static JSONObject device(Request r) {
        return devices.computeIfAbsent(player(r), key -> json("has_identify_validated", false, "is_adult", false));
    }

    /**
     * Minutes left today: 1440 (no limit) for a verified adult, else 60 for a guest and 90 (180 on a holiday) for
     * others, less the minutes played since the player was first seen today.
     */
    private static Response antiAddictionInfo(Request r) {
        JSONObject status;
        boolean guest;
        if ("ACCOUNT".equals(r.params.get("type"))) {
            status = session(r, "user_id");
            if (status == null) {
                return sessionExpired();
            }
            guest = "GUEST".equals(status.optString("login_type"));
        } else {
            status = device(r);
            guest = true;
        }
        boolean holiday = holidays.contains(LocalDate.now(clock).toString());
        int remaining = 1440;
        if (!status.optBoolean("has_identify_validated") || !status.optBoolean("is_adult")) {
            long start = playStarts.computeIfAbsent(LocalDate.now(clock) + "/" + player(r), key -> clock.millis());
            int limit = guest ? 60 : holiday ? 180 : 90;
            remaining = (int) Math.max(0, limit - (clock.millis() - start) / 60000);
        }
        return success(json("remaining_game_time", remaining, "is_legal_holiday", holiday));
    }

    /** An 18-character id number gives the birth date (characters 7 to 14): adult from 18. */
    private static Response identify(Request r, JSONObject status) {
        String number = r.params.getOrDefault("identify_code", "");
        if (number.length() != 18 || r.params.getOrDefault("identify_name", "").isEmpty()) {
            return error(1101, "id number or name is invalid");
        }
        LocalDate birth;
        try {
            birth = LocalDate.of(Integer.parseInt(number.substring(6, 10)), Integer.parseInt(number.substring(10, 12)),
                    Integer.parseInt(number.substring(12, 14)));
        } catch (RuntimeException e) {
            return error(1101, "id number or name is invalid");
        }
        put(status, "has_identify_validated", true, "is_adult", !birth.plusYears(18).isAfter(LocalDate.now(clock)));
        return success(json("has_identify_validated", true, "is_adult", status.optBoolean("is_adult")));
    }

    private static Response identifyUser(Request r) {
        JSONObject user = session(r, "user_id");
        return user == null ? sessionExpired() : identify(r, user);
    }

    private static Response identifyDevice(Request r) {
        return identify(r, device(r));
    }

    /** Log uploads: the body is kept; the answer is the app log's own. */
    private static Response log(Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        logs.add(body);
        if (!(body.opt("event") instanceof JSONArray) || !(body.opt("header") instanceof JSONObject)) {
            return error(1, "no header or events");
        }
        return Response.json(json("magic_tag", "ss_app_log", "message", "success",
                "server_time", System.currentTimeMillis() / 1000).toString());
    }
}
