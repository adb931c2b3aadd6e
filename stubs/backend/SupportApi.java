// Stand-in for the shop's backend (the real server can't be had): side-menu services: call-centre and member chats,
// FAQ, announcements, support cases, feedback, favourites, online catalogue, returns, notifications.
package backend;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import backend.Backend.Req;
import backend.State.ChatLine;

final class SupportApi {
    static void register() {
        // call_center/ and friendship_services/ share these two file names: told apart by the folder
        Backend.route("get_chat_messages.php", q -> q.ex.getRequestURI().getPath().contains("/call_center/") ? callCentre(q) : memberChat(q));
        Backend.route("send_chat_message.php", q -> q.ex.getRequestURI().getPath().contains("/call_center/") ? sendCallCentre(q) : sendMemberChat(q));
        Backend.route("get_chat_list.php", SupportApi::chatList);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The member the request acts for: param i must be the session's member; null when not logged in or another one. */
    static String me(Req q, int i) {
        return q.member != null && q.member.equals(q.p(i)) ? q.member : null;
    }

    /** chat lines as the app reads them: side [#] date-time [#] text (encrypted twice) [#] "" ; side 1 = mine, 2 = the other's */
    static String lines(List<ChatLine> lines, String mine) {
        return lines.stream().map(l -> String.join("[#]", l.from.equals(mine) ? "1" : "2", l.at,
                Backend.encrypt(Backend.encrypt(l.text)), "")).collect(Collectors.joining("[##]"));
    }

    // ---------------------------------------------------------------------------------------------- call centre

    /** param2 push id, param3 member number ("" logged out) -> part1 lines, part2 agent name, part3 title */
    static String callCentre(Req q) {
        State s = Backend.state();
        String owner = q.p(3).isEmpty() ? q.p(2) : me(q, 3);
        if (owner == null || owner.isEmpty()) return q.dead ? q.reply("", "", "") : "";
        return q.reply(lines(s.callCentre.getOrDefault(owner, List.of()), owner), s.callCentreAgent, s.callCentreTitle);
    }

    /** param2 push id, param3 text (encrypted once more), param4 member number -> part1 OK/FAIL, part2 message */
    static String sendCallCentre(Req q) {
        String owner = q.p(4).isEmpty() ? q.p(2) : me(q, 4);
        String text = q.p(3).isEmpty() ? "" : Backend.decrypt(q.p(3)).trim();
        if (owner == null || owner.isEmpty()) return q.reply("FAIL", "Please log in again.");
        if (text.isEmpty()) return q.reply("FAIL", "The message is empty.");
        ChatLine l = new ChatLine();
        l.from = owner;
        l.at = now();
        l.text = text;
        Backend.state().callCentre.computeIfAbsent(owner, k -> new ArrayList<>()).add(l);
        return q.reply("OK", "");
    }

    // ---------------------------------------------------------------------------------------------- member chats

    static State.Chat chat(String a, String b, boolean create) {
        State s = Backend.state();
        for (State.Chat c : s.chats) if (c.members.contains(a) && c.members.contains(b)) return c;
        if (!create) return null;
        State.Chat c = new State.Chat();
        c.members.add(a);
        c.members.add(b);
        s.chats.add(c);
        return c;
    }

    /** param1 me, param2 partner -> part1 lines, part2 title, part3 partner name [#] avatar URL */
    static String memberChat(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        State.Member other = s.member(q.p(2));
        if (me == null || other == null || other.number.equals(me)) return q.dead ? q.reply("", "", "") : "";
        State.Chat c = chat(me, other.number, false);
        return q.reply(c == null ? "" : lines(c.lines, me), "Farmasi Chat",
                other.name + " " + other.surname + "[#]" + s.avatars.getOrDefault(other.number, ""));
    }

    /** param1 me, param2 partner, param3 text (encrypted once more) -> part1 OK/FAIL, part2 message */
    static String sendMemberChat(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        State.Member other = s.member(q.p(2));
        String text = q.p(3).isEmpty() ? "" : Backend.decrypt(q.p(3)).trim();
        if (me == null) return q.reply("FAIL", "Please log in again.");
        if (other == null || other.number.equals(me)) return q.reply("FAIL", "This member cannot be found.");
        if (text.isEmpty()) return q.reply("FAIL", "The message is empty.");
        ChatLine l = new ChatLine();
        l.from = me;
        l.at = now();
        l.text = text;
        chat(me, other.number, true).lines.add(l);
        return q.reply("OK", "");
    }

    /** param1 me -> part1 chats [##]: partner id [#] name [#] avatar [#] last text (encrypted twice) [#] its date-time; part2 title */
    static String chatList(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("", "") : "";
        List<String> rows = new ArrayList<>();
        for (State.Chat c : s.chats) {
            if (!c.members.contains(me) || c.lines.isEmpty()) continue;
            String otherId = c.members.get(0).equals(me) ? c.members.get(1) : c.members.get(0);
            State.Member other = s.member(otherId);
            ChatLine last = c.lines.get(c.lines.size() - 1);
            rows.add(String.join("[#]", otherId, other == null ? otherId : other.name + " " + other.surname,
                    s.avatars.getOrDefault(otherId, ""), Backend.encrypt(Backend.encrypt(last.text)), last.at));
        }
        return q.reply(String.join("[##]", rows), "Farmasi Chat");
    }

}
