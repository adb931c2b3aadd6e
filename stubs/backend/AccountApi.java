// Stand-in for the shop's backend (the real server can't be had): accounts: sign-up, profile, avatar, password recovery,
// team tree and reactivation of suspended members.
package backend;

import java.util.Base64;
import java.util.stream.Collectors;

import backend.Backend.Req;

final class AccountApi {
    static void register() {
        Backend.route("password_recovery.php", AccountApi::passwordRecovery);
        Backend.route("get_account_setting_data_list.php", AccountApi::profile);
        Backend.route("change_account_settings.php", AccountApi::saveProfile);
        Backend.route("add_profile_image.php", AccountApi::avatar);
        Backend.route("get_new_account_setting_list.php", AccountApi::accountForm);
        Backend.route("get_city_data_list.php", AccountApi::cities);
        Backend.route("get_region_data_list.php", AccountApi::regions);
        Backend.route("new_account.php", AccountApi::newAccount);
        Backend.route("get_team_member_data_list.php", AccountApi::team);
        Backend.route("get_team_member_data_sub_list.php", AccountApi::subTeam);
        Backend.route("get_team_member_detail_list.php", AccountApi::memberDetail);
        Backend.document("agreement.pdf", AccountApi::agreement);
        Backend.route("get_selected_suspended_team_member_details.php", AccountApi::suspendedMember);
        Backend.route("get_team_sponsor_data_list.php", AccountApi::sponsorTree);
        Backend.route("send_unsuspend_sponsor_sms_request.php", AccountApi::unsuspendSms);
        Backend.route("send_unsuspend_sponsor_request.php", AccountApi::unsuspendWithSponsor);
        Backend.route("send_unsuspend_individual_request.php", AccountApi::unsuspendIndividual);
    }

    /** The logged-in member whose number the request names in param1, or null. */
    static State.Member me(Req q) {
        return q.member != null && q.member.equals(q.p(1)) ? Backend.state().member(q.member) : null;
    }

    static String field(State.Member m, String name) throws Exception {
        Object v = State.Member.class.getField(name).get(m);
        return v == null ? "" : v.toString();
    }

    /** param1 member -> part1 rows [--]: label[-]value[-]type[-]enabled[-]options [#]; part2 sponsor link title[#]link */
    static String profile(Req q) throws Exception {
        State.Member m = me(q);
        if (m == null) return q.reply("", "");
        StringBuilder rows = new StringBuilder();
        for (State.ProfileRow r : Backend.state().profileForm) {
            if (rows.length() > 0) rows.append("[--]");
            rows.append(String.join("[-]", r.label, field(m, r.field), r.type, r.enabled, String.join("[#]", r.options)));
        }
        return q.reply(rows.toString(), "Your sponsor link[#]https://shop.example/join?sponsor=" + m.number);
    }

