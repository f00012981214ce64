// Part of the stand-in for the shop's web API server: the two pages the app shows in WebViews, plain HTML built
// from the data.
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

final class Pages {
    private Pages() {}

    /** updatecar81.html?accountId&queryType&factoryId&accName: repair figures per store. */
    static String data(Data d, Req r) {
        StringBuilder sb = head("数据统计").append("<p>").append(esc(r.get("accName"))).append("</p><table border=\"1\">")
                .append("<tr><th>门店</th><th>维修中</th><th>已完工</th><th>已出厂</th><th>客户</th></tr>");
        synchronized (d) {
            for (int id : d.storeIds(r.num("accountId"), r.num("factoryId"))) {
                sb.append("<tr><td>").append(esc(d.orgName(id))).append("</td>");
                for (int status : new int[]{0, 2, 1}) {
                    sb.append("<td>").append(d.all("tasks", t -> Data.num(t, "organId") == id && Data.num(t, "taskStatus") == status).size()).append("</td>");
                }
                sb.append("<td>").append(d.all("customers", c -> Data.num(c, "factoryId") == id).size()).append("</td></tr>");
            }
        }
        return sb.append("</table></body></html>").toString();
    }

    /** cardate.html?factoryId: the store's reservations, calling the app's JS bridge "repairing". */
    static String orderBoard(Data d, Req r) {
        StringBuilder sb = head("预约看板").append("<p><a href=\"javascript:repairing.toInfo()\">预约说明</a> ")
                .append("<a href=\"javascript:repairing.toInvalidOrder()\">失效预约</a></p><table border=\"1\">")
                .append("<tr><th>预约时间</th><th>车牌</th><th>姓名</th><th>电话</th><th>服务项目</th><th></th></tr>");
        synchronized (d) {
            List<JsonObject> list = d.all("reservations", v -> Data.num(v, "factoryId") == r.num("factoryId") && Data.num(v, "valid") == 1 && !CarMasterApi.invalid(v));
            list.sort((a, b) -> Data.str(a, "strReservationTime").compareTo(Data.str(b, "strReservationTime")));
            for (JsonObject v : list) {
                JsonObject car = new JsonObject();
                for (String k : new String[]{"id", "plateNo", "phone", "name", "brandModel", "serviceItems"}) car.add(k, v.get(k));
                String call = "repairing.getCarInfo(" + new Gson().toJson(car.toString()) + ")";
                sb.append("<tr>");
                for (String k : new String[]{"strReservationTime", "plateNo", "name", "phone", "serviceItems"}) sb.append("<td>").append(esc(Data.str(v, k))).append("</td>");
                sb.append("<td><button onclick=\"").append(esc(call)).append("\">接车</button></td></tr>");
            }
        }
        return sb.append("</table></body></html>").toString();
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
