// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Sign-up, verification, login and session, profile, devices, staff notifications ("me"). */
final class Accounts {
    private static final String PASSWORD = "(?=.*\\d)(?=.*[a-z]).{8,}";
    private static final Set<String> TYPES = Set.of("NORMAL", "GOOGLE", "FACEBOOK", "APPLE");

    static void register(StandInServer s) {
        Store db = s.db;
        s.open("POST", "/api/org/account/sign-up", c -> signUp(db, c));
        s.open("POST", "/api/org/account/confirmed-code", c -> {
            Store.User u = db.users.get(c.need("user_uuid"));
            if (u == null) throw fail(1001, "Account not found");
            if (!u.verified) {
                if (u.code == null || !u.code.equals(c.str("confirmation_code"))) throw fail(1007, "The confirmation code is wrong");
                u.verified = true; u.code = null;
            }
            return null;
        });
        s.open("POST", "/api/org/account/resend-confirmed-code", c -> {
            Store.User u = db.users.get(c.str("user_id"));
            if (u == null) u = db.account("NORMAL", c.str("email"));
            if (u == null) throw fail(1001, "Account not found");
            if (u.verified) throw fail(1009, "This account is already verified");
            u.code = db.digits();
            db.mail(u.email, "Your Spirit Connect confirmation code", u.code);
            return null;
        });
        s.open("POST", "/api/org/login", c -> login(db, c));
        s.open("POST", "/api/org/refresh-access-token", c -> {
            String refresh = c.str("refresh_token");
            Store.User u = refresh == null ? null : db.users.get(db.refreshTokens.get(refresh));
            if (u == null) throw fail(1010, "The session has ended, please sign in again");
            return loginRes(db, u, db.issue(u.id, refresh), refresh);
        });
        s.auth("POST", "/api/org/logout", c -> {
            String refresh = db.sessions.get(c.token).refresh;
            db.sessions.values().removeIf(x -> x.refresh.equals(refresh));
            db.refreshTokens.remove(refresh);
            return null;
        });
        s.auth("PUT", "/api/user/device", c -> {
            device(c);
            return null;
        });
        s.open("POST", "/api/org/account/forgot-password", c -> {
            Store.User u = db.account("NORMAL", c.str("account"));
            if (u == null) throw fail(1001, "No account with this e-mail address");
            u.resetCode = db.digits();
            u.resetUntil = System.currentTimeMillis() + 30 * 60_000L;
            db.mail(u.email, "Reset your Spirit Connect password", u.resetCode);
            return null;
        });
        s.open("POST", "/api/org/account/confirm-forgot-password", c -> {
            Store.User u = db.account("NORMAL", c.str("account"));
            if (u == null) throw fail(1001, "No account with this e-mail address");
            if (u.resetCode == null || !u.resetCode.equals(c.str("confirmation_code"))) throw fail(1007, "The confirmation code is wrong");
            if (u.resetUntil < System.currentTimeMillis()) throw fail(1008, "The confirmation code has expired, please request a new one");
            String pw = c.s("new_password");
            if (pw == null || !pw.matches(PASSWORD)) throw fail(1005, "The password needs 8 characters or more, with a digit and a lower-case letter");
            u.password = pw; u.resetCode = null; u.verified = true;
            return null;
        });
        s.auth("PUT", "/api/org/user/profile", c -> {
            Store.User u = c.user;
            String pw = c.s("new_password");
            if (pw != null) {
                if (u.password == null || !u.password.equals(c.s("old_password"))) throw fail(1011, "The current password is wrong");
                if (!pw.matches(PASSWORD)) throw fail(1005, "The password needs 8 characters or more, with a digit and a lower-case letter");
            }
            if (c.str("first_name") != null) u.first = c.str("first_name");
            if (c.str("last_name") != null) u.last = c.str("last_name");
            if (pw != null) u.password = pw;
            return null;
        });
        s.auth("POST", "/api/org/user/photo", c -> {
            Call.Part p = c.parts.get("photo");
            String preset = c.q("default_photo_name");
            if ((p == null || p.data().length == 0) && preset == null) throw fail(1528, "No photo was sent");
            if (preset != null) c.user.defPhoto = preset;
            c.user.photo = p != null && p.data().length > 0 ? db.saveFile(p, c.user.id).url : null;
            return null;
        });
        s.auth("PUT", "/api/org/user/selected-org", c -> {
            String id = c.str("org_id");
            c.user.selectedOrg = id == null || id.equals("null") ? null : db.access(c, id, 0).id;
            return null;
        });
        s.auth("DELETE", "/api/org/account", c -> {
            if (db.orgs.values().stream().anyMatch(o -> c.user.id.equals(o.owner)))
                throw fail(1012, "Transfer or delete your companies before deleting the account");
            db.deleteUser(c.user);
            return null;
        });
        s.auth("GET", "/api/org/me/messages", c -> {
            String org = c.q("org_id");
            List<Store.Notice> all = db.notices.values().stream()
                    .filter(n -> n.user.equals(c.user.id) && (org == null || org.equals(n.org)))
                    .sorted(Comparator.comparingLong((Store.Notice n) -> n.seq).reversed()).toList();
            List<Store.Notice> page = StandInServer.page(all, c.qi("page", 1), 20);
            return m("lst_read_message", page.stream().filter(n -> n.read).map(n -> notice(db, n)).toList(),
                    "lst_unread_message", page.stream().filter(n -> !n.read).map(n -> notice(db, n)).toList());
        });
        s.auth("PUT", "/api/org/me/messages/mark-read", c -> {
            List<String> ids = c.strs("lst_message_id");
            if (ids != null) for (String id : ids) {
                Store.Notice n = db.notices.get(id);
                if (n != null && n.user.equals(c.user.id)) n.read = true;
            }
            return null;
        });
        s.auth("GET", "/api/org/me/unread-message-count", c ->
                m("unread_message_count", db.notices.values().stream().filter(n -> n.user.equals(c.user.id) && !n.read).count()));
        s.auth("GET", "/api/org/me/notification/setting", c -> {
            List<Object> out = new ArrayList<>();
            for (int cat = 1; cat <= 4; cat++) out.add(m("notification_category", cat, "is_display", true, "is_enabled", !c.user.muted.contains(cat)));
            return out;
        });
        s.auth("PUT", "/api/org/me/notification/setting", c -> {
            List<Integer> on = c.ints("lst_notification_category");
            c.user.muted.clear();
            for (int cat = 1; cat <= 4; cat++) if (on == null || !on.contains(cat)) c.user.muted.add(cat);
            return null;
        });
    }