    /** param1 member, param23 the form's values [#] in its order -> part1 OK/FAIL, part2 message */
    static String saveProfile(Req q) throws Exception {
        State.Member m = me(q);
        if (m == null) return q.reply("FAIL", "Please log in again.");
        String[] values = q.p(23).split("\\[#\\]", -1);
        java.util.List<State.ProfileRow> form = Backend.state().profileForm;
        if (values.length != form.size()) return q.reply("FAIL", "The form is incomplete.");
        for (int i = 0; i < values.length; i++) {
            State.ProfileRow r = form.get(i);
            if (r.label.endsWith("*") && values[i].trim().isEmpty()) return q.reply("FAIL", "Please fill in " + r.label.replace("*", "") + ".");
            if (r.type.equals("6") && !values[i].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return q.reply("FAIL", "Please enter a valid e-mail address.");
        }
        for (int i = 0; i < values.length; i++) {
            State.ProfileRow r = form.get(i);
            if (!"0".equals(r.enabled)) State.Member.class.getField(r.field).set(m, values[i].trim());
        }
        return q.reply("OK", "Your profile was saved.");
    }

    /** param1 member, file the picture -> part1 OK/FAIL, part2 message, part3 the new avatar (Base64) */
    static String avatar(Req q) {
        State.Member m = me(q);
        if (m == null) return q.reply("FAIL", "Please log in again.", "");
        Backend.Upload file = q.files.get("file");
        if (file == null || file.data.length == 0) return q.reply("FAIL", "No picture was sent.", "");
        m.avatar = Base64.getEncoder().encodeToString(file.data);
        return q.reply("OK", "Your picture was saved.", m.avatar);
    }

    /** param1 member number, param3 country code -> part1 OK/FAIL, part2 message */
    static String passwordRecovery(Req q) {
        State.Member m = Backend.state().member(q.p(1).trim());
        if (m == null) return q.reply("FAIL", "No member with the number " + q.p(1).trim() + " was found.");
        Backend.state().passwordResets.add(m.number);
        return q.reply("OK", "A new password was sent to " + m.email + ".");
    }

    /** param4 call type -> part1 fields [--]: value[-]label[-][-]required[-]type[-]phone prefixes [##]/[#][-]restricted;
     *  part2 switches [--]: id[-]title[-]subtitle[-]pdf[-]required message; part4 countries [##]; part5/6 allowed characters */
    static String accountForm(Req q) {
        State s = Backend.state();
        State.Country home = q.member != null ? s.country(s.member(q.member).country) : null;
        String fields = s.accountForm.stream().filter(r -> r.callTypes.contains(q.p(4))).map(r -> String.join("[-]", "", r.label, "",
                r.required, r.type, r.type.equals("2") ? prefixes(home) : "", r.restricted)).collect(Collectors.joining("[--]"));
        String switches = s.accountSwitches.stream().map(w -> String.join("[-]", w.id, w.title, w.subtitle, w.pdf, w.required))
                .collect(Collectors.joining("[--]"));
        String countries = s.countries.stream().map(c -> String.join("[#]", c.id, c.name, c.locale, c.currency, c.language, c.code, c.flag))
                .collect(Collectors.joining("[##]"));
        return q.reply(fields, switches, "", countries, NAME_CHARS, MAIL_CHARS);
    }

    static final String NAME_CHARS = "abcçdefgğhıijklmnoöprsştuüvyzqwxABCÇDEFGĞHIİJKLMNOÖPRSŞTUÜVYZQWXăâîșțĂÂÎȘȚ '-";
    static final String MAIL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+";

    // The phone prefixes, the member's country's first.
    static String prefixes(State.Country home) {
        java.util.List<State.Prefix> l = new java.util.ArrayList<>();
        if (home != null) l.addAll(Backend.state().phonePrefixes.getOrDefault(home.code, java.util.List.of()));
        Backend.state().phonePrefixes.forEach((code, p) -> { if (home == null || !code.equals(home.code)) l.addAll(p); });
        return l.stream().map(p -> String.join("[#]", p.text, p.flag, p.mask)).collect(Collectors.joining("[##]"));
    }

    /** param1 country id, param4 region code (optional) -> part1 cities [##]: key[#]name[#]districts [-] */
    static String cities(Req q) {
        return q.reply(Backend.state().cities.getOrDefault(q.p(1), java.util.List.of()).stream()
                .filter(c -> q.p(4).isEmpty() || c.region.equals(q.p(4)))
                .map(c -> String.join("[#]", c.key, c.name, String.join("[-]", c.districts))).collect(Collectors.joining("[##]")));
    }

    /** param1 country id -> part1 regions [##]: name[#]code */
    static String regions(Req q) {
        return q.reply(Backend.state().regions.getOrDefault(q.p(1), java.util.List.of()).stream()
                .map(r -> r.name + "[#]" + r.code).collect(Collectors.joining("[##]")));
    }

    /** Multipart: param1..28 as NewUser sends them, file the photo -> part1 OK/FAIL, part2 message. The new member gets
     *  the next number; the sponsor is param22 (a downline sign-up's must be in the signed-in member's team, param25). */
    static String newAccount(Req q) {
        State s = Backend.state();
        if (q.p(1).trim().isEmpty() || q.p(2).trim().isEmpty()) return q.reply("FAIL", "Please enter your name and surname.");
        if (!q.p(3).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return q.reply("FAIL", "Please enter a valid e-mail address.");
        if (s.members.stream().anyMatch(m -> m.email.equalsIgnoreCase(q.p(3).trim())))
            return q.reply("FAIL", "The e-mail address " + q.p(3).trim() + " is already registered.");
        if (!q.p(4).matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}")) return q.reply("FAIL", "The password is too weak.");
        String sponsor = q.p(22).trim();
        if (!sponsor.isEmpty() && s.member(sponsor) == null) return q.reply("FAIL", "No sponsor with the number " + sponsor + " was found.");
        boolean downline = s.member(q.p(25)) != null;
        if (downline && (sponsor.isEmpty() || !s.inTeam(q.p(25), sponsor))) return q.reply("FAIL", "The sponsor is not in your team.");
        State.Country country = s.countries.stream().filter(c -> c.id.equals(q.p(16))).findFirst().orElse(null);
        if (country == null) return q.reply("FAIL", "Please select your country.");
        State.Member m = new State.Member();
        m.number = String.valueOf(s.members.stream().mapToLong(x -> Long.parseLong(x.number)).max().orElse(1000000) + 1);
        m.password = q.p(4);
        m.name = q.p(1).trim();
        m.surname = q.p(2).trim();
        m.email = q.p(3).trim();
        m.phone = q.p(5).trim();
        m.title = "Consultant";
        m.sponsor = sponsor;
        m.country = country.code;
        m.joined = java.time.LocalDate.now().toString();
        m.address = q.p(19).trim();
        Backend.Upload photo = q.files.get("file");
        if (photo != null) m.avatar = Base64.getEncoder().encodeToString(photo.data);
        s.members.add(m);
        java.util.Map<String, String> extra = new java.util.LinkedHashMap<>();
        for (int i : new int[]{12, 14, 15, 16, 17, 20, 26, 27, 28}) extra.put("param" + i, q.p(i));
        s.signUps.put(m.number, extra);
        return q.reply("OK", "Welcome " + m.name + "! Your member number is " + m.number + ".");
    }

    // A team member as the team tree's JSON has it; children only when asked for.
    static com.google.gson.JsonObject node(State.Member m, int level) {
        State s = Backend.state();
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("name", m.name + " " + m.surname);
        o.addProperty("level", level);
        o.addProperty("request_customer_id", m.number);
        o.addProperty("request_premium_status", "0");
        o.addProperty("request_color", "suspended".equals(m.status) ? "#9E9E9E" : "#E5007E");
        o.addProperty("request_consultant_no", m.number);
        o.addProperty("request_instant_level", m.title);
        o.addProperty("request_total_personal_order_point", m.points);
        o.addProperty("request_total_group_order_point", groupPoints(m));
        o.addProperty("request_first_generation_count", String.valueOf(s.downline(m.number).size()));
        o.addProperty("request_has_sub_member", !s.downline(m.number).isEmpty());
        o.addProperty("request_id", m.number);
        o.add("Objects", new com.google.gson.JsonArray());
        return o;
    }

    static double groupPoints(State.Member m) {
        return m.points + Backend.state().downline(m.number).stream().mapToDouble(AccountApi::groupPoints).sum();
    }

    static com.google.gson.JsonArray nodes(java.util.List<State.Member> l, int level) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (State.Member m : l) a.add(node(m, level));
        return a;
    }

    /** param1 member -> the whole body encrypted: {"token":..,"part1":{"Objects":[me]}} */
    static String team(Req q) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("token", q.dead ? "LOGOUT" : q.keep);
        com.google.gson.JsonObject part1 = new com.google.gson.JsonObject();
        State.Member me = me(q);
        part1.add("Objects", nodes(me == null ? java.util.List.of() : java.util.List.of(me), 0));
        o.add("part1", part1);
        return Backend.encrypt(o.toString());
    }

