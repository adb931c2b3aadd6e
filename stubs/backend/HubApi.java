// Stand-in for the shop's backend (the real server can't be had): the hub: sessions, home feed, right panel, side menu,
// products with variants, barcodes, favourites, packages, consultant-number recovery (the products, categories, carts and
// favourites are the shop's one model in State; adding to the cart and searching are CartApi's, the organisation details
// TeamApi's).
package backend;

import com.google.gson.Gson;

import java.util.*;
import java.util.stream.Collectors;

import backend.Backend.Req;
import backend.State.Product;

final class HubApi {
    static void register() {
        Backend.route("login.php", HubApi::login);
        Backend.route("send_logout_request.php", HubApi::logout);
        Backend.route("init_scr_v3.php", HubApi::home);
        Backend.route("get_right_menu_category_data_list.php", HubApi::rightMenu);
        Backend.route("get_profile_settings_data_list.php", HubApi::menu);
        Backend.route("get_product_list.php", HubApi::productList);
        Backend.route("get_search_product_with_barcode.php", HubApi::barcode);
        Backend.route("get_product_details.php", HubApi::details);
        Backend.route("get_product_selected_variant_details.php", HubApi::variant);
        Backend.route("add_remove_favorite.php", HubApi::favorite);
        Backend.route("get_package_list.php", HubApi::packages);
        Backend.route("get_recovery_consultant_number_items.php", HubApi::recoveryItems);
        Backend.route("send_recovery_consultant_number_request.php", HubApi::recovery);
        Backend.page("current.html", HubApi::cataloguePage);
    }

    /** param1 member number, param2 password -> OK and the member's fields [#] with a new session token; FAIL and a message */
    static String login(Req q) {
        State s = Backend.state();
        State.Member m = s.member(q.p(1).trim());
        if (m == null || !m.password.equals(q.p(2))) return Backend.xml("", "FAIL", "The member number or password is wrong.");
        String token = s.login(m.number);
        // host, port (name), user (shown), password, database, avatar, 4 unused, timeout (number), mode, path (title)
        return Backend.xml(token, "OK", String.join("[#]", m.number, m.name, m.name + " " + m.surname, "", "", m.avatar, "", "", "", "",
                m.number, "1", m.title));
    }

    /** the access_token's session ends */
    static String logout(Req q) {
        Backend.state().sessions.remove(q.token);
        return Backend.xml("", "OK", "");
    }

    /** part3 suspension, part11 cart badge, part12 menu badge, part16 search hint, part17 sections, part18 catalogue, part19 quick badge */
    static String home(Req q) {
        State s = Backend.state();
        String sections = s.homeSections.stream().map(h -> String.join("[#]", h.type, h.title, h.type.equals("4")
                ? h.productIds.stream().map(s::product).map(HubApi::carouselItem).collect(Collectors.joining("[--]"))
                : h.items.stream().map(i -> String.join("[-]", i)).collect(Collectors.joining("[--]"))))
                .collect(Collectors.joining("[##]"));
        String member = q.member;
        return q.reply("", "", member == null ? "0" : suspension(member), "", "", "", "", "", "", "",
                member == null ? "0" : "" + CartApi.count(State.lines(s.carts, member)), member == null ? "0" : "" + menuBadge(member), "", "", "",
                s.searchHint, sections, s.catalogLink, "0");
    }

    /** "0", or for a member suspended in the network the reactivation screens' texts */
    static String suspension(String member) {
        return TeamApi.stats(member).suspended ? Backend.state().unsuspendLanding : "0";
    }

