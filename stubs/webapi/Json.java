// Part of the stand-in for the shop's web API server: reply envelopes, paging and the digests it checks.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Json {
    private Json() {}

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("message", "操作成功");
        return o;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /** The callers read the error text from message, msg or messag. */
    static JsonObject err(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("message", text);
        o.addProperty("msg", text);
        o.addProperty("messag", text);
        return o;
    }

    /** pageNum counts from 1 (0 is taken as 1); pageSize 0 or less means all. */
    static JsonArray page(JsonArray all, int pageNum, int pageSize) {
        if (pageSize <= 0) return all;
        JsonArray out = new JsonArray();
        for (int i = (Math.max(pageNum, 1) - 1) * pageSize; i < all.size() && out.size() < pageSize; i++) out.add(all.get(i));
        return out;
    }

    static String hmac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(WebApiServer.KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
