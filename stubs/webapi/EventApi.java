// Part of the stand-in for the shop's web API server: events, event types, comments and cloud-file uploads.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class EventApi {
    private EventApi() {}

    static void register(WebApiServer s) {
        Data d = s.data;
        // accountId "0": events handed to handlerId; handlerId "0": events accountId created
        s.route("event/selectEventList", "accountId+handlerId", r -> {
            int acc = r.num("accountId"), handler = r.num("handlerId");
            List<JsonObject> events = d.all("events", e -> (acc == 0 || Data.num(e, "accountId") == acc) && (handler == 0 || handledBy(e, handler)));
            events.sort((a, b) -> Data.str(b, "createTime").compareTo(Data.str(a, "createTime")));
            JsonArray list = new JsonArray();
            for (JsonObject e : events) list.add(view(e));
            return Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
        });
        s.route("event/getEventById", "eventId+'tgandroid", r -> {
            JsonObject e = d.find("events", "id", r.get("eventId"));
            return e == null ? Json.err("事件不存在") : Json.ok("datas", view(e));
        });
        s.route("statistics/xxxxx", "accountId+eventId", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : d.all("comments", c -> Data.num(c, "eventId") == r.num("eventId"))) list.add(c.deepCopy());
            return Json.ok("recordList", list);
        });
        s.route("event/updateEventStatus", "eventId+status", r -> {
            JsonObject e = d.find("events", "id", r.get("eventId"));
            if (e == null) return Json.err("事件不存在");
            e.addProperty("status", r.num("status"));
            JsonObject a = d.account(r.num("accountId"));
            JsonObject c = new JsonObject();
            c.addProperty("eventId", r.num("eventId"));
            c.addProperty("name", (a == null ? "" : Data.str(a, "accNickName")) + " 已处理");
            d.list("comments").add(c);
            return Json.ok();
        });
        s.route("event/selectEventTypeList", "accountId+'tgandroid", r -> Json.ok("recordList", d.list("eventTypes").deepCopy()));
        s.route("event/addEvent", "accountId+orgnId", r -> {
            JsonObject a = d.account(r.num("accountId"));
            JsonObject f = d.find("cloudFiles", "fileId", r.get("fileId"));
            if (a == null) return Json.err("账号不存在");
            JsonObject e = new JsonObject();
            e.addProperty("id", d.nextId("events", "id"));
            e.addProperty("accountId", r.num("accountId"));
            e.addProperty("accName", Data.str(a, "accName"));
            e.addProperty("context", r.get("remark"));
            e.addProperty("remark", r.get("remark"));
            e.addProperty("orgnId", r.num("orgnId"));
            e.addProperty("orgnName", d.orgName(r.num("orgnId")));
            e.addProperty("fileId", r.get("fileId"));
            for (String k : new String[]{"fileUrl", "fileName", "imageUrl", "videoUrl"}) e.addProperty(k, f == null ? "" : Data.str(f, k));
            e.addProperty("recordType", f == null ? 0 : Data.num(f, "recordType"));
            e.addProperty("status", 0);
            e.addProperty("createTime", Data.now());
            JsonArray handlers = new JsonArray(), types = new JsonArray();
            for (String id : OrganApi.csv(r.get("handlerIds"))) {
                JsonObject h = d.account(Integer.parseInt(id));
                if (h == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("accountId", Integer.parseInt(id));
                o.add("accNickName", h.get("accNickName"));
                o.add("accName", h.get("accName"));
                handlers.add(o);
            }
            for (String id : OrganApi.csv(r.get("typeIds"))) {
                JsonObject t = d.find("eventTypes", "id", id);
                if (t == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("typeId", Integer.parseInt(id));
                o.add("typeName", t.get("typeName"));
                types.add(o);
            }
            e.add("handlers", handlers);
            e.add("types", types);
            d.list("events").add(e);
            return Json.ok();
        });
        s.route("upload/saveCloudFile", "type+accountId", r -> cloudFile(d, r));
        s.route("upload/saveVideoCloudFile", "type+accountId", r -> cloudFile(d, r));
    }

    private static boolean handledBy(JsonObject e, int account) {
        for (var h : e.getAsJsonArray("handlers")) if (Data.num(h.getAsJsonObject(), "accountId") == account) return true;
        return false;
    }

    /** handlers and types go out as JSON strings, which the callers parse. */
    private static JsonObject view(JsonObject e) {
        JsonObject v = e.deepCopy();
        v.addProperty("handlers", e.get("handlers").toString());
        v.addProperty("types", e.get("types").toString());
        return v;
    }

    /** type 1: a picture in part "file"; type 2: a video in "file" or "videoFile", its thumbnail in "imageFile". */
    private static JsonObject cloudFile(Data d, Req r) {
        List<Object[]> main = r.files.containsKey("file") ? r.files.get("file") : r.files.get("videoFile");
        if (main == null) return Json.err("没有文件");
        boolean video = r.num("type") == 2;
        JsonObject f = new JsonObject();
        f.addProperty("fileId", d.nextId("cloudFiles", "fileId"));
        f.addProperty("fileName", (String) main.get(0)[0]);
        f.addProperty("fileUrl", keep(d, main.get(0)));
        f.addProperty("videoUrl", video ? Data.str(f, "fileUrl") : "");
        f.addProperty("imageUrl", video ? (r.files.containsKey("imageFile") ? keep(d, r.files.get("imageFile").get(0)) : "") : Data.str(f, "fileUrl"));
        f.addProperty("recordType", video ? 4 : 1);
        f.addProperty("accountId", r.num("accountId"));
        f.addProperty("fileDesc", r.get("fileDesc"));
        d.list("cloudFiles").add(f);
        JsonObject o = Json.ok();
        for (String k : new String[]{"fileId", "fileName", "fileUrl"}) o.add(k, f.get(k));
        return o;
    }

    /** Keeps an uploaded file in memory and gives the URL it is served at. */
    static String keep(Data d, Object[] file) {
        String name = (d.files.size() + 1) + "_" + file[0];
        d.files.put(name, (byte[]) file[1]);
        return d.base + "files/" + name;
    }
}
