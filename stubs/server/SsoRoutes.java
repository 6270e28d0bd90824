/*
 * Stand-in for the sign-on server "sso" (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-on server (key "sso"): log-in with account or phone and password or with
 * an SMS code, tourist accounts, register, log-out, user info, password and pay password changes,
 * phone binding, profile updates, organisations. A session is a token issued at log-in; a missing
 * or unknown token answers code 301 (log-in expired). WeChat log-in is refused (not installed).
 * SMS codes are not sent anywhere: they are printed and kept for {@link #lastCode}.
 */
public class SsoRoutes {

    static final String ALL_PARTS = "basic,role,certification,extra,privated";

    static void register(final StubServer s) {
        final Data d = s.data;

        s.route("sso/sso/api/login", r -> {
            String usr = r.any("usr", "username", "account", "phone");
            String pwd = r.str("pwd", r.str("password"));
            JsonObject u = findAccount(d, usr);
            if (u == null || pwd == null || !pwd.equals(Data.s(u, "password"))) {
                throw new Req.ApiError(2, "账号或密码错误");
            }
            return session(d, u, d.login(u), r.str("select"));
        });

        s.route("sso/sso/api/loginByCode", r -> {
            String phone = r.need("phone");
            if (!d.checkCode(phone, r.str("pcode"))) {
                throw new Req.ApiError(3, "验证码错误");
            }
            JsonObject u = findAccount(d, phone);
            if (u == null) {
                if (!"1".equals(r.str("do_register"))) {
                    throw new Req.ApiError(2, "账号不存在");
                }
                u = newUser(d, phone, null, 0);
            }
            return session(d, u, d.login(u), r.str("select"));
        });

        s.route("sso/sso/api/createAnonymous", r -> {
            JsonObject u = newUser(d, null, null, 1);
            return session(d, u, d.login(u), r.str("select"));
        });

        s.route("sso/tlogin/api/register", r -> {
            String phone = r.need("phone");
            String pwd = r.need("pwd");
            if (findAccount(d, phone) != null) {
                throw new Req.ApiError(4, "手机号已注册");
            }
            if (!d.checkCode(phone, r.str("pcode"))) {
                throw new Req.ApiError(3, "验证码错误");
            }
            JsonObject u = newUser(d, phone, pwd, 0);
            return session(d, u, d.login(u), r.str("select"));
        });

        s.route("sso/sso/api/logout", r -> {
            d.logout(r.str("token"));
            return null;
        });

        s.route("sso/sso/api/uinfo", r -> {
            JsonObject u = r.user();
            // the profile screens name the parts as "selector" (experienceCert...)
            return session(d, u, r.str("token"), r.str("select", r.str("selector")));
        });

        s.route("sso/tlogin/api/verifyCode", r -> {
            String mark = d.newId("mark");
            String code = String.valueOf(1000 + (int) (Math.random() * 9000));
            d.pictureCodes.put(mark, code);
            return Data.o("mark", mark, "img", picture(code));
        });

        StubServer.Route sendCode = r -> {
            String phone = r.any("phone", "mobile");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Req.ApiError(1, "请输入正确的11位手机号码");
            }
            String vcode = r.str("vcode");
            String mark = r.str("mark");
            if (vcode != null && mark != null && !vcode.equalsIgnoreCase(d.pictureCodes.get(mark))) {
                // the app reads code 10 as a wrong picture code (BindAccountActivity)
                throw new Req.ApiError(10, "图形验证码错误");
            }
            if (mark != null) {
                d.pictureCodes.remove(mark);
            }
            String type = r.any("type", "types");
            boolean exists = findAccount(d, phone) != null;
            if ("register".equals(type) && exists) {
                // code 3: already registered, as RegisterActivity and BindAccountActivity read it
                throw new Req.ApiError(3, "手机号已注册");
            }
            if (("forget".equals(type) || "resetPwd".equals(type) || "reset".equals(type)) && !exists) {
                throw new Req.ApiError(2, "该手机号未注册");
            }
            String code = d.newCode(phone);
            System.out.println("stub sso: code for " + phone + " (" + type + "): " + code);
            return null;
        };
        s.route("sso/tlogin/api/phoneCode", sendCode);
        s.route("sso/tlogin/api/sendMessage", sendCode);

        s.route("sso/tlogin/api/resetPwd", r -> {
            String phone = r.need("phone");
            JsonObject u = findAccount(d, phone);
            if (u == null) {
                throw new Req.ApiError(2, "该手机号未注册");
            }
            if (!d.checkCode(phone, r.str("pcode"))) {
                throw new Req.ApiError(3, "验证码错误");
            }
            u.addProperty("password", r.need("pwd"));
            return null;
        });

