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

    // --- hub (issue 7): home feed, right panel, side menu, products, cart lines, favourites, packages, recovery ---
    public List<Product> products;
    public List<Category> categories;
    /** the home feed's sections, top to bottom */
    public List<HomeSection> homeSections;
    /** the right panel's shortcuts and its call-centre lines */
    public List<Shortcut> shortcuts;
    public List<String> callCentre;
    /** side menu entries: "member" (logged in) and "guest" */
    public Map<String, List<MenuItem>> menu;
    /** language id -> organisation details (HTML) */
    public Map<String, String> organization;
    public String catalogLink, searchHint;
    /** product ids offered as packages */
    public List<String> packages;
    /** phone formats for consultant-number recovery */
    public List<PhoneFormat> phoneFormats;
    /** member number -> cart lines */
    public Map<String, List<CartLine>> carts = new HashMap<>();
    /** member number -> favourite product ids */
    public Map<String, List<String>> favorites = new HashMap<>();
    /** member number -> suspension text (home opens UnsuspendUser with it) */
    public Map<String, String> suspended = new HashMap<>();
    /** texts sent by SMS: "phone: text" */
    public List<String> sentSms = new ArrayList<>();

    public static class Product {
        public String id, code, barcode, name, category, price, discount, currency, description, badge, group;
        public List<String> images = new ArrayList<>();
        public int stock, points;
        public double rating;
        public boolean opportunity, fresh;
        public List<Review> reviews = new ArrayList<>();
    }
    public static class Review { public String name, text, date; public int stars; }
    public static class Category { public String id, name, image; public List<Category> children = new ArrayList<>(); }
    /** type 1 category chips, 2/5 banners, 3 category carousel, 4 product carousel; items' fields as the app reads them */
    public static class HomeSection { public String type, title; public List<List<String>> items = new ArrayList<>(); public List<String> productIds = new ArrayList<>(); }
    public static class Shortcut { public String id, title, action, icon; }
    public static class MenuItem { public String id, type, title, icon, categoryId; }
    public static class PhoneFormat { public String country, flag, format; }
    public static class CartLine {
        public String productId;
        public int quantity;
        public CartLine(String productId, int quantity) { this.productId = productId; this.quantity = quantity; }
    }

    public Product product(String id) {
        return products.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The member's cart, made empty on first use. */
    public List<CartLine> cart(String member) {
        return carts.computeIfAbsent(member, m -> new ArrayList<>());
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
