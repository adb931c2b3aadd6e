// Stand-in for the shop's backend (the real server can't be had): categories, the cart and the quick-order cart.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import backend.Backend.Req;
import backend.State.CartLine;
import backend.State.Product;

final class CartApi {
    static void register() {
        Backend.route("get_product_category_data_list.php", CartApi::categories);
        Backend.route("get_cart_list.php", CartApi::cart);
        Backend.route("update_product_quantity.php", CartApi::updateQuantity);
        Backend.route("remove_items_in_cart_v2.php", CartApi::removeLine);
        Backend.route("remove_all_items_in_cart.php", CartApi::removeAll);
        Backend.route("insert_items_to_chart.php", CartApi::insert);
        Backend.route("get_quick_product_item.php", CartApi::quickCart);
        Backend.route("update_product_quantity_quick.php", CartApi::updateQuickQuantity);
        Backend.route("remove_items_in_quick_cart.php", CartApi::removeQuickLine);
        Backend.route("send_quick_items_to_cart.php", CartApi::sendQuickToCart);
        Backend.route("get_search_result.php", CartApi::search);
    }

    static final String LOG_IN = "Please log in to use your cart.";

    /** part1 categories [##], fields [#]: id, name, sub-category count ("0" = leaf), image, sub-categories [--] of id[-]name */
    static String categories(Req q) {
        return q.reply(Backend.state().categories.stream().map(c -> String.join("[#]", c.id, c.name, String.valueOf(c.subs.size()), c.image,
                c.subs.stream().map(s -> s.id + "[-]" + s.name).collect(Collectors.joining("[--]"))))
                .collect(Collectors.joining("[##]")));
    }

    /**
     * param3 language, param4 currency -> part1 lines [##] of 14 fields [#] (line id, group id, name, code, line total, limit,
     * image, count, type "1", "", deletable "1", locked "0", "", key) then one type "2" row per suggestion group (title in [2]);
     * part2 cart badge; part3 totals HTML; part5 the groups' products [###], rows [##], 11 fields [#] (row id, product id, name,
     * code, "", "", price, image, "", "", limit); part7 empty title[#]hint
     */
    static String cart(Req q) {
        State s = Backend.state();
        String currency = q.p(4);
        List<CartLine> lines = q.member == null ? new ArrayList<>() : State.lines(s.carts, q.member);
        List<String> rows = new ArrayList<>();
        double total = 0;
        for (CartLine l : lines) {
            Product p = s.product(l.product);
            total += l.price * l.count;
            rows.add(String.join("[#]", p.id, p.id, p.name, p.code, money(l.price * l.count, currency), String.valueOf(p.limit),
                    p.image, String.valueOf(l.count), "1", "", "1", "0", "", p.code));
        }
        List<String> groups = new ArrayList<>();
        for (State.Suggestion g : s.cartSuggestions) {
            List<String> products = g.products.stream().filter(id -> lines.stream().noneMatch(l -> l.product.equals(id)))
                    .map(s::product).map(p -> String.join("[#]", g.title + "-" + p.id, p.id, p.name, p.code, "", "",
                            money(p.price, currency), p.image, "", "", String.valueOf(p.limit)))
                    .collect(Collectors.toList());
            if (products.isEmpty()) continue;
            rows.add(String.join("[#]", "", "", g.title, "", "", "", "", "", "2"));
            groups.add(String.join("[##]", products));
        }
        String html = lines.isEmpty() ? "" : "<table width=\"100%\"><tr><td>" + count(lines) + " products</td><td align=\"right\">"
                + money(total, currency) + "</td></tr><tr><td><b>Total</b></td><td align=\"right\"><b>" + money(total, currency)
                + "</b></td></tr></table>";
        State.Text empty = s.cartEmpty.getOrDefault(q.p(3), s.cartEmpty.get("en"));
        return q.reply(String.join("[##]", rows), String.valueOf(count(lines)), html, "", String.join("[###]", groups), "",
                empty.title + "[#]" + empty.text, "");
    }

    /** param3 change "1"/"-1", param6 line id -> part1 OK/FAIL, part2 message, part3 cart badge */
    static String updateQuantity(Req q) {
        if (q.member == null) return q.reply("FAIL", LOG_IN, "0");
        List<CartLine> lines = State.lines(Backend.state().carts, q.member);
        CartLine line = line(lines, q.p(6));
        if (line == null) return q.reply("FAIL", "This product is no longer in your cart.", String.valueOf(count(lines)));
        int count = line.count + number(q.p(3));
        String wrong = checkCount(Backend.state().product(line.product), count);
        if (wrong != null) return q.reply("FAIL", wrong, String.valueOf(count(lines)));
        line.count = count;
        return q.reply("OK", "", String.valueOf(count(lines)));
    }

    /** param2 line id -> part1 OK/FAIL, part2 message */
    static String removeLine(Req q) {
        if (q.member == null) return q.reply("FAIL", LOG_IN);
        List<CartLine> lines = State.lines(Backend.state().carts, q.member);
        CartLine line = line(lines, q.p(2));
        if (line == null) return q.reply("FAIL", "This product is no longer in your cart.");
        lines.remove(line);
        return q.reply("OK", "");
    }

    /** -> part1 OK/FAIL, part2 message */
    static String removeAll(Req q) {
        if (q.member == null) return q.reply("FAIL", LOG_IN);
        State.lines(Backend.state().carts, q.member).clear();
        return q.reply("OK", "");
    }

