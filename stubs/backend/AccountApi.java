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
        Backend.route("new_account.php", AccountApi::newAccount);
        // the sign-up form's team tree (NewUser) reads this list's token as a string, the team screen's as an object
        Backend.route("get_team_member_data_sub_list.php", q -> q.ex.getRequestURI().getPath().startsWith("/app/mobil/") ? subTeam(q) : TeamApi.teamSubList(q));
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
        Object v = name.equals("address") ? TeamApi.stats(m.number).address : State.Member.class.getField(name).get(m);
        return v == null ? "" : v.toString();
    }

    static void setField(State.Member m, String name, String value) throws Exception {
        if (name.equals("address")) stats(m.number).address = value;
        else State.Member.class.getField(name).set(m, value);
    }

    // The member's standing in the team, kept.
    static State.Stats stats(String number) {
        return Backend.state().team.stats.computeIfAbsent(number, n -> {
            State.Stats st = new State.Stats();
            st.level = "Consultant";
            st.premium = "0";
            st.color = "#E5007E";
            st.address = "";
            return st;
        });
    }

    static boolean suspended(State.Member m) {
        return TeamApi.stats(m.number).suspended;
    }

    /** Whether number is top or in top's team. */
    static boolean inTeam(String top, String number) {
        return top.equals(number) || TeamApi.downline(top).keySet().stream().anyMatch(m -> m.number.equals(number));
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
            if (!"0".equals(r.enabled)) setField(m, r.field, values[i].trim());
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
        String fields = s.accountForm.stream().filter(r -> r.callTypes.contains(q.p(4))).map(r -> String.join("[-]", "", r.label, "",
                r.required, r.type, r.type.equals("2") ? prefixes() : "", r.restricted)).collect(Collectors.joining("[--]"));
        String switches = s.accountSwitches.stream().map(w -> String.join("[-]", w.id, w.title, w.subtitle, w.pdf, w.required))
                .collect(Collectors.joining("[--]"));
        String countries = s.countries.stream().map(c -> String.join("[#]", c.id, c.name, c.locale, c.currency, c.language, c.code, c.flag))
                .collect(Collectors.joining("[##]"));
        return q.reply(fields, switches, "", countries, NAME_CHARS, MAIL_CHARS);
    }

    static String prefixes() {
        return Backend.state().phonePrefixes.stream().map(p -> String.join("[#]", p.label, p.flag, p.mask)).collect(Collectors.joining("[##]"));
    }

    static final String NAME_CHARS = "abcçdefgğhıijklmnoöprsştuüvyzqwxABCÇDEFGĞHIİJKLMNOÖPRSŞTUÜVYZQWXăâîșțĂÂÎȘȚ '-";
    static final String MAIL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+";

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
        if (downline && (sponsor.isEmpty() || !inTeam(q.p(25), sponsor))) return q.reply("FAIL", "The sponsor is not in your team.");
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
        Backend.Upload photo = q.files.get("file");
        if (photo != null) m.avatar = Base64.getEncoder().encodeToString(photo.data);
        s.members.add(m);
        stats(m.number).address = q.p(19).trim();
        java.util.Map<String, String> extra = new java.util.LinkedHashMap<>();
        for (int i : new int[]{12, 14, 15, 16, 17, 20, 26, 27, 28}) extra.put("param" + i, q.p(i));
        s.signUps.put(m.number, extra);
        return q.reply("OK", "Welcome " + m.name + "! Your member number is " + m.number + ".");
    }

    /** param2 a member of the signed-in member's team -> the whole body encrypted: {"token":"..","Objects":{"Objects":[their first generation]}} */
    static String subTeam(Req q) {
        java.util.Map<String, Object> o = new java.util.LinkedHashMap<>();
        o.put("token", q.member == null ? "LOGOUT" : q.keep);
        java.util.List<java.util.Map<String, Object>> list = new java.util.ArrayList<>();
        if (q.member != null && inTeam(q.member, q.p(2)))
            TeamApi.downline(q.member).forEach((c, g) -> { if (q.p(2).equals(c.sponsor)) list.add(TeamApi.teamMember(c, g)); });
        o.put("Objects", java.util.Collections.singletonMap("Objects", list));
        return Backend.encrypt(new com.google.gson.Gson().toJson(o));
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
        return m != null && suspended(m) && !digits(phone).isEmpty() && digits(m.phone).equals(digits(phone)) ? m : null;
    }

    /** param1 signed-in member, param2 identity number, param3 phone -> part1 number[#]number[#]name[#]surname[#]phone[#]..[#]joined
     *  (empty when no suspended member matches); part2 the screen's labels [#] */
    static String suspendedMember(Req q) {
        State.Member me = me(q);
        State.Member m = Backend.state().members.stream().filter(x -> x.identity.equals(q.p(2).trim())).findFirst().orElse(null);
        if (me == null || m == null || suspended(m.number, q.p(3)) == null) return q.reply("", "");
        return q.reply(String.join("[#]", m.number, m.number, m.name, m.surname, m.phone, "", "", "", "", "", TeamApi.stats(m.number).suspendedOn),
                String.join("[#]", Backend.state().unsuspendLabels));
    }

    // The member's row with their whole downline under it.
    static java.util.Map<String, Object> tree(State.Member m, int generation) {
        java.util.Map<String, Object> o = TeamApi.teamMember(m, generation);
        java.util.List<java.util.Map<String, Object>> children = new java.util.ArrayList<>();
        for (State.Member c : Backend.state().members) if (m.number.equals(c.sponsor)) children.add(tree(c, generation + 1));
        o.put("Objects", children);
        return o;
    }

    /** param1 member -> the whole body encrypted: {"token":{"status_code":0|2,"access_token":""},"part1":{"Objects":[me, my whole team under me]}} */
    static String sponsorTree(Req q) {
        java.util.Map<String, Object> o = new java.util.LinkedHashMap<>(), token = new java.util.LinkedHashMap<>();
        token.put("status_code", q.member == null ? 2 : 0);
        token.put("access_token", "");
        o.put("token", token);
        State.Member me = me(q);
        o.put("part1", java.util.Collections.singletonMap("Objects", me == null ? java.util.List.of() : java.util.List.of(tree(me, 0))));
        return Backend.encrypt(new com.google.gson.Gson().toJson(o));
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
        if (me == null || m == null || !suspended(m)) return q.reply("FAIL", "No suspended member was found.");
        String code = s.smsCodes.get(m.number);
        if (code == null || !code.equals(q.p(3).trim())) return q.reply("FAIL", "The SMS code is wrong.");
        if (sponsor == null || !inTeam(me.number, sponsor.number)) return q.reply("FAIL", "The sponsor is not in your team.");
        s.smsCodes.remove(m.number);
        stats(m.number).suspended = false;
        stats(m.number).suspendedOn = null;
        m.sponsor = sponsor.number;
        return q.reply("OK", m.name + " " + m.surname + " is active again, sponsored by " + sponsor.name + " " + sponsor.surname + ".");
    }

    /** param1, param2 the signed-in (suspended) member -> the request is filed; part1 OK/FAIL, part2 message */
    static String unsuspendIndividual(Req q) {
        State s = Backend.state();
        State.Member m = me(q);
        if (m == null || !suspended(m)) return q.reply("FAIL", "Your membership is not suspended.");
        if (s.reactivationRequests.contains(m.number)) return q.reply("FAIL", "You already sent a request.");
        s.reactivationRequests.add(m.number);
        return q.reply("OK", "Your request was sent.");
    }
}
