package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend (api.example, app-server.example, rewrite.example), which
 * cannot be had. It serves the endpoints the app calls on 127.0.0.1 with the same envelope
 * ({code, msg, data}; 401 for a missing or unknown token) and keeps its data in memory. Sign-in is
 * a plain stand-in: it holds one account and refuses a wrong password. The account it reports is
 * expired and has no credits, so the app's launch check stays in force.
 *
 * Start with {@code java stubs.StubServer [port]}; the app reaches it through the af_pub.server
 * setting (for example -Daf_pub.server=http://127.0.0.1:8080).
 */
public final class StubServer {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    public final HttpServer server;
    /** Tokens handed out by sign-in, mapped to the account they belong to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Paths asked for, in order, so a caller can see what the app requested. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The account's cloned voices, as the voice list reports them. */
    public final java.util.List<JsonObject> voices = new java.util.ArrayList<>();

    /** Uploaded recordings cloned but not yet saved, by the id the clone answered. */
    public final Map<String, byte[]> clones = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong nextCloneId = new java.util.concurrent.atomic.AtomicLong(100000);

    /** Stores a cloned voice for the account and returns its id; its trial is served by this server. */
    public String addVoice(String name) {
        return addVoice(String.valueOf(1000 + voices.size() + requests.size()), name);
    }

    private String trialUrl(String id) {
        return baseUrl() + "/files/voices/" + id + ".wav";
    }

    private String addVoice(String id, String name) {
        synchronized (voices) {
            JsonObject voice = new JsonObject();
            voice.addProperty("id", id);
            voice.addProperty("audioName", name);
            voice.addProperty("type", "clone");
            voice.addProperty("trialUrl", trialUrl(id));
            voices.add(voice);
            return id;
        }
    }

    /** Texts turned into speech, in order. */
    public final java.util.List<String> spoken = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The newest app version the server offers; an app older than it is told to update. */
    public volatile int latestVersion = 0;
    /** Voice credits of the held account; speech costs one per character. None by default. */
    public volatile int voiceCredits = 0;
    /** AI writing words left to the held account (the app's "available_quota_font"). None by default. */
    public volatile int wordQuota = 0;
    /** The held account's type: 0 basic, 2 and 3 premium, 99 with the developer tools. */
    public volatile int accountType = 0;
    /** Bodies of the log uploads received (multipart, as sent). */
    public final java.util.List<byte[]> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** The base URL to give the app's af_pub.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Signs the held account in without the app, as a test's own setup; returns the token. */
    public String signIn() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, USER);
        return token;
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/prod-api", "");
        if (path.startsWith("/files/voices/")) {
            // A voice's trial: a short tone.
            send(exchange, "audio/wav", tone(1.0));
            return;
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = type.startsWith("multipart/") ? new JsonObject() : readBody(new java.io.ByteArrayInputStream(raw));
        requests.add(path);
        JsonObject reply;
        if (path.equals("/api/accounts/login")) {
            reply = login(body);
        } else if (path.equals("/api/app/check-update")) {
            String current = query(exchange.getRequestURI().getRawQuery()).getOrDefault("currentVersion", "");
            boolean needUpdate = latestVersion > (current.matches("\\d+") ? Integer.parseInt(current) : 0);
            JsonObject data = new JsonObject();
            data.addProperty("needUpdate", needUpdate);
            if (needUpdate) {
                data.addProperty("downloadUrl", baseUrl() + "/files/app-" + latestVersion + ".apk");
                data.addProperty("updateMessage", "版本 " + latestVersion + " 已发布");
            }
            reply = ok(data);
        } else if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
            reply = error(401, "登录已经过期，请重新登录。");
        } else if (path.equals("/api/accounts/info")) {
            JsonObject data = new JsonObject();
            data.addProperty("expired", true);
            data.addProperty("expirationDate", "2026-01-01");
            data.addProperty("voiceCreditBalance", voiceCredits);
            data.addProperty("availableQuotaFont", wordQuota);
            data.addProperty("accountType", accountType);
            reply = ok(data);
        } else if (path.equals("/api/upload/log")) {
            if (!type.startsWith("multipart/form-data") || raw.length == 0) {
                reply = error(400, "没有上传文件");
            } else {
                uploads.add(raw);
                reply = ok(new com.google.gson.JsonPrimitive(uploads.size()));
            }
        } else if (path.equals("/api/audio/textConvertAudio")) {
            reply = speech(body);
        } else if (path.equals("/api/rewrite-proxy/rewrite")) {
            reply = rewrite(path, body);
        } else if (path.equals("/api/vector/embed")) {
            reply = ok(embeddings(body));
        } else if (path.startsWith("/api/script/") || path.startsWith("/api/scheme/listRecommendScript/")
                || path.equals("/api/rewrite-proxy/rewrite-multiple")) {
            reply = scripts(path, exchange.getRequestURI().getRawQuery(), body);
        } else if (path.startsWith("/api/scheme/listRecommendQa/")) {
            reply = recommendedQa(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.equals("/api/audio/triallist")) {
            JsonObject data = new JsonObject();
            JsonArray rows = new JsonArray();
            synchronized (voices) {
                voices.forEach(rows::add);
            }
            data.add("rows", rows);
            data.addProperty("total", rows.size());
            reply = ok(data);
        } else if (path.equals("/api/audio/clone")) {
            if (!type.startsWith("multipart/form-data") || raw.length == 0) {
                reply = error(400, "没有上传音频");
            } else {
                // Voice ids are numbers: the app sends a voice's id as its speaker number.
                String id = String.valueOf(nextCloneId.incrementAndGet());
                clones.put(id, raw);
                JsonObject data = new JsonObject();
                data.addProperty("audioId", id);
                reply = ok(data);
            }
        } else if (path.equals("/api/audio/trial")) {
            String id = body.has("audioId") ? body.get("audioId").getAsString() : "";
            if (!clones.containsKey(id)) {
                reply = error(404, "音色不存在");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("trialUrl", trialUrl(id));
                reply = ok(data);
            }
        } else if (path.equals("/api/audio/save")) {
            String id = body.has("audioId") ? body.get("audioId").getAsString() : "";
            String name = body.has("audioName") ? body.get("audioName").getAsString() : "";
            if (clones.remove(id) == null || name.isEmpty()) {
                reply = error(400, "音色不存在");
            } else {
                addVoice(id, name);
                reply = ok(JsonNull.INSTANCE);
            }
        } else if (path.equals("/api/audio/delete")) {
            String id = body.has("audioId") ? body.get("audioId").getAsString() : "";
            synchronized (voices) {
                boolean removed = clones.remove(id) != null | voices.removeIf(voice -> voice.get("id").getAsString().equals(id));
                reply = removed ? ok(JsonNull.INSTANCE) : error(404, "音色不存在");
            }
        } else if (path.equals("/api/accounts/words")) {
            reply = ok(new com.google.gson.JsonPrimitive(wordQuota));
        } else {
            reply = error(404, "未知接口：" + path);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(JsonObject body) {
        String user = body.has("userName") ? body.get("userName").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        if (!USER.equals(user) || !PASSWORD.equals(password)) {
            return error(500, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.addProperty("memberId", 1);
        data.addProperty("memberName", user);
        return ok(data);
    }

    /**
     * Speech synthesis stand-in: a WAV tone whose length follows the text (0.15 s a character),
     * paid with one voice credit a character; without enough credits the answer is code 500.
     */
    private JsonObject speech(JsonObject body) {
        String text = body.has("text") ? body.get("text").getAsString() : "";
        if (text.isEmpty()) {
            return error(400, "文本为空");
        }
        synchronized (this) {
            if (voiceCredits < text.length()) {
                return error(500, "语音点数不足");
            }
            voiceCredits -= text.length();
        }
        spoken.add(text);
        JsonObject data = new JsonObject();
        data.addProperty("consumedQuota", text.length());
        data.addProperty("base64String", java.util.Base64.getEncoder().encodeToString(tone(text.length() * 0.15)));
        return ok(data);
    }

    /**
     * Embeddings stand-in: each text becomes the counts of its characters over 256 buckets, so texts
     * that share most of their characters lie close together.
     */
    private static JsonArray embeddings(JsonObject body) {
        JsonArray data = new JsonArray();
        for (com.google.gson.JsonElement text : body.has("texts") ? body.getAsJsonArray("texts") : new JsonArray()) {
            float[] vector = new float[256];
            text.getAsString().codePoints().forEach(c -> vector[c % 256]++);
            JsonArray row = new JsonArray();
            for (float value : vector) {
                row.add(value);
            }
            data.add(row);
        }
        return data;
    }

    /**
     * Recommended Q&A library: pairs for live selling (type 1) and for group-buy vouchers (type 2);
     * any other type has none.
     */
    private static JsonObject recommendedQa(String type) {
        String[][] pairs = "1".equals(type) ? new String[][]{
            {"什么时候发货|多久能发货", "付款后48小时内发货"},
            {"发什么快递", "默认发中通，偏远地区发邮政"},
        } : "2".equals(type) ? new String[][]{
            {"怎么核销|到店怎么用", "到店出示券码，由店员扫码核销"},
            {"需要预约吗", "无需预约，营业时间内到店即可"},
        } : new String[0][];
        JsonArray list = new JsonArray();
        for (String[] pair : pairs) {
            JsonObject qa = new JsonObject();
            JsonArray questions = new JsonArray();
            for (String question : pair[0].split("\\|")) {
                questions.add(question);
            }
            qa.add("question", questions);
            qa.addProperty("answer", pair[1]);
            list.add(qa);
        }
        return ok(list);
    }

    /** Sentence patterns of the script writer; each one takes the subject the request names. */
    static final String[] PATTERNS = {
        "%s，今天直播间给大家带来的福利不容错过",
        "刚进来的朋友注意了，%s正在讲解中",
        "喜欢%s的朋友点点关注，马上开始",
        "%s，品质看得见，放心带回家",
        "想要%s的宝宝们扣个1，我来安排",
        "%s，库存不多，拍完就没有了",
        "感谢大家的支持，%s还有更多惊喜",
    };

    /**
     * Script writer stand-in for the generators, the after-sale writer, the room messages, the
     * custom writer, the polisher and the rewriter. Each script is a pattern filled with the subject
     * the request gives (product, store, description, policy or the script to rewrite), as many as
     * {@code count}. Patterns are numbered templates: ids in {@code usedTemplateIds} are skipped,
     * {@code availableTemplateIds} limits the choice; the answer's {@code usedTemplateIds} lists the
     * ids used so far, or, for a request that names the available ones, those still left.
     */
    private JsonObject scripts(String path, String query, JsonObject body) {
        java.util.Map<String, String> fields = query(query);
        for (String key : body.keySet()) {
            if (body.get(key).isJsonPrimitive()) {
                fields.put(key, body.get(key).getAsString());
            }
        }
        JsonObject product = body.has("productInfo") ? body.getAsJsonObject("productInfo") : new JsonObject();
        String subject = null;
        for (String key : new String[]{"商品名称", "店铺名称", "商品描述"}) {
            if (subject == null && product.has(key) && product.get(key).isJsonPrimitive()
                    && !product.get(key).getAsString().isEmpty()) {
                subject = product.get(key).getAsString();
            }
        }
        for (String key : new String[]{"script", "content", "description", "policy", "validityPeriod"}) {
            if (subject == null && fields.containsKey(key) && !fields.get(key).isEmpty()) {
                subject = fields.get(key);
            }
        }
        if (subject == null && (path.startsWith("/api/scheme/listRecommendScript/") || product.has("店铺名称"))) {
            // Recommended scripts, and opening scripts for no named store, are written for the category
            // alone (in the path or the body): 120 group-buy, 121 and 122 live.
            subject = path.contains("/120/") || "120".equals(fields.get("categoryId")) ? "团购套餐" : "直播间专属优惠";
        }
        if (subject == null) {
            return error(400, "缺少商品信息");
        }
        if (path.equals("/api/script/polish")) {
            return ok(new com.google.gson.JsonPrimitive(subject.trim() + "。"));
        }
        int count = Integer.parseInt(fields.getOrDefault("count", "1"));
        java.util.Set<String> used = ids(fields.get("usedTemplateIds"));
        java.util.Set<String> available = ids(fields.get("availableTemplateIds"));
        JsonArray list = new JsonArray();
        for (int i = 0; list.size() < count && i < PATTERNS.length * 2; i++) {
            String id = String.valueOf(i % PATTERNS.length + 1);
            if (i < PATTERNS.length && (used.contains(id) || !available.isEmpty() && !available.contains(id))) {
                continue;
            }
            used.add(id);
            available.remove(id);
            list.add(String.format(PATTERNS[i % PATTERNS.length], subject));
        }
        if (fields.containsKey("availableTemplateIds") && available.isEmpty()) {
            for (int i = 1; i <= PATTERNS.length; i++) {
                if (!used.contains(String.valueOf(i))) {
                    available.add(String.valueOf(i));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add(path.equals("/api/script/roommessages") ? "messages" : "scripts", list);
        data.addProperty("usedTemplateIds", String.join(",", fields.containsKey("availableTemplateIds") ? available : used));
        return ok(data);
    }

    /** One live script rewritten by the script writer, paid in word credits as the answer says. */
    private JsonObject rewrite(String path, JsonObject body) {
        JsonObject written = scripts(path, null, body);
        if (written.get("code").getAsInt() != 200) {
            return written;
        }
        String text = written.getAsJsonObject("data").getAsJsonArray("scripts").get(0).getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("rewrite", text);
        data.addProperty("credit", text.length());
        return ok(data);
    }

    /** The fields of a raw query string, decoded; none for a missing query. */
    private static java.util.Map<String, String> query(String query) {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    /** The ids of a comma-separated list, in order; none for a missing or empty list. */
    private static java.util.Set<String> ids(String list) {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        for (String id : list == null ? new String[0] : list.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A mono 8 kHz 16-bit WAV of a 440 Hz tone lasting the given seconds. */
    static byte[] tone(double seconds) {
        int samples = (int) (8000 * seconds);
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (6000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return wav.array();
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "操作成功");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stub server on " + stub.baseUrl());
    }
}
