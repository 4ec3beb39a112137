// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Machines recognised by MAC from the catalog, maintenance uploads, logs and analytics. */
final class Machines {
    static void register(StandInServer s) {
        Store db = s.db;
        s.auth("GET", "/api/org/machine-info", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            String mac = mac(c.q("mac_address"));
            Store.Cat cat = db.catalog.get(mac);
            if (cat == null) throw fail(1413, "%s is not a Spirit machine that can be registered");
            Store.Machine mc = db.machines.values().stream().filter(x -> x.mac.equals(mac) && x.org.equals(o.id)).findFirst().orElse(null);
            return m("mac_address", mac, "machine_id", mc == null ? null : mc.id, "machine_image_url", null, "machine_model", cat.model(),
                    "machine_name", cat.name(), "machine_nickname", mc == null ? nick(cat) : mc.btNick, "machine_type", cat.type());
        });
        s.auth("POST", "/api/org/machine/register", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 5);
            String mac = mac(c.need("mac_address"));
            Store.Cat cat = db.catalog.get(mac);
            if (cat == null) throw fail(1413, "%s is not a Spirit machine that can be registered");
            Store.Machine other = db.machines.values().stream().filter(x -> x.mac.equals(mac)).findFirst().orElse(null);
            if (other != null) throw fail(409, "This machine is already registered" + (other.org.equals(o.id) ? " at this club" : " at another club"));
            Store.Machine mc = new Store.Machine();
            mc.id = Store.id(); mc.org = o.id; mc.mac = mac; mc.cat = cat; mc.seq = db.seq();
            mc.btNick = c.str("machine_nickname") != null ? c.str("machine_nickname") : nick(cat);
            mc.antNick = mc.btNick;
            db.machines.put(mc.id, mc);
            return m("machine_id", mc.id, "machine_model", cat.model(), "machine_type", String.valueOf(cat.type()), "machine_name", cat.name(),
                    "machine_nickname", mc.btNick, "mac_address", mac, "total_runtime_hours", 0, "total_distance", 0, "total_steps", 0,
                    "measurement_unit", db.mainOf(o).unit, "last_updated_date", null, "is_display_waring", false);
        });
        s.auth("GET", "/api/org/machines", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            String classId = c.q("class_id"), kw = c.q("search_keyword");
            Integer type = c.qInt("machine_type");
            boolean idle = c.qb("is_list_idle_machine");
            Comparator<Store.Machine> cmp = switch (c.qi("sort_field", 0)) {
                case 1 -> Comparator.comparingLong(x -> x.seq);
                case 2 -> Comparator.comparingLong(x -> x.updSeq);
                default -> Comparator.<Store.Machine>comparingInt(x -> x.cat.type()).thenComparing(x -> x.btNick, String.CASE_INSENSITIVE_ORDER);
            };
            return StandInServer.listOr404(db.machines.values().stream()
                    .filter(x -> x.org.equals(o.id) && (classId == null || classId.equals(x.classId)) && (!idle || x.classId == null))
                    .filter(x -> type == null || x.cat.type() == type)
                    .filter(x -> kw == null || Store.contains(x.btNick, kw) || Store.contains(x.antNick, kw) || Store.contains(x.cat.name(), kw)
                            || Store.contains(x.cat.model(), kw) || Store.contains(x.mac, kw))
                    .sorted(Store.order(cmp, c.desc()))
                    .map(x -> (Object) m("machine_id", x.id, "machine_type", x.cat.type(), "machine_model", x.cat.model(), "machine_name", x.cat.name(),
                            "machine_nickname", x.btNick, "mac_address", x.mac, "last_updated_date", Store.time(x.updated), "machine_image_url", null,
                            "bluetooth_module_brand", x.cat.brand(), "is_warning", x.warning)).toList());
        });
        s.auth("GET", "/api/org/machine/profile", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Store.Machine x = machine(db, o, c.q("machine_id"));
            Store.Klass k = x.classId == null ? null : db.classes.get(x.classId);
            return m("machine_image_url", null, "machine_model", x.cat.model(), "machine_type", x.cat.type(), "machine_name", x.cat.name(),
                    "machine_bluetooth_nickname", x.btNick, "machine_ant_plus_nickname", x.antNick, "total_runtime_hours", x.runtime,
                    "total_distance", x.distance, "total_steps", x.steps, "measurement_unit", db.mainOf(o).unit,
                    "bluetooth_module_brand", x.cat.brand(), "mac_address", x.mac,
                    "classroom_info", k == null ? null : Classes.head(db, k, "status_code"),
                    "is_support_bluetooth", x.cat.bt(), "is_support_ant_plus", x.cat.ant(), "is_sync_nickname_to_machine", x.cat.sync(),
                    "is_warning", x.warning);
        });
        s.auth("PUT", "/api/org/machine/profile", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 5);
            Store.Machine x = machine(db, o, c.need("machine_id"));
            if (c.str("machine_bluetooth_nickname") != null) x.btNick = c.str("machine_bluetooth_nickname");
            if (c.str("machine_ant_plus_nickname") != null) x.antNick = c.str("machine_ant_plus_nickname");
            return null;
        });
        s.auth("DELETE", "/api/org/machine", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 5);
            Store.Machine x = machine(db, o, c.need("machine_id"));
            db.machines.remove(x.id);
            db.logs.removeIf(l -> l.machine.equals(x.id));
            return null;
        });
        s.auth("POST", "/api/org/machine/log", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 5);
            String mac = mac(c.need("mac_address"));
            Store.Machine x = db.machines.values().stream().filter(y -> y.org.equals(o.id) && y.mac.equals(mac)).findFirst()
                    .orElseThrow(() -> fail(1404, "This machine is not registered at this club"));
            x.runtime = (int) Math.round(c.d("total_runtime_hours", x.runtime));
            if (x.cat.type() == 3) x.steps = c.i("total_steps", x.steps);
            else x.distance = (int) Math.round(c.d("total_distance_km", x.distance));
            x.updated = LocalDateTime.now(); x.updSeq = db.seq();
            List<JsonElement> msgs = new ArrayList<>();
            if (c.body.has("lst_log_message") && c.body.get("lst_log_message").isJsonArray()) c.body.getAsJsonArray("lst_log_message").forEach(msgs::add);
            for (JsonElement e : msgs) {
                JsonObject j = e.getAsJsonObject();
                Store.MLog l = new Store.MLog();
                l.machine = x.id; l.org = o.id; l.fresh = true; l.seq = db.seq();
                l.type = j.has("log_type") && !j.get("log_type").isJsonNull() ? j.get("log_type").getAsString() : "";
                l.when = j.has("log_date_time") && !j.get("log_date_time").isJsonNull() ? j.get("log_date_time").getAsString() : Store.time(x.updated);
                l.message = "Error code " + l.type + " reported by " + x.btNick;
                db.logs.add(l);
            }
            x.warning = !msgs.isEmpty();
            if (x.warning) db.notifyOrg(o, 5, c.user.id, 2, 0, x.id, "<b>" + x.btNick + "</b> reported " + msgs.size() + " error(s)", c.user, x.cat.type());
            return null;
        });
        s.auth("GET", "/api/org/machine/logs", c -> {
            String mid = c.q("machine_id");
            Store.Machine mx = mid == null ? null : db.machines.get(mid);
            Store.Org o = db.access(c, c.q("org_id") != null ? c.q("org_id") : mx == null ? null : mx.org, 0);
            if (mid != null && (mx == null || !mx.org.equals(o.id))) throw fail(1404, "Machine not found");
            String kw = c.q("log_type");
            List<Store.MLog> all = db.logs.stream().filter(l -> l.org.equals(o.id) && (mid == null || l.machine.equals(mid)) && Store.contains(l.type, kw))
                    .sorted(Comparator.comparingLong((Store.MLog l) -> l.seq).reversed()).toList();
            List<Object> out = new ArrayList<>();
            for (Store.MLog l : StandInServer.page(all, c.qi("page", 1), 20)) {
                Store.Machine x = db.machines.get(l.machine);
                String[] dt = l.when.split(" ", 2);
                out.add(m("machine_name", x.cat.name(), "machine_nickname", x.btNick, "machine_type", x.cat.type(), "message", l.message,
                        "log_time", dt.length > 1 ? dt[1] : "", "log_date", dt[0], "log_type", l.type, "is_new", l.fresh));
                l.fresh = false;
            }
            return out;
        });
        s.auth("GET", "/api/org/machine/maintenance/log-count", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            List<Store.Machine> list = mine(db, o);
            LocalDateTime since = LocalDateTime.now().minusDays(30);
            long fresh = list.stream().filter(x -> x.updated != null && x.updated.isAfter(since)).count();
            return m("org_id", o.id, "machine_amount", list.size(), "percent_fetch_machine_log", list.isEmpty() ? 0 : Math.round(100.0 * fresh / list.size()));
        });
        s.auth("GET", "/api/org/machine/warning-count", c ->
                m("warning_count", mine(db, db.access(c, c.q("org_id"), 0)).stream().filter(x -> x.warning).count()));
        s.auth("GET", "/api/org/machine/maintenance/usages-count", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Map<Integer, List<Store.Machine>> byType = new TreeMap<>();
            for (Store.Machine x : mine(db, o)) byType.computeIfAbsent(x.cat.type(), k -> new ArrayList<>()).add(x);
            Map<String, Object> usage = new LinkedHashMap<>(), dist = new LinkedHashMap<>(), steps = new LinkedHashMap<>();
            List<Integer> types = new ArrayList<>(byType.keySet());
            double[] hours = new double[types.size()];
            for (int i = 0; i < types.size(); i++) {
                int t = types.get(i);
                List<Store.Machine> l = byType.get(t);
                hours[i] = l.stream().mapToInt(x -> x.runtime).sum();
                usage.put(String.valueOf(t), l.stream().map(x -> m("machine_nickname", x.btNick, "total_usage_hours", (double) x.runtime)).toList());
                if (t == 3) steps.put("3", l.stream().map(x -> m("machine_nickname", x.btNick, "total_steps", x.steps)).toList());
                else dist.put(String.valueOf(t), l.stream().map(x -> m("machine_nickname", x.btNick, "total_distance", x.distance)).toList());
            }
            int[] pct = percents(hours);
            List<Object> lst = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) lst.add(m("machine_type", types.get(i), "total_usage", hours[i], "percent_total_usage", pct[i]));
            return m("measurement_unit", db.mainOf(o).unit, "total_machine_type", types.size(), "map_total_usage_by_machine_type", usage,
                    "map_total_steps_by_machine_type", steps, "map_total_distance_by_machine_type", dist, "lst_total_usage_by_machine_type", lst);
        });
    }

    /** Whole-number shares adding up to 100 (largest remainder); all zero when there is no usage. */
    static int[] percents(double[] v) {
        int[] out = new int[v.length];
        double total = java.util.Arrays.stream(v).sum();
        if (total <= 0) return out;
        int left = 100;
        Integer[] idx = new Integer[v.length];
        for (int i = 0; i < v.length; i++) { out[i] = (int) Math.floor(100 * v[i] / total); left -= out[i]; idx[i] = i; }
        java.util.Arrays.sort(idx, Comparator.comparingDouble(i -> -(100 * v[i] / total - out[i])));
        for (int i = 0; i < left; i++) out[idx[i % idx.length]]++;
        return out;
    }

    static String mac(String raw) {
        String mac = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        if (!mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) throw fail(400, "mac_address must look like 00:11:22:AA:BB:CC");
        return mac;
    }

    static String nick(Store.Cat cat) { return cat.model() + "-" + cat.mac().substring(12).replace(":", ""); }

    static List<Store.Machine> mine(Store db, Store.Org o) { return db.machines.values().stream().filter(x -> x.org.equals(o.id)).toList(); }

    static Store.Machine machine(Store db, Store.Org o, String id) {
        Store.Machine x = id == null ? null : db.machines.get(id);
        if (x == null || !x.org.equals(o.id)) throw fail(1404, "Machine not found");
        return x;
    }
}