    /** param1 member, param2 a member of their team -> the whole body encrypted: {"token":..,"Objects":{"Objects":[its downline]}} */
    static String subTeam(Req q) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("token", q.dead ? "LOGOUT" : q.keep);
        com.google.gson.JsonObject objects = new com.google.gson.JsonObject();
        State.Member me = me(q);
        boolean mine = me != null && Backend.state().inTeam(me.number, q.p(2));
        objects.add("Objects", nodes(mine ? Backend.state().downline(q.p(2)) : java.util.List.of(), 1));
        o.add("Objects", objects);
        return Backend.encrypt(o.toString());
    }

    /** param1 member, param2 a member of their team -> part1 name[#]surname[#]title[#]e-mail[#]phone[#]address[#]joined */
    static String memberDetail(Req q) {
        State.Member me = q.member == null ? null : Backend.state().member(q.member);
        State.Member m = Backend.state().member(q.p(2));
        if (me == null || m == null || !Backend.state().inTeam(me.number, m.number)) return q.reply("");
        return q.reply(String.join("[#]", m.name, m.surname, m.title, m.email, m.phone, m.address, m.joined));
    }

    /** The agreement as a PDF document, one page per text. */
    static byte[] agreement() {
        java.util.List<String> pages = Backend.state().agreement;
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offsets = new java.util.ArrayList<>();
        int n = pages.size();
        java.util.List<String> objs = new java.util.ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        for (int i = 0; i < n; i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (4 + 2 * i) + " 0 R /Resources << /Font << /F1 " + (3 + 2 * n) + " 0 R >> >> >>");
            String text = "BT /F1 12 Tf 50 800 Td (" + pages.get(i).replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    // The suspended member with that number whose phone is given.
    static State.Member suspended(String number, String phone) {
        State.Member m = Backend.state().member(number);
        return m != null && "suspended".equals(m.status) && !digits(phone).isEmpty() && digits(m.phone).equals(digits(phone)) ? m : null;
    }

    /** param1 signed-in member, param2 identity number, param3 phone -> part1 number[#]number[#]name[#]surname[#]phone[#]..[#]joined
     *  (empty when no suspended member matches); part2 the screen's labels [#] */
    static String suspendedMember(Req q) {
        State.Member me = me(q);
        State.Member m = Backend.state().members.stream().filter(x -> x.identity.equals(q.p(2).trim())).findFirst().orElse(null);
        if (me == null || m == null || suspended(m.number, q.p(3)) == null) return q.reply("", "");
        return q.reply(String.join("[#]", m.number, m.number, m.name, m.surname, m.phone, "", "", "", "", "", m.joined),
                String.join("[#]", Backend.state().unsuspendLabels));
    }

    static com.google.gson.JsonObject tree(State.Member m, int level) {
        com.google.gson.JsonObject o = node(m, level);
        com.google.gson.JsonArray children = new com.google.gson.JsonArray();
        for (State.Member c : Backend.state().downline(m.number)) children.add(tree(c, level + 1));
        o.add("Objects", children);
        return o;
    }

    /** param1 member -> the whole body encrypted: {"token":{"status_code":0|2,"access_token":""},"part1":{"Objects":[my whole team]}} */
    static String sponsorTree(Req q) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject(), token = new com.google.gson.JsonObject(), part1 = new com.google.gson.JsonObject();
        token.addProperty("status_code", q.dead ? 2 : 0);
        token.addProperty("access_token", "");
        o.add("token", token);
        State.Member me = me(q);
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        if (me != null) a.add(tree(me, 0));
        part1.add("Objects", a);
        o.add("part1", part1);
        return Backend.encrypt(o.toString());
    }

    /** param2 suspended member, param3 their phone -> a code is sent to the phone; part1 OK/FAIL, part2 message */
    static String unsuspendSms(Req q) {
        State s = Backend.state();
        State.Member m = suspended(q.p(2), q.p(3));
        if (me(q) == null || m == null) return q.reply("FAIL", "No suspended member with this phone was found.");
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        s.smsCodes.put(m.number, code);
        State.Sms sms = new State.Sms();
        sms.phone = m.phone;
        sms.text = "Your reactivation code: " + code;
        s.smsOutbox.add(sms);
        return q.reply("OK", "The code was sent to " + m.phone + ".");
    }

    /** param2 suspended member, param3 the SMS code, param4 the new sponsor (in the signed-in member's team) -> part1 OK/FAIL, part2 */
    static String unsuspendWithSponsor(Req q) {
        State s = Backend.state();
        State.Member me = me(q), m = s.member(q.p(2)), sponsor = s.member(q.p(4));
        if (me == null || m == null || !"suspended".equals(m.status)) return q.reply("FAIL", "No suspended member was found.");
        String code = s.smsCodes.get(m.number);
        if (code == null || !code.equals(q.p(3).trim())) return q.reply("FAIL", "The SMS code is wrong.");
        if (sponsor == null || !s.inTeam(me.number, sponsor.number)) return q.reply("FAIL", "The sponsor is not in your team.");
        s.smsCodes.remove(m.number);
        m.status = "active";
        m.sponsor = sponsor.number;
        return q.reply("OK", m.name + " " + m.surname + " is active again, sponsored by " + sponsor.name + " " + sponsor.surname + ".");
    }

    /** param1, param2 the signed-in (suspended) member -> the request is filed; part1 OK/FAIL, part2 message */
    static String unsuspendIndividual(Req q) {
        State s = Backend.state();
        State.Member m = me(q);
        if (m == null || !"suspended".equals(m.status)) return q.reply("FAIL", "Your membership is not suspended.");
        if (s.reactivationRequests.contains(m.number)) return q.reply("FAIL", "You already sent a request.");
        s.reactivationRequests.add(m.number);
        return q.reply("OK", "Your request was sent.");
    }
}
