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

    // --- cart area: categories, products, the cart and the quick cart of each member ---
    public List<Category> categories = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    /** member number -> cart lines */
    public Map<String, List<CartLine>> carts = new HashMap<>();
    /** member number ("" for a visitor not logged in) -> quick-order lines */
    public Map<String, List<CartLine>> quickCarts = new HashMap<>();
    /** suggestion groups shown under the cart */
    public List<Suggestion> cartSuggestions = new ArrayList<>();
    /** language code -> the empty cart's title and hint */
    public Map<String, Text> cartEmpty = new HashMap<>();

    public static class Category { public String id, name, image; public List<Category> subs = new ArrayList<>(); }
    /** limit: the most of it one order may hold */
    public static class Product { public String id, code, name, image, category; public double price; public int limit; }
    public static class CartLine { public String product; public int count; public CartLine() {} public CartLine(String product, int count) { this.product = product; this.count = count; } }
    public static class Suggestion { public String title; public List<String> products = new ArrayList<>(); }

    public Product product(String id) {
        return products.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The member's lines in one of the cart maps, created empty on first use. */
    public static List<CartLine> lines(Map<String, List<CartLine>> carts, String member) {
        return carts.computeIfAbsent(member, k -> new ArrayList<>());
    }

    public static class App { public String version, link; public boolean repair; public Map<String, Text> repairMessage, updateMessage; }
    public static class Text { public String title, text; }
    public static class Country { public String id, name, locale, currency, language, code, flag; public List<Language> languages = new ArrayList<>(); }
    public static class Language { public String name, locale; }
    public static class Slide { public String title, text, image, background; }
    public static class Member { public String number, password, name, surname, email, phone, title, sponsor, country, joined; }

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
