// Stand-in for the shop's backend (the real server can't be had): the side menu's team, earnings and report pages.
package backend;

import com.google.gson.Gson;

import java.util.*;
import java.util.stream.Collectors;

import backend.Backend.Req;

final class TeamApi {
    static void register() {
        Backend.route("get_banks_data_list.php", TeamApi::banks);
        Backend.route("get_chain_bonus_transaction_data_list.php", TeamApi::chainBonuses);
        Backend.route("get_bonus_detail_data_list.php", TeamApi::bonuses);
        Backend.route("get_selected_bonus_detail.php", TeamApi::bonus);
        Backend.route("get_point_detail_data_list.php", TeamApi::points);
        Backend.route("get_transaction_report_data_list.php", TeamApi::transactions);
        Backend.route("get_suspended_members_data_list.php", TeamApi::suspended);
        Backend.route("get_top_100_list.php", TeamApi::top100);
        Backend.route("get_pano.php", TeamApi::panel);
        Backend.route("get_organizasyon_details.php", TeamApi::organisation);
        Backend.route("get_content_result.php", TeamApi::contents);
    }

    static State.Team team() { return Backend.state().team; }

    /** Whole body = encrypt(JSON {token, part1..}); no live session -> token LOGOUT. */
    static String json(Req q, Object... parts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", q.member == null ? "LOGOUT" : q.keep);
        for (int i = 0; i < parts.length; i++) m.put("part" + (i + 1), parts[i]);
        return Backend.encrypt(new Gson().toJson(m));
    }

    /** XML rows with encrypted parts; no live session -> token LOGOUT. */
    static String xml(Req q, String... parts) {
        return Backend.xml(q.member == null ? "LOGOUT" : q.keep, parts);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An HTML page: a heading and a table of rows (the first row is the header). */
    static String page(String heading, List<String[]> rows) {
        StringBuilder sb = new StringBuilder("<html><body><h3>").append(esc(heading)).append("</h3><table>");
        for (int i = 0; i < rows.size(); i++) {
            sb.append("<tr>");
            for (String c : rows.get(i)) sb.append(i == 0 ? "<th>" : "<td>").append(c).append(i == 0 ? "</th>" : "</td>");
            sb.append("</tr>");
        }
        if (rows.size() < 2) sb.append("<tr><td>No records.</td></tr>");
        return sb.append("</table></body></html>").toString();
    }

    static String fullName(String number) {
        State.Member m = Backend.state().member(number);
        return m == null ? number : m.name + " " + m.surname;
    }

    /** The member's whole downline, each with its generation (1 = sponsored by the member). */
    static Map<State.Member, Integer> downline(String number) {
        Map<State.Member, Integer> out = new LinkedHashMap<>();
        collect(number, 1, out);
        return out;
    }

    private static void collect(String number, int generation, Map<State.Member, Integer> out) {
        for (State.Member m : Backend.state().members)
            if (number.equals(m.sponsor) && !out.containsKey(m)) {
                out.put(m, generation);
                collect(m.number, generation + 1, out);
            }
    }

    static State.Stats stats(String number) {
        State.Stats s = team().stats.get(number);
        return s != null ? s : new State.Stats();
    }

    static String points(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** param2 country code -> part1 HTML of the company's bank accounts, part2 title */
    static String banks(Req q) {
        List<State.Bank> banks = team().banks.getOrDefault(q.p(2), team().banks.get("*"));
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Bank", "Account holder", "IBAN", "Branch"});
        for (State.Bank b : banks) rows.add(new String[]{esc(b.name), esc(b.holder), esc(b.iban), esc(b.branch)});
        return json(q, page("Pay your orders by bank transfer to one of these accounts.", rows), "Bank accounts");
    }

    /** -> part1 HTML of the member's chain-bonus transactions, part2 title */
    static String chainBonuses(Req q) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Date", "From", "Generation", "Amount"});
        double total = 0;
        for (State.ChainBonus c : team().chainBonuses)
            if (c.member.equals(q.member)) {
                rows.add(new String[]{c.date, esc(fullName(c.from)), c.generation, c.amount});
                total += Double.parseDouble(c.amount);
            }
        return json(q, page(String.format(Locale.ROOT, "Total: %.2f", total), rows), "Chain bonus");
    }

    /** -> part1 HTML of the member's bonuses, each linked as inapp://id, part2 title, part3 description */
    static String bonuses(Req q) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Period", "Bonus", "Amount"});
        double total = 0;
        for (State.Bonus b : team().bonuses)
            if (b.member.equals(q.member)) {
                rows.add(new String[]{b.period, "<a href=\"inapp://" + b.id + "\">" + esc(b.name) + "</a>", b.amount});
                total += Double.parseDouble(b.amount);
            }
        return json(q, page("Bonuses", rows), "Bonus details", String.format(Locale.ROOT, "Total of your bonuses: %.2f", total));
    }

    /** param2 bonus id -> part1 HTML of that bonus's lines; another member's or unknown bonus -> no reply */
    static String bonus(Req q) {
        State.Bonus b = team().bonuses.stream().filter(x -> x.id.equals(q.p(2)) && x.member.equals(q.member)).findFirst().orElse(null);
        if (q.member != null && b == null) return "";
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Detail", "Amount"});
        if (b != null) for (State.Option l : b.lines) rows.add(new String[]{esc(l.label), l.code});
        return json(q, page(b == null ? "" : b.name + " " + b.period + ": " + b.amount, rows));
    }

