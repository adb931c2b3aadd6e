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
        Backend.route("get_team_member_data_list.php", TeamApi::teamList);
        Backend.route("get_team_member_detail_list.php", TeamApi::memberDetail);
        Backend.route("get_team_member_order_list.php", TeamApi::memberOrders);
        Backend.route("get_report_data_list.php", TeamApi::report);
        Backend.route("get_activity_report_data_list.php", TeamApi::activityReport);
        Backend.page("tree.php", TeamApi::treePage);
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

    /** One member of the team list as the app reads it; children are fetched with the sub list. */
    static Map<String, Object> teamMember(State.Member m, int generation) {
        State.Stats s = stats(m.number);
        long firstGeneration = Backend.state().members.stream().filter(x -> m.number.equals(x.sponsor)).count();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", m.name + " " + m.surname);
        o.put("level", generation);
        o.put("request_customer_id", m.number);
        o.put("request_premium_status", s.premium);
        o.put("request_color", s.color);
        o.put("request_consultant_no", m.number);
        o.put("request_instant_level", s.level);
        o.put("request_total_personal_order_point", s.personalPoints);
        o.put("request_total_group_order_point", s.groupPoints);
        o.put("request_first_generation_count", String.valueOf(firstGeneration));
        o.put("request_has_sub_member", firstGeneration > 0);
        o.put("request_id", m.number);
        o.put("Objects", new ArrayList<>());
        return o;
    }

    /** The level filter (career level) and the three toggles: ORDERED has orders, PREMIUM is premium, SPONSOR has own members. */
    static boolean matches(State.Member m, String level, String toggle) {
        State.Stats s = stats(m.number);
        if (!level.isEmpty() && !level.equals(s.level)) return false;
        switch (toggle) {
            case "ORDERED": return Backend.state().orders.stream().anyMatch(o -> o.member.equals(m.number));
            case "PREMIUM": return "1".equals(s.premium);
            case "SPONSOR": return Backend.state().members.stream().anyMatch(x -> m.number.equals(x.sponsor));
            default: return true;
        }
    }

    /** param2 search (name or number), param4 level, param5 toggle -> part1 {Objects: members}, part2 {Objects: level[#]value}, part3 toggles,
     *  part4 tree URL (with the level, if one is sent). No filter: the first generation; a filter: every match in the downline. */
    static String teamList(Req q) {
        List<Map<String, Object>> list = new ArrayList<>();
        String search = q.p(2).toLowerCase(Locale.ROOT), level = q.p(4), toggle = q.p(5);
        boolean filtered = !search.isEmpty() || !level.isEmpty() || !toggle.isEmpty();
        if (q.member != null)
            downline(q.member).forEach((m, g) -> {
                if (!filtered && g != 1) return;
                if (!search.isEmpty() && !(m.name + " " + m.surname).toLowerCase(Locale.ROOT).contains(search) && !m.number.contains(search)) return;
                if (matches(m, level, toggle)) list.add(teamMember(m, g));
            });
        Map<String, Object> members = Collections.singletonMap("Objects", list);
        Map<String, Object> levels = Collections.singletonMap("Objects",
                team().levels.stream().map(l -> l.label + "[#]" + l.code).collect(Collectors.toList()));
        return json(q, members, levels, team().toggles, team().treeUrl + q.member
                + (level.isEmpty() ? "" : "&level=" + java.net.URLEncoder.encode(level, java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** the tree page (treeUrl + member [+ &level=level]): the member's downline, or those of it at that level; each links its profile as
     *  .../profile/personal/group/generation/id/number and its orders as .../orders/number, the path segments TeamManagementTree reads */
    static String treePage(Req q) {
        String member = q.form.getOrDefault("member", ""), level = q.form.getOrDefault("level", ""), base = team().treeUrl.replaceAll("/[^/]*$", "/");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Member", "Generation", "Sponsor", ""});
        downline(member).forEach((m, g) -> {
            if (!matches(m, level, "")) return;
            State.Stats s = stats(m.number);
            rows.add(new String[]{"<a href=\"" + base + "profile/" + points(s.personalPoints) + "/" + points(s.groupPoints) + "/" + g + "/"
                    + m.number + "/" + m.number + "\">" + esc(m.name + " " + m.surname) + "</a>",
                    String.valueOf(g), esc(fullName(m.sponsor)), "<a href=\"" + base + "orders/" + m.number + "\">Orders</a>"});
        });
        return page(fullName(member) + "'s team", rows);
    }

    /** param2 the member opened -> {token: {status_code 0 / 2 logout}, Objects: {Objects: their first generation}}; not of the downline -> no reply */
    static String teamSubList(Req q) {
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("status_code", q.member == null ? 2 : 0);
        token.put("access_token", "");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        List<Map<String, Object>> list = new ArrayList<>();
        if (q.member != null) {
            Map<State.Member, Integer> down = downline(q.member);
            State.Member parent = Backend.state().member(q.p(2));
            if (parent == null || !down.containsKey(parent)) return "";
            down.forEach((c, g) -> {
                if (parent.number.equals(c.sponsor) && matches(c, q.p(4), q.p(5))) list.add(teamMember(c, g));
            });
        }
        m.put("Objects", Collections.singletonMap("Objects", list));
        return Backend.encrypt(new Gson().toJson(m));
    }

    /** param2 member number -> part1 first[#]last[#]level[#]mail[#]phone[#]address[#]registered; not of the downline -> part1 "" */
    static String memberDetail(Req q) {
        State.Member m = Backend.state().member(q.p(2));
        if (q.member == null || m == null || !downline(q.member).containsKey(m)) return xml(q, "");
        State.Stats s = stats(m.number);
        return xml(q, String.join("[#]", m.name, m.surname, s.level, m.email, m.phone, s.address == null ? "" : s.address, m.joined));
    }

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /** param2 member, param3 period (yyyy-MM, "" = all), param4 sort -> part1 orders [##] date[#]number[#]total[#]status[#]payment[#]items[#]member[#];
     *  part2 sorts label[#]value, part3 periods label[#]value; a member outside the downline -> no reply */
    static String memberOrders(Req q) {
        State.Member m = Backend.state().member(q.p(2));
        if (q.member != null && (m == null || !(m.number.equals(q.member) || downline(q.member).containsKey(m)))) return "";
        List<State.Order> all = Backend.state().orders.stream().filter(o -> o.member.equals(q.p(2))).collect(Collectors.toList());
        List<State.Order> shown = all.stream().filter(o -> q.p(3).isEmpty() || o.date.startsWith(q.p(3))).collect(Collectors.toList());
        Comparator<State.Order> byDate = Comparator.comparing(o -> o.date);
        switch (q.p(4)) {
            case "DATE_ASC": shown.sort(byDate); break;
            case "TOTAL_DESC": shown.sort(Comparator.comparingDouble((State.Order o) -> o.total).reversed()); break;
            default: shown.sort(byDate.reversed());
        }
        String orders = shown.stream().map(o -> String.join("[#]", o.date, o.id, String.format(Locale.ROOT, "%.2f", o.total), o.status, o.payment, String.valueOf(o.lines.stream().mapToInt(l -> l.count).sum()), o.member, ""))
                .collect(Collectors.joining("[##]"));
        String sorts = "Newest first[#]DATE_DESC[##]Oldest first[#]DATE_ASC[##]Highest total[#]TOTAL_DESC";
        List<String> periods = new ArrayList<>(Collections.singletonList("All[#]"));
        all.stream().map(o -> o.date.substring(0, 7)).distinct().sorted(Comparator.reverseOrder())
                .forEach(p -> periods.add(MONTHS[Integer.parseInt(p.substring(5)) - 1] + " " + p.substring(0, 4) + "[#]" + p));
        return xml(q, orders, sorts, String.join("[##]", periods));
    }

    /** param2 report code ("" = the first) -> part1 HTML of that report over the downline, part2 title, part3 reports [[label, code]] */
    static String report(Req q) {
        String code = q.p(2).isEmpty() ? team().reports.get(0).code : q.p(2);
        State.Option chosen = team().reports.stream().filter(r -> r.code.equals(code)).findFirst().orElse(null);
        if (chosen == null) return "";
        Map<State.Member, Integer> down = q.member == null ? Collections.emptyMap() : downline(q.member);
        List<String[]> rows = new ArrayList<>();
        switch (code) {
            case "TEAM_POINTS":
                rows.add(new String[]{"Member", "Generation", "Personal points", "Group points"});
                down.entrySet().stream().sorted(Comparator.comparingDouble((Map.Entry<State.Member, Integer> e) -> stats(e.getKey().number).groupPoints).reversed())
                        .forEach(e -> rows.add(new String[]{esc(e.getKey().name + " " + e.getKey().surname), String.valueOf(e.getValue()),
                                points(stats(e.getKey().number).personalPoints), points(stats(e.getKey().number).groupPoints)}));
                break;
            case "TEAM_ORDERS":
                rows.add(new String[]{"Member", "Orders", "Total"});
                down.keySet().forEach(m -> {
                    List<State.Order> os = Backend.state().orders.stream().filter(o -> o.member.equals(m.number)).collect(Collectors.toList());
                    rows.add(new String[]{esc(m.name + " " + m.surname), String.valueOf(os.size()),
                            String.format(Locale.ROOT, "%.2f", os.stream().mapToDouble(o -> o.total).sum())});
                });
                break;
            default:
                rows.add(new String[]{"Member", "Registered", "Sponsor"});
                down.keySet().stream().sorted(Comparator.comparing((State.Member m) -> m.joined).reversed())
                        .forEach(m -> rows.add(new String[]{esc(m.name + " " + m.surname), m.joined, esc(fullName(m.sponsor))}));
        }
        return json(q, page(chosen.label, rows), "Reports", options(team().reports));
    }

    /** param2 month yyyy-MM ("" = the latest with orders) -> part1 HTML of who in the downline ordered then, part2 title, part3 periods [[label, value]] */
    static String activityReport(Req q) {
        Map<State.Member, Integer> down = q.member == null ? Collections.emptyMap() : downline(q.member);
        Set<String> numbers = down.keySet().stream().map(m -> m.number).collect(Collectors.toSet());
        List<String> months = Backend.state().orders.stream().filter(o -> numbers.contains(o.member)).map(o -> o.date.substring(0, 7)).distinct()
                .sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        String month = q.p(2).isEmpty() ? (months.isEmpty() ? "" : months.get(0)) : q.p(2);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Member", "Orders", "Total", "State"});
        int[] active = {0};
        down.keySet().forEach(m -> {
            List<State.Order> os = Backend.state().orders.stream().filter(o -> o.member.equals(m.number) && o.date.startsWith(month)).collect(Collectors.toList());
            if (!os.isEmpty()) active[0]++;
            rows.add(new String[]{esc(m.name + " " + m.surname), String.valueOf(os.size()),
                    String.format(Locale.ROOT, "%.2f", os.stream().mapToDouble(o -> o.total).sum()), os.isEmpty() ? "Inactive" : "Active"});
        });
        List<List<String>> periods = months.stream().map(p -> Arrays.asList(MONTHS[Integer.parseInt(p.substring(5)) - 1] + " " + p.substring(0, 4), p))
                .collect(Collectors.toList());
        return json(q, page(month + ": " + active[0] + " of " + down.size() + " members active", rows), "Activity report", periods);
    }
}
