// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import java.time.LocalDateTime;

/** Seeds for the machine screens' preconditions (a club, registered machines, their logs, a class) and a look at a machine's stored state. */
public final class MachineSeeds {
    private MachineSeeds() { }

    /** What the server keeps of a machine. */
    public record MachineState(String nickname, String antNickname, String classId, int runtimeHours, int distance, boolean warning, long logs) {}

    /** A company with one club, the account its owner and an administrator of both; returns the club's org_id. */
    public static String club(StandInServer s, String ownerEmail, String clubName) {
        synchronized (s.db) {
            Store db = s.db;
            Store.User u = db.account("NORMAL", ownerEmail);
            Store.Org main = org(db, null, clubName + " Company");
            main.owner = u.id; main.selfId = "M" + main.seq;
            db.hire(main.id, u.id, 2, null);
            Store.Org club = org(db, main.id, clubName);
            club.clubAdmins.add(db.hire(club.id, u.id, 2, null).id);
            return club.id;
        }
    }

    /** Registers the catalog machine at the club as the app's register call would; updatedDaysAgo < 0 means never updated. Returns machine_id. */
    public static String machine(StandInServer s, String clubId, String mac, int runtimeHours, int distance, int updatedDaysAgo, boolean warning) {
        synchronized (s.db) {
            Store db = s.db;
            Store.Machine m = new Store.Machine();
            m.id = Store.id(); m.org = db.org(clubId).id; m.mac = mac; m.cat = db.catalog.get(mac); m.seq = db.seq();
            m.btNick = Machines.nick(m.cat); m.antNick = m.btNick;
            m.runtime = runtimeHours; m.distance = distance; m.warning = warning;
            if (updatedDaysAgo >= 0) { m.updated = LocalDateTime.now().minusDays(updatedDaysAgo); m.updSeq = db.seq(); }
            db.machines.put(m.id, m);
            return m.id;
        }
    }

    /** Appends count error logs ("0x01", "0x02", ...) to the machine, as maintenance uploads would. */
    public static void logs(StandInServer s, String machineId, int count) {
        synchronized (s.db) {
            Store.Machine m = s.db.machines.get(machineId);
            for (int i = 1; i <= count; i++) {
                Store.MLog l = new Store.MLog();
                l.machine = m.id; l.org = m.org; l.fresh = true; l.seq = s.db.seq();
                l.type = String.format("0x%02X", i); l.when = Store.time(LocalDateTime.now());
                l.message = "Error code " + l.type + " reported by " + m.btNick;
                s.db.logs.add(l);
            }
        }
    }

    /** A Bluetooth class with room for capacity bikes and the default board settings; returns class_id. */
    public static String bikeClass(StandInServer s, String clubId, String name, int capacity) {
        synchronized (s.db) {
            Store.Klass k = new Store.Klass();
            k.id = Store.id(); k.org = clubId; k.name = name; k.color = "#3366FF"; k.amount = capacity; k.seq = s.db.seq();
            String[] r = {"speed_low_range", "speed_middle_range", "speed_high_range", "power_low_range", "power_middle_range",
                    "power_high_range", "heart_rate_low_range", "heart_rate_middle_range", "heart_rate_high_range"};
            String[] d = {"0-19", "20-29", "30-200", "0-99", "100-199", "200-1000", "0-119", "120-149", "150-220"};
            for (int i = 0; i < r.length; i++) k.ranges.put(r[i], d[i]);
            s.db.classes.put(k.id, k);
            return k.id;
        }
    }

    /** The machine as stored, or null once it is deleted. */
    public static MachineState state(StandInServer s, String machineId) {
        synchronized (s.db) {
            Store.Machine m = s.db.machines.get(machineId);
            return m == null ? null : new MachineState(m.btNick, m.antNick, m.classId, m.runtime, m.distance, m.warning,
                    s.db.logs.stream().filter(l -> l.machine.equals(machineId)).count());
        }
    }

    private static Store.Org org(Store db, String parent, String name) {
        Store.Org o = new Store.Org();
        o.id = Store.id(); o.parent = parent; o.name = name; o.seq = db.seq();
        db.orgs.put(o.id, o);
        return o;
    }
}
