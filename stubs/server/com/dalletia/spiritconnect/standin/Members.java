// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;
import static com.dalletia.spiritconnect.standin.StandInServer.m;

/** Club members, member look-up by QR user id, and newsletters with attachments. */
final class Members {
    static void register(StandInServer s) {
        Store db = s.db;
        s.auth("GET", "/api/user", c -> {
            Store.Org o = db.access(c, c.q("orgId"), 0);
            String uid = c.q("userId");
            if (uid == null) throw fail(400, "userId is required");
            Store.User u = db.users.get(uid);
            Store.Member mem = db.members.values().stream().filter(x -> x.org.equals(o.id) && x.user.equals(uid)).findFirst().orElse(null);
            return m("member_id", mem == null ? null : mem.id, "first_name", u != null ? u.first : mem != null ? mem.first : null,
                    "last_name", u != null ? u.last : mem != null ? mem.last : null, "email", u == null ? null : u.email,
                    "photo_url", u != null ? u.photo : mem != null ? mem.photo : null, "is_member", mem != null);
        });
        s.auth("GET", "/api/org/members", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            String kw = c.q("username");
            Comparator<Store.Member> cmp = c.qi("sort_field", 0) == 1 ? Comparator.comparing((Store.Member x) -> x.at).thenComparingLong(x -> x.seq)
                    : Comparator.comparing((Store.Member x) -> x.first + " " + x.last, String.CASE_INSENSITIVE_ORDER);
            return StandInServer.listOr404(db.members.values().stream()
                    .filter(x -> x.org.equals(o.id) && Store.contains(x.first + " " + x.last, kw))
                    .sorted(Store.order(cmp, c.desc()))
                    .map(x -> (Object) m("member_id", x.id, "joined_date", Store.day(x.at), "first_name", x.first, "last_name", x.last,
                            "adder_first_name", x.adderFirst, "adder_last_name", x.adderLast, "photo_url", x.photo)).toList());
        });
        s.auth("GET", "/api/org/member-count", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            List<Store.Member> all = db.members.values().stream().filter(x -> x.org.equals(o.id)).toList();
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            List<Object> months = new ArrayList<>();
            for (int i = 5; i >= 0; i--) {
                LocalDate from = month.minusMonths(i), to = from.plusMonths(1);
                months.add(m("month", from.getMonthValue(), "total_member_in_month",
                        all.stream().filter(x -> !x.at.toLocalDate().isBefore(from) && x.at.toLocalDate().isBefore(to)).count()));
            }
            return m("total_member", all.size(), "count_member_in_this_month", all.stream().filter(x -> !x.at.toLocalDate().isBefore(month)).count(),
                    "lst_count_member_by_month", months);
        });
        s.auth("GET", "/api/org/member/groups", c -> {
            db.access(c, c.q("org_id"), 0);
            return StandInServer.listOr404(List.of());
        });
        s.auth("POST", "/api/org/member", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 7);
            String uid = c.need("user_id");
            if (db.members.values().stream().anyMatch(x -> x.org.equals(o.id) && x.user.equals(uid))) throw fail(409, "Already a member of this club");
            Store.User u = db.users.get(uid);
            Store.Member x = new Store.Member();
            x.id = Store.id(); x.org = o.id; x.user = uid; x.at = Store.now(); x.seq = db.seq();
            x.first = c.str("first_name") != null ? c.str("first_name") : u == null ? null : u.first;
            x.last = c.str("last_name") != null ? c.str("last_name") : u == null ? null : u.last;
            x.photo = u == null ? null : u.photo;
            x.adderFirst = c.user.first; x.adderLast = c.user.last;
            db.members.put(x.id, x);
            return m("member_id", x.id);
        });
        s.auth("DELETE", "/api/org/member", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 7);
            Store.Member x = db.members.get(c.need("member_id"));
            if (x == null || !x.org.equals(o.id)) throw fail(1404, "Member not found");
            db.members.remove(x.id);
            return null;
        });
        s.auth("GET", "/api/org/member/messages", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Integer cat = c.qInt("message_category");
            String kw = c.q("search_keyword");
            List<Store.Letter> all = db.letters.values().stream()
                    .filter(l -> l.org.equals(o.id) && (cat == null || l.cat == cat) && (Store.contains(l.title, kw) || Store.contains(l.body, kw)))
                    .sorted(Comparator.comparingLong((Store.Letter l) -> l.seq).reversed()).toList();
            return StandInServer.page(all, c.qi("page", 1), 20).stream()
                    .map(l -> (Object) m("message_category", l.cat, "message_id", l.id, "title", l.title, "body", l.body,
                            "target_recipient", l.target, "target_recipient_count", l.recipientCount, "publish_date", Store.time(l.at))).toList();
        });
        s.auth("GET", "/api/org/member/message", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 0);
            Store.Letter l = db.letters.get(c.q("message_id"));
            if (l == null || !l.org.equals(o.id)) throw fail(1404, "Newsletter not found");
            return m("message_id", l.id, "sender", l.sender, "message_category", l.cat, "title", l.title, "body", l.body,
                    "publish_date", Store.time(l.at), "target_recipient", l.target, "lst_target_recipient_name", l.recipientNames,
                    "lst_attach_file", l.files.stream().map(db.files::get).map(f -> (Object) m("file_id", f.id,
                            "file_extension_name", f.ext, "filename", f.name, "file_url", f.url)).toList());
        });
        s.auth("POST", "/api/org/member/message/attach-file", c -> {
            Store.Org o = db.access(c, c.q("org_id"), 8);
            Call.Part p = c.parts.get("attach_file");
            if (p == null || p.data().length == 0) throw fail(1528, "No file was sent");
            return m("file_id", db.saveFile(p, o.id).id);
        });
        s.auth("POST", "/api/org/member/message/push-notification", c -> {
            Store.Org o = db.access(c, c.need("org_id"), 8);
            Store.Letter l = new Store.Letter();
            l.title = c.need("title");
            l.body = c.str("body") == null ? "" : c.s("body");
            l.cat = c.i("message_category", 0);
            l.target = c.i("target_recipient", 0);
            if (l.cat < 0 || l.cat > 2) throw fail(400, "Unknown message_category " + l.cat);
            List<Store.Member> to = db.members.values().stream().filter(x -> x.org.equals(o.id)).toList();
            if (l.target == 1) {
                List<String> ids = c.strs("lst_recipient_member_id");
                if (ids == null || ids.isEmpty()) throw fail(400, "Choose at least one member");
                to = new ArrayList<>();
                for (String id : ids) {
                    Store.Member x = db.members.get(id);
                    if (x == null || !x.org.equals(o.id)) throw fail(1404, "Member " + id + " is not in this club");
                    to.add(x);
                }
            }
            List<String> fileIds = c.strs("lst_attachment_file_uuid");
            if (fileIds != null) for (String id : fileIds) {
                Store.FileRec f = db.files.get(id);
                if (f == null || !o.id.equals(f.owner)) throw fail(1404, "Attachment " + id + " was not uploaded for this club");
                l.files.add(id);
            }
            l.id = Store.id(); l.org = o.id; l.sender = c.user.name().trim(); l.senderUser = c.user.id; l.at = Store.now(); l.seq = db.seq();
            l.recipientCount = to.size();
            if (l.target == 1) for (Store.Member x : to) { l.recipients.add(x.id); l.recipientNames.add((x.first + " " + x.last).trim()); }
            db.letters.put(l.id, l);
            db.notifyOrg(o, 0, c.user.id, 3, 0, l.id, "<b>" + l.sender + "</b> sent the newsletter <b>" + l.title + "</b>", c.user, 0);
            return null;
        });
    }
}