    private static Object signUp(Store db, Call c) {
        String type = c.str("register_type") == null ? "NORMAL" : c.str("register_type").toUpperCase(Locale.ROOT);
        if (!TYPES.contains(type)) throw fail(400, "Unknown register_type " + type);
        boolean normal = type.equals("NORMAL");
        String account = c.str("account"), email = c.str("email");
        if (normal) {
            account = account != null ? account : email;
            if (account == null || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(1112, "Please enter a valid e-mail address");
            email = account;
            if (c.s("password") == null || !c.s("password").matches(PASSWORD))
                throw fail(1005, "The password needs 8 characters or more, with a digit and a lower-case letter");
        } else if (account == null) throw fail(400, "account (the provider user id) is required");
        Store.User u = db.account(type, account);
        boolean existed = u != null;
        if (existed && u.verified) throw fail(1003, "This account is already registered, please sign in");
        if (!existed) {
            u = db.newUser(type, account, c.s("password"), email, c.str("first_name"), c.str("last_name"));
            u.lang = c.str("lang"); u.tz = c.str("timezone");
            u.verified = !normal;
        }
        Object res = m("user_uuid", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "status", u.verified ? 1 : 0);
        if (!u.verified) {
            u.code = db.digits();
            db.mail(u.email, "Your Spirit Connect confirmation code", u.code);
        }
        if (existed) throw new StandInServer.Fail(1002, "This account is waiting for e-mail verification", res);
        return res;
    }

    private static Object login(Store db, Call c) {
        String mode = c.str("mode") == null ? "NORMAL" : c.str("mode").toUpperCase(Locale.ROOT);
        Store.User u = db.account(mode, c.str("account"));
        if (u == null) throw fail(1001, "Account not found");
        if (mode.equals("NORMAL")) {
            if (u.password == null || !u.password.equals(c.s("password"))) throw fail(1000, "Wrong e-mail or password");
            if (!u.verified) throw new StandInServer.Fail(1002, "Please verify your e-mail address first",
                    m("user_uuid", u.id, "user_id", u.id, "account", u.account, "email", u.email, "first_name", u.first, "last_name", u.last, "login_type", u.type));
        }
        c.user = u;
        device(c);
        String refresh = db.token();
        db.refreshTokens.put(refresh, u.id);
        return loginRes(db, u, db.issue(u.id, refresh), refresh);
    }

    private static void device(Call c) {
        JsonObject d = c.body.deepCopy();
        d.remove("account"); d.remove("password"); d.remove("mode");
        String id = c.str("device_id") == null ? "unknown" : c.str("device_id");
        JsonObject old = c.user.devices.get(id);
        if (old != null) for (String k : old.keySet()) if (!d.has(k)) d.add(k, old.get(k));
        c.user.devices.put(id, d);
        if (c.str("lang") != null) c.user.lang = c.str("lang");
        if (c.str("timezone") != null) c.user.tz = c.str("timezone");
    }

    static Map<String, Object> loginRes(Store db, Store.User u, String access, String refresh) {
        List<Store.Emp> jobs = db.jobsOf(u.id);
        Map<String, Object> map = new LinkedHashMap<>();
        Store.Emp last = jobs.stream().max(Comparator.comparingLong(e -> e.seq)).orElse(null);
        for (Store.Emp e : jobs)
            map.put(e.org, m("user_permission", db.perms(e).stream().mapToInt(p -> 1 << p).sum(), "role", e.role,
                    "employee_id", e.id, "is_last_joined", e == last, "org_name", db.orgName(e.org)));
        String sel = u.selectedOrg != null && map.containsKey(u.selectedOrg) ? u.selectedOrg
                : jobs.stream().filter(e -> !db.orgs.get(e.org).main()).map(e -> e.org).findFirst().orElse(null);
        return m("user_id", u.id, "last_selected_org_id", sel, "job_count", jobs.size(), "access_token", access,
                "refresh_token", refresh, "account", u.account, "email", u.email, "first_name", u.first, "last_name", u.last,
                "photo_url", u.photo, "default_photo_name", u.defPhoto, "login_type", u.type, "user_uuid", u.id,
                "map_job_info", map, "map_menu_code_name_mapping", m(), "map_menu_code_permission_mapping", m());
    }

    private static Object notice(Store db, Store.Notice n) {
        Store.Org o = db.orgs.get(n.org);
        Store.Org main = o == null ? null : db.mainOf(o);
        return m("org_id", n.org, "message_id", n.id, "notification_category", n.cat, "notification_secondary_category", n.sub,
                "publish_date_time", Store.time(n.at), "event_source_id", n.source, "main_org_name", main == null ? null : main.name,
                "body", n.body, "sub_org_name", o == null || o.main() ? null : o.name, "sender_default_photo_name", n.senderDefPhoto,
                "sender_photo_url", n.senderPhoto, "sender_machine_type", n.machineType);
    }
}
