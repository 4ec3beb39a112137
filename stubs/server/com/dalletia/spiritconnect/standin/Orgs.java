// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Companies (main organisations) and their clubs (branches). */
final class Orgs {
    static void register(StandInServer s) {
        Store db = s.db;
        s.auth("GET", "/api/org/company", c -> info(db, db.org(c.q("org_id"))));
        s.auth("POST", "/api/org/company", c -> {
            String self = c.need("main_org_self_define_id"), name = c.need("name");
            if (db.orgs.values().stream().anyMatch(o -> o.main() && self.equalsIgnoreCase(o.selfId)))
                throw fail(409, "A company with this ID already exists");
            Store.Org o = newOrg(db, null, name);
            o.owner = c.user.id; o.selfId = self; o.country = c.str("country_code"); o.tz = c.str("timezone"); o.unit = c.i("measurement_unit", 0);
            db.hire(o.id, c.user.id, 2, null);
            return created(o, o);
        });
        s.auth("POST", "/api/org/sub-company", c -> {
            Store.Org main = db.org(c.need("main_org_id"));
            if (!main.main()) throw fail(400, "main_org_id is not a company");
            if (!db.admin(c.user.id, main)) throw fail(403, "Only the company's administrators can add clubs");
            Store.Org b = newOrg(db, main.id, c.need("sub_org_name"));
            b.address = c.str("address"); b.city = c.str("city"); b.tz = c.str("timezone");
            b.clubAdmins.add(db.hire(b.id, c.user.id, 2, null).id);
            return created(main, b);
        });
        s.auth("PUT", "/api/org/company", c -> {
            Store.Org o = db.org(c.need("org_id"));
            if (!db.admin(c.user.id, o)) throw fail(403, "Only administrators can change the company");
            String self = c.str("main_org_self_define_id");
            if (o.main() && self != null && db.orgs.values().stream().anyMatch(x -> x != o && x.main() && self.equalsIgnoreCase(x.selfId)))
                throw fail(409, "A company with this ID already exists");
            if (c.str("name") != null) o.name = c.str("name");
            if (o.main() && self != null) o.selfId = self;
            if (o.main() && c.has("country_code")) o.country = c.str("country_code");
            if (o.main() && c.has("measurement_unit")) o.unit = c.i("measurement_unit", o.unit);
            if (c.has("timezone")) o.tz = c.str("timezone");
            if (c.has("city")) o.city = c.str("city");
            if (c.has("address")) o.address = c.str("address");
            if (c.has("state")) o.state = c.str("state");
            if (c.has("post_code")) o.post = c.str("post_code");
            List<String> ids = c.strs("lst_employee_id");
            if (o.main() && ids != null && !ids.isEmpty()) transfer(db, c, o, ids.get(0));
            return null;
        });
        s.auth("DELETE", "/api/org/company", c -> {
            Store.Org o = db.org(c.need("org_id"));
            if (o.main() ? !c.user.id.equals(o.owner) : !db.admin(c.user.id, o)) throw fail(403, "You may not delete this organization");
            db.deleteOrg(o);
            return null;
        });
        s.auth("PUT", "/api/org/branch", c -> {
            Store.Org b = db.org(c.need("org_id"));
            if (b.main()) throw fail(400, "org_id is not a club");
            if (!db.perms(c.user.id, b).contains(4)) throw fail(403, "Only administrators can change the club");
            List<String> ids = c.strs("lst_employee_id");
            if (ids != null) for (String id : ids) {
                Store.Emp e = db.emps.get(id);
                if (e == null || !e.org.equals(b.id)) throw fail(400, "Employee " + id + " does not work at this club");
            }
            if (c.str("name") != null) b.name = c.str("name");
            if (c.has("city")) b.city = c.str("city");
            if (c.has("address")) b.address = c.str("address");
            if (c.has("timezone")) b.tz = c.str("timezone");
            if (ids != null) { b.clubAdmins.clear(); ids.stream().distinct().forEach(b.clubAdmins::add); }
            return null;
        });
        s.auth("GET", "/api/org/sub-companies", c -> {
            String self = c.q("main_org_self_define_id");
            Store.Org main = c.q("org_id") != null ? db.orgs.get(c.q("org_id"))
                    : db.orgs.values().stream().filter(o -> o.main() && self != null && self.equalsIgnoreCase(o.selfId)).findFirst().orElse(null);
            if (main == null) throw fail(404, "No company found");
            main = db.mainOf(main);
            String kw = c.q("search_keyword");
            Comparator<Store.Org> cmp = c.qi("sort_field", 0) == 1 ? Comparator.comparingLong(o -> o.seq)
                    : Comparator.comparing((Store.Org o) -> o.name, String.CASE_INSENSITIVE_ORDER);
            List<Object> subs = db.branches(main.id).stream().filter(b -> Store.contains(b.name, kw) || Store.contains(b.city, kw))
                    .sorted(Store.order(cmp, c.desc()))
                    .map(b -> (Object) m("lst_admin", admins(db, b).stream().map(e -> m("first_name", db.users.get(e.user).first, "last_name", db.users.get(e.user).last)).toList(),
                            "city", b.city, "org_name", b.name, "org_id", b.id)).toList();
            return m("main_org_name", main.name, "main_org_id", main.id, "lst_sub_org", StandInServer.listOr404(subs));
        });
        s.auth("GET", "/api/org/employee-job/my-orgs", c -> {
            String kw = c.q("search_keyword");
            List<Object> out = new ArrayList<>();
            for (Store.Org main : db.orgs.values()) {
                if (!main.main()) continue;
                boolean owner = c.user.id.equals(main.owner);
                if (c.qb("is_my_owner") && !owner) continue;
                List<Object> subs = db.branches(main.id).stream()
                        .filter(b -> c.qb("is_my_owner") || db.job(c.user.id, b.id) != null)
                        .filter(b -> kw == null || Store.contains(b.name, kw) || Store.contains(b.city, kw) || Store.contains(main.name, kw))
                        .map(b -> (Object) m("org_id", b.id, "org_name", b.name, "city", b.city)).toList();
                if (c.qb("is_my_owner") ? Store.contains(main.name, kw) || !subs.isEmpty() : !subs.isEmpty())
                    out.add(m("main_org_id", main.id, "main_org_name", main.name, "lst_sub_org", subs));
            }
            return StandInServer.listOr404(out);
        });
        s.auth("POST", "/api/org/logo", c -> image(db, c, "logo"));
        s.auth("POST", "/api/org/cover", c -> image(db, c, "cover"));
    }

