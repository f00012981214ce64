// Part of the stand-in for the shop's web API server: repair tasks, beacons, dashboards, repair videos, owner
// feedback and work stations.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class WorkshopApi {
    private WorkshopApi() {}

    static void register(WebApiServer s) {
        Data d = s.data;
        s.route("workshop/getNewRepairTaskStat", "accountId+beginTime", r -> {
            int acc = r.num("accountId");
            List<Integer> stores = d.storeIds(acc, r.num("organId"));
            JsonObject x = counts(d, stores, r.get("beginTime"), r.get("endTime"));
            x.addProperty("organId", stores.size() == 1 ? stores.get(0) : r.num("organId"));
            x.addProperty("organName", stores.size() == 1 ? d.orgName(stores.get(0)) : "");
            x.addProperty("allOrgansCount", d.storeIds(acc, 0).size());
            x.addProperty("processCount", d.all("stations", st -> stores.contains(Data.num(st, "organId"))).size());
            for (int flag = 2; flag <= 3; flag++) {
                int f = flag;
                x.addProperty(f == 2 ? "newInCount" : "newOutCount", d.all("gates", g -> stores.contains(Data.num(g, "organId")) && Data.num(g, "flag") == f
                        && Data.in(Data.str(g, "strTime"), r.get("beginTime"), r.get("endTime"))).size());
            }
            x.addProperty("invalidReservationCount", d.all("reservations", v -> stores.contains(Data.num(v, "factoryId")) && CarMasterApi.invalid(v)).size());
            x.addProperty("overdueUnfinishedCount", tasks(d, stores, WorkshopApi::overdue).size());
            JsonObject top = d.org(r.num("organId") > 0 ? r.num("organId") : d.home(acc));
            if (top == null) return Json.err("没有门店");
            JsonArray devOrgs = new JsonArray(), devList = new JsonArray();
            devOrgs.add(devNode(d, top, 1));
            int exceptions = 0;
            for (int id : stores) for (JsonObject dev : d.devices(id)) if (!Data.str(dev, "online").equals("yes")) {
                devList.add(offline(d, dev));
                exceptions++;
            }
            x.addProperty("devExceptionCount", exceptions);
            x.add("devExceptionOrganData", devOrgs);
            x.add("devExceptionList", devList);
            x.add("processStatistics", process(d, top, r));
            return Json.ok("datas", x);
        });
        s.route("workshop/getRepairTaskAnalysisStat", "accountId+beginTime", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), 0);
            JsonObject x = counts(d, stores, r.get("beginTime"), r.get("endTime"));
            x.addProperty("organId", stores.size() == 1 ? stores.get(0) : 0);
            int[] praise = new int[3];
            for (JsonObject f : feedbacks(d, stores)) if (Data.in(Data.str(f, "time"), r.get("beginTime"), r.get("endTime"))) praise[Data.num(f, "star") >= 4 ? 0 : Data.num(f, "star") == 3 ? 1 : 2]++;
            x.addProperty("highPraise", praise[0]);
            x.addProperty("middlePraise", praise[1]);
            x.addProperty("lowPraise", praise[2]);
            JsonArray byScore = new JsonArray(), byStatus = new JsonArray();
            String[] praiseNames = {"好评", "中评", "差评"};
            for (int i = 0; i < 3; i++) byScore.add(stat(praise[i], praiseNames[i], -1));
            String[] statusNames = {"维修中", "已出厂", "已完工"};
            for (int st = 0; st < 3; st++) {
                int status = st;
                byStatus.add(stat(tasks(d, stores, t -> Data.num(t, "taskStatus") == status
                        && Data.in(Data.str(t, "strBeginTime"), r.get("beginTime"), r.get("endTime"))).size(), statusNames[st], st));
            }
            x.add("statByScore", byScore);
            x.add("statByStatus", byStatus);
            return Json.ok("datas", x);
        });
        s.route("workshop/queryDomeLightVoList", "accountId+fid", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("factoryId"));
            JsonArray list = new JsonArray();
            for (JsonObject b : d.all("beacons", b -> stores.contains(Data.num(b, "organId")) && Data.str(b, "fid").contains(r.get("fid")))) {
                JsonObject o = b.deepCopy();
                List<JsonObject> busy = d.all("tasks", t -> Data.num(t, "taskStatus") == 0 && Data.str(t, "fid").equals(Data.str(b, "fid")));
                o.addProperty("plateNo", busy.isEmpty() ? "" : Data.str(busy.get(0), "plateNo"));
                list.add(o);
            }
            JsonObject datas = new JsonObject();
            datas.add("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
            return Json.ok("datas", datas);
        });
        s.route("workshop/addOrganRepairTask", "plateNo+phoneNo", r -> {
            if (r.num("organId") == 0 || d.org(r.num("organId")) == null) return Json.err("请选择门店");
            if (!tasks(d, List.of(r.num("organId")), t -> Data.num(t, "taskStatus") != 1 && Data.str(t, "plateNo").equals(r.get("plateNo"))).isEmpty()) {
                return Json.err("该车辆正在维修中");
            }
            if (!d.all("tasks", t -> Data.num(t, "taskStatus") == 0 && beacon(r.get("fid")) && Data.str(t, "fid").equals(r.get("fid"))).isEmpty()) {
                return Json.err("信标已被占用");
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", d.nextId("tasks", "id"));
            for (String k : new String[]{"plateNo", "phoneNo", "driver", "fid", "brandModel"}) t.addProperty(k, r.get(k));
            // the take-in problem in the form the hand-over and record screens read
            t.addProperty("thenCarDesc", desc(r.get("thenCarDesc")));
            t.addProperty("organId", r.num("organId"));
            t.addProperty("waiterAccId", r.num("waiterAccId"));
            t.addProperty("taskStatus", 0);
            t.addProperty("cost", r.get("cost").isEmpty() ? 0 : Double.parseDouble(r.get("cost")));
            t.addProperty("strBeginTime", Data.now());
            t.addProperty("strPlanCompletedTime", r.get("planCompletedTime"));
            JsonObject waiter = d.account(r.num("waiterAccId"));
            t.addProperty("contactPerson", waiter == null ? "" : Data.str(waiter, "accNickName"));
            t.addProperty("roleName", waiter == null ? "" : Data.str(waiter, "department"));
            media(d, r, t, "pickUp");
            for (String k : new String[]{"mileageFile", "fuelFile"}) if (r.files.containsKey(k)) t.addProperty(k.replace("File", "Url"), urls(d, r, k));
            JsonObject v = d.find("reservations", "id", r.get("reservationId"));
            if (v != null) {
                v.addProperty("valid", 2);
                for (String k : new String[]{"reservationName:name", "reservationPhone:phone", "strReservationTime:strReservationTime", "serviceItems:serviceItems"}) {
                    t.add(k.split(":")[0], v.get(k.split(":")[1]));
                }
            }
            d.list("tasks").add(t);
            return Json.ok();
        });
        // status 2: repair finished; status 1: the car leaves the shop
        s.route("workshop/unbundledRepairTask", "plateNo+phoneNo", r -> {
            List<JsonObject> found = d.all("tasks", t -> Data.num(t, "taskStatus") != 1 && (r.num("organId") == 0 || Data.num(t, "organId") == r.num("organId"))
                    && (Data.str(t, "plateNo").equals(r.get("plateNo")) || beacon(r.get("fid")) && Data.str(t, "fid").equals(r.get("fid"))));
            if (found.isEmpty()) return Json.err("没有该车辆的维修任务");
            JsonObject t = found.get(found.size() - 1);
            int status = r.num("status");
            // the client sends unset values as "null"
            String result = r.get("taskResult").equals("null") ? "" : r.get("taskResult"), cost = r.get("cost");
            t.addProperty("taskStatus", status);
            if (status == 2) {
                t.addProperty("strCompletedTime", Data.now());
                t.addProperty("taskResult", result);
            } else {
                if (Data.str(t, "strCompletedTime").isEmpty()) t.addProperty("strCompletedTime", Data.now());
                t.addProperty("strEndTime", Data.now());
                if (!result.isEmpty()) t.addProperty("taskResult", result);
                media(d, r, t, "take");
                // the pick-up phone and the follow-up booking
                for (String k : new String[]{"phoneNo:takeCarPhone", "reservationName:reservationName", "reservationPhone:reservationPhone",
                        "reservationTime:strReservationTime", "reservationServiceItems:serviceItems"}) {
                    String v = r.get(k.split(":")[0]);
                    if (!v.isEmpty() && !v.equals("null")) t.addProperty(k.split(":")[1], v);
                }
            }
            for (String k : new String[]{"finishedCarDesc", "takeCarName", "brandModel"}) if (!r.get(k).isEmpty() && !r.get(k).equals("null")) t.addProperty(k, r.get(k));
            if (cost.matches("[0-9.]+") && Double.parseDouble(cost) != 0) t.addProperty("cost", Double.parseDouble(cost));
            return Json.ok();
        });
        s.route("workshop/getRepairTaskById", "taskId+'tgandroid", r -> {
            JsonObject t = d.find("tasks", "id", r.get("taskId"));
            return t == null ? Json.err("任务不存在") : Json.ok("repairTask", task(d, t));
        });
        // type 1: phone and driver; type 0: items, cost, result and planned time
        s.route("workshop/updateRepairTaskInfo", "id+type", r -> {
            JsonObject t = d.find("tasks", "id", r.get("id"));
            if (t == null) return Json.err("任务不存在");
            if (r.num("type") == 1) {
                if (r.fields.containsKey("phone")) t.addProperty("phoneNo", r.get("phone"));
                if (r.fields.containsKey("driver")) t.addProperty("driver", r.get("driver"));
            } else {
                t.addProperty("thenCarDesc", desc(r.get("repairProject")));
                if (!r.get("cost").isEmpty()) t.addProperty("cost", Double.parseDouble(r.get("cost")));
                if (!r.get("planCompletedTime").isEmpty()) t.addProperty("strPlanCompletedTime", r.get("planCompletedTime"));
                t.addProperty("taskResult", r.get("taskResult"));
            }
            return Json.ok();
        });
        // plateNoType 0: plateNo holds a beacon number
        s.route("workshop/selectPlateRecognitionService", "accountId+organId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("organId"));
            String key = r.fields.containsKey("plateNo") && !r.get("plateNo").equals("null") ? r.get("plateNo") : "";
            List<JsonObject> found = tasks(d, stores, t -> Data.num(t, "taskStatus") == r.num("status")
                    && Data.str(t, r.num("plateNoType") == 0 ? "fid" : "plateNo").contains(key)
                    && Data.in(Data.str(t, "strBeginTime"), r.get("beginTime"), r.get("endTime")));
            return Json.ok("plateRecognitionList", Json.page(views(d, found), r.num("pageNum"), r.num("pageSize")));
        });
        s.route("workshop/getOverdueUnfinishedInfo", "factoryId+accountId", r -> {
            // every car still overdue now, as the home count has it, whatever the period
            List<JsonObject> found = tasks(d, d.storeIds(r.num("accountId"), r.num("factoryId")), t -> overdue(t) && Data.str(t, "plateNo").contains(r.get("plateNo")));
            return Json.ok("recordList", Json.page(views(d, found), r.num("pageNum"), r.num("pageSize")));
        });
        s.route("workshop/queryRepairTaskByDriver", "accountId+factoryId", r -> {
            List<JsonObject> found = tasks(d, d.storeIds(r.num("accountId"), r.num("factoryId")), t -> Data.str(t, "driver").equals(r.get("driver")));
            return Json.ok("recordList", Json.page(views(d, found), r.num("pageNum"), r.num("pageSize")));
        });
        s.route("workshop/queryPlateNoLibrary", "accountId+organId", r -> {
            Set<String> plates = new LinkedHashSet<>();
            for (JsonObject t : tasks(d, d.storeIds(r.num("accountId"), r.num("organId")), t -> Data.str(t, "plateNo").contains(r.get("plateNo")))) {
                plates.add(Data.str(t, "plateNo"));
            }
            JsonArray list = new JsonArray();
            for (String p : plates) {
                JsonObject o = new JsonObject();
                o.addProperty("plateNo", p);
                list.add(o);
            }
            JsonObject o = Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
            o.addProperty("totalPages", list.size());
            return o;
        });
        s.route("workshop/selectPlateNoMaintenanceRecord", "plateNo+factoryId", r -> {
            List<JsonObject> found = tasks(d, d.storeIds(r.num("accountId"), r.num("factoryId")), t -> Data.str(t, "plateNo").equals(r.get("plateNo")));
            JsonObject x = new JsonObject();
            x.addProperty("serviceCount", found.size());
            x.addProperty("inCount", found.size());
            x.addProperty("currentState", found.isEmpty() ? 1 : Data.num(found.get(0), "taskStatus"));
            x.addProperty("organName", found.isEmpty() ? "" : d.orgName(Data.num(found.get(0), "organId")));
            x.add("recordList", views(d, found));
            return Json.ok("datas", x);
        });
        s.route("workshop/queryRepairVideo", "plateNo+beginTime", r -> {
            JsonArray list = Data.array(d.all("videos", v -> Data.str(v, "plateNo").equals(r.get("plateNo"))
                    && Data.in(Data.str(v, "begintime"), r.get("beginTime"), r.get("endTime"))
                    && (r.get("process").isEmpty() || Data.str(v, "process").equals(r.get("process")))));
            JsonObject datas = new JsonObject();
            datas.add("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
            return Json.ok("datas", datas);
        });
        s.route("workshop/getFeedbackList", "accountId+pageNum", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : feedbacks(d, d.storeIds(r.num("accountId"), 0))) {
                JsonObject v = f.deepCopy();
                v.addProperty("replyContent", f.get("replyContent").toString());
                list.add(v);
            }
            return Json.ok("recordList", Json.page(list, r.num("pageNum"), r.num("pageSize")));
        });
        s.route("workshop/replyFeedback", "id+accountId", r -> {
            JsonObject f = d.find("feedbacks", "id", r.get("id"));
            if (f == null) return Json.err("留言不存在");
            JsonObject a = d.account(r.num("accountId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("replyContent", r.get("replyContent"));
            reply.addProperty("replyTime", Data.now());
            reply.addProperty("replyPeople", a == null ? "" : Data.str(a, "accNickName"));
            f.getAsJsonArray("replyContent").add(reply);
            return Json.ok();
        });
        s.route("workshop/getProcessInfo", "accId+organId", r -> processReply(d, r));
        s.route("workshop/getProcessStatistics", "accId+organId", r -> processReply(d, r));
        // accSwitch carries the station's on/off switch
        s.route("workshop/updateProcess", "nodeId+availableHours", r -> {
            JsonObject st = d.find("stations", "deviceNodeid", r.get("nodeId"));
            if (st == null) return Json.err("工位不存在");
            st.addProperty("availableHours", r.num("availableHours"));
            st.addProperty("utilizationStatu", r.num("isUtilization"));
            st.addProperty("htmlDevStatu", r.num("clientSwitch"));
            st.addProperty("deviceSwitch", r.num("accSwitch"));
            return Json.ok();
        });
        // status 2: cars entering, 3: cars leaving, as the gate camera saw them
        s.route("workshop/queryInOrOutCarInfo", "accountId+organId", r -> {
            List<Integer> stores = d.storeIds(r.num("accountId"), r.num("organId"));
            List<JsonObject> found = d.all("gates", g -> stores.contains(Data.num(g, "organId")) && Data.num(g, "flag") == r.num("status")
                    && Data.str(g, "carnum").contains(r.get("plateNo")) && Data.in(Data.str(g, "strTime"), r.get("beginTime"), r.get("endTime")));
            found.sort((a, b) -> Data.str(b, "strTime").compareTo(Data.str(a, "strTime")));
            return Json.ok("recordList", Json.page(Data.array(found), r.num("pageNum"), r.num("pageSize")));
        });
    }

    /** A car on its own plate is sent with this label as its beacon, and occupies none. */
    private static boolean beacon(String fid) {
        return !fid.isEmpty() && !fid.equals("车牌识别");
    }

    /** Service items as [{"receptionistContent": ...}]. */
    private static String desc(String items) {
        JsonArray desc = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("receptionistContent", items);
        desc.add(item);
        return desc.toString();
    }

    private static boolean overdue(JsonObject t) {
        String plan = Data.str(t, "strPlanCompletedTime");
        return Data.num(t, "taskStatus") == 0 && !plan.isEmpty() && plan.compareTo(Data.now()) < 0;
    }

    private static List<JsonObject> tasks(Data d, List<Integer> stores, Predicate<JsonObject> p) {
        List<JsonObject> found = d.all("tasks", t -> stores.contains(Data.num(t, "organId")) && p.test(t));
        found.sort((a, b) -> Data.str(b, "strBeginTime").compareTo(Data.str(a, "strBeginTime")));
        return found;
    }

    /** A task with the names the different lists read. */
    private static JsonObject task(Data d, JsonObject t) {
        JsonObject v = t.deepCopy();
        v.addProperty("organName", d.orgName(Data.num(t, "organId")));
        v.add("factoryId", t.get("organId"));
        v.add("name", t.get("driver"));
        v.add("phone", t.get("phoneNo"));
        // 0: clips of the plate during the repair; 2: in repair, none recorded yet; 1: none
        String end = Data.str(t, "strEndTime");
        boolean clips = !d.all("videos", c -> Data.str(c, "plateNo").equals(Data.str(t, "plateNo"))
                && Data.in(Data.str(c, "begintime"), Data.str(t, "strBeginTime"), end)).isEmpty();
        v.addProperty("videoPlayback", clips ? 0 : Data.num(t, "taskStatus") == 0 ? 2 : 1);
        return v;
    }

    private static JsonArray views(Data d, List<JsonObject> tasks) {
        JsonArray a = new JsonArray();
        tasks.forEach(t -> a.add(task(d, t)));
        return a;
    }

    /** pickUp* or take* media URLs from the uploaded parts. */
    private static void media(Data d, Req r, JsonObject t, String prefix) {
        String[][] parts = {{"videoFile", "VideoUrl"}, {"screenshotsFile", "ScreenshotsUrl"}, {"imageFile", "ImageUrl"}, {"signatureFile", "SignatureUrl"}};
        for (String[] p : parts) if (r.files.containsKey(p[0])) t.addProperty(prefix + p[1], urls(d, r, p[0]));
    }

    private static String urls(Data d, Req r, String part) {
        List<String> urls = new ArrayList<>();
        for (Object[] f : r.files.get(part)) urls.add(EventApi.keep(d, f));
        return String.join(",", urls);
    }

    private static JsonObject counts(Data d, List<Integer> stores, String begin, String end) {
        JsonObject x = new JsonObject();
        x.addProperty("pickupCount", tasks(d, stores, t -> Data.in(Data.str(t, "strBeginTime"), begin, end)).size());
        x.addProperty("repairingCount", tasks(d, stores, t -> Data.num(t, "taskStatus") == 0).size());
        x.addProperty("completedCount", tasks(d, stores, t -> Data.num(t, "taskStatus") == 2).size());
        // the home screen shows repairedCount as the cars that left the shop
        x.addProperty("repairedCount", tasks(d, stores, t -> Data.num(t, "taskStatus") == 1 && Data.in(Data.str(t, "strEndTime"), begin, end)).size());
        int total = 0, online = 0;
        for (int id : stores) for (JsonObject dev : d.devices(id)) {
            total++;
            if (Data.str(dev, "online").equals("yes")) online++;
        }
        x.addProperty("devTotal", total);
        x.addProperty("devOnlineCount", online);
        x.addProperty("organsCount", stores.size());
        return x;
    }

    private static JsonObject stat(int count, String name, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.addProperty("name", name);
        if (status >= 0) o.addProperty("taskStatus", status);
        return o;
    }

    private static List<JsonObject> feedbacks(Data d, List<Integer> stores) {
        List<JsonObject> found = d.all("feedbacks", f -> stores.contains(Data.num(f, "organId")));
        found.sort((a, b) -> Data.str(b, "time").compareTo(Data.str(a, "time")));
        return found;
    }

    private static JsonObject offline(Data d, JsonObject dev) {
        JsonObject o = new JsonObject();
        o.add("deviceName", dev.get("deviceName"));
        o.addProperty("orgnName", d.orgName(Data.num(dev, "orgnId")));
        return o;
    }

    /** An organisation with its offline cameras. */
    private static JsonObject devNode(Data d, JsonObject org, int level) {
        int id = Data.num(org, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("orgnName", org.get("orgnName"));
        o.addProperty("level", level);
        JsonArray child = new JsonArray(), devs = new JsonArray();
        for (JsonObject c : d.children(id)) child.add(devNode(d, c, level + 1));
        int count = 0;
        for (JsonObject s : d.stores(id)) for (JsonObject dev : d.devices(Data.num(s, "id"))) if (!Data.str(dev, "online").equals("yes")) {
            count++;
            if (Data.num(s, "id") == id) devs.add(offline(d, dev));
        }
        o.addProperty("devCount", count);
        o.add("child", child);
        o.add("orgnDev", devs);
        return o;
    }

    private static JsonObject processReply(Data d, Req r) {
        JsonObject top = d.org(r.num("organId") > 0 ? r.num("organId") : d.home(r.num("accId")));
        return top == null ? Json.err("没有门店") : Json.ok("recordList", process(d, top, r));
    }

    /** Work-station use below an organisation in the asked period: the tree, the average per process, and overall. */
    private static JsonObject process(Data d, JsonObject top, Req r) {
        List<Integer> stores = new ArrayList<>();
        for (JsonObject st : d.stores(Data.num(top, "id"))) stores.add(Data.num(st, "id"));
        List<JsonObject> stations = d.all("stations", st -> stores.contains(Data.num(st, "organId")));
        Map<String, List<JsonObject>> byProcess = new LinkedHashMap<>();
        for (JsonObject st : stations) byProcess.computeIfAbsent(Data.str(st, "processName"), k -> new ArrayList<>()).add(st);
        JsonArray results = new JsonArray(), tree = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byProcess.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("processName", e.getKey());
            o.addProperty("percentage", average(d, e.getValue(), r));
            results.add(o);
        }
        tree.add(processNode(d, top, 1, r));
        JsonObject x = new JsonObject();
        x.addProperty("totalUtilization", average(d, stations, r));
        x.add("processOrganData", tree);
        x.add("resultList", results);
        return x;
    }

    private static JsonObject processNode(Data d, JsonObject org, int level, Req r) {
        int id = Data.num(org, "id");
        List<Integer> stores = new ArrayList<>();
        for (JsonObject st : d.stores(id)) stores.add(Data.num(st, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("orgnName", org.get("orgnName"));
        o.addProperty("level", level);
        List<JsonObject> all = d.all("stations", st -> stores.contains(Data.num(st, "organId")));
        o.addProperty("totalUtilization", average(d, all, r));
        o.addProperty("devCount", all.size());
        JsonArray child = new JsonArray();
        for (JsonObject c : d.children(id)) child.add(processNode(d, c, level + 1, r));
        o.add("child", child);
        JsonArray devs = new JsonArray();
        for (JsonObject st : d.all("stations", st -> Data.num(st, "organId") == id)) {
            JsonObject v = st.deepCopy();
            v.addProperty("percentage", average(d, List.of(st), r));
            devs.add(v);
        }
        o.add("orgnDev", devs);
        return o;
    }

    /** The stations' mean use: the hours each was used in the period (today if none is asked) over its available hours. */
    private static String average(Data d, List<JsonObject> stations, Req r) {
        String today = Data.fmt(Data.DAY, System.currentTimeMillis());
        String begin = r.get("beginTime").isEmpty() ? today + " 00:00:00" : r.get("beginTime");
        String end = r.get("endTime").isEmpty() ? today + " 23:59:59" : r.get("endTime");
        long days = ChronoUnit.DAYS.between(LocalDate.parse(begin.substring(0, 10)), LocalDate.parse(end.substring(0, 10))) + 1;
        double sum = 0;
        for (JsonObject st : stations) {
            double used = 0;
            for (JsonObject u : d.all("stationUse", u -> Data.str(u, "deviceNodeid").equals(Data.str(st, "deviceNodeid")) && Data.in(Data.str(u, "time"), begin, end))) {
                used += u.get("hours").getAsDouble();
            }
            int available = Data.num(st, "availableHours");
            sum += available == 0 ? 0 : used * 100 / (available * days);
        }
        return stations.isEmpty() ? "0" : String.format("%.1f", sum / stations.size());
    }
}
