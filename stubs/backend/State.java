// Stand-in for the shop's backend (the real server can't be had): its data, loaded from seed.json and changed by the endpoints.
package backend;

import java.util.*;

public class State {
    public App app;
    /** language id ("1" tr, "2" en) -> hint over the country list */
    public Map<String, String> regionName;
    public List<Country> countries;
    /** country code, or "*" for the rest -> intro slides */
    public Map<String, List<Slide>> intro;
    public List<Member> members;
    /** access_token -> member number */
    public Map<String, String> sessions = new HashMap<>();
    /** device id -> push token, from the intro request */
    public Map<String, String> devices = new HashMap<>();

    public static class App { public String version, link; public boolean repair; public Map<String, Text> repairMessage, updateMessage; }
    public static class Text { public String title, text; }
    public static class Country { public String id, name, locale, currency, language, code, flag; public List<Language> languages = new ArrayList<>(); }
    public static class Language { public String name, locale; }
    public static class Slide { public String title, text, image, background; }
    public static class Member { public String number, password, name, surname, email, phone, title, sponsor, country, joined;
        // account area: the profile's further fields, the avatar (Base64 JPEG), status "active"/"suspended"
        public String gender = "", address = "", avatar = "", status = "active", identity = "";
        public double points; }

    // account area: password resets sent (member numbers)
    public List<String> passwordResets = new ArrayList<>();
    /** the profile form: one row per member field */
    public List<ProfileRow> profileForm;
    public static class ProfileRow { public String label, field, type, enabled; public List<String> options = new ArrayList<>(); }
    /** the new-account form: its fields (type codes as the app reads them), for the call types listed */
    public List<AccountRow> accountForm;
    public static class AccountRow { public String label, required, type, restricted = "0"; public List<String> callTypes; }
    /** phone prefixes by country code: text, flag, mask */
    public Map<String, List<Prefix>> phonePrefixes;
    public static class Prefix { public String text, flag, mask; }
    /** the form's switches: id, texts, the agreement's PDF, the message when a required one is off */
    public List<Switch> accountSwitches;
    public static class Switch { public String id, title, subtitle, pdf = "", required = ""; }
    /** the membership agreement, one text per page */
    public List<String> agreement;
    /** country id -> regions, cities */
    public Map<String, List<Region>> regions;
    public Map<String, List<City>> cities;
    public static class Region { public String name, code; }
    public static class City { public String key, name, region; public List<String> districts = new ArrayList<>(); }
    /** sign-ups: member number -> what the form sent besides the member (country id, city, district, region, consents) */
    public Map<String, Map<String, String>> signUps = new HashMap<>();

    /** a suspended member's landing texts as the home feed's flag sends them (mainPart3): options [---] with-sponsor [---] individual */
    public String unsuspendLanding;
    /** the sponsor-side reactivation screen's labels (part2) */
    public List<String> unsuspendLabels;
    /** SMS codes issued for reactivations: member number -> code; and the SMS sent (phone, text) */
    public Map<String, String> smsCodes = new HashMap<>();
    public List<Sms> smsOutbox = new ArrayList<>();
    public static class Sms { public String phone, text; }
    /** members who asked to be reactivated on their own */
    public List<String> reactivationRequests = new ArrayList<>();

    /** The members the member sponsors, directly. */
    public List<Member> downline(String number) {
        List<Member> l = new ArrayList<>();
        for (Member m : members) if (number.equals(m.sponsor)) l.add(m);
        return l;
    }

    /** Whether number is top or in top's team. */
    public boolean inTeam(String top, String number) {
        for (Member m = member(number); m != null; m = m.sponsor == null || m.sponsor.isEmpty() ? null : member(m.sponsor))
            if (m.number.equals(top)) return true;
        return false;
    }

    /** A new session for the member, as a login makes it; returns its access_token. */
    public String login(String number) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, number);
        return token;
    }

    public Member member(String number) {
        return members.stream().filter(m -> m.number.equals(number)).findFirst().orElse(null);
    }

    public Country country(String code) {
        return countries.stream().filter(c -> c.code.equals(code)).findFirst().orElse(null);
    }

    /** The text for a language id, English ("2") when there is none. */
    public static <T> T local(Map<String, T> m, String lang) {
        return m.getOrDefault(lang, m.get("2"));
    }
}
