package platformserver;

import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the platform server's business side: answers each act the SDK sends (the request
 * classes under com.baidu.platformsdk and com.baidu.platform.request) from what the request
 * carries. Accounts (guests per device or guest id, passport users per passport uid), access
 * tokens, auto-login signs, bound phones and the SMS codes sent to them, real-name state, online
 * time, pay passwords and orders are kept in memory. The pay channel list, vouchers, activities,
 * basic configuration, error texts, announcements, update offers and exit content come
 * from data.json. "{base}" in any data text becomes this server's base URL.
 * <p>
 * Orders stay unpaid (OrderStatus 0); only a test's call to {@link #markPaid(String)} pays one.
 * Balances are 0 unless a test's call to {@link #setBalance(String, int, long)} sets one; a
 * balance pay (acts 350, 365, 366) that the balance covers pays its order and lowers the balance;
 * a channel pay's MergePayment Money is taken from the account balance.
 */
public final class PlatformActs {
    /** ResultCodes of this stand-in; their texts are in data.json's ErrorDescList. */
    static final int OK = 0;
    static final int BAD_PARAM = 11;
    static final int TOKEN_INVALID = 12;
    static final int SIGN_INVALID = 13;
    static final int CODE_WRONG = 14;
    static final int PHONE_STATE = 15;
    static final int ORDER_UNKNOWN = 16;
    static final int BALANCE_LOW = 17;
    static final int PASSWORD_WRONG = 19;
    static final int UNKNOWN_ACT = 20;
    static final int BDUSS_INVALID = 21;

    /** Key of the passport stand-in's BDUSS: lower-case hex HMAC-SHA256(key, uid + "|" + username). */
    static final String BDUSS_KEY = "sapi2-standin";

    /** Real-name state of an adult who passed the check: no online-time limit. */
    static final int REAL_NAME_ADULT = 1;

    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final String id;
        final boolean guest;
        String userName;
        String displayName;
        String passportUid;
        String bduss;
        String autoLoginSign;
        String phone;
        String securityCode;
        String payPassword;
        String userData;
        int realName;
        long onlineSeconds;
        long lastOnlineReport;
        /** Balances in fen by act 301's BalanceType: 0 account (act 350), 1 kubi (366), 2 91-bean (365). */
        final long[] balances = new long[3];