    /** param2 product id, param3 how many to add -> part1 OK/FAIL, part2 message, part3 cart badge */
    static String insert(Req q) {
        if (q.member == null) return q.reply("FAIL", LOG_IN, "0");
        State s = Backend.state();
        List<CartLine> lines = State.lines(s.carts, q.member);
        Product p = s.product(q.p(2));
        int add = number(q.p(3));
        if (p == null || add < 1) return q.reply("FAIL", "This product cannot be added.", String.valueOf(count(lines)));
        CartLine line = line(lines, p.id);
        String wrong = checkCount(p, (line == null ? 0 : line.count) + add);
        if (wrong != null) return q.reply("FAIL", wrong, String.valueOf(count(lines)));
        if (line == null) lines.add(new CartLine(p, add));
        else line.count += add;
        return q.reply("OK", p.name + " was added to your cart.", String.valueOf(count(lines)));
    }

    /**
     * param2 product id to add (or ""), param3 its count, param6 currency -> part1 lines [##] of 9 fields [#] (line id, product id,
     * code, name, image, unit price, " currency", count, limit); part2 quick badge
     */
    static String quickCart(Req q) {
        State s = Backend.state();
        List<CartLine> lines = State.lines(s.quickCarts, quickOwner(q));
        Product p = s.product(q.p(2));
        if (!q.dead && p != null && number(q.p(3)) > 0) {
            CartLine line = line(lines, p.id);
            if (line == null) lines.add(new CartLine(p, Math.min(number(q.p(3)), p.limit)));
            else line.count = Math.min(line.count + number(q.p(3)), p.limit);
        }
        return q.reply(lines.stream().map(l -> {
            Product lp = s.product(l.product);
            return String.join("[#]", lp.id, lp.id, lp.code, lp.name, lp.image, String.format(Locale.ROOT, "%.2f", lp.price),
                    " " + q.p(6), String.valueOf(l.count), String.valueOf(lp.limit));
        }).collect(Collectors.joining("[##]")), String.valueOf(count(lines)));
    }

    /** param2 line id, param4 the new count -> part1 OK/FAIL, part2 message, part3 quick badge */
    static String updateQuickQuantity(Req q) {
        List<CartLine> lines = State.lines(Backend.state().quickCarts, quickOwner(q));
        CartLine line = line(lines, q.p(2));
        if (q.dead || line == null) return q.reply("FAIL", "This product is no longer in your list.", String.valueOf(count(lines)));
        int count = number(q.p(4));
        String wrong = checkCount(Backend.state().product(line.product), count);
        if (wrong != null) return q.reply("FAIL", wrong, String.valueOf(count(lines)));
        line.count = count;
        return q.reply("OK", "", String.valueOf(count(lines)));
    }

    /** param2 line id -> part1 OK/FAIL, part2 message, part3 quick badge */
    static String removeQuickLine(Req q) {
        List<CartLine> lines = State.lines(Backend.state().quickCarts, quickOwner(q));
        CartLine line = line(lines, q.p(2));
        if (q.dead || line == null) return q.reply("FAIL", "This product is no longer in your list.", String.valueOf(count(lines)));
        lines.remove(line);
        return q.reply("OK", "", String.valueOf(count(lines)));
    }

    /** -> part1 OK/FAIL, part2 message, part3 cart badge; the quick cart moves into the cart (each line up to its limit) */
    static String sendQuickToCart(Req q) {
        if (q.member == null) return q.reply("FAIL", LOG_IN, "0");
        State s = Backend.state();
        List<CartLine> quick = State.lines(s.quickCarts, q.member), cart = State.lines(s.carts, q.member);
        if (quick.isEmpty()) return q.reply("FAIL", "Your quick order list is empty.", String.valueOf(count(cart)));
        int moved = 0;
        for (CartLine l : quick) {
            CartLine line = line(cart, l.product);
            int count = Math.min((line == null ? 0 : line.count) + l.count, s.product(l.product).limit);
            moved += count - (line == null ? 0 : line.count);
            if (line == null) cart.add(new CartLine(s.product(l.product), count));
            else line.count = count;
        }
        quick.clear();
        return q.reply("OK", moved + " products were added to your cart.", String.valueOf(count(cart)));
    }

    /** param2 name or code (part of it), param5 currency -> part1 products [##], fields [#]: id, id, name, price, code */
    static String search(Req q) {
        String key = q.p(2).toLowerCase(Locale.ROOT);
        return q.reply(Backend.state().products.stream()
                .filter(p -> !key.isEmpty() && (p.name.toLowerCase(Locale.ROOT).contains(key) || p.code.toLowerCase(Locale.ROOT).contains(key)))
                .map(p -> String.join("[#]", p.id, p.id, p.name, money(p.price, q.p(5)), p.code))
                .collect(Collectors.joining("[##]")));
    }

    /** Whose quick cart: the member, or "" for a visitor not logged in. */
    static String quickOwner(Req q) {
        return q.member == null ? "" : q.member;
    }

    static CartLine line(List<CartLine> lines, String product) {
        return lines.stream().filter(l -> l.product.equals(product)).findFirst().orElse(null);
    }

    static int count(List<CartLine> lines) {
        return lines.stream().mapToInt(l -> l.count).sum();
    }

    /** Why the product can't be ordered count times, or null if it can. */
    static String checkCount(Product p, int count) {
        if (count < 1) return "The quantity cannot be less than 1.";
        if (count > p.limit) return "At most " + p.limit + " of " + p.name + " can be ordered.";
        return null;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount, String currency) {
        return String.format(Locale.ROOT, "%.2f", amount) + (currency.isEmpty() ? "" : " " + currency);
    }
}
