/*
 * Local stand-in for the three web services that UnicomUtil talks to: the carrier's login service
 * (uac.10010.com), the forum (club.10010.com) and the SMS service (vip.17wo.cn). It is not those
 * services: it keeps one account, one thread and its codes and tokens in memory, and "sends" an SMS
 * by printing it. Start: java stubs/ServicesStub.java MOBILE PASSWORD [START_COUNT]
 * It serves HTTPS on 127.0.0.1:443; stubs/hosts points the three names there. Its certificate,
 * stubs/stub.p12 (password changeit), is also the program's trust store; it was made with:
 * keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=uac.10010.com -storetype PKCS12
 *   -ext san=dns:uac.10010.com,dns:club.10010.com,dns:vip.17wo.cn -keystore stubs/stub.p12 -storepass changeit
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServicesStub {
    static final String PUBCODE = "b1967ccab56c4c44a7e2a8fb9aedd225";
    /** the thread's comments so far */
    static final AtomicInteger count = new AtomicInteger();
    /** what the program posted, in order */
    static final List<String> comments = new CopyOnWriteArrayList<>();
    /** the mobiles an SMS went to, in order */
    static final List<String> sms = new CopyOnWriteArrayList<>();
    static final Set<String> codes = ConcurrentHashMap.newKeySet(), tokens = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        String mobile = args[0], password = args[1];
        count.set(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        char[] storePassword = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/stub.p12")) {
            keyStore.load(in, storePassword);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, storePassword);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));

        server.createContext("/oauth2/new_auth", exchange -> {
            Map<String, String> form = form(exchange);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            boolean ok = mobile.equals(form.get("user_id")) && password.equals(form.get("user_pwd"))
                    && cookie != null && cookie.contains("ckuuid=");
            answer(exchange, ok ? "{\"code\":\"" + issue(codes) + "\"}" : "{\"msg\":\"wrong mobile, password or cookie\"}");
        });
        server.createContext("/api/member/channellogin", exchange -> answer(exchange, codes.remove(form(exchange).get("ticket"))
                ? "{\"data\":{\"accesstoken\":\"" + issue(tokens) + "\"}}" : "{\"data\":{}}"));
        server.createContext("/api/pub/comment", exchange -> {
            Map<String, String> form = form(exchange);
            if (!tokens.contains(form.get("accesstoken")) || !PUBCODE.equals(form.get("pubcode"))) {
                answer(exchange, "{\"code\":\"401\"}");
                return;
            }
            int floor;
            synchronized (comments) {
                floor = count.incrementAndGet();
                comments.add(form.get("con"));
            }
            System.out.println("floor " + floor + ": " + form.get("con"));
            answer(exchange, "{\"code\":\"100\",\"data\":{\"floor\":" + floor + "}}");
        });
        server.createContext("/api/pub/comments/" + PUBCODE,
                exchange -> answer(exchange, "{\"data\":{\"totalcount\":" + count.get() + "}}"));
        server.createContext("/api/user/codex", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher mobileField = Pattern.compile("\"mobile\"\\s*:\\s*\"(\\d{11})\"").matcher(body);
            boolean ok = mobileField.find();
            if (ok) {
                sms.add(mobileField.group(1));
                System.out.printf("SMS to %s: code %06d%n", mobileField.group(1), random.nextInt(1000000));
            }
            answer(exchange, "{\"meta\":{\"success\":" + ok + "}}");
        });
        server.start();
        // the other readers: one comment a second
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(count::incrementAndGet, 1, 1, TimeUnit.SECONDS);
        System.out.println("ServicesStub on https://127.0.0.1:443, thread at " + count.get());
    }

    static String issue(Set<String> issued) {
        String value = Long.toHexString(random.nextLong());
        issued.add(value);
        return value;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