        s.route("sso/usr/api/updatePwd", r -> {
            JsonObject u = r.user();
            // the passwords come in the POST body alone, never in the url
            String old = r.form("old", "");
            if (Data.s(u, "password") != null && !old.equals(Data.s(u, "password"))) {
                // code 10: a wrong old password, as OldPwdResetActivity reads it
                throw new Req.ApiError(10, "原密码错误");
            }
            u.addProperty("password", r.needForm("pwd"));
            return null;
        });

        s.route("sso/usr/api/updatePwdByPhone", r -> {
            JsonObject u = r.user();
            checkOwnPhoneCode(d, u, r);
            u.addProperty("password", r.needForm("pwd"));
            return null;
        });

        s.route("sso/usr/api/updatePayPwd", r -> {
            JsonObject u = r.user();
            checkOwnPhoneCode(d, u, r);
            u.addProperty("payPassword", r.needForm("pwd"));
            return null;
        });

        s.route("sso/tlogin/api/bindPhone", r -> {
            JsonObject u = r.user();
            String phone = r.need("phone");
            JsonObject other = findAccount(d, phone);
            if (other != null && other != u) {
                throw new Req.ApiError(4, "手机号已被绑定");
            }
            String old = r.str("phoneOld");
            if (old != null && !old.equals(phoneOf(u))) {
                throw new Req.ApiError(7, "原手机号不符");
            }
            if (!d.checkCode(phone, r.str("pcode"))) {
                throw new Req.ApiError(3, "验证码错误");
            }
            Data.obj(Data.obj(u, "attrs"), "privated").addProperty("phone", phone);
            return view(u, ALL_PARTS);
        });

        s.route("sso/tlogin/api/bindAccount", r -> {
            JsonObject u = r.user();
            // phone, code and password come in the POST body alone, never in the url
            String phone = r.needForm("phone");
            // the codes BindAccountActivity reads: 3 has a phone already, 4 phone taken, 5 wrong code
            String own = phoneOf(u);
            if (own != null && !own.isEmpty()) {
                throw new Req.ApiError(3, "已绑定过手机");
            }
            if (findAccount(d, phone) != null) {
                throw new Req.ApiError(4, "手机号已被绑定");
            }
            if (!d.checkCode(phone, r.form("pcode", null))) {
                throw new Req.ApiError(5, "验证码错误");
            }
            Data.obj(Data.obj(u, "attrs"), "privated").addProperty("phone", phone);
            Data.obj(Data.obj(u, "attrs"), "privated").addProperty("origin", 0);
            u.addProperty("account", phone);
            u.addProperty("password", r.needForm("pwd"));
            return session(d, u, r.str("token"), ALL_PARTS);
        });

        s.route("sso/pub/api/thirdLogin", r -> {
            // WeChat sign-in is an outside service: no account is ever bound to it here
            throw new Req.ApiError(8, "未绑定第三方账号");
        });
        s.route("sso/usr/api/unbindThird", r -> {
            JsonObject u = r.user();
            JsonObject p = Data.obj(Data.obj(u, "attrs"), "privated");
            // the codes BindingThirdAccountActivity reads: 3 not bound, 4 no phone, 5 no password
            if (!p.has("weixin")) {
                throw new Req.ApiError(3, "未绑定微信");
            }
            String phone = phoneOf(u);
            if (phone == null || phone.isEmpty()) {
                throw new Req.ApiError(4, "请先绑定手机");
            }
            if (!u.has("password")) {
                throw new Req.ApiError(5, "请先设置登录密码");
            }
            p.remove("weixin");
            return null;
        });

        s.route("sso/usr/api/update", r -> {
            JsonObject u = r.user();
            JsonObject body = r.body();
            JsonObject attrs = body.has("attrs") && body.get("attrs").isJsonObject()
                    ? body.getAsJsonObject("attrs") : body;
            // the private part (phone, passwords) is changed only by its own endpoints
            attrs.remove("privated");
            attrs.remove("role");
            applyToOrgs(d, u, attrs);
            Data.merge(Data.obj(u, "attrs"), attrs);
            return view(u, ALL_PARTS);
        });

        s.route("sso/usr/api/updatePrivate", r -> {
            JsonObject u = r.user();
            Data.obj(Data.obj(u, "attrs"), "privated").addProperty("no", r.need("no"));
            return null;
        });

