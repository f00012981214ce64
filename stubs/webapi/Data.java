// Part of the stand-in for the shop's web API server: its data in memory, first loaded from /webapi/seed.json.
// Seed strings "@N HH:mm:ss" are dates N days from today; "files/NAME" (comma-separated too) are URLs of files it
// serves, a plain grey picture for each seeded one.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class Data {
    static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";
    final JsonObject db;
    final Map<String, byte[]> files = new HashMap<>();
    final String base;
    private final byte[] picture;

    Data(String base) {
        this.base = base;
        try {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            int[] grey = new int[320 * 180];
            Arrays.fill(grey, 0x888888);
            img.setRGB(0, 0, 320, 180, grey, 0, 320);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            picture = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        db = (JsonObject) dates(JsonParser.parseReader(new InputStreamReader(
                Data.class.getResourceAsStream("/webapi/seed.json"), StandardCharsets.UTF_8)));
    }

    private JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> en.setValue(dates(en.getValue())));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, dates(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("@-?\\d+ .*")) {
            String s = e.getAsString();
            int days = Integer.parseInt(s.substring(1, s.indexOf(' ')));
            return new JsonPrimitive(fmt(DAY, System.currentTimeMillis() + days * 86400000L) + s.substring(s.indexOf(' ')));
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("files/")) {
            List<String> urls = new ArrayList<>();
            for (String f : e.getAsString().split(",")) {
                files.put(f.substring(6), picture);
                urls.add(base + f);
            }
            return new JsonPrimitive(String.join(",", urls));
        }
        return e;
    }

    static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String now() {
        return fmt(TIME, System.currentTimeMillis());
    }

    JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    void remove(String name, Predicate<JsonObject> p) {
        for (Iterator<JsonElement> it = list(name).iterator(); it.hasNext(); ) if (p.test(it.next().getAsJsonObject())) it.remove();
    }

    JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    int nextId(String name, String key) {
        int max = 0;
        for (JsonElement e : list(name)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(o.deepCopy()));
        return a;
    }

    // organisation tree and the accounts' reach

    JsonObject org(int id) {
        return find("orgs", "id", "" + id);
    }

    JsonObject account(int id) {
        return find("accounts", "id", "" + id);
    }

    List<JsonObject> children(int id) {
        return all("orgs", o -> num(o, "orgnParent") == id);
    }

    /** The stores at or below an organisation. */
    List<JsonObject> stores(int orgId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject o = org(orgId);
        if (o == null) return out;
        if (num(o, "orgnType") == 0) out.add(o);
        for (JsonObject c : children(orgId)) out.addAll(stores(num(c, "id")));
        return out;
    }

    /** The organisation an id stands for: an organisation id as it is, an account id as its account's organisation. */
    int home(int id) {
        JsonObject a = account(id);
        return a != null ? num(a, "orgnId") : id;
    }

    /** The store ids a request covers: the given store or organisation, else everything the account reaches. */
    List<Integer> storeIds(int accountId, int organId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject s : stores(organId > 0 ? organId : home(accountId))) ids.add(num(s, "id"));
        return ids;
    }

    List<JsonObject> devices(int storeId) {
        return all("devices", d -> num(d, "orgnId") == storeId);
    }

    /** An organisation as the tree replies show it, with its device counts. */
    JsonObject orgView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject p = org(num(o, "orgnParent"));
        v.addProperty("orgnParentName", p == null ? "" : str(p, "orgnName"));
        int n = 0;
        for (JsonObject s : stores(num(o, "id"))) n += devices(num(s, "id")).size();
        v.addProperty("haveDeviceNum", n);
        v.addProperty("devCount", n);
        v.addProperty("manageAuth", 1);
        return v;
    }

    /** A served file; heat maps, which the video platform stand-in names, are the grey picture too. */
    byte[] file(String name) {
        return name.startsWith("heat_") ? picture : files.get(name);
    }

    String orgName(int id) {
        JsonObject o = org(id);
        return o == null ? "" : str(o, "orgnName");
    }

    static boolean in(String time, String begin, String end) {
        return (begin.isEmpty() || time.compareTo(begin) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0);
    }
}
