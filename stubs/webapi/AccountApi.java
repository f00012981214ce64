// Part of the stand-in for the shop's web API server: accounts, sub-accounts, the user centre and authorities.
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class AccountApi {
    private AccountApi() {}

    static void register(WebApiServer s) {
        Data d = s.data;
        s.route("account/login", "accName+accPwd", r -> {
            JsonObject a = d.find("accounts", "accName", r.get("accName"));
            if (a == null || !Data.str(a, "accPwd").equalsIgnoreCase(r.get("accPwd"))) return Json.err("用户名或密码错误");
            JsonObject info = new JsonObject();
            for (String k : new String[]{"id", "roleType", "accName", "accPwd", "accStatus", "accAllowloginnum"}) info.add(k, a.get(k));
            JsonObject msg = new JsonObject();
            msg.add("accountinfo", info);
            return Json.ok("msg", msg);
        });
        s.route("account/updateAccount", "accId", r -> {
            JsonObject a = d.account(r.num("accId"));
            if (a == null) return Json.err("账号不存在");
            a.addProperty("accPhone", r.get("accPhone"));
            a.addProperty("accEmail", r.get("accEmail"));
            a.addProperty("accNickName", r.get("nickName"));
            a.addProperty("accSex", r.get("sex"));
            a.addProperty("accAge", r.get("age"));
            return Json.ok();
        });
        s.route("account/getAccountInfo", "accountId+'tgandroid", r -> {
            JsonObject a = d.account(r.num("accountId"));
            if (a == null) return Json.err("账号不存在");
            JsonObject m = a.deepCopy();
            m.remove("accPwd");
            for (String k : "accLastlogin accAge accSex accIcon accExpiredate".split(" ")) if (!m.has(k)) m.addProperty(k, "");
            for (String k : "accLevel childAccNum maxAccNum maxDeviceNum currDeviceNum maxCamNum".split(" ")) m.addProperty(k, 0);
            return Json.ok("msg", m);
        });
        s.route("upload/updateAccHead", "accountId+'tgandroid", r -> {
            JsonObject a = d.account(r.num("accountId"));
            if (a == null || !r.files.containsKey("file")) return Json.err("上传失败");
            a.addProperty("accIcon", EventApi.keep(d, r.files.get("file").get(0)));
            return Json.ok();
        });
        // accountId is a store id in the contract, the user's id as the app sends it: both are served
        s.route("account/getAccountByOrgnId", "accountId+'tgandroid", r -> {
            int org = d.home(r.num("accountId"));
            JsonArray list = new JsonArray();
            for (JsonObject a : d.all("accounts", a -> reaches(d, org, Data.num(a, "orgnId")) || reaches(d, Data.num(a, "orgnId"), org))) {
                JsonObject u = new JsonObject();
                u.add("accId", a.get("id"));
                u.add("accName", a.get("accName"));
                u.add("accNickName", a.get("accNickName"));
                list.add(u);
            }
            return Json.ok("recordList", list);
        });
        s.route("account/saveSubAccount", "accStatus+accPhone", r -> {
            if (r.get("accName").isEmpty() || d.find("accounts", "accName", r.get("accName")) != null) return Json.err("账号已存在");
            JsonObject creator = d.account(r.num("createAccId"));
            JsonObject a = new JsonObject();
            a.addProperty("id", d.nextId("accounts", "id"));
            a.addProperty("accName", r.get("accName"));
            a.addProperty("accPwd", Json.md5(r.get("accPwd")));
            a.addProperty("accNickName", r.get("accNickName"));
            a.addProperty("accPhone", r.get("accPhone"));
            a.addProperty("roleType", r.num("roleType"));
            a.addProperty("accStatus", r.num("accStatus"));
            a.addProperty("accAllowloginnum", 5);
            a.addProperty("accEmail", "");
            a.addProperty("department", r.num("roleType") == 2 ? "店长" : "接待");
            a.addProperty("orgnId", creator == null ? 0 : Data.num(creator, "orgnId"));
            a.addProperty("authIds", r.get("authIds"));
            d.list("accounts").add(a);
            return Json.ok();
        });
        s.route("workshop/getUserCenter", "accountId+'tgandroid", r -> {
            JsonObject a = d.account(r.num("accountId"));
            if (a == null) return Json.err("账号不存在");
            JsonObject c = new JsonObject();
            c.addProperty("department", Data.str(a, "department"));
            c.addProperty("phone", Data.str(a, "accPhone"));
            c.addProperty("name", Data.str(a, "accNickName"));
            c.add("authInfo", auths(d, Data.str(a, "authIds")));
            return Json.ok("recordList", c);
        });
        s.route("workshop/updateUserCenter", "accountId+name", r -> {
            JsonObject a = d.account(r.num("accountId"));
            if (a == null) return Json.err("账号不存在");
            if (!r.get("psw").isEmpty()) a.addProperty("accPwd", r.get("psw").toLowerCase());
            a.addProperty("accNickName", r.get("name"));
            a.addProperty("accPhone", r.get("phone"));
            a.addProperty("authIds", r.get("authIds"));
            return Json.ok();
        });
        s.route("workshop/getAccountsStatistics", "accountId+'tgandroid", r -> {
            int org = d.home(r.num("accountId"));
            JsonObject c = new JsonObject();
            c.add("admin", subAccounts(d, org, 2));
            c.add("receptionist", subAccounts(d, org, 3));
            return Json.ok("recordList", c);
        });
        s.route("workshop/getCarAuthInfo", "accountId", r -> {
            JsonObject a = d.account(r.num("accountId"));
            return Json.ok("recordList", auths(d, a == null ? "" : Data.str(a, "authIds")));
        });
        s.route("workshop/getUserBindCarAuthInfo", "accId+'tgandroid", r -> {
            JsonObject a = d.account(r.num("accId"));
            if (a == null) return Json.err("账号不存在");
            List<String> ids = Arrays.asList(Data.str(a, "authIds").split(","));
            return Json.ok("recordList", Data.array(d.all("authorities", au -> ids.contains(Data.str(au, "id")))));
        });
    }

    /** Whether organisation `below` is `top` or lies under it. */
    static boolean reaches(Data d, int top, int below) {
        for (JsonObject o = d.org(below); o != null; o = d.org(Data.num(o, "orgnParent"))) if (Data.num(o, "id") == top) return true;
        return false;
    }

    private static JsonArray subAccounts(Data d, int org, int role) {
        JsonArray out = new JsonArray();
        for (JsonObject a : d.all("accounts", a -> Data.num(a, "roleType") == role && reaches(d, org, Data.num(a, "orgnId")))) {
            JsonObject u = new JsonObject();
            u.add("accId", a.get("id"));
            u.add("accName", a.get("accName"));
            out.add(u);
        }
        return out;
    }

    /** All authorities, checked where the account holds them. */
    private static JsonArray auths(Data d, String held) {
        List<String> ids = Arrays.asList(held.split(","));
        JsonArray out = new JsonArray();
        for (JsonObject au : d.all("authorities", x -> true)) {
            JsonObject o = au.deepCopy();
            o.addProperty("isCheck", ids.contains(Data.str(au, "id")) ? 1 : 0);
            out.add(o);
        }
        return out;
    }
}
