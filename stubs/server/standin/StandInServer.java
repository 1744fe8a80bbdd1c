// Stands in for the servers the app talks to and that can't be had here: the dispatch service
// (/C/CallService.svc/*, /Driver/Service/Service.svc/*), the MenGo service (MG*), Google's geocode
// and places web APIs, and the card-payment SDK's server (prime, fraud id, log, LINE Pay prime and
// payment page). One HTTP server on 127.0.0.1; state in memory, seeded from data.json next to this
// file; every reply is computed from the request and that state.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final String[] STEPS = {"前往中", "已抵達", "載客", "下車"};

    /** The seed (settings, drivers, places, coupons, MenGo cards, enterprises); drivers move. */
    public final Map<String, Object> data;
    public final List<Map<String, Object>> drivers, places;
    /** Account → member (fields as registered; CryptedPassword as sent; MGCardNo, Ent, ...). */
    public final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    /** Token → Account, one per login. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Per Account. */
    public final Map<String, List<Map<String, Object>>> addressBooks = new HashMap<>(), cards = new HashMap<>(),
            coupons = new HashMap<>(), trades = new HashMap<>(), likes = new HashMap<>(), mgRecords = new HashMap<>();
    /** Every call with all the values it was sent, plus JobID, Account, driver, Step, Locus. */
    public final List<Map<String, Object>> calls = new ArrayList<>();
    public final List<Map<String, Object>> ratings = new ArrayList<>();
    /** Primes the SDK server issued: prime → kind, card info or cs_key. */
    public final Map<String, Map<String, Object>> primes = new HashMap<>();
    /** Last request body per endpoint (method name, or path for the web APIs; their query for GETs). */
    public final Map<String, String> lastBody = Collections.synchronizedMap(new HashMap<String, String>());

    private final HttpServer http;
    private final Random random = new Random();
    private int seq = 1000;
    private String base;

    @SuppressWarnings("unchecked")
    private StandInServer(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream("stubs/server/standin/data.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Map.class);
        }
        drivers = (List<Map<String, Object>>) data.get("drivers");
        places = (List<Map<String, Object>>) data.get("places");
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("members")) {
            String a = s(m.get("Account"));
            members.put(a, m);
            for (Object id : (List<Object>) m.remove("Coupons")) addCoupon(a, coupon("ID", id));
            for (Map<String, Object> c : (List<Map<String, Object>>) m.remove("Cards"))
                addCard(a, s(c.get("BinCode")), s(c.get("LastFour")), s(c.get("Issuer")), s(c.get("Type")));
            for (Map<String, Object> e : (List<Map<String, Object>>) m.remove("AddressBook")) {
                e.put("CRUD", "Create");
                addressBook(a, e);
            }
            for (Map<String, Object> l : (List<Map<String, Object>>) m.remove("Likes"))
                like(a, driver("ID", l.get("DriverID")), s(l.get("Status")), s(l.get("Comment")), d(l.get("Rating")));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + server.url() + " (run the app with -Dcalltaxi.server=" + server.url() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().trim(), query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String low = path.toLowerCase(Locale.ROOT);
        boolean svc = low.startsWith("/c/callservice.svc/") || low.startsWith("/driver/service/service.svc/");
        String name = svc ? path.substring(path.lastIndexOf('/') + 1) : path;
        Object reply = null;
        String location = null;
        int status = 200;
        synchronized (this) {
            try {
                base = "http://" + ex.getRequestHeaders().getFirst("Host");
                lastBody.put(name, "GET".equals(ex.getRequestMethod()) ? (query == null ? "" : query) : body);
                Map<String, Object> b = body.trim().startsWith("{") ? GSON.fromJson(body, Map.class) : new HashMap<String, Object>();
                if (svc) {
                    reply = dispatch(name, b);
                } else if (path.startsWith("/maps/api/")) {
                    reply = google(path, query(query));
                } else if (path.equals("/linepay/pay")) {
                    location = linePayPage(query(query).get("order"));
                    reply = location == null ? null : "<a href=\"" + location + "\">" + location + "</a>";
                } else {
                    reply = sdk(path, b);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
            }
        }
        byte[] out = (reply instanceof String ? (String) reply : reply == null ? "{\"error\":\"not found\"}" : GSON.toJson(reply))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", (location != null ? "text/html" : "application/json") + "; charset=utf-8");
        if (location != null) ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(status != 200 ? status : reply == null ? 404 : location != null ? 302 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    // ---------------------------------------------------------------- dispatch and MenGo service

    @SuppressWarnings("unchecked")
    private Map<String, Object> dispatch(String name, Map<String, Object> b) {
        switch (name) {
            case "LoginJsonV20": return login(b);
            case "RegisterMemberJsonV20": {
                String a = s(b.get("Account"));
                if (a.isEmpty() || members.containsKey(a)) return r(false, a.isEmpty() ? "請輸入帳號" : "此帳號已註冊");
                Map<String, Object> m = new LinkedHashMap<>(b);
                m.put("CCode", String.format("%04d", random.nextInt(10000)));
                m.put("PhoneVerified", false);
                members.put(a, m);
                return r(true, "註冊成功，請輸入簡訊認證碼");
            }
            case "GoCertificateJsonV20": {
                Map<String, Object> m = members.get(s(b.get("Account")));
                boolean ok = m != null && s(m.get("CCode")).equals(s(b.get("CCode")));
                if (ok) m.put("PhoneVerified", true);
                return r(ok, ok ? "認證成功" : "認證碼錯誤");
            }
            case "TaxiFareCalculatorAdv": return fareEstimate(b);
            case "GetPaymentCode": {
                Map<String, Object> d = driver("PaymentCode", b.get("Code"));
                if (d == null) return r(false, "付款碼錯誤");
                Map<String, Object> c = null;
                for (Map<String, Object> x : calls) if (d.get("ID").equals(x.get("DriverID"))) c = x;
                int amount = c == null ? fare(0, null) : fare(dist(c.get("Lat"), c.get("Lng"), d.get("Lat"), d.get("Lng")), null);
                return r(true, "", "Result", "查詢成功", "Amount", amount, "Code", s(b.get("Code")),
                        "Status", c == null ? "空車" : status(c), "DriverName", d.get("Name"), "VehicleID", d.get("VehicleID"), "DriverID", s(d.get("ID")));
            }
            case "GetDriverInfoWithCQRCode": {
                Map<String, Object> d = driver("QRCode", b.get("QRCodeUrl"));
                if (d == null) return r(false, "無效的QRCode");
                return r(true, "", "DriverID", s(d.get("ID")), "Name", d.get("Name"), "VehicleID", d.get("VehicleID"));
            }
            case "AndroidPayWithPrime":
            case "LinePayWithPrime":
            case "DirectPayWithCardToken":
            case "AndroidPayWithPaymentToken": return pay(name, b);
            case "CTUploadESB": {
                for (Map.Entry<String, Map<String, Object>> e : members.entrySet()) {
                    Map<String, Object> ent = (Map<String, Object>) e.getValue().get("Ent");
                    if (ent == null || !ent.get("GUID").equals(b.get("GUID"))) continue;
                    Map<String, Object> d = driver("ID", b.get("DriverID"));
                    Map<String, Object> t = trade(e.getKey(), "企業電子簽單", b, d == null ? "" : s(d.get("Name")), "交易成功");
                    return r(true, "簽單上傳成功，單號" + t.get("TradeRecord"), "IsBackToMain", true);
                }
                return r(false, "企業帳號未綁定或已失效", "IsBackToMain", false);
            }
            default:
        }
        String acct = tokens.get(s(b.get("Token")));
        Map<String, Object> me = members.get(acct);
        if (me == null) {
            Map<String, Object> r = r(false, "登入逾時，請重新登入");
            r.put("IsAuth", false);
            return r;
        }
        switch (name) {
            case "ChangePasswordJsonV20": {
                boolean ok = s(me.get("CryptedPassword")).trim().equals(s(b.get("OldPassword")).trim());
                if (ok) me.put("CryptedPassword", s(b.get("NewPassword")));
                return r(ok, ok ? "密碼修改成功" : "舊密碼錯誤");
            }
            case "CRUDAccountInfoJsonV20": {
                if ("update".equalsIgnoreCase(s(b.get("CRUD"))))
                    for (String k : new String[]{"CompanyName", "Email", "FirstName", "Gender", "LastName"})
                        if (b.containsKey("New" + k)) me.put(k, b.get("New" + k));
                return r(true, "update".equalsIgnoreCase(s(b.get("CRUD"))) ? "會員資料已更新" : "", "Account", acct, "CompanyName", s(me.get("CompanyName")), "Email", s(me.get("Email")),
                        "FirstName", s(me.get("FirstName")), "Gender", s(me.get("Gender")), "LastName", s(me.get("LastName")));
            }
            case "UpdateDeviceTokenV20":
                me.put("DeviceToken", s(b.get("DeviceToken")));
                return r(true, "");
            case "CardFirstBindingV20": {
                String no = s(b.get("CardNumber"));
                if (cardType(no) < 0) return r(false, "卡號錯誤");
                addCard(acct, no.substring(0, 6), no.substring(no.length() - 4), s(data.get("cardIssuer")), TYPES[cardType(no)]);
                return r(true, "綁定成功");
            }
            case "AddRecommenderV20": {
                String ra = s(b.get("RecommenderAccount"));
                if (me.containsKey("Recommender")) return r(false, "已輸入過推薦人");
                if (!members.containsKey(ra) || ra.equals(acct)) return r(false, "查無此推薦人");
                me.put("Recommender", ra);
                return r(true, "推薦人設定成功");
            }
            case "NearbyDriverInfoV20": {
                List<Map<String, Object>> out = new ArrayList<>();
                List<Object> wanted = b.get("FilteredServiceList") instanceof List ? (List<Object>) b.get("FilteredServiceList") : new ArrayList<>();
                for (Map<String, Object> d : near(b, d(b.get("Distance"))))
                    if (((List<Object>) d.get("Services")).containsAll(wanted))
                        out.add(m("CallNo", d.get("CallNo"), "IsLike", "喜歡".equals(likeOf(acct, d)), "Lat", d.get("Lat"), "Lng", d.get("Lng"),
                                "VehicleID", d.get("VehicleID"), "Class", d.get("Class")));
                return r(true, "", "DriverInfoList", out);
            }
            case "NearbyLikeCarV20": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> d : near(b, d(b.get("Distance")))) {
                    if (!"喜歡".equals(likeOf(acct, d))) continue;
                    double m = dist(b.get("Lat"), b.get("Lng"), d.get("Lat"), d.get("Lng"));
                    out.add(m("CallNo", d.get("CallNo"), "D", m, "Distance", String.format(Locale.US, "%.1f公里", m / 1000), "ID", i(d.get("ID")),
                            "ImageData", d.get("Photo"), "LastDTString", now("yyyy/MM/dd HH:mm:ss"), "Lat", d.get("Lat"), "Lng", d.get("Lng"),
                            "Name", d.get("Name"), "VehicleID", d.get("VehicleID")));
                }
                return r(true, "", "NearbyLikeCarList", out);
            }
            case "CallTaxiJsonV20": return callTaxi(acct, b);
            case "CheckCallResultJsonV20": {
                Map<String, Object> c = null;
                for (Map<String, Object> x : calls)
                    if (acct.equals(x.get("Account")) && s(x.get("ClientID")).equals(s(b.get("ClientID")))) c = x;
                if (c == null) return r(false, "查無叫車結果", "CallNo", "", "ClientID", s(b.get("ClientID")), "ETA", "", "JobID", "",
                        "VehicleID", "", "HasRecord", false, "IsDispatching", false);
                boolean ok = c.containsKey("DriverID");
                return r(ok, ok ? "派車成功" : "附近暫無符合條件的空車，請稍後再叫", "CallNo", s(c.get("CallNo")), "ClientID", s(c.get("ClientID")),
                        "ETA", s(c.get("ETA")), "JobID", c.get("JobID"), "VehicleID", s(c.get("VehicleID")), "HasRecord", true, "IsDispatching", false);
            }
            case "CurrentCallV20": {
                List<Object> ids = b.get("JobIDList") instanceof List ? (List<Object>) b.get("JobIDList") : new ArrayList<>();
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> c : calls)
                    if (acct.equals(c.get("Account")) && step(c) >= 0 && step(c) <= 3 && (ids.isEmpty() || ids.contains(c.get("JobID"))))
                        out.add(currentCall(c));
                return r(true, out.isEmpty() ? "目前沒有進行中的叫車" : "", "CurrentCallList", out);
            }
            case "CancelCallV20": {
                Map<String, Object> c = call(acct, b.get("JobID"));
                if (c == null || step(c) < 0 || step(c) > 3) return r(false, "查無可取消的叫車", "JobID", s(b.get("JobID")));
                if (step(c) >= 2) return r(false, "乘客已上車，無法取消", "JobID", c.get("JobID"));
                c.put("Step", 5);
                return r(true, "已取消叫車", "JobID", c.get("JobID"));
            }
            case "DismissCurrentCallV20": {
                Map<String, Object> c = call(acct, b.get("JobID"));
                if (c == null || step(c) < 1 || step(c) > 3) return r(false, "此叫車無法完成", "JobID", s(b.get("JobID")));
                Map<String, Object> d = driver("ID", c.get("DriverID"));
                double rating = d(b.get("Rating"));
                c.put("Step", 4);
                c.put("Rating", rating);
                c.put("Comment", s(b.get("Comment")));
                ((List<Object>) d.get("Comments")).add(m("Comment", s(b.get("Comment")), "DateString", now("yyyy/MM/dd"), "Rating", rating));
                ratings.add(m("Account", acct, "JobID", c.get("JobID"), "DriverID", c.get("DriverID"), "Rating", rating, "Comment", s(b.get("Comment"))));
                if (rating >= 4 || rating <= 2) like(acct, d, rating >= 4 ? "喜歡" : "不喜歡", s(b.get("Comment")), rating);
                return r(true, "感謝您的評分", "JobID", c.get("JobID"));
            }
            case "DriverInfoV20": {
                Map<String, Object> d = driver("ID", b.get("DriverID"));
                if (d == null) return r(false, "查無司機資料");
                List<Map<String, Object>> services = new ArrayList<>();
                for (Object sv : (List<Object>) data.get("services"))
                    services.add(m("ServiceEnable", ((List<Object>) d.get("Services")).contains(sv), "ServiceName", sv));
                return r(true, "", "ImageData", d.get("Photo"), "Rating", rating(d), "CallNo", d.get("CallNo"), "CarExhaust", d.get("CarExhaust"),
                        "CarImageData", d.get("CarPhoto"), "CarModel", d.get("CarModel"), "CarType", d.get("CarType"), "CarYear", d.get("CarYear"),
                        "VehicleID", d.get("VehicleID"), "RegistrationID", d.get("RegistrationID"), "CarDoor", d.get("CarDoor"), "Name", d.get("Name"),
                        "LicenseImageData", d.get("LicensePhoto"), "CommentList", d.get("Comments"), "ServiceList", services);
            }
            case "DriverThumbnailV20": {
                Map<String, Object> d = driver("ID", b.get("DriverID"));
                return d == null ? r(false, "查無司機資料") : r(true, "", "ImageData", d.get("Photo"), "Rating", rating(d));
            }
            case "HistoryJobListJsonV20": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int k = calls.size() - 1; k >= 0 && out.size() < i(b.get("Count")); k--) {
                    Map<String, Object> c = calls.get(k);
                    if (!acct.equals(c.get("Account"))) continue;
                    out.add(m("Address", s(c.get("StartAddress")), "AddressMemo", s(c.get("AddressMemo")), "CallDate", c.get("CallDT"),
                            "CallNo", s(c.get("CallNo")), "DriverID", i(c.get("DriverID")), "HasTrack", ((List<?>) c.get("Locus")).size() > 1,
                            "JobID", c.get("JobID"), "Lat", d(c.get("Lat")), "Lng", d(c.get("Lng")),
                            "Rating", c.containsKey("Rating") ? s(c.get("Rating")) : "", "Status", history(c), "VehicleID", s(c.get("VehicleID"))));
                }
                return r(true, "", "HistoryJobList", out);
            }
            case "HistoryLocusV20": {
                Map<String, Object> c = call(acct, b.get("JobID"));
                if (c == null || ((List<?>) c.get("Locus")).size() < 2) return r(false, "此趟沒有行車軌跡");
                return r(true, "", "CallNo", s(c.get("CallNo")), "LocusList", c.get("Locus"));
            }
            case "CRUDAddressBookJsonV20": return addressBook(acct, b);
            case "LikeDislikeDriverListV20": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> l : list(likes, acct)) {
                    if (b.get("IsQueryLike") != null && b.get("IsQueryLike").equals(!"喜歡".equals(l.get("Status")))) continue;
                    Map<String, Object> d = driver("ID", l.get("DriverID"));
                    out.add(m("CallNo", d.get("CallNo"), "Comment", l.get("Comment"), "ID", l.get("ID"), "ImageData", d.get("Photo"), "Name", d.get("Name"),
                            "OPDateString", l.get("OPDateString"), "Rating", l.get("Rating"), "Status", l.get("Status"), "VehicleID", d.get("VehicleID")));
                }
                return r(true, "", "LikeDislikeDriverList", out);
            }
            case "DeleteLikeDislikeDriverV20": {
                Map<String, Object> l = find(list(likes, acct), "ID", b.get("ID"));
                if (l != null) list(likes, acct).remove(l);
                return r(l != null, l != null ? "刪除成功" : "查無此筆資料", "ID", i(b.get("ID")));
            }
            case "CouponListV20":
            case "ExchangeableCouponV20": {
                boolean all = name.equals("ExchangeableCouponV20"), valid = Boolean.TRUE.equals(b.get("Valid"));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> c : list(coupons, acct)) {
                    boolean expired = s(c.get("ValidDT")).compareTo(now("yyyy/MM/dd")) < 0, usable = !expired && !Boolean.TRUE.equals(c.get("IsUsed"));
                    if (all ? !Boolean.TRUE.equals(c.get("IsUsed")) : usable == valid)
                        out.add(m("Amount", i(c.get("Amount")), "Description", c.get("Description"), "EventName", c.get("EventName"), "ID", i(c.get("ID")),
                                "IsExpired", expired, "IsUsed", c.get("IsUsed"), "LowestAmount", i(c.get("LowestAmount")), "Name", c.get("Name"), "ValidDT", c.get("ValidDT")));
                }
                return r(true, "", "CouponList", out);
            }
            case "ExchangeCouponV20": {
                Map<String, Object> c = coupon("Code", s(b.get("CouponCode")).trim().toUpperCase(Locale.ROOT));
                if (c == null) return r(false, "優惠序號錯誤");
                if (find(list(coupons, acct), "ID", c.get("ID")) != null) return r(false, "此優惠序號已兌換過");
                addCoupon(acct, c);
                return r(true, "兌換成功：" + c.get("Name"));
            }
            case "TapPayTradeListV20": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> t : list(trades, acct))
                    if (!Boolean.TRUE.equals(b.get("CancelableOnly")) || "交易成功".equals(t.get("Result")))
                        out.add(0, m("Amount", i(t.get("Amount")), "DiscountAmount", t.get("DiscountAmount"), "TaxiFare", t.get("TaxiFare"),
                                "HasDiscount", i(t.get("DiscountAmount")) > 0, "MerchantName", t.get("MerchantName"), "Result", t.get("Result"),
                                "TradeRecord", t.get("TradeRecord"), "TransDateString", t.get("TransDateString"), "PayType", t.get("PayType")));
                return r(true, "", "TradeList", out);
            }
            case "TapPayTradeV20": {
                if (Boolean.TRUE.equals(b.get("IsCancel"))) {
                    Map<String, Object> t = find(list(trades, acct), "TradeRecord", b.get("TradeRecord"));
                    if (t == null) return r(false, "查無此交易");
                    t.put("Result", "交易取消");
                    return r(true, "交易已取消");
                }
                Map<String, Object> t = trade(acct, s(b.get("MerchantCategory")), b, s(b.get("MerchantName")), "交易成功");
                t.put("TradeRecord", s(b.get("TradeRecord")).isEmpty() ? t.get("TradeRecord") : b.get("TradeRecord"));
                return r(true, "交易成功");
            }
            case "CTCardListV20": return r(true, "", "CTCardList", list(cards, acct));
            case "BindCreditCardV20": {
                Map<String, Object> p = primes.get(s(b.get("Prime")));
                if (p == null || !"card".equals(p.get("kind")) || p.containsKey("used")) return r(false, "綁定失敗：Prime無效");
                p.put("used", true);
                addCard(acct, s(p.get("bincode")), s(p.get("lastfour")), s(p.get("issuer")), TYPES[i(p.get("type"))]);
                return r(true, "綁定成功");
            }
            case "SetDefaultCreditCardV20":
            case "RemoveCreditCardV20": {
                List<Map<String, Object>> l = list(cards, acct);
                Map<String, Object> c = find(l, "ID", b.get("ID"));
                if (c == null) return r(false, "查無此卡片");
                if (name.startsWith("Remove")) l.remove(c);
                for (Map<String, Object> x : l) x.put("IsDefault", name.startsWith("Remove") ? x == l.get(0) && Boolean.TRUE.equals(c.get("IsDefault")) || Boolean.TRUE.equals(x.get("IsDefault")) : x == c);
                return r(true, name.startsWith("Remove") ? "刪除成功" : "設定成功");
            }
            case "EntBindingJsonV20": {
                Map<String, Object> e = null;
                for (Map<String, Object> x : (List<Map<String, Object>>) data.get("enterprises"))
                    if (x.get("EntAccount").equals(b.get("EntAccount")) && x.get("EntPassword").equals(b.get("EntPassword"))) e = x;
                if (e == null) return r(false, "企業帳號或密碼錯誤");
                me.put("Ent", m("GUID", UUID.randomUUID().toString(), "EntAccount", e.get("EntAccount"), "Cause", "", "ExtraField", ""));
                return r(true, "綁定成功", "ESBValidTimeRange", e.get("ESBValidTimeRange"), "GUID", ((Map<String, Object>) me.get("Ent")).get("GUID"),
                        "PID", e.get("PID"), "UserName", e.get("UserName"), "IsQRCodeScan", e.get("IsQRCodeScan"));
            }
            case "EntUnbindingJsonV20":
                return r(me.remove("Ent") != null, "已解除企業帳號綁定");
            case "EntInitJsonV20":
            case "EntOneTimeCauseUpdateV20":
            case "EntExtraFieldUpdateV20":
            case "GetESBInfoByQRCodeV20": {
                Map<String, Object> ent = (Map<String, Object>) me.get("Ent");
                boolean bound = ent != null && ent.get("GUID").equals(b.get("GUID"));
                if (name.equals("EntInitJsonV20")) {
                    Map<String, Object> e = null;
                    for (Map<String, Object> x : (List<Map<String, Object>>) data.get("enterprises"))
                        if (ent != null && x.get("EntAccount").equals(ent.get("EntAccount"))) e = x;
                    if (e == null) return r(false, "尚未綁定企業帳號", "ESBValidTimeRange", "", "IsGUIDExpired", true);
                    return r(bound, bound ? "" : "簽單已失效，請重新綁定", "ESBValidTimeRange", e.get("ESBValidTimeRange"), "IsGUIDExpired", !bound,
                            "UserName", e.get("UserName"), "UserOneTimeCause", ent.get("Cause"), "IsShowExtraField", e.get("IsShowExtraField"),
                            "ExtraField", ent.get("ExtraField"), "ExtraFieldPrompt", e.get("ExtraFieldPrompt"), "IsExtraFieldRequired", e.get("IsExtraFieldRequired"),
                            "IsCauseRequired", e.get("IsCauseRequired"), "IsQRCodeScan", e.get("IsQRCodeScan"), "IsPickupDTFixed", e.get("IsPickupDTFixed"));
                }
                if (!bound) return r(false, "簽單已失效，請重新綁定");
                if (name.equals("EntOneTimeCauseUpdateV20")) ent.put("Cause", s(b.get("Cause")));
                if (name.equals("EntExtraFieldUpdateV20")) ent.put("ExtraField", s(b.get("ExtraFieldValue")));
                if (!name.equals("GetESBInfoByQRCodeV20")) return r(true, "更新成功");
                Map<String, Object> d = driver("QRCode", b.get("QRCodeUrl"));
                if (d == null) return r(false, "無效的QRCode");
                Map<String, Object> c = null;
                for (Map<String, Object> x : calls) if (acct.equals(x.get("Account")) && d.get("ID").equals(x.get("DriverID"))) c = x;
                return r(true, "", "CallNo", d.get("CallNo"), "VehicleID", d.get("VehicleID"), "DriverID", s(d.get("ID")), "Name", d.get("Name"),
                        "PickupDTString", c == null ? now("yyyy/MM/dd HH:mm") : c.get("CallDT"), "PickupLat", c == null ? d.get("Lat") : d(c.get("Lat")),
                        "PickupLng", c == null ? d.get("Lng") : d(c.get("Lng")), "PickupAddress", c == null ? "" : s(c.get("StartAddress")));
            }
            case "MGHasBinding":
                return me.containsKey("MGCardNo") ? r(true, "", "CardNo", me.get("MGCardNo"), "ExchangeLimit", i(data.get("exchangeLimit")))
                        : r(false, "尚未綁定Men GO卡");
            case "MGBinding": {
                Map<String, Object> card = mgCard(b.get("CardNo"));
                if (card == null || !card.get("Identity").equals(b.get("Identity"))) return r(false, "卡號或身分證字號錯誤");
                for (Map<String, Object> m : members.values())
                    if (m != me && card.get("CardNo").equals(m.get("MGCardNo"))) return r(false, "此卡已被其他會員綁定");
                me.put("MGCardNo", card.get("CardNo"));
                return r(true, "綁定成功");
            }
            case "MGRemoveBinding":
                return me.remove("MGCardNo") != null ? r(true, "已解除綁定") : r(false, "尚未綁定Men GO卡");
            case "MGBonus": {
                Map<String, Object> card = mgCard(me.get("MGCardNo"));
                return card == null ? r(false, "尚未綁定Men GO卡", "BonusPoint", 0) : r(true, "", "BonusPoint", i(card.get("BonusPoint")));
            }
            case "MGExchange": {
                Map<String, Object> card = mgCard(me.get("MGCardNo"));
                int point = i(b.get("ExchangePoint")), fare = i(b.get("TaxiFare"));
                String why = card == null ? "尚未綁定Men GO卡" : point <= 0 ? "請輸入扣抵點數" : point > i(card.get("BonusPoint")) ? "點數不足"
                        : point > i(data.get("exchangeLimit")) ? "超過單次扣抵上限" : point > fare ? "扣抵點數不可超過車資" : null;
                Map<String, Object> d = driver("ID", b.get("DriverID"));
                if (why == null && d == null) why = "查無司機資料";
                Map<String, Object> rec = new LinkedHashMap<>(b);
                rec.put("ExchangeDTString", now("yyyy/MM/dd HH:mm:ss"));
                rec.put("ExchangeResult", why == null ? "扣抵成功" : "扣抵失敗：" + why);
                rec.put("VID", d == null ? "" : d.get("VehicleID"));
                list(mgRecords, acct).add(rec);
                if (why != null) return r(false, why, "IsProcessing", false);
                card.put("BonusPoint", i(card.get("BonusPoint")) - point);
                return r(true, "扣抵" + point + "點，剩餘" + i(card.get("BonusPoint")) + "點", "IsProcessing", false);
            }
            case "MGExchangeRecords": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> x : list(mgRecords, acct))
                    out.add(m("ExchangeDTString", x.get("ExchangeDTString"), "ExchangePoint", i(x.get("ExchangePoint")),
                            "ExchangeResult", x.get("ExchangeResult"), "TaxiFare", i(x.get("TaxiFare")), "VID", x.get("VID")));
                return r(true, "", "Records", out);
            }
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> login(Map<String, Object> b) {
        String a = s(b.get("Account")), token = "";
        Map<String, Object> m = members.get(a);
        boolean ok = m != null && s(m.get("CryptedPassword")).trim().equals(s(b.get("CryptedPassword")).trim());
        if (ok) {
            token = UUID.randomUUID().toString();
            tokens.put(token, a);
            for (String k : new String[]{"AppVersion", "DeviceModel", "DeviceToken", "OSVersion", "Platform"}) m.put(k, s(b.get(k)));
        }
        boolean current = false;
        for (Map<String, Object> c : calls) current |= a.equals(c.get("Account")) && step(c) >= 0 && step(c) <= 3;
        StringBuilder services = new StringBuilder();
        for (Object sv : (List<Object>) data.get("services")) services.append(services.length() > 0 ? ";" : "").append(sv);
        return m("IsSuccess", ok, "Reason", ok ? "登入成功" : "帳號或密碼錯誤", "HasCardFirstBinding", ok && !list(cards, a).isEmpty(),
                "HasCurrentCall", ok && current, "HasRecommendInput", ok && m.containsKey("Recommender"),
                "MustUpdate", older(s(b.get("AppVersion")), s(data.get("minAppVersion"))), "NewsID", i(data.get("newsId")),
                "ClassFeeUrl", data.get("classFeeUrl"), "HasPhoneVerify", ok && Boolean.TRUE.equals(m.get("PhoneVerified")),
                "NoneCashPayTypeList", data.get("noneCashPayTypeList"), "PointlessProperty", data.get("pointlessProperty"),
                "TaxiService", services.toString(), "Token", token, "UserName", ok ? s(m.get("LastName")) + s(m.get("FirstName")) : "",
                "IsMiraTixEnable", data.get("miraTixEnable"), "MiraTixDisableDescription", data.get("miraTixDisableDescription"),
                "MiraTixSiteUrl", data.get("miraTixSiteUrl"), "IsShowVideo119", data.get("showVideo119"),
                "CallCenterTel", data.get("callCenterTel"), "TaipeiPTOTel", data.get("taipeiPTOTel"));
    }

    /** Picks the nearest free driver that matches the call and records the call with all it was sent. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> callTaxi(String acct, Map<String, Object> b) {
        Map<String, Object> c = new LinkedHashMap<>(b);
        c.put("Account", acct);
        c.put("JobID", String.valueOf(++seq));
        c.put("CallDT", now("yyyy/MM/dd HH:mm:ss"));
        c.put("Locus", new ArrayList<Object>());
        calls.add(c);
        List<Object> services = new ArrayList<>();
        for (String sv : s(b.get("TaxiService")).split(";")) if (!sv.trim().isEmpty()) services.add(sv.trim());
        String model = s(b.get("CarModel")), designated = s(b.get("DesignationCallNo"));
        Map<String, Object> pick = null;
        for (Map<String, Object> d : near(b, d(data.get("callRadius")))) {
            if (pick == null && ((List<Object>) d.get("Services")).containsAll(services) && !"不喜歡".equals(likeOf(acct, d))
                    && (model.isEmpty() || model.equals("不拘") || model.equals(d.get("Seating")))
                    && (designated.isEmpty() || designated.equals(d.get("CallNo")))) pick = d;
        }
        if (pick == null) {
            c.put("Step", -1);
            return r(false, "附近暫無符合條件的空車，請稍後再叫", "CallNo", "", "ClientID", s(b.get("ClientID")), "ETA", "", "JobID", c.get("JobID"), "VehicleID", "");
        }
        int eta = (int) Math.max(1, Math.ceil(dist(b.get("Lat"), b.get("Lng"), pick.get("Lat"), pick.get("Lng")) / d(data.get("fare"), "metersPerMinute")));
        c.put("Step", 0);
        c.put("DriverID", pick.get("ID"));
        c.put("CallNo", pick.get("CallNo"));
        c.put("VehicleID", pick.get("VehicleID"));
        c.put("ETA", eta);
        return r(true, "派車成功", "CallNo", pick.get("CallNo"), "ClientID", s(b.get("ClientID")), "ETA", String.valueOf(eta),
                "JobID", c.get("JobID"), "VehicleID", pick.get("VehicleID"));
    }

    /** One CurrentCall item. Each poll after the first moves the call on: on the way, arrived, carrying, dropped off. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> currentCall(Map<String, Object> c) {
        Map<String, Object> d = driver("ID", c.get("DriverID"));
        int step = c.containsKey("Status") ? Math.min(step(c) + 1, 3) : 0;
        c.put("Step", step);
        c.put("Status", STEPS[step]);
        if (step >= 1) {
            double[] end = step == 3 ? geocode(s(c.get("EndAddress"))) : null;
            d.put("Lat", end != null ? end[0] : d(c.get("Lat")));
            d.put("Lng", end != null ? end[1] : d(c.get("Lng")));
        }
        ((List<Object>) c.get("Locus")).add(m("DateString", now("yyyy/MM/dd HH:mm:ss"), "Lat", d.get("Lat"), "Lng", d.get("Lng")));
        Date eta = new Date(parse(s(c.get("CallDT"))).getTime() + i(c.get("ETA")) * 60000L);
        return m("AddressMemo", s(c.get("AddressMemo")), "CallDT", c.get("CallDT"), "CallNo", c.get("CallNo"), "CanDismiss", step >= 1,
                "Class", d.get("Class"), "Distance", Math.round(dist(c.get("Lat"), c.get("Lng"), d.get("Lat"), d.get("Lng"))) + "公尺",
                "DriverID", i(d.get("ID")), "DriverLastDT", now("yyyy/MM/dd HH:mm:ss"), "DriverLat", d.get("Lat"), "DriverLng", d.get("Lng"),
                "ETADT", new SimpleDateFormat("HH:mm").format(eta), "EndAddress", s(c.get("EndAddress")), "JobID", c.get("JobID"),
                "Lat", d(c.get("Lat")), "Lng", d(c.get("Lng")), "Mode", s(c.get("Mode")), "PayType", s(c.get("PayType")),
                "SpecialNotice", s(c.get("SpecialNotice")), "StartAddress", s(c.get("StartAddress")), "Status", STEPS[step],
                "TaxiService", s(c.get("TaxiService")), "VehicleID", c.get("VehicleID"));
    }

    private Map<String, Object> addressBook(String acct, Map<String, Object> b) {
        List<Map<String, Object>> book = list(addressBooks, acct);
        String crud = s(b.get("CRUD")).toLowerCase(Locale.ROOT);
        Map<String, Object> e = find(book, "ID", b.get("AddressBookID"));
        Object lat = b.get("Lat");
        if (crud.equals("create")) {
            for (Map<String, Object> x : book)
                if (x.get("Address").equals(s(b.get("Address"))) && x.get("AddressMemo").equals(s(b.get("AddressMemo"))))
                    return r(false, "此地址已在常用地址中");
            double[] at = lat == null ? geocode(s(b.get("Address"))) : new double[]{d(lat), d(b.get("Lng"))};
            int id = 1;
            for (Map<String, Object> x : book) id = Math.max(id, i(x.get("ID")) + 1);
            book.add(m("Address", s(b.get("Address")), "AddressMemo", s(b.get("AddressMemo")), "Destination", s(b.get("Destination")),
                    "ID", id, "Lat", at == null ? 0.0 : at[0], "Lng", at == null ? 0.0 : at[1], "OpDate", now("yyyy/MM/dd HH:mm:ss")));
            return r(true, "新增成功");
        }
        if (crud.equals("update") || crud.equals("delete")) {
            if (e == null) return r(false, "查無此常用地址");
            if (crud.equals("delete")) {
                book.remove(e);
                return r(true, "刪除成功");
            }
            for (String k : new String[]{"AddressMemo", "Destination"}) if (b.containsKey(k)) e.put(k, s(b.get(k)));
            e.put("OpDate", now("yyyy/MM/dd HH:mm:ss"));
            return r(true, "修改成功");
        }
        return r(true, "", "ABList", book);
    }

    private Map<String, Object> fareEstimate(Map<String, Object> b) {
        double[] from = d(b.get("StartAddressLat")) != 0 ? new double[]{d(b.get("StartAddressLat")), d(b.get("StartAddressLng"))} : geocode(s(b.get("StartAddress")));
        double[] to = d(b.get("EndAddressLat")) != 0 ? new double[]{d(b.get("EndAddressLat")), d(b.get("EndAddressLng"))} : geocode(s(b.get("EndAddress")));
        Map<String, Object> r = r(from != null && to != null, from != null && to != null ? "" : "無法估算車資，請確認上下車地址",
                "DateString", s(b.get("DateString")), "EndAddress", s(b.get("EndAddress")), "StartAddress", s(b.get("StartAddress")),
                "TimeString", s(b.get("TimeString")), "Distance", 0, "Duration", 0, "TaxiFare", 0, "Region", "");
        if (from == null || to == null) return r;
        double m = dist(from[0], from[1], to[0], to[1]);
        Map<String, Object> p = nearestPlace(from[0], from[1]);
        r.put("Distance", (int) Math.round(m));
        r.put("Duration", (int) Math.round(m / d(data.get("fare"), "metersPerMinute") * 60));
        r.put("TaxiFare", fare(m, s(b.get("TimeString"))));
        r.put("Region", p == null ? "" : s(p.get("Address")).substring(0, 3));
        return r;
    }

    /** The four ride payments; the member is named by Account, the driver by MerchantID. */
    private Map<String, Object> pay(String name, Map<String, Object> b) {
        String acct = s(b.get("Account"));
        Map<String, Object> d = driver("ID", b.get("MerchantID"));
        if (!members.containsKey(acct)) return r(false, "查無此會員帳號");
        if (d == null) return r(false, "查無司機資料");
        String driverName = s(d.get("Name"));
        if (name.equals("DirectPayWithCardToken")) {
            Map<String, Object> card = find(list(cards, acct), "CardToken", b.get("CardToken"));
            if (card == null || !card.get("CardKey").equals(b.get("CardKey"))) return r(false, "卡片無效");
            return r(true, "單號" + trade(acct, "手機綁定刷卡", b, driverName, "交易成功").get("TradeRecord"));
        }
        if (name.equals("AndroidPayWithPaymentToken")) {
            if (s(b.get("PayTokenData")).isEmpty()) return r(false, "付款資料錯誤", "Result", "交易失敗");
            return r(true, "單號" + trade(acct, "AndroidPay", b, driverName, "交易成功").get("TradeRecord"), "Result", "交易成功");
        }
        Map<String, Object> p = primes.get(s(b.get("Prime")));
        boolean line = name.equals("LinePayWithPrime");
        if (p == null || p.containsKey("used") || !(line ? "line" : "google").equals(p.get("kind")))
            return line ? r(false, "Prime無效", "PaymentUrl", "") : r(false, "Prime無效");
        p.put("used", true);
        Map<String, Object> t = trade(acct, line ? "LINE Pay" : "GooglePay", b, driverName, line ? "等待付款" : "交易成功");
        if (!line) return r(true, "單號" + t.get("TradeRecord"));
        t.put("Prime", b.get("Prime"));
        t.put("OrderNumber", "O" + t.get("TradeRecord"));
        return r(true, "", "PaymentUrl", base + "/linepay/pay?order=" + t.get("OrderNumber"));
    }

    /** The LINE Pay payment page: settles the order and sends the app back with the signed result. */
    private String linePayPage(String order) {
        for (List<Map<String, Object>> l : trades.values())
            for (Map<String, Object> t : l) {
                if (order == null || !order.equals(t.get("OrderNumber"))) continue;
                Map<String, Object> p = primes.get(s(t.get("Prime")));
                if ("等待付款".equals(t.get("Result"))) {
                    t.put("Result", "交易成功");
                    t.put("RecTradeId", "D" + (++seq));
                    t.put("BankTransactionId", "LP" + seq);
                }
                String q = "status=0&rec_trade_id=" + t.get("RecTradeId") + "&bank_transaction_id=" + t.get("BankTransactionId") + "&order_number=" + order;
                return p.get("launch") + "?" + q + "&cs=" + hmac(s(p.get("cs_key")), q);
            }
        return null;
    }

    // ---------------------------------------------------------------- Google geocode and places

    private Map<String, Object> google(String path, Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Google's Nearby Search needs a location, and its Geocoding API needs an address,
        // components or latlng, answering INVALID_REQUEST without them; here a missing location
        // and latlng fall back to 0,0. The API key Google requires on every request is never
        // looked at.
        String[] loc = (q.containsKey("location") ? q.get("location") : q.containsKey("latlng") ? q.get("latlng") : "0,0").split(",");
        final double lat = Double.parseDouble(loc[0]), lng = Double.parseDouble(loc[1]);
        // Google's reverse geocoding answers a point on land with several addresses at different
        // levels; here it gives at most one result, the nearest held place, and only when that
        // place lies within 2000 metres, else ZERO_RESULTS.
        if (path.endsWith("/geocode/json") && q.containsKey("latlng")) {
            Map<String, Object> p = nearestPlace(lat, lng);
            if (p != null && dist(lat, lng, p.get("Lat"), p.get("Lng")) <= 2000) out.add(geo(p, true));
        } else if (path.endsWith("/geocode/json")) {
            String a = norm(q.get("address"));
            for (Map<String, Object> p : places)
                if (norm(p.get("Address")).equals(a)) out.add(0, geo(p, true));
                else if (matches(p, a)) out.add(geo(p, false));
        } else if (path.endsWith("/autocomplete/json") || path.endsWith("/nearbysearch/json")) {
            // Google's Nearby Search ranks by prominence unless rankby=distance is sent, caps the
            // radius at 50000 metres and pages results 20 at a time; this stub filters by radius
            // (50000 when none is sent), sorts by distance and sends every match at once.
            // Autocomplete here filters by text only and uses the location just for sorting, where
            // Google treats it as a bias.
            boolean auto = path.endsWith("/autocomplete/json");
            String a = norm(auto ? q.get("input") : q.get("name"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : places)
                if (matches(p, a) && (auto || dist(lat, lng, p.get("Lat"), p.get("Lng")) <= Double.parseDouble(q.containsKey("radius") ? q.get("radius") : "50000")))
                    found.add(p);
            Collections.sort(found, Comparator.comparingDouble(p -> dist(lat, lng, p.get("Lat"), p.get("Lng"))));
            for (Map<String, Object> p : found)
                out.add(auto ? m("description", "台灣" + p.get("Address"), "place_id", "place-" + places.indexOf(p))
                        : m("name", p.get("Name"), "vicinity", p.get("Address"), "geometry", m("location", m("lat", p.get("Lat"), "lng", p.get("Lng")))));
            return m(auto ? "predictions" : "results", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
        } else {
            return null;
        }
        return m("results", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** formatted_address carries the 5-character prefix (zip code + 台灣) that the app strips. */
    static Map<String, Object> geo(Map<String, Object> p, boolean exact) {
        // Google's geocode results have no name field but carry address_components, place_id and
        // types, which this stub leaves out.
        return m("formatted_address", s(p.get("Zip")) + "台灣" + p.get("Address"), "name", p.get("Name"),
                "geometry", m("location", m("lat", p.get("Lat"), "lng", p.get("Lng")), "location_type", exact ? "ROOFTOP" : "APPROXIMATE"));
    }

    static String norm(Object o) {
        return s(o).replace('臺', '台').replaceFirst("^\\d{3,5}", "").replaceFirst("^台灣", "").trim();
    }

    static boolean matches(Map<String, Object> p, String q) {
        String a = norm(p.get("Address")), n = norm(p.get("Name"));
        return !q.isEmpty() && (a.contains(q) || n.contains(q) || q.contains(a) || q.contains(n));
    }

    /** Coordinates of a held place named by the address (or the place's name), or null. */
    double[] geocode(String address) {
        String a = norm(address);
        for (Map<String, Object> p : places) if (norm(p.get("Address")).equals(a) || norm(p.get("Name")).equals(a)) return new double[]{d(p.get("Lat")), d(p.get("Lng"))};
        for (Map<String, Object> p : places) if (matches(p, a)) return new double[]{d(p.get("Lat")), d(p.get("Lng"))};
        return null;
    }

    Map<String, Object> nearestPlace(double lat, double lng) {
        Map<String, Object> best = null;
        for (Map<String, Object> p : places)
            if (best == null || dist(lat, lng, p.get("Lat"), p.get("Lng")) < dist(lat, lng, best.get("Lat"), best.get("Lng"))) best = p;
        return best;
    }

    // ---------------------------------------------------------------- the payment SDK's server

    @SuppressWarnings("unchecked")
    private Map<String, Object> sdk(String path, Map<String, Object> b) {
        if (path.endsWith("/get_fraud_id")) {
            String c1 = s(b.get("c1"));
            return m("status", 0, "msg", "Success", "c1", c1.isEmpty() ? "c1-" + UUID.randomUUID() : c1);
        }
        if (path.endsWith("/log")) return m("status", 0, "msg", "Success");
        boolean card = path.endsWith("/directpay/getprimeforapp"), line = path.endsWith("/line-pay/get-prime");
        if (!card && !line && !path.endsWith("/google-pay/get-prime")) return null;
        if (i(b.get(card ? "appid" : "app_id")) != i(data.get("appId")) || !s(data.get("appKey")).equals(b.get(card ? "appkey" : "app_key")))
            return m("status", 10001, "msg", "Invalid app id or app key");
        String prime = (card ? "card_" : line ? "line_" : "pay_") + UUID.randomUUID().toString().replace("-", "");
        if (card) {
            String no = s(b.get("cardnumber")), due = s(b.get("cardduedate"));
            int type = cardType(no);
            if (type < 0 || !due.matches("20\\d\\d(0[1-9]|1[0-2])") || due.compareTo(now("yyyyMM")) < 0
                    || (b.containsKey("cardccv") && !s(b.get("cardccv")).matches("\\d{3,4}")))
                return m("status", 10003, "msg", "Invalid card");
            Map<String, Object> info = m("bincode", no.substring(0, 6), "lastfour", no.substring(no.length() - 4), "issuer", s(data.get("cardIssuer")),
                    "level", "", "country", "TAIWAN", "countrycode", "TW", "type", type, "funding", 0);
            Map<String, Object> p = new LinkedHashMap<>(info);
            p.put("kind", "card");
            primes.put(prime, p);
            return m("status", 0, "msg", "Success", "card", m("prime", prime), "cardinfo", info);
        }
        if (line) {
            String key = UUID.randomUUID().toString().replace("-", "");
            String launch = s(b.get("merchant_app_launch_uri"));
            primes.put(prime, m("kind", "line", "cs_key", key, "launch", launch.isEmpty() ? data.get("lineReturnUri") : launch));
            return m("status", 0, "msg", "Success", "prime", prime, "cs_key", key);
        }
        Map<String, Object> token = b.get("pay_token_data") instanceof Map ? (Map<String, Object>) b.get("pay_token_data") : new HashMap<String, Object>();
        if (s(token.get("encryptedMessage")).isEmpty()) return m("status", 10005, "msg", "Invalid pay token data");
        primes.put(prime, m("kind", "google"));
        return m("status", 0, "msg", "Success", "prime", prime);
    }

    static final String[] TYPES = {"UNKNOWN", "JCB", "VISA", "MASTER", "AMEX"};

    /** The SDK's card type code (1 JCB, 2 Visa, 3 MasterCard, 4 AmEx, 0 other) of a Luhn-valid number, or -1. */
    static int cardType(String no) {
        if (!no.matches("\\d{15,16}")) return -1;
        int sum = 0;
        for (int k = 0; k < no.length(); k++) {
            int v = no.charAt(no.length() - 1 - k) - '0';
            sum += k % 2 == 1 ? (v * 2 > 9 ? v * 2 - 9 : v * 2) : v;
        }
        boolean amex = no.startsWith("34") || no.startsWith("37");
        if (sum % 10 != 0 || amex != (no.length() == 15)) return -1;
        return amex ? 4 : no.startsWith("4") ? 2 : no.startsWith("35") ? 1 : no.matches("(5[1-5]|2[2-7]).*") ? 3 : 0;
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- state helpers

    /** Free drivers of the sent Class within the radius of the sent Lat/Lng, nearest first. */
    private List<Map<String, Object>> near(Map<String, Object> b, double radius) {
        final double lat = d(b.get("Lat")), lng = d(b.get("Lng"));
        String cls = s(b.get("Class"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : drivers) {
            boolean busy = false;
            for (Map<String, Object> c : calls) busy |= d.get("ID").equals(c.get("DriverID")) && step(c) >= 0 && step(c) <= 3;
            if (!busy && (cls.isEmpty() || cls.equals(d.get("Class"))) && dist(lat, lng, d.get("Lat"), d.get("Lng")) <= radius) out.add(d);
        }
        Collections.sort(out, Comparator.comparingDouble(d -> dist(lat, lng, d.get("Lat"), d.get("Lng"))));
        return out;
    }

    private Map<String, Object> trade(String acct, String payType, Map<String, Object> b, String merchant, String result) {
        Map<String, Object> t = new LinkedHashMap<>(b);
        Map<String, Object> coupon = find(list(coupons, acct), "ID", b.get("CouponID"));
        int discount = coupon == null || Boolean.TRUE.equals(coupon.get("IsUsed")) ? 0 : i(coupon.get("Amount"));
        if (discount > 0) coupon.put("IsUsed", true);
        t.put("PayType", payType);
        t.put("DiscountAmount", discount);
        t.put("TaxiFare", b.containsKey("TaxiFare") ? i(b.get("TaxiFare")) : i(b.get("Amount")) + discount);
        t.put("MerchantName", merchant);
        t.put("Result", result);
        t.put("TradeRecord", "T" + (++seq));
        t.put("TransDateString", now("yyyy/MM/dd HH:mm:ss"));
        list(trades, acct).add(t);
        return t;
    }

    private void addCard(String acct, String bin, String last4, String issuer, String type) {
        List<Map<String, Object>> l = list(cards, acct);
        int id = 1;
        for (Map<String, Object> x : l) id = Math.max(id, i(x.get("ID")) + 1);
        l.add(m("BinCode", bin, "CardKey", "ck-" + UUID.randomUUID(), "CardToken", "ct-" + UUID.randomUUID(), "IsDefault", l.isEmpty(),
                "ID", id, "Issuer", issuer, "LastFour", last4, "Type", type));
    }

    private void addCoupon(String acct, Map<String, Object> template) {
        Map<String, Object> c = new LinkedHashMap<>(template);
        c.remove("Code");
        c.put("IsUsed", false);
        list(coupons, acct).add(c);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> coupon(String key, Object value) {
        return find((List<Map<String, Object>>) data.get("coupons"), key, value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> mgCard(Object cardNo) {
        return find((List<Map<String, Object>>) data.get("mengoCards"), "CardNo", cardNo);
    }

    private void like(String acct, Map<String, Object> d, String status, String comment, double rating) {
        List<Map<String, Object>> l = list(likes, acct);
        Map<String, Object> e = find(l, "DriverID", d.get("ID"));
        if (e == null) l.add(e = m("ID", l.isEmpty() ? 1 : i(l.get(l.size() - 1).get("ID")) + 1, "DriverID", i(d.get("ID"))));
        e.put("Status", status);
        e.put("Comment", comment);
        e.put("Rating", rating);
        e.put("OPDateString", now("yyyy/MM/dd HH:mm:ss"));
    }

    private String likeOf(String acct, Map<String, Object> d) {
        Map<String, Object> e = find(list(likes, acct), "DriverID", d.get("ID"));
        return e == null ? "" : s(e.get("Status"));
    }

    @SuppressWarnings("unchecked")
    static double rating(Map<String, Object> d) {
        double sum = 0;
        List<Map<String, Object>> l = (List<Map<String, Object>>) d.get("Comments");
        for (Map<String, Object> c : l) sum += d(c.get("Rating"));
        return l.isEmpty() ? 0 : Math.round(sum / l.size() * 10) / 10.0;
    }

    private Map<String, Object> driver(String key, Object value) {
        return find(drivers, key, value);
    }

    private Map<String, Object> call(String acct, Object jobId) {
        for (Map<String, Object> c : calls) if (acct.equals(c.get("Account")) && s(jobId).trim().equals(c.get("JobID"))) return c;
        return null;
    }

    static int step(Map<String, Object> c) {
        return i(c.get("Step"));
    }

    static String status(Map<String, Object> c) {
        return step(c) >= 0 && step(c) <= 3 ? STEPS[step(c)] : history(c);
    }

    /** The history's words: no car, cancelled by the passenger, ride done, under way. */
    static String history(Map<String, Object> c) {
        return step(c) < 0 ? "沒有車" : step(c) == 5 ? "有車(乘客取消)" : step(c) == 4 ? "有車(載客成功)" : "有車(載客)";
    }

    /** Fare of a ride of the given metres; TimeString "HHmmss" (or now) adds the night surcharge. */
    @SuppressWarnings("unchecked")
    int fare(double meters, String time) {
        Map<String, Object> f = (Map<String, Object>) data.get("fare");
        int hour = Integer.parseInt(time != null && time.matches("\\d{6}") ? time.substring(0, 2) : now("HH"));
        double over = Math.max(0, meters - d(f.get("baseMeters")));
        return i(f.get("base")) + i(f.get("step")) * (int) Math.ceil(over / d(f.get("stepMeters"))) + (hour >= 23 || hour < 6 ? i(f.get("night")) : 0);
    }

    static boolean older(String version, String min) {
        String[] a = version.split("\\."), b = min.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            int x = k < a.length && a[k].matches("\\d+") ? Integer.parseInt(a[k]) : 0, y = k < b.length && b[k].matches("\\d+") ? Integer.parseInt(b[k]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
        for (Map<String, Object> x : l) if (s(x.get(key)).equals(s(value)) && value != null) return x;
        return null;
    }

    static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> byAccount, String acct) {
        List<Map<String, Object>> l = byAccount.get(acct);
        if (l == null) byAccount.put(acct, l = new ArrayList<>());
        return l;
    }

    /** The reply envelope (IsSuccess, Reason, IsAuth) followed by the given key/value pairs. */
    static Map<String, Object> r(boolean ok, String reason, Object... kv) {
        Map<String, Object> r = m("IsSuccess", ok, "Reason", reason, "IsAuth", true);
        r.putAll(m(kv));
        return r;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** Text of a value; whole numbers read from JSON (Gson gives doubles) lose their ".0". */
    static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    static double d(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static double d(Object map, String key) {
        return d(((Map<String, Object>) map).get(key));
    }

    static int i(Object o) {
        return (int) d(o);
    }

    /** Metres between two points (haversine). */
    static double dist(Object lat1, Object lng1, Object lat2, Object lng2) {
        double a1 = Math.toRadians(d(lat1)), a2 = Math.toRadians(d(lat2)), dl = Math.toRadians(d(lng2) - d(lng1));
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static Date parse(String dt) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dt);
        } catch (Exception e) {
            return new Date();
        }
    }
}