    /** a product carousel item: [1] id, [2] name, [3] code, [4] price, [5] image, [6] currency, [7] discounted price */
    static String carouselItem(Product p) {
        return String.join("[-]", "", p.id, p.name, p.code, money(p.price), p.image, " " + p.currency, money(p.newPrice), "");
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** part1 category tree, part2 call-centre lines, part3 shortcuts */
    static String rightMenu(Req q) {
        State s = Backend.state();
        String tree = s.categories.stream().map(c -> String.join("[#]", c.id, c.name, c.image, "" + c.subs.size(),
                c.subs.stream().map(k -> k.id + "[-]" + k.name).collect(Collectors.joining("[--]"))))
                .collect(Collectors.joining("[##]"));
        String shortcuts = s.shortcuts.stream().map(c -> String.join("[#]", c.id, c.title, c.action, c.icon)).collect(Collectors.joining("[##]"));
        return q.reply(tree, String.join("[#]", s.callCentreLines), shortcuts);
    }

    /** part1 the member's (or a guest's) entries: id, type, title, badge, icon, category id; part2 the badge total; part3 the guest title */
    static String menu(Req q) {
        State s = Backend.state();
        String member = q.member;
        List<State.MenuItem> items = s.menu.get(member == null ? "guest" : "member");
        String entries = items.stream().map(i -> String.join("[#]", i.id, i.type, i.title, "" + badge(member, i.type),
                i.icon == null ? "" : i.icon, i.categoryId == null ? "" : i.categoryId, "", "")).collect(Collectors.joining("[##]"));
        return q.reply(entries, member == null ? "0" : "" + menuBadge(member), "Welcome");
    }

    static int badge(String member, String type) {
        return member != null && type.equals("SEQUEFORFAVORITIES") ? (int) Backend.state().favorites.stream().filter(f -> f.member.equals(member)).count() : 0;
    }

    static int menuBadge(String member) {
        return Backend.state().menu.get("member").stream().mapToInt(i -> badge(member, i.type)).sum();
    }

    /** the product list's search (CartApi.search with param8, the list's sort): part1 product rows, part2/3 the sorts */
    static String searchPage(Req q, List<Product> found) {
        return q.reply(rows(sorted(found, q.p(8))), priceSorts(), pointSorts());
    }

    /** param2 category id, param3 type ("3" opportunities, "0" new products), param4 sort -> part1 products, part2/3 the sorts */
    static String productList(Req q) {
        State s = Backend.state();
        String category = q.p(2), type = q.p(3);
        Set<String> ids = new HashSet<>(Collections.singleton(category));
        s.categories.stream().filter(c -> c.id.equals(category)).forEach(c -> c.subs.forEach(k -> ids.add(k.id)));
        List<Product> found = s.products.stream().filter(p -> type.equals("3") ? p.opportunity : type.equals("0") ? p.fresh
                : ids.contains(p.category)).collect(Collectors.toList());
        return q.reply(rows(sorted(found, q.p(4))), priceSorts(), pointSorts());
    }

    static String priceSorts() {
        return "Price: low to high[#]price_asc[##]Price: high to low[#]price_desc";
    }

    static String pointSorts() {
        return "Points: high to low[#]point_desc[##]Points: low to high[#]point_asc";
    }

    static List<Product> sorted(List<Product> list, String sort) {
        Comparator<Product> c = sort.startsWith("price") ? Comparator.comparingDouble(HubApi::price)
                : sort.startsWith("point") ? Comparator.comparingInt(p -> p.points) : null;
        if (c == null) return list;
        list = new ArrayList<>(list);
        list.sort(sort.endsWith("desc") ? c.reversed() : c);
        return list;
    }

    /** product rows: id, title, points, old price, new price, currency, code, image */
    static String rows(List<Product> list) {
        return list.stream().map(p -> String.join("[#]", p.id, p.name, "" + p.points, money(p.price), money(price(p)),
                p.currency, p.code, p.image, "", "")).collect(Collectors.joining("[##]"));
    }

    /** what it costs now: the discounted price when there is one */
    static double price(Product p) {
        return p.newPrice > 0 ? p.newPrice : p.price;
    }

    /** param2 barcode -> OK and the product id, or FAIL and a message */
    static String barcode(Req q) {
        String code = q.p(2).trim();
        Product p = Backend.state().products.stream().filter(x -> x.barcode.equals(code)).findFirst().orElse(null);
        return p == null ? q.reply("FAIL", "No product has the barcode " + code + ".") : q.reply("OK", p.id);
    }

    /** param2 product id -> part1 the product's fields, part2 favourite "1"/"0", part3 share text */
    static String details(Req q) {
        return detailReply(q, Backend.state().product(q.p(2)));
    }

    /** param2 variant key (the product group), param3 the variant's code -> as details */
    static String variant(Req q) {
        String group = q.p(2), code = q.p(3);
        return detailReply(q, Backend.state().products.stream().filter(p -> group.equals(p.group) && p.code.equals(code)).findFirst().orElse(null));
    }

    static String detailReply(Req q, Product p) {
        if (p == null) return q.reply("[#][#]", "0", "");
        State s = Backend.state();
        List<Product> variants = p.group.isEmpty() ? List.of()
                : s.products.stream().filter(x -> p.group.equals(x.group)).collect(Collectors.toList());
        String fields = String.join("[#]", "", p.id, p.name, p.code, money(p.price), money(p.newPrice), " " + p.currency,
                String.join("[-]", p.images.isEmpty() ? List.of(p.image) : p.images), "" + p.limit, "" + p.rating, "" + p.points, p.description, "" + p.reviews.size(), p.badge,
                p.reviews.stream().map(r -> String.join("[-]", "", "", r.name, "" + r.stars, r.text, "", r.date)).collect(Collectors.joining("[--]")),
                variants.stream().map(v -> String.join("[-]", v.code, v.code, v.image)).collect(Collectors.joining("[--]")),
                p.group);
        boolean favourite = q.member != null && favorite(q.member, p.id) != null;
        return q.reply(fields, favourite ? "1" : "0", p.name + " " + PRODUCT_LINK + p.id);
    }

    /** a product's link in the form of the manifest's deep link, as shared and as the web catalogue links its products */
    static final String PRODUCT_LINK = "https://shop.example/product?pid=";

    /** the web catalogue (catalogLink): its pages, each with its picture and its products linked by PRODUCT_LINK */
    static String cataloguePage(Req q) {
        State s = Backend.state();
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Page", "Product", "Price"});
        for (State.CataloguePage page : s.catalogue.pages)
            for (Product p : page.products.stream().map(s::product).collect(Collectors.toList()))
                rows.add(new String[]{"<img src=\"" + page.image + "\">" + page.label, "<a href=\"" + PRODUCT_LINK + p.id + "\">"
                        + TeamApi.esc(p.name) + "</a>", money(price(p)) + " " + p.currency});
        return TeamApi.page(s.catalogue.name + ": " + s.catalogue.subtitle, rows);
    }

    /** param2 product id -> OK and the new state "1"/"0" */
    static String favorite(Req q) {
        State s = Backend.state();
        Product p = s.product(q.p(2));
        if (q.member == null || p == null) return q.reply("FAIL", "0");
        State.Favorite f = favorite(q.member, p.id);
        if (f != null) {
            s.favorites.remove(f);
            return q.reply("OK", "0");
        }
        f = new State.Favorite();
        f.id = "" + s.nextFavoriteId++;
        f.member = q.member;
        f.product = p.id;
        f.count = 1;
        s.favorites.add(f);
        return q.reply("OK", "1");
    }

    /** the member's favourite of the product, or null */
    static State.Favorite favorite(String member, String product) {
        return Backend.state().favorites.stream().filter(f -> f.member.equals(member) && f.product.equals(product)).findFirst().orElse(null);
    }

    /** part1 packages: product id, name, code, price, unit, image */
    static String packages(Req q) {
        State s = Backend.state();
        return q.reply(s.packages.stream().map(s::product).map(p -> String.join("[#]", p.id, p.name, p.code,
                money(price(p)), p.currency, p.image, "", "", ""))
                .collect(Collectors.joining("[##]")));
    }

    /** param1 country id -> encrypted JSON: title, subtitle, phone formats [flag, prefix, mask] (the country's first) */
    static String recoveryItems(Req q) {
        List<State.PhonePrefix> formats = new ArrayList<>(Backend.state().phonePrefixes);
        formats.sort(Comparator.comparing(f -> !q.p(1).equals(f.country)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("part1", "Forgot my consultant number");
        body.put("part2", "Enter the phone number you signed up with; we will send your consultant number by SMS.");
        body.put("part3", formats.stream().map(f -> List.of(f.flag, f.label, f.mask)).collect(Collectors.toList()));
        return Backend.encrypt(new Gson().toJson(body));
    }

    /** param1 phone as typed -> encrypted JSON part1 OK/FAIL, part2 message; OK sends the member's number by SMS */
    static String recovery(Req q) {
        State s = Backend.state();
        String digits = q.p(1).replaceAll("\\D", "");
        State.Member m = digits.length() < 7 ? null
                : s.members.stream().filter(x -> x.phone.replaceAll("\\D", "").endsWith(digits)).findFirst().orElse(null);
        Map<String, String> body = new LinkedHashMap<>();
        if (m == null) {
            body.put("part1", "FAIL");
            body.put("part2", "No member has this phone number.");
        } else {
            State.Sms sms = new State.Sms();
            sms.phone = m.phone;
            sms.text = "Your consultant number is " + m.number;
            s.smsOutbox.add(sms);
            body.put("part1", "OK");
            body.put("part2", "Your consultant number has been sent by SMS to the phone ending in " + digits.substring(digits.length() - 4) + ".");
        }
        return Backend.encrypt(new Gson().toJson(body));
    }
}
