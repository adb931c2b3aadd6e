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

    // --- checkout area: carts, addresses, delivery, payment, orders, campaigns, new products ---
    /** member number -> cart lines */
    public Map<String, List<CartLine>> carts = new HashMap<>();
    public List<Order> orders = new ArrayList<>();
    public int nextOrderId = 5000;
    /** order history: periods (label, days; "0" = all) */
    public List<Period> periods = new ArrayList<>();

    /** member number -> saved addresses */
    public Map<String, List<Address>> addresses = new HashMap<>();
    public int nextAddressId = 100;
    /** the new-address form's rows, in order */
    public List<FormField> addressForm = new ArrayList<>();
    public List<PhonePrefix> phonePrefixes = new ArrayList<>();
    /** country id -> cities; country id -> regions */
    public Map<String, List<City>> cities = new HashMap<>();
    public Map<String, List<Region>> regions = new HashMap<>();
    public List<Cargo> cargos = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    /** member number -> balance to spend on orders */
    public Map<String, Double> balances = new HashMap<>();
    /** member number -> the choices made in the checkout so far */
    public Map<String, Checkout> checkouts = new HashMap<>();

    /** A line of a cart, quick cart or order: the product, and its data and price when it was put in. */
    public static class CartLine {
        public String product, code, name, image, currency;
        public double price;
        public int count;

        public CartLine() {}

        public CartLine(Product p, int count) {
            product = p.id;
            code = p.code;
            name = p.name;
            image = p.image;
            currency = p.currency;
            price = p.newPrice > 0 ? p.newPrice : p.price;
            this.count = count;
        }
    }
    public List<Campaign> campaigns = new ArrayList<>();
    public List<NewProduct> newProducts = new ArrayList<>();

    /** countryId "" = every country */
    public static class Campaign { public String id, countryId, title, image, start, end; }
    public static class NewProduct { public String id, code, title, image, currency, price, newPrice, discount, rating, reviews; }
    /** type "1" invoice, "2" delivery; isDefault: the one the checkout starts with, not deletable */
    public static class Address { public String id, type, title, recipient, phone, countryId, countryCode, city, region, district, address, postalCode; public boolean isDefault; }
    /** type as the app's form codes it (0/1 text, 2 phone, 4 number, 7 country, 8 city, 10 district, 12 long text, 27 region) */
    public static class FormField { public String key, label, type; public boolean required; }
    /** country: the country id (consultant-number recovery lists the member's country first) */
    public static class PhonePrefix { public String label, flag, mask, country; }
    public static class City { public String key, name, region; public List<String> districts = new ArrayList<>(); }
    public static class Region { public String code, name; }
    public static class Cargo { public String id, name, image, info, time; public double price; public List<Branch> branches = new ArrayList<>(); }
    public static class Branch { public String id, name; }
    /** type "1": paid by card on the payment page */
    public static class Payment { public String id, name, description, icon, type, provider; }
    public static class Checkout { public String cargo = "", payment = ""; public double balance; }
    public static class Order { public String id, member, date, status, currency, payment, cargo, address, invoice = ""; public double total; public List<CartLine> lines = new ArrayList<>(); }
    public static class Period { public String label; public int days; }

    // --- support area: chats, FAQ, announcements, support cases, feedback, favourites, catalogue, returns, notifications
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
    public List<CaseTile> caseTiles = new ArrayList<>();
    /** feedback messages received */
    public List<Feedback> feedback = new ArrayList<>();

    public static class CaseCategory { public String id, name; public List<CaseCategory> subs = new ArrayList<>(); }
    /** category: the top-level category id (the case type); subject: the chosen (sub-)category's name; photo: uploaded file name or "" */
    public static class SupportCase { public String number, member, date, category, subject, status, message, photo = ""; }
    public static class CaseTile { public String text, image; }
    public static class Feedback { public String member, subject, comment, photo = "", at; }
    /** shop products (favourites, online catalogue); newPrice 0 = no discount */
    public List<Product> products = new ArrayList<>();
    public List<Favorite> favorites = new ArrayList<>();
    public int nextFavoriteId = 900;

    /**
     * limit: the most of it one order may hold; the hub's fields: barcode, description (HTML), badge (image URL), group (variant
     * key, "" = none), images (the detail's gallery, image first), points, rating, reviews, opportunity / fresh (in the opportunities / new products lists)
     */
    public static class Product {
        public String id, code, name, image, currency, category, delivery1 = "", delivery2 = "", discountText = "";
        public double price, newPrice, averagePrice;
        public int discount, limit;
        public String barcode = "", description = "", badge = "", group = "";
        public List<String> images = new ArrayList<>();
        public int points;
        public double rating;
        public boolean opportunity, fresh;
        public List<Review> reviews = new ArrayList<>();
    }
    public static class Favorite { public String id, member, product; public int count; }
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
    // --- cart area: categories, the quick cart of each member, the cart's suggestions ---
    public List<Category> categories = new ArrayList<>();
    /** member number ("" for a visitor not logged in) -> quick-order lines */
    public Map<String, List<CartLine>> quickCarts = new HashMap<>();
    /** suggestion groups shown under the cart */
    public List<Suggestion> cartSuggestions = new ArrayList<>();
    /** language code -> the empty cart's title and hint */
    public Map<String, Text> cartEmpty = new HashMap<>();

    public static class Category { public String id, name, image; public List<Category> subs = new ArrayList<>(); }
    public static class Suggestion { public String title; public List<String> products = new ArrayList<>(); }

    /** The member's lines in one of the cart maps, created empty on first use. */
    public static List<CartLine> lines(Map<String, List<CartLine>> carts, String member) {
        return carts.computeIfAbsent(member, k -> new ArrayList<>());
    }

    public static class App { public String version, link; public boolean repair; public Map<String, Text> repairMessage, updateMessage; }
    public static class Text { public String title, text; }
    public static class Country { public String id, name, locale, currency, language, code, flag; public List<Language> languages = new ArrayList<>(); }
    public static class Language { public String name, locale; }
    public static class Slide { public String title, text, image, background; }
    public static class Member { public String number, password, name, surname, email, phone, title, sponsor, country, joined;
        // account area: gender, the avatar (Base64 JPEG), the identity number
        public String gender = "", avatar = "", identity = ""; }

    // --- hub: home feed, right panel, side menu, packages, consultant-number recovery ---
    /** the home feed's sections, top to bottom */
    public List<HomeSection> homeSections;
    /** the right panel's shortcuts and its call-centre lines */
    public List<Shortcut> shortcuts;
    public List<String> callCentreLines;
    /** side menu entries: "member" (logged in) and "guest" */
    public Map<String, List<MenuItem>> menu;
    public String catalogLink, searchHint;
    /** product ids offered as packages */
    public List<String> packages;

    public static class Review { public String name, text, date; public int stars; }
    /** type 1 category chips, 2/5 banners, 3 category carousel, 4 product carousel; items' fields as the app reads them */
    public static class HomeSection { public String type, title; public List<List<String>> items = new ArrayList<>(); public List<String> productIds = new ArrayList<>(); }
    public static class Shortcut { public String id, title, action, icon; }
    public static class MenuItem { public String id, type, title, icon, categoryId; }
    // --- end hub

    // --- team, earnings and reports (TeamApi) ---
    public Team team;

    public static class Team {
        /** member number -> their standing in the network */
        public Map<String, Stats> stats;
        public List<Bonus> bonuses;
        public List<Point> points;
        public List<Option> pointTypes, transactionTypes, transactionDescriptions, levels, reports;
        public List<Transaction> transactions;
        public List<ChainBonus> chainBonuses;
        /** country code, or "*" for the rest -> the company's bank accounts */
        public Map<String, List<Bank>> banks;
        /** dashboard category id -> tiles */
        public Map<String, List<Tile>> panel;
        /** content list rows of the dashboard's content tile */
        public List<Content> contents;
        /** the three team list toggles (part3 of the team list) */
        public List<String> toggles;
        public String treeUrl;
    }
    public static class Stats { public String level, premium, color, photo, address, suspendedOn; public double personalPoints, groupPoints; public boolean suspended; }
    public static class Bonus { public String id, member, period, name, amount; public List<Option> lines = new ArrayList<>(); }
    public static class Point { public String member, period, type, description; public double points; }
    public static class Option { public String label, code; }
    public static class Transaction { public String member, date, type, description, text, amount; }
    public static class ChainBonus { public String member, date, from, generation, amount; }
    public static class Bank { public String name, holder, iban, branch; }
    public static class Tile { public String id, title, image, segue; }
    public static class Content { public String type, number, color, name, titleColor, title; }

    // --- account area: profile form, sign-up form, password resets, reactivation (AccountApi) ---
    /** password resets sent (member numbers) */
    public List<String> passwordResets = new ArrayList<>();
    /** the profile form: one row per member field */
    public List<ProfileRow> profileForm;
    public static class ProfileRow { public String label, field, type, enabled; public List<String> options = new ArrayList<>(); }
    /** the new-account form: its fields (type codes as the app reads them), for the call types listed */
    public List<AccountRow> accountForm;
    public static class AccountRow { public String label, required, type, restricted = "0"; public List<String> callTypes; }
    /** the form's switches: id, texts, the agreement's PDF, the message when a required one is off */
    public List<Switch> accountSwitches;
    public static class Switch { public String id, title, subtitle, pdf = "", required = ""; }
    /** the membership agreement, one text per page */
    public List<String> agreement;
    /** sign-ups: member number -> what the form sent besides the member (city, district, region, consents) */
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
