// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Classes of spin bikes, the class board (start/end) and workout uploads per batch. */
final class Classes {
    static final String[] RANGES = {"speed_low_range", "speed_middle_range", "speed_high_range", "power_low_range", "power_middle_range",
            "power_high_range", "heart_rate_low_range", "heart_rate_middle_range", "heart_rate_high_range"};
    static final String[] DEFAULTS = {"0-19", "20-29", "30-200", "0-99", "100-199", "200-1000", "0-119", "120-149", "150-220"};

    static void register(StandInServer s) {
        Store db = s.db;
        s.auth("GET", "/api/org/class/check-class-name-available", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            return m("is_available", c.q("class_name") != null && taken(db, o, c.q("class_name"), null) == null);
        });
        s.auth("GET", "/api/org/class/classrooms", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            return StandInServer.listOr404(db.classes.values().stream().filter(k -> k.org.equals(o.id))
                    .map(k -> (Object) head(db, k, "classroom_use_status")).toList());
        });
        s.auth("GET", "/api/org/class/classroom", c -> detail(db, klass(db, db.access(c, c.q("org_id"), 0), c.q("class_id"))));
        s.auth("POST", "/api/org/class/classroom", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 6);
            String name = c.need("class_name");
            if (taken(db, o, name, null) != null) throw fail(409, "A class with this name already exists");
            Store.Klass k = new Store.Klass();
            k.id = Store.id(); k.org = o.id; k.name = name; k.seq = db.seq();
            k.color = color(c.str("background_color") == null ? "#FFFFFF" : c.str("background_color"));
            k.transmission = c.i("transmission_method", 0);
            k.amount = c.i("machine_amount", 0);
            if (k.transmission != 0 && k.transmission != 1) throw fail(400, "transmission_method must be 0 or 1");
            if (k.amount < 1) throw fail(400, "machine_amount must be at least 1");
            for (int i = 0; i < RANGES.length; i++) k.ranges.put(RANGES[i], DEFAULTS[i]);
            List<Store.Machine> add = machines(db, o, c.strs("lst_added_machine_uuid"));
            if (add.size() > k.amount) throw fail(400, "The class has room for " + k.amount + " machines");
            for (Store.Machine x : add) if (x.classId != null) throw fail(409, x.btNick + " already belongs to another class");
            db.classes.put(k.id, k);
            add.forEach(x -> x.classId = k.id);
            return detail(db, k);
        });
        s.auth("PUT", "/api/org/class/classroom", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 6);
            Store.Klass k = klass(db, o, c.need("class_id"));
            String name = c.str("class_name");
            if (name != null && taken(db, o, name, k) != null) throw fail(409, "A class with this name already exists");
            for (String r : RANGES) if (c.str(r) != null && !c.str(r).matches("\\d+-\\d+")) throw fail(400, r + " must look like 10-20");
            String color = c.str("background_color") == null ? null : color(c.str("background_color"));
            List<Store.Machine> add = machines(db, o, c.strs("lst_added_machine_uuid"));
            List<Store.Machine> del = machines(db, o, c.strs("lst_deleted_machine_uuid"));
            int amount = c.i("machine_amount", 0) > 0 ? c.i("machine_amount", 0) : k.amount;
            long after = db.machines.values().stream().filter(x -> k.id.equals(x.classId) && !del.contains(x) || add.contains(x)).count();
            if (after > amount) throw fail(400, "The class has room for " + amount + " machines");
            if (name != null) k.name = name;
            if (color != null) k.color = color;
            k.amount = amount;
            if (c.has("color_mapping")) k.colorMapping = c.i("color_mapping", k.colorMapping);
            for (String r : RANGES) if (c.str(r) != null) k.ranges.put(r, c.str(r));
            if (c.ints("lst_leaderboard_content") != null && !c.ints("lst_leaderboard_content").isEmpty()) k.board = c.ints("lst_leaderboard_content");
            del.forEach(x -> { if (k.id.equals(x.classId)) x.classId = null; });
            add.forEach(x -> x.classId = k.id);
            return null;
        });
        s.auth("DELETE", "/api/org/class/classroom", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 6);
            Store.Klass k = klass(db, o, c.need("class_id"));
            db.machines.values().forEach(x -> { if (k.id.equals(x.classId)) x.classId = null; });
            db.classes.remove(k.id);
            return null;
        });
        s.auth("PUT", "/api/org/class/machine", c -> {
            Store.Org o = db.org(c.need("org_id"));
            if (!db.perms(c.user.id, o).contains(5) && !db.perms(c.user.id, o).contains(6)) throw fail(403, "You do not have permission for this action");
            Store.Klass k = klass(db, o, c.need("class_id"));
            Store.Machine x = Machines.machine(db, o, c.need("machine_id"));
            if (!k.id.equals(x.classId)) throw fail(1404, "This machine is not in the class");
            x.classId = null;
            return null;
        });
        s.auth("GET", "/api/org/leaderboard/classroom/machines", c -> {
            Store.Klass k = klass(db, db.access(c, c.q("org_id"), 0), c.q("class_id"));
            return StandInServer.listOr404(inClass(db, k).stream().map(x -> (Object) m("mac_address", x.mac, "machine_id", x.id,
                    "machine_model", x.cat.model(), "machine_name", x.cat.name(), "machine_nickname", x.btNick, "machine_type", x.cat.type())).toList());
        });
        s.auth("POST", "/api/org/leaderboard/start-class", c -> board(db, c, 1));
        s.auth("POST", "/api/org/leaderboard/end-class", c -> board(db, c, 0));
        s.auth("POST", "/api/org/leaderboard/workout", c -> {
            if (c.nullBody) throw fail(400, "No workout data was sent");
            Store.Org o = db.access(c, c.need("org_id"), 0);
            String id = c.need("batch_id");
            Store.Batch b = db.batches.computeIfAbsent(id, k -> { Store.Batch n = new Store.Batch(); n.id = k; n.org = o.id; return n; });
            if (!b.org.equals(o.id)) throw fail(409, "This batch belongs to another club");
            b.klass = c.str("class_id");
            b.received++;
            if (c.body.has("lst_workout_data") && c.body.get("lst_workout_data").isJsonArray())
                for (JsonElement e : c.body.getAsJsonArray("lst_workout_data")) {
                    JsonObject w = e.getAsJsonObject();
                    String wid = w.has("client_workout_id") && !w.get("client_workout_id").isJsonNull() ? w.get("client_workout_id").getAsString() : Store.id();
                    b.workouts.put(wid, w);
                }
            return null;
        });
    }

    static Map<String, Object> head(Store db, Store.Klass k, String statusKey) {
        return m("class_id", k.id, "class_name", k.name, "background_color", k.color, "machine_amount", k.amount, "machine_type", 1,
                "current_machine_amount", inClass(db, k).size(), statusKey, k.status);
    }

    private static Object detail(Store db, Store.Klass k) {
        Map<String, Object> d = head(db, k, "classroom_use_status");
        d.putAll(k.ranges);
        d.putAll(m("measurement_unit", db.mainOf(db.orgs.get(k.org)).unit, "color_mapping", k.colorMapping, "transmission_method", k.transmission,
                "org_id", k.org, "lst_leaderboard_content", k.board,
                "lst_machine_info", inClass(db, k).stream().map(x -> m("machine_id", x.id, "is_support_bluetooth", x.cat.bt(),
                        "is_support_ant_plus", x.cat.ant(), "machine_bluetooth_nickname", x.btNick, "machine_ant_plus_nickname", x.antNick,
                        "machine_model", x.cat.model(), "is_sync_nickname_to_machine", x.cat.sync())).toList()));
        return d;
    }

    private static Object board(Store db, Call c, int status) {
        Store.Org o = db.access(c, c.need("org_id"), 6);
        Store.Klass k = klass(db, o, c.need("class_id"));
        if (k.status != status) {
            k.status = status;
            db.notifyOrg(o, 6, c.user.id, 4, 0, null, "Class <b>" + k.name + "</b> " + (status == 1 ? "started" : "ended"), c.user, 1);
        }
        return null;
    }

    static List<Store.Machine> inClass(Store db, Store.Klass k) {
        return db.machines.values().stream().filter(x -> k.id.equals(x.classId)).toList();
    }

    private static Store.Klass taken(Store db, Store.Org o, String name, Store.Klass except) {
        return db.classes.values().stream().filter(k -> k != except && k.org.equals(o.id) && k.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    private static Store.Klass klass(Store db, Store.Org o, String id) {
        Store.Klass k = id == null ? null : db.classes.get(id);
        if (k == null || !k.org.equals(o.id)) throw fail(1404, "Class not found");
        return k;
    }

    private static String color(String c) {
        if (!c.matches("#[0-9A-Fa-f]{6}")) throw fail(400, "background_color must look like #RRGGBB");
        return c.toUpperCase(Locale.ROOT);
    }

    private static List<Store.Machine> machines(Store db, Store.Org o, List<String> ids) {
        if (ids == null) return List.of();
        return ids.stream().distinct().map(id -> {
            Store.Machine x = Machines.machine(db, o, id);
            if (x.cat.type() != 1) throw fail(400, x.btNick + " is not a bike and cannot join a class");
            return x;
        }).toList();
    }
}
