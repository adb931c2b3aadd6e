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

    // --- support area (issue 6): chats, FAQ, announcements, support cases, feedback, favourites, catalogue, returns, notifications
    /** member number (device push id when logged out) -> the call-centre thread */
    public Map<String, List<ChatLine>> callCentre = new HashMap<>();
    public String callCentreAgent, callCentreTitle;
    /** member-to-member threads */
    public List<Chat> chats = new ArrayList<>();
    /** member number -> avatar URL */
    public Map<String, String> avatars = new HashMap<>();

    /** from: a member number, or "agent" for the call centre; at: yyyy-MM-dd HH:mm:ss */
    public static class ChatLine { public String from, at, text; }
    public static class Chat { public List<String> members = new ArrayList<>(); public List<ChatLine> lines = new ArrayList<>(); }
    /** support-case categories (with sub-categories), the cases, their table headers and the two info tiles */
    public List<CaseCategory> caseCategories = new ArrayList<>();
    public List<SupportCase> cases = new ArrayList<>();
    public List<String> caseColumns = new ArrayList<>();
    public List<Tile> caseTiles = new ArrayList<>();
    /** feedback messages received */
    public List<Feedback> feedback = new ArrayList<>();

    public static class CaseCategory { public String id, name; public List<CaseCategory> subs = new ArrayList<>(); }
    /** category: the top-level category id (the case type); subject: the chosen (sub-)category's name; photo: uploaded file name or "" */
    public static class SupportCase { public String number, member, date, category, subject, status, message, photo = ""; }
    public static class Tile { public String text, image; }
    public static class Feedback { public String member, subject, comment, photo = "", at; }
    /** shop products (favourites, online catalogue); newPrice 0 = no discount */
    public List<Product> products = new ArrayList<>();
    public List<Favorite> favorites = new ArrayList<>();
    public int nextFavoriteId = 900;
    /** member number -> cart lines (the same as the checkout area's carts: keep one) */
    public Map<String, List<CartLine>> carts = new HashMap<>();

    public static class Product { public String id, code, name, image, currency, delivery1 = "", delivery2 = "", discountText = ""; public double price, newPrice, averagePrice; public int discount; }
    public static class Favorite { public String id, member, product; public int count; }
    public static class CartLine { public String code, name, image, currency; public double price; public int count; }
    /** notifications sent to members; date yyyy-MM-dd HH:mm */
    public List<Notice> notices = new ArrayList<>();

    public static class Notice { public String id, member, title, text, date, sender; }
    /** the online catalogue: its pages, each with a picture and the products shown on it */
    public Catalogue catalogue;
    /** returns and undelivered parcels; type "1" product return, "2" parcel back to the depot (a second delivery can be asked) */
    public List<Return> returns = new ArrayList<>();
    public List<Faq> faq = new ArrayList<>();
    public List<Announcement> announcements = new ArrayList<>();

    public static class Catalogue { public String name, subtitle; public List<CataloguePage> pages = new ArrayList<>(); }
    public static class CataloguePage { public String label, image; public List<String> products = new ArrayList<>(); }
    public static class Return { public String id, member, date, type, order, product, status; public int deliveries; public boolean secondDelivery; }
    public static class Faq { public String question, answer; }
    public static class Announcement { public String title, text, date, image; }
    // --- end support area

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

    public Product product(String id) {
        return products.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    public Country country(String code) {
        return countries.stream().filter(c -> c.code.equals(code)).findFirst().orElse(null);
    }

    /** The text for a language id, English ("2") when there is none. */
    public static <T> T local(Map<String, T> m, String lang) {
        return m.getOrDefault(lang, m.get("2"));
    }
}