    /** param2 period label ("" = latest), param3 type code ("" = all) -> part1 HTML, part2 title, part3 [[period]], part4 [[label, code]] */
    static String points(Req q) {
        List<State.Point> mine = team().points.stream().filter(p -> p.member.equals(q.member)).collect(Collectors.toList());
        List<String> periods = mine.stream().map(p -> p.period).distinct().collect(Collectors.toList());
        String period = q.p(2).isEmpty() ? (periods.isEmpty() ? "" : periods.get(0)) : q.p(2);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Type", "Description", "Points"});
        double total = 0;
        for (State.Point p : mine)
            if (p.period.equals(period) && (q.p(3).isEmpty() || p.type.equals(q.p(3)))) {
                String type = team().pointTypes.stream().filter(t -> t.code.equals(p.type)).map(t -> t.label).findFirst().orElse(p.type);
                rows.add(new String[]{esc(type), esc(p.description), points(p.points)});
                total += p.points;
            }
        List<List<String>> periodRows = periods.stream().map(Collections::singletonList).collect(Collectors.toList());
        List<List<String>> typeRows = team().pointTypes.stream().map(t -> Arrays.asList(t.label, t.code)).collect(Collectors.toList());
        return json(q, page(period + ": " + points(total) + " points", rows), "Point details", periodRows, typeRows);
    }

    /** param2 date dd-MM-yyyy ("" = all; else from that day on), param3 type code, param4 description code -> part1 HTML, part2 title, part3/part4 [[label, code]] */
    static String transactions(Req q) {
        String from = "";
        if (!q.p(2).isEmpty()) {
            String[] d = q.p(2).split("-");
            from = d[2] + "-" + d[1] + "-" + d[0];
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Date", "Transaction", "Amount"});
        for (State.Transaction t : team().transactions)
            if (t.member.equals(q.member) && t.date.compareTo(from) >= 0 && (q.p(3).isEmpty() || t.type.equals(q.p(3)))
                    && (q.p(4).isEmpty() || t.description.equals(q.p(4))))
                rows.add(new String[]{t.date, esc(t.text), t.amount});
        rows.subList(1, rows.size()).sort((a, b) -> b[0].compareTo(a[0]));
        return json(q, page("Transactions", rows), "Transaction report", options(team().transactionTypes), options(team().transactionDescriptions));
    }

    static List<List<String>> options(List<State.Option> list) {
        return list.stream().map(t -> Arrays.asList(t.label, t.code)).collect(Collectors.toList());
    }

    /** -> part1 HTML of the suspended members of the downline, part2 title */
    static String suspended(Req q) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Number", "Name", "Phone", "Suspended on"});
        if (q.member != null)
            downline(q.member).forEach((m, g) -> {
                State.Stats s = stats(m.number);
                if (s.suspended) rows.add(new String[]{m.number, esc(m.name + " " + m.surname), m.phone, s.suspendedOn});
            });
        return json(q, page("Suspended members", rows), "Suspended members");
    }

    /** Whole body = encrypt(XML with encrypted parts): part1 ranks from 4 on [##], fields rank[#]number[#]name[#]colour; part2 the top three name[#]photo */
    static String top100(Req q) {
        List<State.Member> ranked = Backend.state().members.stream().filter(m -> team().stats.containsKey(m.number) && !stats(m.number).suspended)
                .sorted(Comparator.comparingDouble((State.Member m) -> stats(m.number).personalPoints).reversed()).limit(100).collect(Collectors.toList());
        List<String> rows = new ArrayList<>();
        for (int i = 3; i < ranked.size(); i++) {
            State.Member m = ranked.get(i);
            rows.add(String.join("[#]", String.valueOf(i + 1), m.number, m.name + " " + m.surname, i % 2 == 0 ? "FFFFFF" : "F5F5F5"));
        }
        List<String> top = new ArrayList<>();
        for (int i = 0; i < Math.min(3, ranked.size()); i++) {
            top.add(ranked.get(i).name + " " + ranked.get(i).surname);
            top.add(stats(ranked.get(i).number).photo);
        }
        return Backend.encrypt(xml(q, String.join("[##]", rows), String.join("[#]", top)));
    }

    /** param2 dashboard category id -> part1 tiles [##], fields id[#]title[#]image[#]segue */
    static String panel(Req q) {
        List<State.Tile> tiles = team().panel.getOrDefault(q.p(2), Collections.emptyList());
        return xml(q, tiles.stream().map(t -> String.join("[#]", t.id, t.title, t.image, t.segue)).collect(Collectors.joining("[##]")));
    }

    /** -> part1 HTML of the member's organisation: members per generation and level, group points */
    static String organisation(Req q) {
        if (q.member == null) return xml(q, "");
        Map<State.Member, Integer> down = downline(q.member);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Generation", "Members", "Managers", "Points"});
        down.values().stream().distinct().sorted().forEach(g -> {
            List<State.Member> ms = down.entrySet().stream().filter(e -> e.getValue().equals(g)).map(Map.Entry::getKey).collect(Collectors.toList());
            rows.add(new String[]{String.valueOf(g), String.valueOf(ms.size()),
                    String.valueOf(ms.stream().filter(m -> "Manager".equals(stats(m.number).level)).count()),
                    points(ms.stream().mapToDouble(m -> stats(m.number).personalPoints).sum())});
        });
        return xml(q, page("Group points: " + points(stats(q.member).groupPoints), rows));
    }

    /** -> part1 content rows [##], fields type[#]number[#]colour[#]name[#]title colour[#]title[#][#] */
    static String contents(Req q) {
        return xml(q, team().contents.stream().map(c -> String.join("[#]", c.type, c.number, c.color, c.name, c.titleColor, c.title, "", ""))
                .collect(Collectors.joining("[##]")));
    }
}
