/*
 * Stand-in for the DKW SDK's own server (a game's and sign-in server, not rebuilt): a small HTTPS
 * server on 127.0.0.1 that the SDK reaches through https.proxyHost/https.proxyPort (a CONNECT tunnel
 * of its own), with a certificate for the test host that keytool makes once a run and the JVM's
 * trust store setting points at. It reads the multipart fields, checks "sign" as HttpConnectionUtils
 * makes it with the server key, and answers each action in the shape that the SDK's parsers read.
 * Accounts, SMS codes and sub-accounts live in memory; the runtime config and the daily play
 * allowance are settings that a run can change. Plain HTTP, through http.proxyHost/http.proxyPort,
 * serves only the exit dialog's close picture.
 */
package standin;

import com.nordetix.dkw.sdk.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {
    /** Path of the exit dialog's close picture. */
    public static final String CLOSE_PIC_PATH = "/close_pic.png";

    /** One account: the phone it was registered with, its password, token and sub-accounts. */
    public static class Account {
        public final String phone;
        public String password;
        public final String username;
        public String accessToken;
        public int logintime;
        public int autonym;
        public Integer age;
        public int isRead = 1;
        public final List<String[]> subs = new ArrayList<>();// {sUserId, nickName}
        int aliveReports;

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
            this.username = "dkw" + phone;
        }
    }

    /** The data block of getSdkRuntimeConf; a run may change any key. */
    public final JSONObject runtimeConf = new JSONObject();
    /** Daily play allowance in seconds for an account that is not a checked adult. */
    public int dailyAllowanceSeconds = 3600;
    /** The last fields of each action, for a run to look at. */
    public final Map<String, Map<String, String>> lastRequest = new ConcurrentHashMap<>();
    /** A reply that a run sets for an action in place of the server's own, such as one that is not JSON. */
    public final Map<String, String> rawAnswers = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new HashMap<>();// by phone
    private final Map<String, Integer> smsCodes = new HashMap<>();
    private final String serverKey;
    private final byte[] closePic;
    private static final String HOST = "test.api.gamesdk.example";
    private static final String STORE_PASSWORD = "standin";
    private static SSLContext tlsContext;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private int nextSubId = 1000;

    public SdkServer(String serverKey, byte[] closePic) {
        this.serverKey = serverKey;
        this.closePic = closePic;
        try {
            runtimeConf.put("timestamp", 0);
            runtimeConf.put("heartbeat_frequency", 60);
            runtimeConf.put("anti_indulgence", 0);
            runtimeConf.put("visible_float", 1);
            runtimeConf.put("visible_float_url", "http://test.api.gamesdk.example/float");
            runtimeConf.put("real_name", 0);
            runtimeConf.put("notice_list", new JSONArray());
            runtimeConf.put("quick_login_url", "http://test.api.gamesdk.example/box.apk");
            runtimeConf.put("assistant_wechat", "客服微信：dkw_service");
            runtimeConf.put("close_jump", JSONObject.NULL);
            runtimeConf.put("teenageTips", "适龄提示：本游戏适合12岁以上用户");
            runtimeConf.put("customer_tips", "客服QQ：10000|工作时间：9:00-18:00");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts on free ports of 127.0.0.1 and points the JVM's HTTP and HTTPS proxies at them: the
     * API over TLS behind the tunnel, the close picture over plain HTTP.
     */
    public SdkServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CLOSE_PIC_PATH, this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptTunnels, "standin-tunnel").start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * The key and certificate of the test host, made once a run: the JVM reads its trust store
     * once, so every server of the run serves the same certificate.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tlsContext == null) {
            File store = new File(System.getProperty("java.io.tmpdir"), "dkw-standin-" + UUID.randomUUID() + ".p12");
            store.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, STORE_PASSWORD.toCharArray());
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, STORE_PASSWORD.toCharArray());
                tlsContext = SSLContext.getInstance("TLS");
                tlsContext.init(keys.getKeyManagers(), null, null);
            } catch (InterruptedException | GeneralSecurityException e) {
                throw new IOException(e);
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return tlsContext;
    }

    /** Answers each CONNECT with 200 and then pipes the bytes to the TLS server and back. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                new Thread(() -> openTunnel(client), "standin-tunnel-connection").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try (Socket upstream = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head += (char) b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread back = new Thread(() -> pipe(upstream, client), "standin-tunnel-back");
            back.start();
            pipe(client, upstream);
            back.join();
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // one side closed
        }
    }

    public synchronized Account addAccount(String phone, String password) {
        Account account = new Account(phone, password);
        accounts.put(phone, account);
        return account;
    }

    public synchronized String addSub(Account account, String nickName) {
        String sUserId = String.valueOf(nextSubId++);
        account.subs.add(new String[]{sUserId, nickName});
        return sUserId;
    }

    public synchronized Integer smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (exchange.getRequestURI().getPath().equals(CLOSE_PIC_PATH)) {
            body = closePic;
            type = "image/png";
        } else {
            String query = exchange.getRequestURI().getQuery();
            String action = query == null ? "" : query.replaceAll(".*\\ba=([^&]*).*", "$1");
            Map<String, String> fields = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
            String answer = rawAnswers.get(action);
            try {
                answer = answer != null ? answer : answer(action, fields).toString();
            } catch (JSONException e) {
                answer = "{}";
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String action, Map<String, String> f) throws JSONException {
        lastRequest.put(action, f);
        if (!signOk(f)) {
            return reply(action, 1000, "签名错误", null);
        }
        Account account;
        switch (action) {
            case "getSdkRuntimeConf":
                return reply(action, 15, "获取成功", new JSONObject(runtimeConf.toString()));
            case "login":
                account = find(f.get("userId"));
                if (account == null) {
                    return reply(action, 1003, "账号不存在", null);
                }
                if (!account.password.equals(f.get("password"))) {
                    return reply(action, 1004, "密码错误", null);
                }
                account.accessToken = UUID.randomUUID().toString().replace("-", "");
                account.logintime = (int) (System.currentTimeMillis() / 1000);
                return reply(action, 1, "登录成功", loginData(account));
            case "autoLogin":
                account = find(f.get("username"));
                String token = f.get("accesstoken").isEmpty() ? f.get("token_sign") : f.get("accesstoken");
                if (account == null || account.accessToken == null || !account.accessToken.equals(token)) {
                    return reply(action, 1006, "登录已失效，请重新登录", null);
                }
                return reply(action, 5, "自动登录成功", loginData(account));
            case "getSmsCode":
                String phone = f.get("callNumber");
                if ("regist".equals(f.get("type")) == accounts.containsKey(phone)) {
                    return reply(action, 2004, accounts.containsKey(phone) ? "该手机号已注册" : "该手机号未注册", null);
                }
                int code = 100000 + (phone.hashCode() & 0x7fffffff) % 900000;
                smsCodes.put(phone, code);
                JSONObject sms = new JSONObject().put("veriCode", code).put("veriMsg", "验证码已发送");
                return reply(action, 20, "验证码已发送", sms);
            case "regist":
                phone = f.get("callNumber");
                if (accounts.containsKey(phone)) {
                    return reply(action, 2004, "该手机号已注册", null);
                }
                if (!codeOk(phone, f.get("veriCode"))) {
                    return reply(action, 2005, "验证码错误", null);
                }
                account = addAccount(phone, f.get("password"));
                account.accessToken = UUID.randomUUID().toString().replace("-", "");
                addSub(account, "小号1");
                JSONObject regist = new JSONObject().put("accesstoken", account.accessToken).put("channel", f.get("channel"))
                        .put("logintime", (int) (System.currentTimeMillis() / 1000)).put("nickname", phone)
                        .put("phoneId", f.get("phoneid")).put("sex", "0").put("username", account.username);
                return reply(action, 2, "注册成功", regist);
            case "forgetPassword":
                account = accounts.get(f.get("callNumber"));
                if (account == null) {
                    return reply(action, 1003, "账号不存在", null);
                }
                if (!codeOk(account.phone, f.get("veriCode"))) {
                    return reply(action, 2005, "验证码错误", null);
                }
                account.password = f.get("newPassword");
                account.accessToken = null;
                return reply(action, 15, "密码修改成功", null);
            case "realNameCheck":
                account = find(f.get("userId"));
                String idCard = f.get("idCard");
                if (account == null || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
                    return reply(action, 3001, "实名信息有误", null);
                }
                account.autonym = 1;
                account.age = Calendar.getInstance().get(Calendar.YEAR) - (idCard.length() == 15
                        ? 1900 + Integer.parseInt(idCard.substring(6, 8)) : Integer.parseInt(idCard.substring(6, 10)));
                return reply(action, 3006, "实名认证成功", null);
            case "subLogin":
                String[] sub = findSub(f.get("sUserId"));
                if (sub == null) {
                    return reply(action, 1901, "小号不存在", null);
                }
                int logintime = (int) (System.currentTimeMillis() / 1000);
                JSONObject subLogin = new JSONObject().put("logintime", logintime)
                        .put("sign", MD5Utils.getMD5(sub[0] + logintime + serverKey));
                return reply(action, 15, "登录成功", subLogin);
            case "subRegist":
                account = find(f.get("username"));
                if (account == null) {
                    return reply(action, 1003, "账号不存在", null);
                }
                for (String[] s : account.subs) {
                    if (s[1].equals(f.get("subNickName"))) {
                        return reply(action, 1905, "小号昵称已存在", null);
                    }
                }
                return reply(action, 15, "添加成功", new JSONObject().put("sUserId", addSub(account, f.get("subNickName"))));
            case "subReName":
                sub = findSub(f.get("sUserId"));
                if (sub == null) {
                    return reply(action, 1901, "小号不存在", null);
                }
                sub[1] = f.get("subNickName");
                return reply(action, 15, "修改成功", null);
            case "delSub":
                account = find(f.get("mUserId"));
                if (account == null || !account.subs.removeIf(s -> s[0].equals(f.get("sUserId")))) {
                    return reply(action, 1901, "小号不存在", null);
                }
                return reply(action, 1902, "删除成功", null);
            case "setRoleInfo":
                return reply(action, 15, "上传成功", null);
            case "heartbeatReporting":
                account = find(f.get("username"));
                if (account == null || account.accessToken == null || !account.accessToken.equals(f.get("accesstoken"))) {
                    return reply(action, 1006, "登录已失效", null);
                }
                if ("alive".equals(f.get("status"))) {
                    account.aliveReports++;
                }
                int remain = account.autonym == 1 && account.age != null && account.age >= 18 ? -1
                        : Math.max(0, dailyAllowanceSeconds - account.aliveReports * runtimeConf.getInt("heartbeat_frequency"));
                return reply(action, 15, "上报成功", new JSONObject().put("remain", remain));
            default:
                return reply(action, 404, "未知接口", null);
        }
    }

    private JSONObject loginData(Account account) throws JSONException {
        JSONArray mainSub = new JSONArray();
        for (String[] s : account.subs) {
            mainSub.put(new JSONObject().put("sUserId", s[0]).put("nickName", s[1]).put("is_echarge", mainSub.length() == 0 ? "1" : "0"));
        }
        return new JSONObject().put("accesstoken", account.accessToken).put("channel", "dkw").put("logintime", account.logintime)
                .put("nickname", account.phone).put("phoneid", "").put("sex", "0").put("username", account.username)
                .put("autonym", account.autonym).put("isRead", account.isRead)
                .put("age", account.age == null ? JSONObject.NULL : account.age).put("main_sub", mainSub);
    }

    private Account find(String name) {
        for (Account account : accounts.values()) {
            if (account.phone.equals(name) || account.username.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private String[] findSub(String sUserId) {
        for (Account account : accounts.values()) {
            for (String[] s : account.subs) {
                if (s[0].equals(sUserId)) {
                    return s;
                }
            }
        }
        return null;
    }

    private boolean codeOk(String phone, String code) {
        Integer kept = smsCodes.get(phone);
        return kept != null && String.valueOf(kept).equals(code);
    }

    private boolean signOk(Map<String, String> fields) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return MD5Utils.getMD5(builder.append(serverKey).toString()).equals(fields.get("sign"));
    }

    private static JSONObject reply(String action, int code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("a", action).put("code", code).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Reads the form fields of a multipart/form-data body. */
    static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return fields;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (split < 0 || !m.find() || m.start() > split) {
                continue;
            }
            String value = part.substring(split + 4);
            fields.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
