// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import java.util.ArrayList;
import java.util.List;

/** Seeds for the home and settings screens' preconditions (a company with clubs, jobs, staff notifications) and a look at unread ones. */
public final class HomeSeeds {
    private HomeSeeds() { }

    /** A company owned by the account, with one club per name (the owner an administrator of each); returns the club ids. */
    public static List<String> company(StandInServer s, String ownerEmail, String name, String... clubs) {
        synchronized (s.db) {
            Store db = s.db;
            Store.User u = db.account("NORMAL", ownerEmail);
            Store.Org main = org(db, null, name);
            main.owner = u.id; main.selfId = "C" + main.seq;
            db.hire(main.id, u.id, 2, null);
            List<String> ids = new ArrayList<>();
            for (String club : clubs) {
                Store.Org b = org(db, main.id, club);
                b.clubAdmins.add(db.hire(b.id, u.id, 2, null).id);
                ids.add(b.id);
            }
            return ids;
        }
    }

    /** Gives the account a staff job (role 4, no permissions) at the club. */
    public static void hire(StandInServer s, String email, String clubId) {
        synchronized (s.db) { s.db.hire(clubId, s.db.account("NORMAL", email).id, 4, null); }
    }

    /** Ends the account's job at the club, as a removal by the club's administrator would. */
    public static void fire(StandInServer s, String email, String clubId) {
        synchronized (s.db) { s.db.fire(s.db.job(s.db.account("NORMAL", email).id, clubId)); }
    }

    /** Sends the account a staff notification of that category about the club, as the server's events do. */
    public static void notify(StandInServer s, String email, String clubId, int category, int secondary, String sourceId, String body) {
        synchronized (s.db) { s.db.notify(s.db.account("NORMAL", email).id, s.db.org(clubId), category, secondary, sourceId, body, null, 0); }
    }

    /** How many of the account's staff notifications are still unread. */
    public static long unread(StandInServer s, String email) {
        synchronized (s.db) {
            String u = s.db.account("NORMAL", email).id;
            return s.db.notices.values().stream().filter(n -> n.user.equals(u) && !n.read).count();
        }
    }

    private static Store.Org org(Store db, String parent, String name) {
        Store.Org o = new Store.Org();
        o.id = Store.id(); o.parent = parent; o.name = name; o.seq = db.seq();
        db.orgs.put(o.id, o);
        return o;
    }
}
