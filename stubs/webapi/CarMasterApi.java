// Part of the stand-in for the shop's web API server: customers (car owners) and reservations.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

final class CarMasterApi {
    private CarMasterApi() {}

    static void register(WebApiServer s) {
        Data d = s.data;
        s.route("carMaster/carMasterStatistics", "accountId+factoryId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("factoryId"));
            JsonObject o = Json.ok();
            o.addProperty("taskAmountCount", d.all("tasks", t -> stores.contains(Data.num(t, "organId")) && Data.str(t, "strBeginTime").compareTo(since(Calendar.DAY_OF_YEAR)) >= 0).size());
            String[] keys = {"", "inShopNumCount", "weekClientNumCount", "monthClientNumCount", "allClientNumCount", "serviceClientNumCount"};
            for (int type = 1; type < keys.length; type++) o.addProperty(keys[type], customers(d, stores, kind(d, type)).size());
            return o;
        });
        // the request's type is not sent; it only chooses the sign: factoryId, or name+factoryId
        s.route("carMaster/queryCarMasterInfo", "factoryId|name+factoryId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("factoryId"));
            return reply(d, r, customers(d, stores, c -> Data.str(c, "name").contains(r.get("name"))
                    && plates(c).contains(r.get("plateNo")) && Data.str(c, "phone").contains(r.get("phone"))));
        });
        s.route("carMaster/getTaskStatistics", "accountId+reqType", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("factoryId"));
            return reply(d, r, customers(d, stores, kind(d, r.num("reqType"))));
        });
        s.route("carMaster/addCarMasterInfo", "name+sex", r -> {
            if (r.num("factoryId") == 0) return Json.err("请选择门店");
            JsonObject c = new JsonObject();
            c.addProperty("clientId", d.nextId("customers", "clientId"));
            c.addProperty("factoryId", r.num("factoryId"));
            for (String k : new String[]{"name", "sex", "phone", "brandModel", "plateNo", "remark", "feature", "vehicleInformation"}) c.addProperty(k, r.get(k));
            c.addProperty("createTimeStr", Data.now());
            firstCar(c);
            d.list("customers").add(c);
            return Json.ok();
        });
        // status 1 deletes
        s.route("carMaster/updateCarMasterInfo", "id+status", r -> {
            JsonObject c = d.find("customers", "clientId", r.get("id"));
            if (c == null) return Json.err("客户不存在");
            if (r.num("status") == 1) {
                d.remove("customers", x -> x == c);
                return Json.ok();
            }
            for (String k : new String[]{"name", "sex", "phone", "feature", "vehicleInformation"}) c.addProperty(k, r.get(k));
            c.addProperty("plateNo", "");
            firstCar(c);
            return Json.ok();
        });
        s.route("carReservation/getInvalidReservation", "factoryId+accountId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("factoryId"));
            String plate = r.get("plateNo").equals("null") ? "" : r.get("plateNo");
            JsonArray list = Data.array(d.all("reservations", v -> stores.contains(Data.num(v, "factoryId")) && invalid(v)
                    && Data.str(v, "plateNo").contains(plate) && Data.in(Data.str(v, "strReservationTime"), r.get("beginTime"), r.get("endTime"))));
            return Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
        });
    }

    /** A reservation that was not kept: not taken up (valid 2) and its time gone. */
    static boolean invalid(JsonObject v) {
        return Data.num(v, "valid") != 2 && Data.str(v, "strReservationTime").compareTo(Data.now()) < 0;
    }

    private static JsonObject reply(Data d, Req r, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            JsonObject v = c.deepCopy();
            v.add("id", c.get("clientId"));
            List<JsonObject> tasks = tasksOf(d, c);
            v.addProperty("taskTimeStr", tasks.isEmpty() ? "" : Data.str(tasks.get(0), "strBeginTime"));
            list.add(v);
        }
        JsonObject o = Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
        JsonObject bean = new JsonObject();
        bean.addProperty("recordCount", list.size());
        o.add("pageBean", bean);
        return o;
    }

    /** 0 orders this year, 1 visits in the last 30 days, 2 new this week, 3 new this month, 4 all, 5 in service. */
    private static Predicate<JsonObject> kind(Data d, int type) {
        switch (type) {
            case 0: return c -> tasksOf(d, c).stream().anyMatch(t -> Data.str(t, "strBeginTime").compareTo(since(Calendar.DAY_OF_YEAR)) >= 0);
            case 1: return c -> tasksOf(d, c).stream().anyMatch(t -> Data.str(t, "strBeginTime").compareTo(Data.fmt(Data.TIME, System.currentTimeMillis() - 30 * 86400000L)) >= 0);
            case 2: return c -> Data.str(c, "createTimeStr").compareTo(since(Calendar.DAY_OF_WEEK)) >= 0;
            case 3: return c -> Data.str(c, "createTimeStr").compareTo(since(Calendar.DAY_OF_MONTH)) >= 0;
            case 5: return c -> tasksOf(d, c).stream().anyMatch(t -> Data.num(t, "taskStatus") != 1);
            default: return c -> true;
        }
    }

    /** The start of this year, month or week (Monday). */
    private static String since(int field) {
        Calendar c = Calendar.getInstance();
        if (field == Calendar.DAY_OF_WEEK) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            c.set(field, 1);
        }
        return Data.fmt(Data.DAY, c.getTimeInMillis()) + " 00:00:00";
    }

    private static List<JsonObject> customers(Data d, List<Integer> stores, Predicate<JsonObject> p) {
        return d.all("customers", c -> stores.contains(Data.num(c, "factoryId")) && p.test(c));
    }

    /** plateNo and the plates of vehicleInformation ("plate#model#carModel" entries, comma-joined). */
    private static String plates(JsonObject c) {
        return Data.str(c, "plateNo") + "," + Data.str(c, "vehicleInformation");
    }

    private static List<JsonObject> tasksOf(Data d, JsonObject c) {
        String plates = plates(c);
        List<JsonObject> found = d.all("tasks", t -> !Data.str(t, "plateNo").isEmpty() && plates.contains(Data.str(t, "plateNo")));
        found.sort((a, b) -> Data.str(b, "strBeginTime").compareTo(Data.str(a, "strBeginTime")));
        return found;
    }

    private static void firstCar(JsonObject c) {
        String[] car = Data.str(c, "vehicleInformation").split(",")[0].split("#model#");
        if (Data.str(c, "plateNo").isEmpty() && !car[0].isEmpty()) c.addProperty("plateNo", car[0]);
        if (Data.str(c, "brandModel").isEmpty() && car.length > 1) c.addProperty("brandModel", car[1]);
    }
}
