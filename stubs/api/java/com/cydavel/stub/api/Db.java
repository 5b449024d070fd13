/* Part of the API stand-in (the app's server replacement): the in-memory state shared by every
 * area — users with their tokens, SMS codes, uploaded files and the id counter. One Db per ApiServer
 * (server.db()); handlers run one at a time (ApiServer's lock), so no further locking is needed. */
package com.cydavel.stub.api;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Db {

    /** 货主 */
    public static final class User {
        public long id;
        public String phone;
        public String nickname;
        public String idcardName;
        public String idcard;
        /** 身份证正、反面图片地址（认证时上传） */
        public String idcardFrontUrl;
        public String idcardBackUrl;
        public String headImageUrl;
        public String invitCode;
        /** 推荐人的邀请码 */
        public String recommender;
        /** 登录密码的 MD5（十六进制小写），未设置为 null */
        public String loginPwdMd5;
        /** 支付密码（照原样保存），未设置为 null */
        public String payPwd;
        /** 认证状态：0 未认证，1 审核通过，2 审核中，3 审核拒绝，4 账户冻结 */
        public int status;
        /** 审核拒绝的原因 */
        public String verifyRemarks;
        public long createTime;
    }

    /** 一个上传的文件 */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final ApiServer server;
    private final AtomicLong ids = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();

    public final Map<String, User> byPhone = new LinkedHashMap<>();
    public final Map<Long, User> byId = new LinkedHashMap<>();
    public final Map<String, User> byToken = new HashMap<>();
    /** 验证码有效期 */
    private static final long SMS_VALID_MS = 5 * 60 * 1000L;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();

    Db(ApiServer server) {
        this.server = server;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public User userById(long id) {
        return byId.get(id);
    }

    public User userByPhone(String phone) {
        return phone == null ? null : byPhone.get(phone);
    }

    /** 新用户：编号、六位邀请码、默认昵称，推荐人为 recommender（邀请码，可为 null） */
    public User register(String phone, String recommender) {
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.nickname = "货主" + phone.substring(Math.max(0, phone.length() - 4));
        u.invitCode = newInviteCode();
        u.recommender = recommender == null || recommender.trim().isEmpty() ? null : recommender.trim();
        u.status = 0;
        u.createTime = System.currentTimeMillis();
        byPhone.put(phone, u);
        byId.put(u.id, u);
        return u;
    }

    public User userByInviteCode(String code) {
        if (code == null) {
            return null;
        }
        for (User u : byId.values()) {
            if (code.equalsIgnoreCase(u.invitCode)) {
                return u;
            }
        }
        return null;
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            if (userByInviteCode(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    // ---------------------------------------------------------------- tokens

    public String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, u);
        return token;
    }

    /** 让 token 失效（会话过期） */
    public void expireToken(String token) {
        if (token != null) {
            byToken.remove(token);
        }
    }

    /** 用户的所有 token 失效（改手机号、改密码后） */
    public void expireTokensOf(User u) {
        byToken.values().removeIf(x -> x == u);
    }

    // ---------------------------------------------------------------- SMS

    /** 生成六位验证码，记下并打印 */
    public String sendSms(String phone, String type) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsTimes.put(phone, System.currentTimeMillis());
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code + (type == null ? "" : " (type " + type + ")"));
        return code;
    }

    /** 验证码正确且未过期（5 分钟）时用掉它并返回 true */
    public boolean checkSms(String phone, String code) {
        if (phone == null || code == null) {
            return false;
        }
        String kept = smsCodes.get(phone);
        Long sent = smsTimes.get(phone);
        if (kept != null && sent != null && System.currentTimeMillis() - sent > SMS_VALID_MS) {
            smsCodes.remove(phone);
            return false;
        }
        if (kept != null && kept.equals(code.trim())) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /** 上次发送验证码的时间（毫秒），没有为 0 */
    public long lastSmsTime(String phone) {
        Long t = smsTimes.get(phone);
        return t == null ? 0 : t;
    }

    /** 最近发给该号码的验证码（仅供测试与运行） */
    public String lastSms(String phone) {
        return lastSms.get(phone);
    }

    // ---------------------------------------------------------------- files

    /** 保存上传的文件，返回它的 key（GET /files/<key> 取回） */
    public String saveUpload(Upload u) {
        String ext = "";
        if (u.fileName != null) {
            int dot = u.fileName.lastIndexOf('.');
            if (dot >= 0 && u.fileName.length() - dot <= 6) {
                ext = u.fileName.substring(dot).toLowerCase(Locale.ROOT);
            }
        }
        String key = nextId() + ext;
        putFile(key, contentTypeOf(u.contentType, ext), u.bytes);
        return key;
    }

    /** 以给定 key 保存文件 */
    public void putFile(String key, String contentType, byte[] bytes) {
        files.put(key, new StoredFile(contentType, bytes));
    }

    public StoredFile file(String key) {
        return files.get(key);
    }

    public String urlOf(String key) {
        return server.baseUrl() + "/files/" + key;
    }

    private static String contentTypeOf(String given, String ext) {
        if (given != null && !given.isEmpty() && !given.startsWith("application/octet-stream")) {
            return given;
        }
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".webp":
                return "image/webp";
            case ".apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }
}