        Account(String id, boolean guest) {
            this.id = id;
            this.guest = guest;
            this.autoLoginSign = randomHex(16);
        }
    }

    static final class Order {
        String cashSerial;
        String cooperatorSerial;
        String accountId;
        String itemName;
        String payId;
        String payName;
        long amountFen;
        int status;
        Date created;
    }

    /** A page served on GET. */
    static final class Page {
        final byte[] body;
        final String contentType;

        Page(String body, String contentType) {
            this(body.getBytes(StandardCharsets.UTF_8), contentType);
        }

        Page(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final PlatformServer server;
    private final JSONObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Guests by device id ("device:" + id) or by the client's own guest id ("guest:" + id), users by passport uid. */
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextAccountId = 100001;
    private int nextOrderId = 1;

    PlatformActs(PlatformServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** The successful init reply, without SessionId. */
    synchronized JSONObject init() throws JSONException {
        JSONObject answer = copy(data.getJSONObject("init"));
        answer.put("ResultCode", OK);
        answer.put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return answer;
    }

    /** Answers one act; the reply always carries ResultCode. */
    synchronized JSONObject answer(int act, PlatformServer.Session session, JSONObject req) {
        try {
            switch (act) {
                case 0:
                    return guestLogin(req);
                case 2:
                    return bdussLogin(req);
                case 9:
                    accountsByToken.remove(req.optString("AccessToken"));
                    return result(OK);
                case 10:
                    return sendPhoneCode(req);
                case 11:
                    return bindPhone(req);
                case 14:
                    return result(OK).put("ErrorDescList", copy(data.getJSONObject("ErrorDescList")));
                case 15:
                    return onlineTime(req);
                case 18:
                    return securityInfo(req);
                case 19:
                    return securityCode(req);
                case 23:
                    return copy(data.getJSONObject("basic_config")).put("ResultCode", OK);
                case 40:
                    return result(req.optJSONArray("TAGLIST") == null ? BAD_PARAM : OK);
                case 46:
                case 62:
                    return tokenLogin(req, act == 62 ? "guestAutoLoginSign" : "AutoLoginSign");
                case 55:
                    return realName(req);
                case 56:
                    return gameUpdate(req);
                case 61:
                    return deviceGuestLogin(session);
                case 68:
                    return accessTokenLogin(req);
                case 200:
                    return operation(req);
                case 201:
                    return userData(req);
                case 202:
                    return exitContent(req);
                case 300:
                    return result(OK).put("PaymentChannel", copy(data.getJSONArray("PaymentChannel")));
                case 301:
                    return balance(req);
                case 302:
                case 303:
                    return orderPage(act, req);
                case 304:
                case 305:
                    return orderStatus(req, act == 304 ? "CashOrderSerial" : "CooperatorOrderSerial");
                case 306:
                case 368:
                    return payPassword(act, req);
                case 371:
                    return result(OK).put("AnnounceList", copy(data.getJSONArray("announcements")));
                case 374:
                    return copy(data.getJSONObject("activities")).put("ResultCode", OK);
                case 350:
                case 352:
                case 354:
                case 355:
                case 361:
                case 362:
                case 365:
                case 366:
                case 369:
                case 377:
                case 386:
                case 387:
                case 388:
                    return pay(act, req);
                default:
                    return result(UNKNOWN_ACT);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- accounts and login

    /** Act 0: guest configuration; a guest made offline (isGuestFirstLogin) gets its server account. */
    private JSONObject guestLogin(JSONObject req) throws JSONException {
        JSONObject answer = result(OK).put("sdk_guest_config", copy(data.getJSONObject("sdk_guest_config")));
        String guestId = req.optString("guestId");
        if ("true".equals(req.optString("isGuestFirstLogin")) && !guestId.isEmpty()) {
            boolean known = accountsByKey.containsKey("guest:" + guestId);
            Account account = accountFor("guest:" + guestId, true);
            if (!known && !req.optString("userName").isEmpty()) {
                // the name the client gave its offline guest stays
                account.userName = req.optString("userName");
                account.displayName = account.userName;
            }
            JSONObject login = login(account);
            login.remove("ResultCode");
            login.remove("Result");
            answer.put("guest_login_result", login);
        }
        return answer;
    }

    /** Act 61: the device's guest account (one per device id the init carried). */
    private JSONObject deviceGuestLogin(PlatformServer.Session session) throws JSONException {
        if (session == null) {
            return result(TOKEN_INVALID);
        }
        String device = firstNonEmpty(session.device, "CUID_ENCRYPT", "AdId", "IMEI", "MAC1", "MAC");
        return login(accountFor("device:" + (device == null ? session.id : device), true));
    }

    /** Act 2: a passport user (uid and BDUSS from the passport service). */
    private JSONObject bdussLogin(JSONObject req) throws JSONException {
        String uid = req.optString("Uid");
        String bduss = req.optString("BDUSS");
        if (uid.isEmpty() || bduss.isEmpty()) {
            return result(BAD_PARAM);
        }
        if (!bduss.equals(bduss(uid, req.optString("UserName")))) {
            return result(BDUSS_INVALID);
        }
        Account account = accountFor("passport:" + uid, false);
        account.passportUid = uid;
        account.bduss = bduss;
        if (!req.optString("UserName").isEmpty()) {
            account.userName = req.optString("UserName");
            account.displayName = account.userName;
        }
        return login(account);
    }

    /** Acts 46 and 62: auto login with the AccountID and sign an earlier login handed out. */
    private JSONObject tokenLogin(JSONObject req, String signKey) throws JSONException {
        Account account = accounts.get(req.optString("AccountIDValue"));
        if (account == null || !account.autoLoginSign.equals(req.optString(signKey))) {
            return result(SIGN_INVALID);
        }
        return login(account);
    }

    /** Act 68: the logged-in account is bound to a passport user (a guest becomes that user's account). */
    private JSONObject accessTokenLogin(JSONObject req) throws JSONException {
        Account account = accountsByToken.get(req.optString("AccessToken"));
        String uid = req.optString("Uid");
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        if (uid.isEmpty() || req.optString("BDUSS").isEmpty()) {
            return result(BAD_PARAM);
        }
        if (!req.optString("BDUSS").equals(bduss(uid, req.optString("UserName")))) {
            return result(BDUSS_INVALID);
        }
        Account bound = accountsByKey.get("passport:" + uid);
        if (bound == null) {
            // the guest's game data stays with it: it becomes the passport user's account
            bound = new Account(account.id, false);
            copyState(account, bound);
            accounts.put(bound.id, bound);
            accountsByKey.put("passport:" + uid, bound);
            accountsByKey.values().removeIf(a -> a == account);
            accountsByToken.values().removeIf(a -> a == account);
        }
        bound.passportUid = uid;
        bound.bduss = req.optString("BDUSS");
        if (!req.optString("UserName").isEmpty()) {
            bound.userName = req.optString("UserName");
            bound.displayName = bound.userName;
        }
        return login(bound);
    }

    /** The BDUSS the passport service issued for this user. */
    private static String bduss(String uid, String userName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(BDUSS_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((uid + "|" + userName).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyState(Account from, Account to) {
        to.userName = from.userName;
        to.displayName = from.displayName;
        to.phone = from.phone;
        to.payPassword = from.payPassword;
        System.arraycopy(from.balances, 0, to.balances, 0, from.balances.length);
        to.realName = from.realName;
        to.onlineSeconds = from.onlineSeconds;
    }

    private Account accountFor(String key, boolean guest) {
        Account account = accountsByKey.get(key);
        if (account == null) {
            account = new Account(String.valueOf(nextAccountId++), guest);
            if (guest) {
                account.userName = "游客" + account.id.substring(account.id.length() - 6);
                account.displayName = account.userName;
            }
            accounts.put(account.id, account);
            accountsByKey.put(key, account);
        }
        return account;
    }

    /** The login reply every login act shares, with a fresh access token. */
    private JSONObject login(Account account) throws JSONException {
        String token = randomHex(16);
        accountsByToken.put(token, account);
        JSONObject answer = result(OK);
        answer.put("Uid", account.id);
        answer.put("AccountID", account.id);
        answer.put("AutoLoginSign", account.autoLoginSign);
        answer.put("AccessToken", token);
        answer.put("UserName", account.userName == null ? account.id : account.userName);
        answer.put("DisplayName", account.displayName == null ? answer.getString("UserName") : account.displayName);
        // a passport user's phone bound on the passport's bind page counts too: the two servers share the account
        boolean phone = account.phone != null || account.passportUid != null
                && SapiAccountManager.getInstance().boundMobile(account.userName) != null;
        answer.put("HasPhoneNum", phone ? "1" : "0");
        answer.put("IsGuest", account.guest ? "1" : "0");
        answer.put("HasEmail_91", "0");
        answer.put("BaiduOauthID", account.passportUid == null ? "" : account.passportUid);
        answer.put("Baidu_AccessToken", account.bduss == null ? "" : PlatformServer.md5Hex(account.bduss.getBytes(StandardCharsets.UTF_8)));
        answer.put("IsRealNameAuth", String.valueOf(account.realName));
        answer.put("OnlineTime", account.onlineSeconds);
        if (account.realName != REAL_NAME_ADULT) {
            answer.put("AntiAddictionTime", Math.max(0, onlineLimit() - account.onlineSeconds));
        }
        return answer;
    }

    private Account tokenAccount(JSONObject req) {
        return accountsByToken.get(req.optString("AccessToken"));
    }

    // ---------------------------------------------------------------- phone and security

    /** Act 18: for an account with a bound phone, a security code goes to that phone. */
    private JSONObject securityInfo(JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        JSONObject answer = result(OK);
        if (account.phone != null) {
            account.securityCode = newSmsCode(account.phone);
            answer.put("SecurityInfo", account.phone.substring(0, 3) + "****" + account.phone.substring(7));
        }
        return answer;
    }

    /** Act 19: checks the security code sent to the bound phone. */
    private JSONObject securityCode(JSONObject req) {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        return result(securityPassed(account, req.optString("SecurityCode")) ? OK : CODE_WRONG);
    }

    /** Act 10: sends an SMS code to the new phone (SecurityType 0: no phone bound yet; 1/2: the bound phone's code). */
    private JSONObject sendPhoneCode(JSONObject req) {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        String phone = req.optString("PhoneNo");
        if (!phone.matches("1\\d{10}")) {
            return result(BAD_PARAM);
        }
        int check = checkSecurity(account, req);
        if (check != OK) {
            return result(check);
        }
        newSmsCode(phone);
        return result(OK);
    }

    /** Act 11: binds the phone whose SMS code the request carries. */
    private JSONObject bindPhone(JSONObject req) {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        String phone = req.optString("PhoneNo");
        int check = checkSecurity(account, req);
        if (check != OK) {
            return result(check);
        }
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(req.optString("PhoneCode"))) {
            return result(CODE_WRONG);
        }
        smsCodes.remove(phone);
        account.phone = phone;
        account.securityCode = null;
        return result(OK);
    }

    private int checkSecurity(Account account, JSONObject req) {
        String type = req.optString("SecurityType", "0");
        if ("0".equals(type)) {
            return account.phone == null ? OK : PHONE_STATE;
        }
        if (account.phone == null) {
            return PHONE_STATE;
        }
        return securityPassed(account, req.optString("SecurityCode")) ? OK : CODE_WRONG;
    }

    private static boolean securityPassed(Account account, String code) {
        return account.securityCode != null && account.securityCode.equals(code);
    }

    private String newSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    // ---------------------------------------------------------------- real name, online time, update, operation

    /** Act 55: the account's real-name state and where to run the check. */
    private JSONObject realName(JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        JSONObject config = data.getJSONObject("real_name");
        JSONObject answer = result(OK);
        answer.put("IsRealNameAuth", String.valueOf(account.realName));
        answer.put("BaiduOauthID", account.passportUid == null ? account.id : account.passportUid);
        answer.put("AuthInfo", fill(config.getString("AuthInfo")));
        answer.put("RealNameAuthUrl", fill(config.getString("RealNameAuthUrl")));
        // a pay check (From 1) of a user who is not a verified adult is held back from the cashier
        boolean held = "1".equals(req.optString("From")) && account.realName != REAL_NAME_ADULT;
        answer.put("IsEnterCashier", held ? config.getString("IsEnterCashier") : "0");
        return answer;
    }

    /** Act 15: adds the time since the last foreground report; asks for the quit dialog past the limit. */
    private JSONObject onlineTime(JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        long now = System.currentTimeMillis();
        if (req.optInt("Foreground") == 1 && account.lastOnlineReport > 0) {
            long maxStep = data.getJSONObject("init").optLong("KeepAliveTime", 300000L) / 1000;
            account.onlineSeconds += Math.min(maxStep, (now - account.lastOnlineReport) / 1000);
        }
        account.lastOnlineReport = now;
        JSONObject answer = result(OK);
        answer.put("OnlineTime", account.onlineSeconds);
        answer.put("quitDialog", account.realName != REAL_NAME_ADULT && account.onlineSeconds >= onlineLimit());
        return answer;
    }

    private long onlineLimit() {
        return data.optJSONObject("anti_addiction").optLong("limit_seconds");
    }

    /** Act 56: the newest offer for the package above the version it runs. */
    private JSONObject gameUpdate(JSONObject req) throws JSONException {
        JSONArray offers = data.getJSONArray("updates");
        JSONObject best = null;
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("packageName").equals(req.optString("pkgname"))
                    && offer.getLong("versionCode") > req.optLong("versioncode")
                    && (best == null || offer.getLong("versionCode") > best.getLong("versionCode"))) {
                best = offer;
            }
        }
        JSONObject update = new JSONObject().put("update", "0");
        if (best != null) {
            update = new JSONObject();
            for (java.util.Iterator<String> keys = best.keys(); keys.hasNext(); ) {
                String key = keys.next();
                update.put(key, fill(String.valueOf(best.get(key))));
            }
            update.put("update", "1");
        }
        return result(OK).put("game_update", update);
    }

    /** Act 200: the float menu and announcement pages for the account. */
    private JSONObject operation(JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        JSONObject answer = copy(data.getJSONObject("operation")).put("ResultCode", OK);
        answer.put("UnRead", data.getJSONArray("announcements").length());
        return answer;
    }

    /** Act 201: the game's user data (reportUserData) is kept with the account. */
    private JSONObject userData(JSONObject req) {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        account.userData = req.optString("Data");
        return result(OK);
    }

    /** Act 202: the exit content after PreviousTag, leaving out games already installed. */
    private JSONObject exitContent(JSONObject req) throws JSONException {
        JSONArray contents = data.getJSONArray("exit");
        List<String> installed = java.util.Arrays.asList(req.optString("InstalledGame").split(","));
        int previous;
        try {
            previous = Integer.parseInt(req.optString("PreviousTag"));
        } catch (NumberFormatException e) {
            previous = -1;
        }
        for (int step = 1; step <= contents.length(); step++) {
            int index = Math.floorMod(previous + step, contents.length());
            JSONObject content = copy(contents.getJSONObject(index));
            JSONArray games = content.optJSONArray("data");
            JSONArray left = new JSONArray();
            for (int i = 0; games != null && i < games.length(); i++) {
                if (!installed.contains(games.getJSONObject(i).optString("packageName"))) {
                    left.put(games.getJSONObject(i));
                }
            }
            if (content.optInt("type") == 3 || left.length() > 0) {
                content.put("data", left);
                content.put("NextTag", String.valueOf(index));
                return content.put("ResultCode", OK);
            }
        }
        return result(OK);
    }

    // ---------------------------------------------------------------- pay

    /** Act 301: the balance of BalanceType, the vouchers of the data file that the amount reaches, pay password state. */
    private JSONObject balance(JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        int type = req.optInt("BalanceType", -1);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        if (type < 0 || type >= account.balances.length) {
            return result(BAD_PARAM);
        }
        long money = req.optLong("Money");
        JSONArray vouchers = new JSONArray();
        JSONArray all = data.getJSONArray("vouchers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("MinMoney") <= money) {
                vouchers.put(copy(all.getJSONObject(i)));
            }
        }
        JSONObject answer = result(OK);
        answer.put("AccountMoney", yuan(account.balances[type]));
        answer.put("VouchersList", vouchers);
        answer.put("KudianList", new JSONArray());
        // 1: the account balance wants a pay password to guard it
        answer.put("PayPasswordSet", account.payPassword != null ? "2" : type == 0 && account.balances[0] > 0 ? "1" : "0");
        return answer;
    }

    /** Acts 306 (set) and 368 (check) of the pay password. */
    private JSONObject payPassword(int act, JSONObject req) {
        Account account = tokenAccount(req);
        String password = req.optString("PayPassword");
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        if (password.isEmpty()) {
            return result(BAD_PARAM);
        }
        if (act == 306) {
            account.payPassword = password;
            return result(OK);
        }
        return result(password.equals(account.payPassword) ? OK : PASSWORD_WRONG);
    }

    /** The pay acts: each makes an unpaid order for the channel item it names and answers what its class reads. */
    private JSONObject pay(int act, JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        JSONObject item = channelItem(req.optString("PayID"));
        long total;
        long bank;
        try {
            total = Long.parseLong(req.optString("TotalAmount"));
            bank = Long.parseLong(req.optString("BankAmount", req.optString("TotalAmount")));
        } catch (NumberFormatException e) {
            return result(BAD_PARAM);
        }
        if (item == null || total <= 0 || bank < 0 || req.optString("CooperatorOrderSerial").isEmpty()) {
            return result(BAD_PARAM);
        }
        if ((act == 361 || act == 362) && (req.optString("CardNo").isEmpty() || req.optString("CardPwd").isEmpty())) {
            return result(BAD_PARAM);
        }
        // the part of a channel pay taken from the account balance
        JSONObject merge = req.optJSONObject("MergePayment");
        long merged = merge == null ? 0 : merge.optLong("Money");
        if (merged > account.balances[0]) {
            return result(BALANCE_LOW);
        }
        int balanceType = act == 350 ? 0 : act == 366 ? 1 : act == 365 ? 2 : -1;
        if (balanceType >= 0) {
            String password = req.optString("PayPassword");
            if (!password.isEmpty() && !password.equals(account.payPassword)) {
                return result(PASSWORD_WRONG);
            }
            if (bank > account.balances[balanceType]) {
                return result(BALANCE_LOW);
            }
            account.balances[balanceType] -= bank;
        }
        account.balances[0] -= merged;
        Order order = new Order();
        order.cashSerial = "BD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format("%04d", nextOrderId++);
        order.cooperatorSerial = req.optString("CooperatorOrderSerial");
        order.accountId = account.id;
        order.itemName = req.optString("MerchandiseName");
        order.payId = req.optString("PayID");
        order.payName = item.optString("Name", order.payId);
        order.amountFen = total;
        order.created = new Date();
        // a balance pay is paid from the balance at once
        order.status = balanceType >= 0 ? 1 : 0;
        orders.add(order);

        String jump = server.baseUrl() + "/pay/" + order.cashSerial;
        JSONObject answer = result(OK).put("CashOrderSerial", order.cashSerial);
        switch (act) {
            case 350:
            case 365:
            case 366:
                answer.put("AccountMoney", yuan(account.balances[balanceType]));
                break;
            case 352:
            case 386:
                answer.put("Parameter", "out_trade_no=" + order.cashSerial + "&total_fee=" + yuan(bank)
                        + "&subject=" + order.itemName + "&notify_url=" + jump);
                if (act == 386) {
                    answer.put("isH5", false);
                }
                break;
            case 354:
            case 355:
                answer.put("JumpURL", jump);
                break;
            case 377:
                JSONObject qq = data.getJSONObject("qq_wallet");
                String nonce = randomHex(8);
                answer.put("TokenId", randomHex(12));
                answer.put("AppId", qq.getString("AppId"));
                answer.put("BargainorId", qq.getString("BargainorId"));
                answer.put("PubAcc", qq.optString("PubAcc"));
                answer.put("Nonce", nonce);
                answer.put("SigType", "MD5");
                answer.put("Sig", PlatformServer.md5Hex((order.cashSerial + nonce).getBytes(StandardCharsets.UTF_8)));
                break;
            case 387:
            case 388:
                answer.put("Status", order.status);
                answer.put("JumpInfo", jump);
                if (act == 388) {
                    answer.put("Parameter", "out_trade_no=" + order.cashSerial);
                }
                break;
            default:
                break;
        }
        return answer;
    }

    /** Acts 304/305: one of the account's orders by its cash or cooperator serial. */
    private JSONObject orderStatus(JSONObject req, String key) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        Order order = findOrder(req.optString(key));
        if (order == null || !order.accountId.equals(account.id)) {
            return result(ORDER_UNKNOWN);
        }
        JSONObject answer = result(OK);
        answer.put("CashOrderSerial", order.cashSerial);
        answer.put("CooperatorOrderSerial", order.cooperatorSerial);
        answer.put("OrderMoney", yuan(order.amountFen));
        answer.put("OrderStatus", String.valueOf(order.status));
        answer.put("StatusMsg", statusText(order.status));
        return answer;
    }

    /** Acts 302 (recharges) and 303 (consumption): the account's orders, newest first, a page at a time. */
    private JSONObject orderPage(int act, JSONObject req) throws JSONException {
        Account account = tokenAccount(req);
        if (account == null) {
            return result(TOKEN_INVALID);
        }
        List<Order> own = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).accountId.equals(account.id)) {
                own.add(orders.get(i));
            }
        }
        int size = Math.max(1, req.optInt("PageSize", 20));
        int index = Math.max(1, req.optInt("PageIndex", 1));
        JSONArray list = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String type = req.optString("OrderType", "0");
        for (int i = (index - 1) * size; i < Math.min(own.size(), index * size); i++) {
            Order order = own.get(i);
            JSONObject row = new JSONObject();
            row.put("OrderType", type.matches("\\d+") ? (Object) Integer.valueOf(type) : type);
            row.put("Amount", yuan(order.amountFen));
            // the order history (act 303) reads the time as yyyyMMdd HH:mm:ss
            row.put("StartDateTime", (act == 302 ? format
                    : new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US)).format(order.created));
            row.put("ItemName", order.itemName.isEmpty() ? order.cooperatorSerial : order.itemName);
            if (act == 302) {
                row.put("OrderSerial", order.cashSerial);
                row.put("Channel", order.payName);
                row.put("OrderMoney", yuan(order.amountFen));
            } else {
                row.put("AppName", data.getString("app_name"));
                row.put("CashOrderSerial", order.cashSerial);
                row.put("OrderStatus", String.valueOf(order.status));
                row.put("StateMsg", statusText(order.status));
                row.put("PayName", order.payName);
            }
            list.put(row);
        }
        return result(OK).put("TotalPage", (own.size() + size - 1) / size).put("OrderList", list);
    }

    private JSONObject channelItem(String payId) throws JSONException {
        JSONArray channels = data.getJSONArray("PaymentChannel");
        for (int i = 0; i < channels.length(); i++) {
            JSONArray items = channels.getJSONObject(i).optJSONArray("Channel");
            for (int j = 0; items != null && j < items.length(); j++) {
                if (items.getJSONObject(j).optString("PayID").equals(payId) && !payId.isEmpty()) {
                    return items.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private Order findOrder(String serial) {
        for (Order order : orders) {
            if (order.cashSerial.equals(serial) || order.cooperatorSerial.equals(serial)) {
                return order;
            }
        }
        return null;
    }

    private String statusText(int status) {
        return data.optJSONObject("order_status_text").optString(String.valueOf(status));
    }

    private static String yuan(long fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, fen % 100);
    }

    // ---------------------------------------------------------------- pages

    /**
     * GET: the pages of data.json's "pages" ({base} filled in; a text starting with "base64:" is
     * served as those bytes) and /pay/SERIAL, the order's state and the link a web pay page ends on
     * (BDP_91_SDK_ACTION=BDPPayResult, Result 1 when the order is paid, else 0).
     */
    synchronized Page page(String path, String query) {
        if (path.startsWith("/pay/")) {
            Order order = findOrder(path.substring(5));
            return order == null ? null : new Page("<html><body><p>" + order.cashSerial + " " + order.itemName + " "
                    + yuan(order.amountFen) + " " + statusText(order.status) + "</p><a href=\"" + server.baseUrl() + path
                    + "?BDP_91_SDK_ACTION=BDPPayResult&Result=" + (order.status == 1 ? 1 : 0) + "&Message="
                    + java.net.URLEncoder.encode(statusText(order.status), StandardCharsets.UTF_8) + "\">返回</a></body></html>",
                    "text/html; charset=utf-8");
        }
        JSONObject pages = data.optJSONObject("pages");
        if (pages == null || !pages.has(path)) {
            return null;
        }
        String text = pages.optString(path);
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
        return text.startsWith("base64:") ? new Page(java.util.Base64.getDecoder().decode(text.substring(7)), type)
                : new Page(fill(text), type);
    }

    // ---------------------------------------------------------------- what a test may do

    /** Pays the order with this cash or cooperator serial (the payment a user would make outside the SDK). */
    public synchronized boolean markPaid(String serial) {
        Order order = findOrder(serial);
        if (order == null) {
            return false;
        }
        order.status = 1;
        return true;
    }

    /** Sets an account's balance in fen; balanceType as act 301's BalanceType (0 account, 1 kubi, 2 91-bean). */
    public synchronized void setBalance(String accountId, int balanceType, long fen) {
        accounts.get(accountId).balances[balanceType] = fen;
    }

    /** The last SMS code sent to the phone, as the user would read it; null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Sets an account's real-name state (0 none, 1 adult, 2 minor) as the check outside the SDK would. */
    public synchronized void setRealNameState(String accountId, int state) {
        accounts.get(accountId).realName = state;
    }

    /** Sets an account's online time in seconds (time already played elsewhere). */
    public synchronized void setOnlineTime(String accountId, long seconds) {
        accounts.get(accountId).onlineSeconds = seconds;
    }

    /** The last user data (act 201, reportUserData) the game sent for the account; null if none. */
    public synchronized String userData(String accountId) {
        return accounts.get(accountId).userData;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject result(int code) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ResultCode", code);
            if (code != OK) {
                answer.put("Result", data.getJSONObject("ErrorDescList").optString(String.valueOf(code), "error " + code));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private String fill(String text) {
        return text.replace("{base}", server.baseUrl());
    }

    private JSONObject copy(JSONObject source) throws JSONException {
        return new JSONObject(fill(source.toString()));
    }

    private JSONArray copy(JSONArray source) throws JSONException {
        return new JSONArray(fill(source.toString()));
    }

    private static String firstNonEmpty(JSONObject source, String... keys) {
        for (String key : keys) {
            if (!source.optString(key).isEmpty()) {
                return source.optString(key);
            }
        }
        return null;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format("%02x", x & 255));
        }
        return out.toString();
    }
}
