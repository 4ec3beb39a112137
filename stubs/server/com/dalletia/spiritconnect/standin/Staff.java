// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Employees, join requests, jobs and permissions. */
final class Staff {
    private static final Map<Integer, String> NAMES = Map.of(4, "Staff management", 5, "Equipment", 6, "Classes", 7, "Members", 8, "Newsletters");

    static void register(StandInServer s) {
        Store db = s.db;
        s.auth("GET", "/api/org/employees", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            boolean all = c.qb("is_list_employees_of_all_branches");
            Store.Org main = db.mainOf(o);
            if (all && !db.admin(c.user.id, main)) throw fail(403, "Only the company's administrators can list every club");
            Integer role = c.qInt("role");
            String kw = c.q("search_keyword");
            Comparator<Store.Emp> byName = Comparator.comparing(e -> db.users.get(e.user).name(), String.CASE_INSENSITIVE_ORDER);
            Comparator<Store.Emp> cmp = switch (c.qi("sort_field", 0)) {
                case 1 -> Comparator.comparingLong(e -> e.seq);
                case 2 -> Comparator.<Store.Emp>comparingInt(e -> e.role).thenComparing(byName);
                default -> byName;
            };
            return StandInServer.listOr404(db.emps.values().stream()
                    .filter(e -> all ? e.org.equals(main.id) || main.id.equals(db.orgs.get(e.org).parent) : e.org.equals(o.id))
                    .filter(e -> role == null || e.role == role)
                    .filter(e -> { Store.User u = db.users.get(e.user); return Store.contains(u.name(), kw) || Store.contains(u.email, kw); })
                    .sorted(Store.order(cmp, c.desc()))
                    .map(e -> (Object) person(db, e, c, "user_role", "join_date", m("org_name", db.orgName(e.org)))).toList());
        });
        s.auth("POST", "/api/org/employee", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 4);
            Store.User u = db.users.get(c.need("user_id"));
            if (u == null) throw fail(1404, "This user has no Spirit Connect account");
            if (db.job(u.id, o.id) != null) throw fail(409, u.name().trim() + " already works here");
            int role = role(c.i("role", 4));
            Store.Emp e = db.hire(o.id, u.id, role, perms(c.ints("lst_permission_code")));
            db.requests.values().removeIf(r -> r.org.equals(o.id) && r.user.equals(u.id));
            db.notify(u.id, o, 1, 0, e.id, "<b>" + c.user.name().trim() + "</b> added you to <b>" + o.name + "</b>", c.user, 0);
            return null;
        });
        s.auth("DELETE", "/api/org/employee", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 4);
            Store.Emp e = employee(db, o, c.need("employee_id"));
            if (e.user.equals(db.mainOf(o).owner) && o.main()) throw fail(403, "The owner cannot be removed");
            db.fire(e);
            return null;
        });
        s.auth("GET", "/api/org/employee-job/permission-count", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            List<Store.Emp> staff = db.staffOf(o.id);
            List<Object> counts = new ArrayList<>();
            for (int code = 4; code <= 8; code++) {
                int k = code;
                counts.add(m("permission_code", code, "permission_name", NAMES.get(code), "count", staff.stream().filter(e -> db.perms(e).contains(k)).count()));
            }
            return m("employee_amount", staff.size(), "admin_permission_amount", staff.stream().filter(e -> e.role == 2).count(),
                    "permission_amount", NAMES.size(), "lst_permission_count", counts);
        });
        s.auth("GET", "/api/org/user/request-count", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            return m("request_count", db.requests.values().stream().filter(r -> r.org.equals(o.id)).count());
        });
        s.auth("GET", "/api/org/user/requests", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 4);
            return StandInServer.listOr404(db.requests.values().stream().filter(r -> r.org.equals(o.id)).map(r -> {
                Store.User u = db.users.get(r.user);
                return (Object) m("first_name", u.first, "last_name", u.last, "email", u.email, "role", r.role, "photo_url", u.photo,
                        "application_date_time", Store.time(r.at), "request_id", r.id, "lst_permission_code", r.perms, "default_photo_name", u.defPhoto);
            }).toList());
        });
        s.auth("POST", "/api/org/user/audit", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 4);
            Store.JoinReq r = db.requests.get(c.need("draft_id"));
            if (r == null || !r.org.equals(o.id)) throw fail(1404, "This request no longer exists");
            db.requests.remove(r.id);
            boolean ok = "A".equalsIgnoreCase(c.str("audit_result"));
            if (ok && db.job(r.user, o.id) == null) {
                List<Integer> p = c.ints("lst_permission_code");
                db.hire(o.id, r.user, role(c.i("role", r.role)), p == null || p.isEmpty() ? r.perms : perms(p));
            }
            db.notify(r.user, o, 1, 0, o.id, "Your request to join <b>" + o.name + "</b> was " + (ok ? "approved" : "declined"), c.user, 0);
            return null;
        });
        s.auth("GET", "/api/org/employee-job/my-jobs", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Emp e : db.jobsOf(c.user.id))
                out.add(m("org_id", e.org, "employee_id", e.id, "role", e.role, "audit_status", "A", "joined_date", Store.day(e.at),
                        "org_name", db.orgName(e.org), "lst_permission_code", new ArrayList<>(db.perms(e))));
            for (Store.JoinReq r : db.requests.values())
                if (r.user.equals(c.user.id))
                    out.add(m("org_id", r.org, "role", r.role, "audit_status", "P", "joined_date", Store.day(r.at),
                            "org_name", db.orgName(r.org), "lst_permission_code", r.perms));
            return StandInServer.listOr404(out);
        });
        s.auth("POST", "/api/org/employee-job/join-org", c -> {
            String id = c.str("org_id"), self = c.str("org_self_define_id");
            Store.Org o = id != null ? db.org(id) : db.orgs.values().stream().filter(x -> x.main() && self != null && self.equalsIgnoreCase(x.selfId))
                    .findFirst().orElseThrow(() -> fail(1504, "Organization not found"));
            if (db.job(c.user.id, o.id) != null) throw fail(409, "You already work here");
            if (db.requests.values().stream().anyMatch(r -> r.org.equals(o.id) && r.user.equals(c.user.id)))
                throw fail(409, "Your request is already waiting for approval");
            Store.JoinReq r = new Store.JoinReq();
            r.id = Store.id(); r.org = o.id; r.user = c.user.id; r.role = role(c.i("role", 4)); r.at = Store.now(); r.seq = db.seq();
            db.requests.put(r.id, r);
            db.notifyOrg(o, 4, c.user.id, 1, 1, r.id, "<b>" + c.user.name().trim() + "</b> asked to join <b>" + o.name + "</b>", c.user, 0);
            return null;
        });
        s.auth("DELETE", "/api/org/employee-job/quit-job", c -> {
            Store.Org o = db.org(c.need("org_id"));
            if (o.main() && c.user.id.equals(o.owner)) throw fail(403, "The owner must transfer the company before leaving it");
            Store.Emp e = db.job(c.user.id, o.id);
            boolean pending = db.requests.values().removeIf(r -> r.org.equals(o.id) && r.user.equals(c.user.id));
            if (e == null && !pending) throw fail(1404, "You do not work here");
            if (e != null) db.fire(e);
            return null;
        });
        s.auth("PUT", "/api/org/employee-job/role-permission", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 4);
            Store.Emp e = employee(db, o, c.need("employee_id"));
            int role = role(c.i("role", e.role));
            if (role != 2 && o.main() && e.user.equals(o.owner)) throw fail(403, "The owner stays an administrator");
            e.role = role;
            if (role == 2) e.perms.clear();
            else if (c.ints("lst_permission_code") != null) { e.perms.clear(); e.perms.addAll(perms(c.ints("lst_permission_code"))); }
            return null;
        });
        s.auth("POST", "/api/org/employee-job/assign-permission", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 4);
            int code = c.i("permission_code", 0);
            if (code < 5 || code > 8) throw fail(400, "Permission " + code + " cannot be assigned");
            List<String> ids = c.strs("lst_employee_id");
            List<Store.Emp> list = new ArrayList<>();
            for (String id : ids == null ? List.<String>of() : ids) list.add(employee(db, o, id));
            for (Store.Emp e : list) if (e.role != 2) { if (c.i("action_code", 1) == 1) e.perms.add(code); else e.perms.remove(code); }
            return null;
        });
        s.auth("GET", "/api/org/employee-job/permission/profiles", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Map<String, Object> groups = new LinkedHashMap<>();
            for (int code = 4; code <= 8; code++) {
                int k = code;
                groups.put(String.valueOf(code), db.staffOf(o.id).stream()
                        .filter(e -> k == 4 ? db.perms(e).contains(4) : e.role != 2 && e.perms.contains(k))
                        .map(e -> (Object) person(db, e, c, "role", null, m())).toList());
            }
            return m("map_employee_info", groups);
        });
        s.auth("GET", "/api/org/employee-job/profile", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Store.Emp e = employee(db, o, c.q("employee_id"));
            Store.User u = db.users.get(e.user);
            return m("first_name", u.first, "last_name", u.last, "photo_url", u.photo, "default_photo_name", u.defPhoto, "email", u.email,
                    "role", e.role, "lst_permission_code", new ArrayList<>(e.perms), "employee_id", e.id);
        });
    }

    private static Map<String, Object> person(Store db, Store.Emp e, Call c, String roleKey, String dateKey, Map<String, Object> extra) {
        Store.User u = db.users.get(e.user);
        Map<String, Object> p = m("first_name", u.first, "last_name", u.last, "photo_url", u.photo, "employee_id", e.id,
                "default_photo_name", u.defPhoto, "is_self", u.id.equals(c.user.id), roleKey, e.role);
        if (dateKey != null) p.put(dateKey, Store.day(e.at));
        p.putAll(extra);
        return p;
    }

    private static Store.Emp employee(Store db, Store.Org o, String id) {
        Store.Emp e = id == null ? null : db.emps.get(id);
        if (e == null || !e.org.equals(o.id)) throw fail(1404, "Employee not found");
        return e;
    }

    private static int role(int r) {
        if (r != 2 && r != 4) throw fail(400, "role must be 2 (administrator) or 4 (staff)");
        return r;
    }

    private static List<Integer> perms(List<Integer> codes) {
        if (codes == null) return List.of();
        for (int p : codes) if (p < 4 || p > 8) throw fail(400, "Unknown permission code " + p);
        return codes.stream().filter(p -> p != 4).toList();
    }
}
