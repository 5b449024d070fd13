/* Part of the API stand-in (the app's server replacement): the consignor's account — balance
 * (available, total earned, withdrawn; all in cents), day and month reports computed from the
 * user's fan records, withdrawals, bank cards (at most 5, for a verified user, in the verified
 * name) and the bank list (seed-common.json banks). A new user starts with a balance of 0.
 * Earnings come from the business side, which the stand-in does not run; they come in through:
 *   GET /stub/account/credit?userId=&cents=  (stand-in only) — adds money to the balance;
 *   GET /stub/account/fan?userId=&kind=add|predict|loss[&cents=][&date=yyyy-MM-dd]  (stand-in only)
 *       — a fan record: add = a fan joined and earned cents (credited), predict = an expected fan
 *       fee, loss = a fan lost;
 *   and the same from Java: addFanFee / predictFanFee / lossFan / credit below. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi {
    private static final int MAX_CARDS = 5;
    private static final int PAGE_SIZE = 10;

    /** 一个用户的账户 */
    static final class Account {
        long available;
        long grandTotal;
        long withdrawn;
        final List<JSONObject> cards = new ArrayList<>();
        /** 提现记录，新的在前 */
        final List<JSONObject> withdrawals = new ArrayList<>();
        final List<FanRecord> fans = new ArrayList<>();
    }

    /** 粉丝记录：kind 为 add / predict / loss */
    static final class FanRecord {
        final LocalDate date;
        final String kind;
        final long cents;

        FanRecord(LocalDate date, String kind, long cents) {
            this.date = date;
            this.kind = kind;
            this.cents = cents;
        }
    }

    static final class State {
        final Map<Long, Account> accounts = new HashMap<>();
    }

    private AccountApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/account/balance", req -> balance(s, req.user()));
        s.route("/v4/account/today/daily", req -> report(s, req, false));
        s.route("/v4/account/monthly/daily/search", req -> report(s, req, true));
        s.route("/v4/account/monthly/daily", req -> report(s, req, true));
        s.route("/v4/account/balance/withdrawal/list", req -> withdrawals(s, req));
        s.route("/v4/account/balance/withdrawal", req -> withdraw(s, req));
        s.route("/v4/account/bank/list", req -> cards(s, req.user()));
        s.route("/v4/account/banks", req -> {
            req.user();
            return s.seed(CommonApi.SEED).getJSONArray("banks");
        });
        s.route("/v4/account/bank/bind", req -> bindCard(s, req));
        s.route("/v4/account/bank/del", req -> deleteCard(s, req));
        s.route("/stub/account/credit", req -> {
            Db.User u = stubUser(s, req);
            long cents = Util.longParam(req, "cents", "cents 缺失");
            credit(s, u.id, cents);
            return balance(s, u);
        });
        s.route("/stub/account/fan", req -> {
            Db.User u = stubUser(s, req);
            String kind = Util.required(req, "kind", "kind 缺失");
            String c = req.param("cents");
            long cents = c == null || c.isEmpty() ? 0 : Util.cents(c, "cents 格式错误");
            String date = req.param("date");
            if ("add".equals(kind)) {
                addFanFee(s, u.id, cents, date);
            } else if ("predict".equals(kind)) {
                predictFanFee(s, u.id, cents, date);
            } else if ("loss".equals(kind)) {
                lossFan(s, u.id, date);
            } else {
                throw new ApiException("kind 须为 add、predict 或 loss");
            }
            return balance(s, u);
        });
    }

    private static Db.User stubUser(ApiServer s, Req req) throws ApiException {
        Db.User u = s.db().userById(Util.longParam(req, "userId", "userId 缺失"));
        if (u == null) {
            throw new ApiException("用户不存在");
        }
        return u;
    }

    private static Account account(ApiServer s, long userId) {
        Map<Long, Account> all = s.ext(State.class).accounts;
        Account a = all.get(userId);
        if (a == null) {
            a = new Account();
            all.put(userId, a);
        }
        return a;
    }

    // ---------------------------------------------------------------- money in (Java side)

    /** 收入入账（分） */
    public static void credit(ApiServer s, long userId, long cents) throws ApiException {
        if (cents <= 0) {
            throw new ApiException("金额须大于0");
        }
        Account a = account(s, userId);
        a.available += cents;
        a.grandTotal += cents;
    }

    /** 新增粉丝并得到粉丝费（分，入账）；date 为 yyyy-MM-dd，null 为今天 */
    public static void addFanFee(ApiServer s, long userId, long cents, String date) throws ApiException {
        LocalDate d = day(date);
        if (cents > 0) {
            credit(s, userId, cents);
        }
        account(s, userId).fans.add(new FanRecord(d, "add", Math.max(0, cents)));
    }

    /** 预计新增粉丝及预计粉丝费（分，不入账） */
    public static void predictFanFee(ApiServer s, long userId, long cents, String date) throws ApiException {
        account(s, userId).fans.add(new FanRecord(day(date), "predict", Math.max(0, cents)));
    }

    /** 流失一个粉丝 */
    public static void lossFan(ApiServer s, long userId, String date) throws ApiException {
        account(s, userId).fans.add(new FanRecord(day(date), "loss", 0));
    }

    private static LocalDate day(String date) throws ApiException {
        if (date == null || date.trim().isEmpty()) {
            return LocalDate.now();
        }
        try {
            return LocalDate.parse(date.trim());
        } catch (DateTimeParseException e) {
            throw new ApiException("日期格式错误");
        }
    }

    // ---------------------------------------------------------------- balance and reports

    private static JSONObject balance(ApiServer s, Db.User u) {
        Account a = account(s, u.id);
        LocalDate today = LocalDate.now();
        JSONObject o = new JSONObject(true);
        o.put("availableAmount", a.available);
        o.put("grandTotal", a.grandTotal);
        o.put("withdrawalAmount", a.withdrawn);
        o.put("todayProfit", figures(a, today.toString()));
        o.put("monthProfit", figures(a, today.toString().substring(0, 7)));
        return o;
    }

    /** 日报（searchTime yyyy-MM-dd）或月报（yyyy-MM） */
    private static Object report(ApiServer s, Req req, boolean month) throws ApiException {
        Db.User u = req.user();
        String time = Util.required(req, "searchTime", "请选择日期");
        String pattern = month ? "\\d{4}-\\d{2}" : "\\d{4}-\\d{2}-\\d{2}";
        if (!time.matches(pattern)) {
            throw new ApiException("日期格式错误");
        }
        JSONObject o = figures(account(s, u.id), time);
        o.put("searchTime", time);
        return o;
    }

    /** 以 prefix（yyyy-MM-dd 或 yyyy-MM）匹配日期的粉丝记录合计 */
    private static JSONObject figures(Account a, String prefix) {
        long addFee = 0;
        long predictFee = 0;
        int addNum = 0;
        int predictNum = 0;
        int lossNum = 0;
        for (FanRecord r : a.fans) {
            if (!r.date.toString().startsWith(prefix)) {
                continue;
            }
            if ("add".equals(r.kind)) {
                addNum++;
                addFee += r.cents;
            } else if ("predict".equals(r.kind)) {
                predictNum++;
                predictFee += r.cents;
            } else {
                lossNum++;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("addFanFee", addFee);
        o.put("predictAddFanNum", predictNum);
        o.put("predictAddFanFee", predictFee);
        o.put("addFanNum", addNum);
        o.put("lossFanNum", lossNum);
        return o;
    }

    // ---------------------------------------------------------------- withdrawals

    private static Object withdrawals(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        return Util.page(account(s, u.id).withdrawals, req.intParam("page", 1), PAGE_SIZE);
    }

    /** 提现：支付密码须刚验证过；金额（分）大于 0 且不超过可用余额 */
    private static Object withdraw(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Account a = account(s, u.id);
        String cardId = Util.required(req, "cardId", "请选择银行卡");
        long amount = Util.cents(Util.required(req, "withdrawAmount", "请输入提现金额"), "提现金额格式错误");
        JSONObject card = findCard(a, cardId);
        if (card == null) {
            throw new ApiException("银行卡不存在");
        }
        if (amount <= 0) {
            throw new ApiException("提现金额需大于0");
        }
        if (amount > a.available) {
            throw new ApiException("余额不足");
        }
        if (!LoginApi.consumePayCheck(s, u.id)) {
            throw new ApiException("请先验证支付密码");
        }
        a.available -= amount;
        a.withdrawn += amount;
        JSONObject w = new JSONObject(true);
        w.put("id", String.valueOf(s.db().nextId()));
        w.put("cardId", cardId);
        w.put("bankCategoryname", card.getString("bankCategoryName"));
        w.put("bankCarNumber", card.getString("bankCarNumber"));
        w.put("withdrawAmount", amount);
        w.put("applyTime", Util.now());
        w.put("status", 0);
        a.withdrawals.add(0, w);
        return w;
    }

    // ---------------------------------------------------------------- bank cards

    private static Object cards(ApiServer s, Db.User u) {
        return new JSONArray(new ArrayList<Object>(account(s, u.id).cards));
    }

    private static JSONObject findCard(Account a, String cardId) {
        for (JSONObject c : a.cards) {
            if (c.getString("cardId").equals(cardId)) {
                return c;
            }
        }
        return null;
    }

    private static Object bindCard(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        if (u.status != 1) {
            throw new ApiException("请先完成实名认证");
        }
        String number = Util.required(req, "bankCarNumber", "请输入正确的银行卡号").replace(" ", "");
        if (!number.matches("\\d{12,19}")) {
            throw new ApiException("请输入正确的银行卡号");
        }
        String bankId = Util.required(req, "bankCategoryId", "请选择开户银行");
        JSONObject bank = null;
        JSONArray banks = s.seed(CommonApi.SEED).getJSONArray("banks");
        for (int i = 0; i < banks.size(); i++) {
            if (bankId.equals(banks.getJSONObject(i).getString("bankCategoryId"))) {
                bank = banks.getJSONObject(i);
            }
        }
        if (bank == null) {
            throw new ApiException("请选择开户银行");
        }
        String holder = req.param("cardHolder");
        if (holder != null && !holder.trim().isEmpty() && !holder.trim().equals(u.idcardName)) {
            throw new ApiException("持卡人须与实名认证姓名一致");
        }
        Account a = account(s, u.id);
        for (JSONObject c : a.cards) {
            if (c.getString("bankCarNumber").equals(number)) {
                throw new ApiException("该银行卡已绑定");
            }
        }
        if (a.cards.size() >= MAX_CARDS) {
            throw new ApiException("最多绑定" + MAX_CARDS + "张银行卡");
        }
        JSONObject c = new JSONObject(true);
        c.put("cardId", String.valueOf(s.db().nextId()));
        c.put("bankCategoryId", bankId);
        c.put("bankCategoryName", bank.getString("bankCategoryName"));
        c.put("bankCarNumber", number);
        c.put("cardHolder", u.idcardName);
        c.put("bindTime", Util.now());
        a.cards.add(c);
        return c;
    }

    private static Object deleteCard(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Account a = account(s, u.id);
        JSONObject c = findCard(a, Util.required(req, "cardId", "请选择银行卡"));
        if (c == null) {
            throw new ApiException("银行卡不存在");
        }
        a.cards.remove(c);
        return null;
    }

    /** 用户已绑定的银行卡（供保证金退回等使用） */
    public static JSONArray bankCards(ApiServer s, long userId) {
        return new JSONArray(new ArrayList<Object>(account(s, userId).cards));
    }
}
