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
        Backend.route("get_incident_case_customer_data_list.php", SupportApi::cases);
        Backend.route("get_incident_case_filter_result.php", SupportApi::filterCases);
        Backend.route("get_incident_case_category_data_list.php", SupportApi::caseCategories);
        Backend.route("send_incident_case_request.php", SupportApi::newCase);
        Backend.route("send_comment.php", SupportApi::feedback);
        Backend.route("get_favorites_data_list.php", SupportApi::favorites);
        Backend.route("update_product_quantity_favorite.php", SupportApi::favoriteCount);
        Backend.route("remove_items_in_favorites.php", SupportApi::removeFavorite);
        Backend.route("send_favority_items_to_cart.php", SupportApi::favoritesToCart);
        Backend.route("get_notifications.php", SupportApi::notices);
        Backend.route("send_remove_notification_request.php", SupportApi::removeNotice);
        Backend.route("get_online_catalog.php", SupportApi::catalogue);
        Backend.route("get_return_sequence_list_v2.php", SupportApi::returns);
        Backend.route("send_second_delivery_request.php", SupportApi::secondDelivery);
        Backend.route("get_return_follow_list_v2.php", SupportApi::returnTracking);
        Backend.route("get_faq_data_list.php", SupportApi::faq);
        Backend.route("get_announcement_data_list.php", SupportApi::announcements);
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


    // ---------------------------------------------------------------------------------------------- support cases

    static final String[][] PERIODS = {{"All", "0"}, {"Last 30 days", "30"}, {"Last 365 days", "365"}};

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The member's cases matching the filters ("" = any), newest first, one page of them. */
    static String casePage(String member, String period, String type, String text, String page, String size) {
        State s = Backend.state();
        int days = number(period, 0), p = Math.max(1, number(page, 1)), n = Math.max(1, number(size, 10));
        String since = days > 0 ? java.time.LocalDate.now().minusDays(days).toString() : "";
        String needle = text.trim().toLowerCase(Locale.ROOT);
        return s.cases.stream()
                .filter(c -> c.member.equals(member) && (type.isEmpty() || c.category.equals(type)) && c.date.compareTo(since) >= 0
                        && (needle.isEmpty() || (c.number + " " + c.subject + " " + c.message).toLowerCase(Locale.ROOT).contains(needle)))
                .sorted(Comparator.comparing((State.SupportCase c) -> c.date).thenComparing(c -> c.number).reversed())
                .skip((long) (p - 1) * n).limit(n)
                .map(c -> String.join("[#]", c.number, c.date, categoryName(c.category), c.status,
                        c.message.length() > 40 ? c.message.substring(0, 40) + "..." : c.message))
                .collect(Collectors.joining("[##]"));
    }

    static String categoryName(String id) {
        return Backend.state().caseCategories.stream().filter(c -> c.id.equals(id)).map(c -> c.name).findFirst().orElse("");
    }

    /** param1 me, param3 page, param4 page size -> part1 cases, part2 periods, part3 types, part4 page size, part5 headers,
     *  part6 tiles, part7 search hint, part8 title */
    static String cases(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("", "", "", "10", "", "", "", "") : "";
        String size = q.p(4).isEmpty() ? "10" : q.p(4);
        return q.reply(casePage(me, "", "", "", q.p(3), size),
                Arrays.stream(PERIODS).map(x -> x[0] + "[#]" + x[1]).collect(Collectors.joining("[##]")),
                s.caseCategories.stream().map(c -> c.name + "[#]" + c.id).collect(Collectors.joining("[##]")),
                size, String.join("[#]", s.caseColumns),
                s.caseTiles.stream().map(x -> "[#]" + x.text + "[#]" + x.image).collect(Collectors.joining("[##]")),
                "Case no or text", "Support cases");
    }

    /** param1 me, param2 period id, param3 type id, param4 text, param6 page, param7 page size -> part1 cases */
    static String filterCases(Req q) {
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("") : "";
        return q.reply(casePage(me, q.p(2), q.p(3), q.p(4), q.p(6), q.p(7)));
    }

    /** param1 me -> part1 categories [##]: id [#] name [#] subs ([--]: id [-] name); part2 labels; part3 title */
    static String caseCategories(Req q) {
        State s = Backend.state();
        if (me(q, 1) == null) return q.dead ? q.reply("", "", "") : "";
        return q.reply(s.caseCategories.stream().map(c -> String.join("[#]", c.id, c.name,
                        c.subs.stream().map(x -> x.id + "[-]" + x.name).collect(Collectors.joining("[--]"))))
                        .collect(Collectors.joining("[##]")),
                "Add a photo[#]Send[#]Tell us what happened[#]Search a topic", "Choose a topic");
    }

    /** multipart: param1 me, param2 the chosen topic's name, param3 message, param5 (sub-)category id ("0" none); file part "file" */
    static String newCase(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in again.");
        String top = null;
        for (State.CaseCategory c : s.caseCategories) {
            if (c.id.equals(q.p(5))) top = c.id;
            for (State.CaseCategory sub : c.subs) if (sub.id.equals(q.p(5))) top = c.id;
        }
        if (top == null) return q.reply("FAIL", "Please choose a topic.");
        if (q.p(3).trim().isEmpty()) return q.reply("FAIL", "Please write your message.");
        State.SupportCase c = new State.SupportCase();
        c.number = "C-" + (5001 + s.cases.size());
        c.member = me;
        c.date = java.time.LocalDate.now().toString();
        c.category = top;
        c.subject = q.p(2);
        c.status = "Open";
        c.message = q.p(3).trim();
        Backend.Upload photo = q.files.get("file");
        if (photo != null && photo.data.length > 0) c.photo = photo.fileName;
        s.cases.add(c);
        return q.reply("OK", "Your case " + c.number + " is open.");
    }

    // ---------------------------------------------------------------------------------------------- feedback

    /** multipart: param1 me, param2 subject, param3 message; file part "file" -> part1 OK/FAIL, part2 message */
    static String feedback(Req q) {
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in again.");
        if (q.p(2).trim().isEmpty() || q.p(3).trim().isEmpty()) return q.reply("FAIL", "Please write a subject and a message.");
        State.Feedback f = new State.Feedback();
        f.member = me;
        f.subject = q.p(2).trim();
        f.comment = q.p(3).trim();
        f.at = now();
        Backend.Upload photo = q.files.get("file");
        if (photo != null && photo.data.length > 0) f.photo = photo.fileName;
        Backend.state().feedback.add(f);
        return q.reply("OK", "Thank you, your message has reached us.");
    }

    // ---------------------------------------------------------------------------------------------- favourites and cart

    static String price(double p) {
        return String.format(Locale.ROOT, "%.2f", p);
    }

    /** param1 me -> part1 favourites [##], 15 fields [#]: "", product id, discount %, name, price, currency, image, count,
     *  favourite id, discounted price (0.00 none), code, delivery 1, delivery 2, average price, discount text */
    static String favorites(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("") : "";
        return q.reply(s.favorites.stream().filter(f -> f.member.equals(me)).map(f -> {
            State.Product p = s.product(f.product);
            return String.join("[#]", "", p.id, String.valueOf(p.discount), p.name, price(p.price), p.currency, p.image,
                    String.valueOf(f.count), f.id, price(p.newPrice), p.code, p.delivery1, p.delivery2, price(p.averagePrice), p.discountText);
        }).collect(Collectors.joining("[##]")));
    }

    static State.Favorite favorite(String member, String id) {
        return Backend.state().favorites.stream().filter(f -> f.member.equals(member) && f.id.equals(id)).findFirst().orElse(null);
    }

    /** param1 me, param2 favourite id, param3 product id, param4 new count -> part1 OK/FAIL, part2 message */
    static String favoriteCount(Req q) {
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in again.");
        State.Favorite f = favorite(me, q.p(2));
        int count = number(q.p(4), 0);
        if (f == null || !f.product.equals(q.p(3))) return q.reply("FAIL", "This product is no longer in your favourites.");
        if (count < 1) return q.reply("FAIL", "The quantity must be at least 1.");
        f.count = count;
        return q.reply("OK", "");
    }

    /** param1 me, param2 favourite id -> part1 OK/FAIL, part2 message */
    static String removeFavorite(Req q) {
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in again.");
        State.Favorite f = favorite(me, q.p(2));
        if (f == null) return q.reply("FAIL", "This product is no longer in your favourites.");
        Backend.state().favorites.remove(f);
        return q.reply("OK", "");
    }

    /** Adds count of the product to the member's cart; returns the number of products in it. */
    static int putInCart(String member, State.Product p, int count) {
        List<State.CartLine> cart = Backend.state().carts.computeIfAbsent(member, k -> new ArrayList<>());
        State.CartLine line = CartApi.line(cart, p.id);
        if (line == null) {
            line = new State.CartLine(p, 0);
            cart.add(line);
        }
        line.count += count;
        return cart.stream().mapToInt(l -> l.count).sum();
    }

    /** param1 me -> part1 OK/FAIL, part2 message: every favourite goes into the cart with its count */
    static String favoritesToCart(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in to shop.");
        List<State.Favorite> mine = s.favorites.stream().filter(f -> f.member.equals(me)).collect(Collectors.toList());
        if (mine.isEmpty()) return q.reply("FAIL", "Your favourites list is empty.");
        for (State.Favorite f : mine) putInCart(me, s.product(f.product), f.count);
        return q.reply("OK", mine.size() + " products are in your cart.");
    }

    // ---------------------------------------------------------------------------------------------- notifications

    /** The Notifications screen's host sends its params in Base64 and reads Base64 parts (the token stays AES);
     *  the home tab's NotificationFragment uses AES throughout. */
    static boolean base64(Req q) {
        String host = q.ex.getRequestHeaders().getFirst("Host");
        return host != null && host.startsWith("api.retail-backend.example");
    }

    static String param(Req q, int i) {
        if (!base64(q)) return q.p(i);
        String v = q.form.get("param" + i);
        return v == null ? "" : new String(Base64.getDecoder().decode(v), java.nio.charset.StandardCharsets.UTF_8);
    }

    static String replyIn(Req q, String... parts) {
        if (!base64(q)) return q.reply(parts);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><token>")
                .append(Backend.encrypt(q.dead ? "LOGOUT" : q.keep)).append("</token>");
        for (int i = 0; i < parts.length; i++)
            sb.append("<part").append(i + 1).append('>').append(Base64.getEncoder().encodeToString(parts[i].getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                    .append("</part").append(i + 1).append('>');
        return sb.append("</row></rows>").toString();
    }

    static String meIn(Req q) {
        return q.member != null && q.member.equals(param(q, 1)) ? q.member : null;
    }

    /** param1 me -> part1 notifications [##], newest first: id [#] title [#] text [#] date [#] sender */
    static String notices(Req q) {
        String me = meIn(q);
        if (me == null) return q.dead ? replyIn(q, "") : "";
        return replyIn(q, Backend.state().notices.stream().filter(n -> n.member.equals(me))
                .sorted(Comparator.comparing((State.Notice n) -> n.date).reversed())
                .map(n -> String.join("[#]", n.id, n.title, n.text, n.date, n.sender)).collect(Collectors.joining("[##]")));
    }

    /** param1 me, param2 notification id -> part1 OK/FAIL, part2 message */
    static String removeNotice(Req q) {
        String me = meIn(q);
        if (me == null) return replyIn(q, "FAIL", "Please log in again.");
        String id = param(q, 2);
        if (!Backend.state().notices.removeIf(n -> n.member.equals(me) && n.id.equals(id)))
            return replyIn(q, "FAIL", "This notification is already removed.");
        return replyIn(q, "OK", "");
    }

    // ---------------------------------------------------------------------------------------------- online catalogue

    /** param1 me -> part1 sections [##] (label [#] page [#] [#]), part2 name [#] subtitle, part3 pages [###] of products [##]
     *  of 16 fields [#] (id, discount, title, name, price, new price, code, image, 8 unused), part4 page labels (","), part5 page images [#] */
    static String catalogue(Req q) {
        State s = Backend.state();
        if (me(q, 1) == null) return q.dead ? q.reply("", "", "", "", "") : "";
        State.Catalogue c = s.catalogue;
        List<String> sections = new ArrayList<>(), pages = new ArrayList<>();
        for (int i = 0; i < c.pages.size(); i++) {
            sections.add(String.join("[#]", "Page " + c.pages.get(i).label, String.valueOf(i), "", ""));
            pages.add(c.pages.get(i).products.stream().map(s::product).map(p -> String.join("[#]", p.id, String.valueOf(p.discount), p.discountText,
                    p.name, price(p.price), price(p.newPrice > 0 ? p.newPrice : p.price), p.code, p.image, "", "", "", "", "", "", "", ""))
                    .collect(Collectors.joining("[##]")));
        }
        return q.reply(String.join("[##]", sections), c.name + "[#]" + c.subtitle, String.join("[###]", pages),
                c.pages.stream().map(x -> x.label).collect(Collectors.joining(",")),
                c.pages.stream().map(x -> x.image).collect(Collectors.joining("[#]")));
    }

    // ---------------------------------------------------------------------------------------------- returns

    static final String[][] RETURN_TYPES = {{"Product returns", "1"}, {"Parcels back at the depot", "2"}};

    static String returnRow(State.Return r, boolean withLink) {
        String action = r.type.equals("2") && !r.secondDelivery && withLink
                ? "<a href=\"inapp://" + r.id + "/" + (r.deliveries + 1) + "\">Request a second delivery</a>" : "";
        return "<tr><td>" + r.id + "</td><td>" + r.date + "</td><td>Order " + r.order + "</td><td>" + r.product + "</td><td>"
                + r.status + "</td><td>" + action + "</td></tr>";
    }

    /** param1 me, param2 period (days), param3 type, param4 text, param9 page, param10 page size -> part1 HTML
     *  (links inapp://return/delivery), part2 types, part3 periods */
    static String returns(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("", "", "") : "";
        int days = number(q.p(2), 0), page = Math.max(1, number(q.p(9), 1)), size = Math.max(1, number(q.p(10), 10));
        String since = days > 0 ? java.time.LocalDate.now().minusDays(days).toString() : "";
        String type = q.p(3), needle = q.p(4).trim().toLowerCase(Locale.ROOT);
        String rows = s.returns.stream()
                .filter(r -> r.member.equals(me) && (type.isEmpty() || r.type.equals(type)) && r.date.compareTo(since) >= 0
                        && (needle.isEmpty() || (r.id + " " + r.order + " " + r.product).toLowerCase(Locale.ROOT).contains(needle)))
                .sorted(Comparator.comparing((State.Return r) -> r.date).reversed())
                .skip((long) (page - 1) * size).limit(size).map(r -> returnRow(r, true)).collect(Collectors.joining());
        String html = rows.isEmpty() ? "<p>No returns found.</p>"
                : "<table><tr><th>Return</th><th>Date</th><th>Order</th><th>Product</th><th>Status</th><th></th></tr>" + rows + "</table>";
        return q.reply(html, Arrays.stream(RETURN_TYPES).map(x -> x[0] + "[#]" + x[1]).collect(Collectors.joining("[##]")),
                Arrays.stream(PERIODS).map(x -> x[0] + "[#]" + x[1]).collect(Collectors.joining("[##]")));
    }

    /** param1 me, param2 return id, param3 the delivery asked for -> part1 OK/FAIL, part2 message */
    static String secondDelivery(Req q) {
        String me = me(q, 1);
        if (me == null) return q.reply("FAIL", "Please log in again.");
        State.Return r = Backend.state().returns.stream().filter(x -> x.member.equals(me) && x.id.equals(q.p(2))).findFirst().orElse(null);
        if (r == null || !r.type.equals("2")) return q.reply("FAIL", "This parcel cannot be delivered again.");
        if (r.secondDelivery || number(q.p(3), 0) != r.deliveries + 1) return q.reply("FAIL", "A second delivery is already requested.");
        r.secondDelivery = true;
        r.status = "Second delivery requested";
        return q.reply("OK", "");
    }

    /** param1 me -> part1 HTML of the member's returns and their state, part2 title */
    static String returnTracking(Req q) {
        State s = Backend.state();
        String me = me(q, 1);
        if (me == null) return q.dead ? q.reply("", "") : "";
        String rows = s.returns.stream().filter(r -> r.member.equals(me)).sorted(Comparator.comparing((State.Return r) -> r.date).reversed())
                .map(r -> returnRow(r, false)).collect(Collectors.joining());
        return q.reply(rows.isEmpty() ? "<p>You have no returns.</p>" : "<table>" + rows + "</table>", "Return tracking");
    }

    // ---------------------------------------------------------------------------------------------- FAQ and announcements

    /** -> part1 questions [##]: question [#] answer; part2 title (no login needed) */
    static String faq(Req q) {
        return q.reply(Backend.state().faq.stream().map(f -> f.question + "[#]" + f.answer).collect(Collectors.joining("[##]")), "FAQ");
    }

    /** -> part1 announcements [##], newest first: title [#] text [#] date [#] image; part2 title (no login needed) */
    static String announcements(Req q) {
        return q.reply(Backend.state().announcements.stream().sorted(Comparator.comparing((State.Announcement a) -> a.date).reversed())
                .map(a -> String.join("[#]", a.title, a.text, a.date, a.image)).collect(Collectors.joining("[##]")), "Announcements");
    }
}