        // organisations as OrganizationListBean reads them: a page of orgs (id, attrs.basic) and
        // uinfo, the user's own applications (attrs.org.infoes)
        s.route("sso/pub/api/listOrg", r -> {
            String excludes = r.str("excludes", "");
            List<JsonObject> orgs = new java.util.ArrayList<JsonObject>();
            for (JsonObject o : d.all("orgs")) {
                if (!("," + excludes + ",").contains("," + Data.s(o, "id") + ",")
                        && Data.matches(o, r.str("keyword"), "name")) {
                    orgs.add(orgAccount(o));
                }
            }
            JsonObject uinfo = new JsonObject();
            JsonObject org = new JsonObject();
            org.add("infoes", orgApplications(d.userOfToken(r.str("token"))));
            uinfo.add("attrs", Data.o("org", org));
            int n = r.pageSize(20);
            return Data.o("orgs", Data.toArray(Data.page(orgs, r.page(), n)), "uinfo", uinfo);
        });

        // the user's applications as UserOrganizationListBean reads them: infoes and orgs by id
        s.route("sso/usr/api/listUserOrg", r -> {
            JsonObject u = r.user();
            JsonArray infoes = orgApplications(u);
            JsonObject orgs = new JsonObject();
            for (JsonElement e : infoes) {
                JsonObject o = d.byId("orgs", Data.s(e.getAsJsonObject(), "orgid"));
                if (o != null) {
                    orgs.add(Data.s(o, "id"), orgAccount(o));
                }
            }
            return Data.o("infoes", infoes, "orgs", orgs);
        });
    }

    /** an organisation as an account: id and attrs.basic (nickName, avatar) */
    static JsonObject orgAccount(JsonObject o) {
        JsonObject basic = Data.o("nickName", Data.s(o, "name"), "avatar", Data.s(o, "logo"));
        return Data.o("id", Data.s(o, "id"), "attrs", Data.o("basic", basic));
    }

    /** a copy of the user's applications to organisations (attrs.org.infoes) */
    static JsonArray orgApplications(JsonObject u) {
        JsonElement infoes = u == null ? null : Data.path(u, "attrs.org.infoes");
        return infoes != null && infoes.isJsonArray() ? infoes.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /**
     * An application to join organisations (attrs.org.infoes of a profile update): each entry
     * replaces the user's entry for the same organisation and waits for review (status 100).
     */
    static void applyToOrgs(Data d, JsonObject u, JsonObject attrs) {
        if (!attrs.has("org") || !attrs.get("org").isJsonObject()) {
            return;
        }
        JsonArray sent = Data.arr(attrs.getAsJsonObject("org"), "infoes");
        JsonArray mine = Data.arr(Data.obj(Data.obj(u, "attrs"), "org"), "infoes");
        for (JsonElement e : sent) {
            JsonObject info = e.getAsJsonObject();
            JsonObject o = d.byId("orgs", Data.s(info, "orgid"));
            if (o == null) {
                throw new Req.ApiError(1, "机构不存在");
            }
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (Data.s(info, "orgid").equals(Data.s(mine.get(i).getAsJsonObject(), "orgid"))) {
                    mine.remove(i);
                }
            }
            info.addProperty("orgName", Data.s(o, "name"));
            info.addProperty("status", 100);
            mine.add(info);
        }
        attrs.remove("org");
    }

    static JsonObject pageOf(List<JsonObject> all, Req r, int def) {
        int n = r.pageSize(def);
        return Data.o("list", Data.toArray(Data.page(all, r.page(), n)), "total", all.size(),
                "page", r.page(), "pageCount", n);
    }

    private static void checkOwnPhoneCode(Data d, JsonObject u, Req r) {
        // phone, code and the new password come in the POST body alone, never in the url
        String phone = r.form("phone", phoneOf(u));
        if (phone == null || !phone.equals(phoneOf(u))) {
            throw new Req.ApiError(7, "不是绑定的手机号");
        }
        if (!d.checkCode(phone, r.form("pcode", null))) {
            throw new Req.ApiError(3, "验证码错误");
        }
    }

    static String phoneOf(JsonObject u) {
        return Data.s(u, "attrs.privated.phone");
    }

    /** a user by account name, phone or e-mail */
    static JsonObject findAccount(Data d, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (JsonObject u : d.all("users")) {
            if (name.equals(Data.s(u, "account")) || name.equals(phoneOf(u))
                    || name.equals(Data.s(u, "attrs.basic.email"))) {
                return u;
            }
        }
        return null;
    }

    static JsonObject newUser(Data d, String phone, String pwd, int origin) {
        JsonObject u = new JsonObject();
        String id = d.newId("usr");
        u.addProperty("id", id);
        u.addProperty("account", phone == null ? id : phone);
        if (pwd != null) {
            u.addProperty("password", pwd);
        }
        JsonObject attrs = Data.obj(u, "attrs");
        Data.obj(attrs, "basic").addProperty("nickName", origin == 0 ? "用户" + id.substring(3) : "游客" + id.substring(3));
        JsonObject p = Data.obj(attrs, "privated");
        p.addProperty("phone", phone == null ? "" : phone);
        p.addProperty("origin", origin);
        Data.obj(attrs, "certification").addProperty("status", 0);
        attrs.add("extra", Data.o("province", "", "city", "", "district", ""));
        d.insert("users", u);
        return u;
    }

    /** {token, usr} as the log-in and user info answers give it */
    static JsonObject session(Data d, JsonObject u, String token, String select) {
        return Data.o("token", token, "usr", view(u, select));
    }

    /**
     * A user as the app reads it: id, account, name, photoUrl and the selected parts of attrs.
     * privated gets pwd (1 while no log-in password is set) and payPwd (1 once set); role gives
     * 100 for each role the user has.
     */
    static JsonObject view(JsonObject u, String select) {
        String sel = select == null || select.isEmpty() ? ALL_PARTS : select;
        JsonObject out = new JsonObject();
        out.addProperty("id", Data.s(u, "id"));
        out.addProperty("account", Data.s(u, "account"));
        out.addProperty("name", Data.s(u, "attrs.basic.nickName"));
        out.addProperty("photoUrl", Data.s(u, "attrs.basic.avatar"));
        JsonObject attrs = u.has("attrs") ? u.getAsJsonObject("attrs") : new JsonObject();
        JsonObject outAttrs = new JsonObject();
        for (String part : sel.split(",")) {
            part = part.trim();
            if (part.equals("role")) {
                JsonObject role = new JsonObject();
                JsonElement roles = u.get("roles");
                if (roles != null && roles.isJsonArray()) {
                    for (JsonElement e : roles.getAsJsonArray()) {
                        role.addProperty(e.getAsString(), 100);
                    }
                }
                outAttrs.add("role", role);
            } else if (part.equals("privated")) {
                JsonObject p = attrs.has("privated") ? attrs.getAsJsonObject("privated").deepCopy() : new JsonObject();
                p.addProperty("pwd", u.has("password") ? 0 : 1);
                p.addProperty("payPwd", u.has("payPassword") ? 1 : 0);
                if (!p.has("origin")) {
                    p.addProperty("origin", 0);
                }
                outAttrs.add("privated", p);
            } else if (attrs.has(part)) {
                outAttrs.add(part, attrs.get(part).deepCopy());
            } else if (part.matches("(archive|experience)(Cert|Educ|Expec)")) {
                // archiveCert, experienceEduc...: the archive or experience part of the profile,
                // an empty one while the user has none
                String whole = part.startsWith("archive") ? "archive" : "experience";
                outAttrs.add(whole, attrs.has(whole) ? attrs.get(whole).deepCopy() : new JsonObject());
            }
        }
        out.add("attrs", outAttrs);
        return out;
    }

    /** the short public form of a user used inside other answers */
    static JsonObject brief(Data d, String uid) {
        JsonObject u = d.byId("users", uid);
        JsonObject out = new JsonObject();
        out.addProperty("id", uid);
        out.addProperty("name", u == null ? "" : Data.s(u, "attrs.basic.nickName"));
        out.addProperty("nickName", u == null ? "" : Data.s(u, "attrs.basic.nickName"));
        out.addProperty("avatar", u == null ? "" : Data.s(u, "attrs.basic.avatar"));
        out.addProperty("photoUrl", u == null ? "" : Data.s(u, "attrs.basic.avatar"));
        if (u != null) {
            out.add("attrs", view(u, "basic").get("attrs"));
        }
        return out;
    }

    /** the SMS code last made for a phone (what a test types in) */
    public static String lastCode(StubServer s, String phone) {
        synchronized (s.data) {
            return s.data.codeOf(phone);
        }
    }

    private static String picture(String code) {
        try {
            BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 80, 30);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
            g.drawString(code, 12, 22);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Throwable e) {
            return "";
        }
    }
}
