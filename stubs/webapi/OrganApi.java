// Part of the stand-in for the shop's web API server: organisations, cameras, favourites, inspection plans and
// pictures, store statistics, passenger flow and store appraisal.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class OrganApi {
    private OrganApi() {}

    static void register(WebApiServer s) {
        Data d = s.data;
        s.route("organization/getOrganInfo", "orgnName+orgnParentId", r -> {
            int parent = r.num("orgnParentId");
            List<JsonObject> orgs = parent == 0 ? Arrays.asList(d.org(d.home(r.num("bindAccId")))) : d.children(parent);
            JsonArray list = new JsonArray();
            for (JsonObject o : orgs) if (o != null && Data.str(o, "orgnName").contains(r.get("orgnName"))) list.add(d.orgView(o));
            JsonObject msg = new JsonObject();
            msg.add("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
            return Json.ok("msg", msg);
        });
        // the app swaps the names: accountId carries the user, orgnId the organisation
        s.route("device/getCamByOrgnIdAndUser", "orgnId+accountId", r -> {
            JsonArray list = new JsonArray();
            for (int store : d.storeIds(r.num("accountId"), r.num("orgnId"))) for (JsonObject dev : d.devices(store)) list.add(device(d, dev));
            return Json.ok("recordList", list);
        });
        s.route("organization/findStore", "accountId+orgnId", r -> {
            JsonArray list = new JsonArray();
            for (int id : d.storeIds(r.num("accountId"), r.num("orgnId"))) {
                JsonObject o = d.org(id);
                if (Data.str(o, "orgnName").contains(r.get("orgnName").trim())) list.add(store(d, o, r.num("accountId")));
            }
            return Json.ok("recordList", list);
        });
        s.route("organization/addFavoriteStore", "accountId+orgnId", r -> {
            if (favorite(d, r.num("accountId"), r.num("orgnId")) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("accountId", r.num("accountId"));
                f.addProperty("orgnId", r.num("orgnId"));
                d.list("favorites").add(f);
            }
            return Json.ok();
        });
        s.route("organization/deleteFavoriteStore", "accountId+orgnId", r -> {
            d.remove("favorites", x -> Data.num(x, "accountId") == r.num("accountId") && Data.num(x, "orgnId") == r.num("orgnId"));
            return Json.ok();
        });
        s.route("organization/selectFavoriteStore", "accountId+'tgandroid", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : d.all("favorites", f -> Data.num(f, "accountId") == r.num("accountId"))) {
                list.add(store(d, d.org(Data.num(f, "orgnId")), r.num("accountId")));
            }
            return Json.ok("recordList", list);
        });
        s.route("organization/selectStoreInspectionPlan", "accountId+'tgandroid", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : d.all("plans", p -> Data.num(p, "accountId") == r.num("accountId"))) {
                JsonObject v = p.deepCopy();
                for (String k : new String[]{"orgnList", "deviceList", "times"}) v.addProperty(k, p.get(k).toString());
                list.add(v);
            }
            return Json.ok("recordList", list);
        });
        s.route("organization/deleteStoreInspectionPlan", "accountId+planId", r -> {
            JsonObject p = plan(d, r);
            if (p == null) return Json.err("计划不存在");
            d.remove("plans", x -> x == p);
            d.remove("pictures", x -> Data.num(x, "planId") == r.num("planId"));
            return Json.ok();
        });
        s.route("organization/switchStoreInspectionPlan", "accountId+planId", r -> {
            JsonObject p = plan(d, r);
            if (p == null) return Json.err("计划不存在");
            p.addProperty("status", r.num("status"));
            return Json.ok();
        });
        s.route("organization/addStoreInspectionPlan", "accountId+name", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("id", d.nextId("plans", "id"));
            p.addProperty("accountId", r.num("accountId"));
            p.addProperty("name", r.get("name"));
            p.addProperty("status", 1);
            p.addProperty("imageUrl", "");
            p.addProperty("view_type", r.num("viewType"));
            JsonArray orgs = new JsonArray(), devs = new JsonArray(), times = new JsonArray();
            for (String id : csv(r.get("orgnIds"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(id));
                o.addProperty("name", d.orgName(Integer.parseInt(id)));
                orgs.add(o);
            }
            for (String id : csv(r.get("deviceIds"))) {
                JsonObject dev = d.find("devices", "deviceId", id);
                if (dev == null) continue;
                String node = Data.str(dev, "nodeId");
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(id));
                o.addProperty("name", Data.str(dev, "deviceName"));
                o.addProperty("nodeId", node.substring(0, node.lastIndexOf('_')));
                o.addProperty("channel", Integer.parseInt(node.substring(node.lastIndexOf('_') + 1)));
                devs.add(o);
            }
            csv(r.get("times")).forEach(times::add);
            p.add("orgnList", orgs);
            p.add("deviceList", devs);
            p.add("times", times);
            d.list("plans").add(p);
            return Json.ok();
        });
        s.route("organization/selectInpectionPlanPicture", "planId", r -> {
            JsonArray list = Data.array(d.all("pictures", p -> Data.num(p, "planId") == r.num("planId")
                    && Data.in(Data.str(p, "begintime"), r.get("beginTime"), r.get("endTime"))));
            return Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
        });
        s.route("organization/randomInspectionPicture", "accountId+'tgandroid", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), 0);
            return Json.ok("recordList", Data.array(d.all("pictures", p -> stores.contains(Data.num(p, "orgnId")))));
        });
        s.route("organization/randomInspectionPictureByNodeIds", "nodeIds+'tgandroid", r -> {
            List<String> nodes = csv(r.get("nodeIds"));
            return Json.ok("recordList", Data.array(d.all("pictures", p -> nodes.contains(Data.str(p, "deviceNodeId")))));
        });
        // the app sends the user's id as accountId
        s.route("organization/getOrgnDevData", "accountId+'tgandroid", r -> tree(d, r));
        s.route("organization/getOrganData", "accountId+'tgandroid", r -> tree(d, r));
        s.route("statistics/getStoreStat", "accountId+'tgandroid", r -> {
            int on = 0, off = 0;
            List<Integer> stores = d.storeIds(r.num("accountId"), 0);
            for (int id : stores) for (JsonObject dev : d.devices(id)) if (Data.str(dev, "online").equals("yes")) on++; else off++;
            JsonObject datas = new JsonObject();
            datas.addProperty("onlineCameraCount", on);
            datas.addProperty("offlineCameraCount", off);
            datas.addProperty("storeCount", stores.size());
            return Json.ok("datas", datas);
        });
        s.route("statistics/getPassengerFlow", "orgnIds+density", r -> {
            // density 3: one point an hour; otherwise one a day. A point counts the hour or day up to its time.
            long step = r.num("density") == 3 ? 3600000L : 86400000L;
            JsonArray list = new JsonArray();
            for (String id : csv(r.get("orgnIds"))) {
                JsonArray rows = new JsonArray();
                for (long t = parse(r.get("begintime")); t > 0 && t <= parse(r.get("endtime")); t += step) {
                    int n = 0;
                    for (long h = t - step + 3600000L; h <= t; h += 3600000L) n += flow(d, Integer.parseInt(id), h);
                    rows.add(point(Data.fmt(Data.TIME, t), Data.fmt(Data.TIME, t), n));
                }
                list.add(flowOf(d, Integer.parseInt(id), rows));
            }
            return Json.ok("recordList", list);
        });
        // the hourly average over the last days, today included
        s.route("statistics/getPassengerFlowPeek", "orgnId+days", r -> {
            int days = Math.max(1, r.num("days"));
            JsonArray list = new JsonArray();
            for (String id : csv(r.get("orgnId"))) {
                JsonArray rows = new JsonArray();
                long midnight = parse(Data.fmt(Data.DAY, System.currentTimeMillis()) + " 00:00:00");
                for (int h = 0; h < 24; h++) {
                    long t = midnight + h * 3600000L;
                    int sum = 0;
                    for (int day = 0; day < days; day++) sum += flow(d, Integer.parseInt(id), t - day * 86400000L);
                    rows.add(point(Data.fmt(Data.TIME, t), Data.fmt(Data.TIME, t), Math.round((float) sum / days)));
                }
                list.add(flowOf(d, Integer.parseInt(id), rows));
            }
            return Json.ok("recordList", list);
        });
        s.route("store/getAppraisalTemplateList", "accountId+'tgandroid", r -> Json.ok("recordList", d.list("templates").deepCopy()));
        s.route("store/getAppraisalReport", "accountId+tempId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("orgnId"));
            List<JsonObject> reports = d.all("reports", x -> Data.num(x, "tempId") == r.num("tempId") && stores.contains(Data.num(x, "orgnId"))
                    && Data.in(Data.str(x, "time"), r.get("beginTime"), r.get("endTime")));
            reports.sort(Comparator.comparingDouble((JsonObject x) -> x.get("score").getAsDouble()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject x : reports) {
                JsonObject o = new JsonObject();
                o.addProperty("orgnName", d.orgName(Data.num(x, "orgnId")));
                o.add("score", x.get("score"));
                list.add(o);
            }
            return Json.ok("recordList", list);
        });
    }

    static List<String> csv(String s) {
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
    }

    /** A camera with its store's name, in every shape the callers read. */
    static JsonObject device(Data d, JsonObject dev) {
        JsonObject v = dev.deepCopy();
        int store = Data.num(dev, "orgnId");
        v.addProperty("orgnName", d.orgName(store));
        v.addProperty("deviceNodeid", Data.str(dev, "nodeId"));
        v.addProperty("id", store);
        v.addProperty("orgnType", 0);
        return v;
    }

    private static JsonObject store(Data d, JsonObject o, int account) {
        JsonObject v = d.orgView(o);
        v.addProperty("favorite", favorite(d, account, Data.num(o, "id")) == null ? 0 : 1);
        return v;
    }

    private static JsonObject favorite(Data d, int account, int org) {
        List<JsonObject> f = d.all("favorites", x -> Data.num(x, "accountId") == account && Data.num(x, "orgnId") == org);
        return f.isEmpty() ? null : f.get(0);
    }

    private static JsonObject plan(Data d, Req r) {
        JsonObject p = d.find("plans", "id", r.get("planId"));
        return p != null && Data.num(p, "accountId") == r.num("accountId") ? p : null;
    }

    private static JsonObject tree(Data d, Req r) {
        JsonArray list = new JsonArray();
        JsonObject home = d.org(d.home(r.num("accountId")));
        if (home != null) list.add(node(d, home, 1));
        return Json.ok("recordList", list);
    }

    /** An organisation with its sub-organisations (child) and, for a store, its cameras (orgnDev). */
    static JsonObject node(Data d, JsonObject o, int level) {
        JsonObject v = d.orgView(o);
        int id = Data.num(o, "id");
        JsonArray child = new JsonArray(), devs = new JsonArray();
        for (JsonObject c : d.children(id)) child.add(node(d, c, level + 1));
        for (JsonObject dev : d.devices(id)) devs.add(device(d, dev));
        v.addProperty("level", level);
        v.addProperty("organTotalCount", d.stores(id).size());
        v.add("child", child);
        v.add("orgnDev", devs);
        return v;
    }

    /** The visitors a store counted in the hour up to t, from its dated hourly counts. */
    private static int flow(Data d, int store, long t) {
        String day = Data.fmt(Data.DAY, t);
        for (JsonObject f : d.all("passengerFlow", f -> Data.num(f, "orgnId") == store && Data.str(f, "day").startsWith(day))) {
            return f.getAsJsonArray("hourly").get(Integer.parseInt(Data.fmt("H", t))).getAsInt();
        }
        return 0;
    }

    private static JsonObject point(String begin, String end, int n) {
        JsonObject p = new JsonObject();
        p.addProperty("beginTime", begin);
        p.addProperty("endTime", end);
        p.add("trafficin", new JsonPrimitive(n));
        return p;
    }

    private static JsonObject flowOf(Data d, int store, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("orgnId", store);
        o.addProperty("orgnName", d.orgName(store));
        o.add("recordList", rows);
        return o;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(Data.TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
