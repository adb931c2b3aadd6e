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
    public static class Member { public String number, password, name, surname, email, phone, title, sponsor, country, joined; }

    // account area: password resets sent (member numbers)
    public List<String> passwordResets = new ArrayList<>();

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