    private static Store.Org newOrg(Store db, String parent, String name) {
        Store.Org o = new Store.Org();
        o.id = Store.id(); o.parent = parent; o.name = name; o.seq = db.seq();
        db.orgs.put(o.id, o);
        return o;
    }

    private static Object created(Store.Org main, Store.Org o) {
        return m("main_org_self_define_id", main.selfId, "org_id", o.id, "name", o.name, "country_code", main.country, "measurement_unit", main.unit);
    }

    /** Company: its role-2 staff; club: its club administrators. */
    static List<Store.Emp> admins(Store db, Store.Org o) {
        if (o.main()) return db.staffOf(o.id).stream().filter(e -> e.role == 2).toList();
        return o.clubAdmins.stream().map(db.emps::get).filter(Objects::nonNull).toList();
    }

    static Map<String, Object> info(Store db, Store.Org o) {
        Store.Org main = db.mainOf(o);
        List<Object> admins = admins(db, o).stream().map(e -> {
            Store.User u = db.users.get(e.user);
            return (Object) m("default_photo_name", u.defPhoto, "admin_full_name", u.name().trim(), "photo_url", u.photo, "employee_id", e.id);
        }).toList();
        return m("org_id", o.id, "main_org_name", main.name, "name", o.name, "main_org_self_define_id", main.selfId,
                "address", o.address, "city", o.city, "country_code", main.country, "timezone", o.tz, "measurement_unit", main.unit,
                "logo_url", o.logo != null ? o.logo : main.logo, "cover_url", o.cover != null ? o.cover : main.cover, "lst_admin", admins);
    }

    private static void transfer(Store db, Call c, Store.Org main, String employeeId) {
        Store.Emp e = db.emps.get(employeeId);
        Store.Org at = e == null ? null : db.orgs.get(e.org);
        if (at == null || !db.mainOf(at).id.equals(main.id)) throw fail(400, "The new owner must work for this company");
        if (!c.user.id.equals(main.owner)) throw fail(403, "Only the owner can transfer the company");
        if (e.user.equals(main.owner)) return;
        Store.Emp mine = db.job(main.owner, main.id);
        if (mine != null) db.fire(mine);
        Store.Emp theirs = db.job(e.user, main.id);
        if (theirs == null) db.hire(main.id, e.user, 2, null);
        else { theirs.role = 2; theirs.perms.clear(); }
        main.owner = e.user;
        db.notify(e.user, main, 1, 0, main.id, "<b>" + c.user.name().trim() + "</b> transferred <b>" + main.name + "</b> to you", c.user, 0);
    }

    private static Object image(Store db, Call c, String field) {
        Store.Org o = db.org(c.q("org_id"));
        if (!db.admin(c.user.id, o)) throw fail(403, "Only administrators can change the company's images");
        Call.Part p = c.parts.get(field);
        if (p == null || p.data().length == 0) throw fail(1528, "No image was sent");
        String url = db.saveFile(p, o.id).url;
        if (field.equals("logo")) o.logo = url; else o.cover = url;
        return null;
    }
}
