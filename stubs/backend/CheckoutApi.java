// Stand-in for the shop's backend (the real server can't be had): checkout, addresses, payment pages, the orders tab,
// campaigns and new products.
package backend;

import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

import backend.Backend.Req;

final class CheckoutApi {
    static void register() {
        Backend.route("get_order_history_data_list_v2.php", CheckoutApi::orderHistory);
        Backend.route("send_cancel_order_request.php", CheckoutApi::cancelOrder);
        Backend.route("get_order_history_details_v2.php", CheckoutApi::orderDetail);
        Backend.route("get_cart_detail_list.php", CheckoutApi::cartDetail);
        Backend.route("add_cargo_info_to_cart_request.php", CheckoutApi::chooseCargo);
        Backend.route("add_payment_method_to_cart_request.php", CheckoutApi::choosePayment);
        Backend.route("add_payment_balance_to_cart_request.php", CheckoutApi::useBalance);
        Backend.route("send_order_request.php", CheckoutApi::sendOrder);
        Backend.route("get_address_list.php", CheckoutApi::addressList);
        Backend.route("delete_address_request.php", CheckoutApi::deleteAddress);
        Backend.route("get_new_address_setting_list.php", CheckoutApi::addressForm);
        Backend.route("add_new_address_request.php", CheckoutApi::addAddress);
        Backend.route("get_city_data_list.php", CheckoutApi::cities);
        Backend.route("get_region_data_list.php", CheckoutApi::regions);
        Backend.route("get_campaing_data_list.php", CheckoutApi::campaigns);
        Backend.route("get_new_product_list.php", CheckoutApi::newProducts);
        Backend.page("pay.php", CheckoutApi::payPage);
        Backend.page("pay_submit.php", CheckoutApi::paySubmit);
        Backend.page("payment_done.php", q -> page("Payment done", "<p>Your payment has been received.</p>"));
        Backend.page("payment_error.php", q -> page("Payment failed", "<p>" + q.form.getOrDefault("message", "") + "</p>"));
    }

    static String money(double v, String currency) {
        return String.format(Locale.US, "%.2f %s", v, currency);
    }

    /** The calls below need a member: no live session answers LOGOUT. */
    static String logout() {
        return Backend.xml("LOGOUT");
    }

    /** param2 period days, param8 page, param9 page size, param10 search (order number) ->
     *  part1 list HTML (newest first; inapprow://id detail, inapp://id cancel), part2 periods, part3 type, part4 page size,
     *  part5 cancel question[#]yes[#]no, part6 search characters, part7 "1" if there is a next page */
    static String orderHistory(Req q) {
        if (q.member == null) return logout();
        State s = Backend.state();
        int days = q.p(2).isEmpty() ? 0 : Integer.parseInt(q.p(2));
        int page = q.p(8).isEmpty() ? 1 : Math.max(1, Integer.parseInt(q.p(8)));
        int size = q.p(9).isEmpty() ? 10 : Math.max(1, Integer.parseInt(q.p(9)));
        LocalDate from = LocalDate.now().minusDays(days);
        List<State.Order> mine = s.orders.stream()
                .filter(o -> o.member.equals(q.member))
                .filter(o -> days == 0 || !LocalDate.parse(o.date).isBefore(from))
                .filter(o -> o.id.contains(q.p(10)))
                .sorted(Comparator.comparing((State.Order o) -> o.date).thenComparing(o -> o.id).reversed())
                .collect(Collectors.toList());
        List<State.Order> shown = mine.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList());
        StringBuilder html = new StringBuilder("<table>");
        for (State.Order o : shown) {
            html.append("<tr><td>Order ").append(o.id).append("</td><td>").append(o.date).append("</td><td>")
                    .append(money(o.total, o.currency)).append("</td><td>").append(o.status).append("</td><td><a href=\"inapprow://")
                    .append(o.id).append("\">Detail</a></td>");
            if (cancellable(o)) html.append("<td><a href=\"inapp://").append(o.id).append("\">Cancel</a></td>");
            html.append("</tr>");
        }
        if (shown.isEmpty()) html.append("<tr><td>No orders</td></tr>");
        html.append("</table>");
        String periods = s.periods.stream().map(p -> p.label + "[#]" + p.days).collect(Collectors.joining("[##]"));
        return q.reply(html.toString(), periods, "Orders", String.valueOf(size),
                "Do you want to cancel this order?[#]Yes[#]No", "0123456789", mine.size() > page * size ? "1" : "0");
    }

    static boolean cancellable(State.Order o) {
        return "Preparing".equals(o.status) || "Awaiting payment".equals(o.status);
    }

    static State.Order order(Req q, String id) {
        return Backend.state().orders.stream().filter(o -> o.id.equals(id) && o.member.equals(q.member)).findFirst().orElse(null);
    }

    /** param2 order id -> part1 OK/FAIL, part2 message */
    static String cancelOrder(Req q) {
        if (q.member == null) return logout();
        State.Order o = order(q, q.p(2));
        if (o == null) return q.reply("FAIL", "No such order.");
        if (!cancellable(o)) return q.reply("FAIL", "This order can no longer be cancelled.");
        o.status = "Cancelled";
        return q.reply("OK", "Your order has been cancelled.");
    }

    /** param2 order id -> part1 lines HTML, part3 titles [#] (screen title first), part4 values [#] (same places) */
    static String orderDetail(Req q) {
        if (q.member == null) return logout();
        State.Order o = order(q, q.p(2));
        if (o == null) return q.reply("<p>No such order.</p>", "", "Order", "");
        StringBuilder html = new StringBuilder("<table>");
        for (State.CartLine l : o.lines)
            html.append("<tr><td>").append(l.name).append("</td><td>").append(l.count).append(" x ")
                    .append(money(l.price, l.currency)).append("</td></tr>");
        html.append("</table>");
        return q.reply(html.toString(), "",
                String.join("[#]", "Order " + o.id, "Date", "Status", "Payment", "Delivery", "Address", "Invoice address", "Total"),
                String.join("[#]", o.id, o.date, o.status, o.payment, o.cargo, o.address, o.invoice, money(o.total, o.currency)));
    }

    // --- checkout ---

    static List<State.CartLine> cart(String member) {
        return Backend.state().carts.computeIfAbsent(member, m -> new ArrayList<>());
    }

    static State.Checkout checkout(String member) {
        return Backend.state().checkouts.computeIfAbsent(member, m -> new State.Checkout());
    }

    static State.Cargo cargo(String id) {
        return Backend.state().cargos.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    static State.Payment payment(String id) {
        return Backend.state().payments.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    static double subtotal(List<State.CartLine> lines) {
        return lines.stream().mapToDouble(l -> l.price * l.count).sum();
    }

    static String currency(List<State.CartLine> lines) {
        return lines.isEmpty() ? "TL" : lines.get(0).currency;
    }

    /** What is left to pay: the lines, the chosen delivery, less the balance used. */
    static double total(String member) {
        State.Cargo c = cargo(checkout(member).cargo);
        return Math.max(0, subtotal(cart(member)) + (c == null ? 0 : c.price) - checkout(member).balance);
    }

    static String addressRecord(State.Address a) {
        return String.join("[#]", a.title, a.city, a.region, a.address, a.district, a.postalCode, a.countryCode, a.id, a.isDefault ? "1" : "0");
    }

    static List<State.Address> addresses(String member) {
        return Backend.state().addresses.computeIfAbsent(member, m -> new ArrayList<>());
    }

    static State.Address address(String member, String id) {
        return addresses(member).stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    /** The member's default address of a type, else the first one of it. */
    static State.Address defaultAddress(String member, String type) {
        return addresses(member).stream().filter(a -> a.type.equals(type))
                .sorted(Comparator.comparing((State.Address a) -> !a.isDefault)).findFirst().orElse(null);
    }

    /** -> part1 delivery options, part2 invoice address, part3 lines, part4 totals HTML, part5 payment methods,
     *  part6 "0" if nothing is left to pay, part8 item count, part9 section titles (+ delivery address type),
     *  part10 payment icon, part11/12 balance title and note, part13 delivery address, part14 balance[#]its text */
    static String cartDetail(Req q) {
        if (q.member == null) return logout();
        State s = Backend.state();
        List<State.CartLine> lines = cart(q.member);
        String cur = currency(lines);
        String cargos = s.cargos.stream().map(c -> String.join("[#]", c.name, money(c.price, cur), c.image, c.id, c.info, c.time, "",
                c.branches.isEmpty() ? "" : "1",
                c.branches.stream().map(b -> b.id + "[-]" + b.name).collect(Collectors.joining("[--]")))).collect(Collectors.joining("[##]"));
        State.Address invoice = defaultAddress(q.member, "1"), delivery = defaultAddress(q.member, "2");
        String lineRecords = lines.stream().map(l -> String.join("[#]", l.code, l.code, l.name, money(l.price * l.count, l.currency),
                String.valueOf(l.count), l.image)).collect(Collectors.joining("[##]"));
        State.Checkout c = checkout(q.member);
        State.Cargo chosen = cargo(c.cargo);
        String html = "<table><tr><td>Subtotal</td><td>" + money(subtotal(lines), cur) + "</td></tr>"
                + "<tr><td>Delivery</td><td>" + money(chosen == null ? 0 : chosen.price, cur) + "</td></tr>"
                + "<tr><td>Balance used</td><td>" + money(c.balance, cur) + "</td></tr>"
                + "<tr><td>Total</td><td>" + money(total(q.member), cur) + "</td></tr></table>";
        String payments = s.payments.stream().map(p -> String.join("[#]", p.name, p.description, p.icon, p.id, p.type, p.provider))
                .collect(Collectors.joining("[##]"));
        double balance = s.balances.getOrDefault(q.member, 0.0);
        String count = String.valueOf(lines.stream().mapToInt(l -> l.count).sum());
        return q.reply(cargos, invoice == null ? "" : addressRecord(invoice), lineRecords, html, payments,
                total(q.member) > 0 ? "1" : "0", "", count,
                "Delivery[#]Invoice address[#]Payment method[#][#]Delivery address[#]2", "",
                "Balance", cur, delivery == null ? "" : addressRecord(delivery),
                balance > 0 ? String.format(Locale.US, "%.2f", balance) + "[#]Your balance: " + money(balance, cur) : "0");
    }

    /** param2 delivery option id -> part1 OK/FAIL, part2 message */
    static String chooseCargo(Req q) {
        if (q.member == null) return logout();
        if (cargo(q.p(2)) == null) return q.reply("FAIL", "Please choose a delivery option.");
        checkout(q.member).cargo = q.p(2);
        return q.reply("OK", "");
    }

    /** param2 payment method id -> part1 OK/FAIL, part2 message */
    static String choosePayment(Req q) {
        if (q.member == null) return logout();
        if (payment(q.p(2)) == null) return q.reply("FAIL", "Please choose a payment method.");
        checkout(q.member).payment = q.p(2);
        return q.reply("OK", "");
    }

    /** param2 amount of balance to use ("0" = none) -> part1 OK/FAIL, part2 message */
    static String useBalance(Req q) {
        if (q.member == null) return logout();
        double amount;
        try {
            amount = Double.parseDouble(q.p(2).replace(',', '.'));
        } catch (NumberFormatException e) {
            return q.reply("FAIL", "Please enter an amount.");
        }
        double balance = Backend.state().balances.getOrDefault(q.member, 0.0);
        if (amount < 0 || amount > balance + 0.001) return q.reply("FAIL", "Your balance is not enough.");
        State.Checkout c = checkout(q.member);
        c.balance = 0;
        c.balance = Math.min(amount, total(q.member));
        return q.reply("OK", "");
    }

    /** param8 payment method, param9 delivery option, param10 invoice address, param11 delivery address, param12 branch ->
     *  part1 OK/FAIL, part2 message, part3 payment page ("" = none), part4 "", part5 summary [#] (title, 4 lines, button) */
    static String sendOrder(Req q) {
        if (q.member == null) return logout();
        State s = Backend.state();
        List<State.CartLine> lines = cart(q.member);
        if (lines.isEmpty()) return q.reply("FAIL", "Your cart is empty.", "", "", "");
        State.Checkout c = checkout(q.member);
        State.Cargo cargo = cargo(q.p(9).isEmpty() ? c.cargo : q.p(9));
        if (cargo == null) return q.reply("FAIL", "Please choose a delivery option.", "", "", "");
        State.Branch branch = cargo.branches.stream().filter(b -> b.id.equals(q.p(12))).findFirst().orElse(null);
        if (!cargo.branches.isEmpty() && branch == null) return q.reply("FAIL", "Please choose a branch.", "", "", "");
        State.Address delivery = address(q.member, q.p(11));
        if (delivery == null || address(q.member, q.p(10)) == null) return q.reply("FAIL", "Please choose your addresses.", "", "", "");
        c.cargo = cargo.id;
        double total = total(q.member);
        State.Payment pay = payment(q.p(8).isEmpty() ? c.payment : q.p(8));
        if (pay == null && total > 0) return q.reply("FAIL", "Please choose a payment method.", "", "", "");
        State.Order o = new State.Order();
        o.id = String.valueOf(s.nextOrderId++);
        o.member = q.member;
        o.date = LocalDate.now().toString();
        o.currency = currency(lines);
        o.total = total;
        o.lines = new ArrayList<>(lines);
        o.payment = pay == null ? "Balance" : pay.name;
        o.cargo = cargo.name + (branch == null ? "" : " / " + branch.name);
        o.address = delivery.address + " " + delivery.district + " " + delivery.city;
        State.Address invoice = address(q.member, q.p(10));
        o.invoice = invoice.title + ": " + invoice.address + " " + invoice.district + " " + invoice.city;
        boolean card = pay != null && total > 0 && "1".equals(pay.type);
        o.status = card ? "Awaiting payment" : "Preparing";
        s.orders.add(o);
        s.balances.put(q.member, s.balances.getOrDefault(q.member, 0.0) - c.balance);
        lines.clear();
        s.checkouts.remove(q.member);
        String page = card ? "https://shop.example/store/payment/pay.php?order=" + o.id : "";
        return q.reply("OK", "Your order has been received.", page, "",
                String.join("[#]", "Thank you for your order", "Order number: " + o.id, "Total: " + money(o.total, o.currency),
                        "Payment: " + o.payment, "Delivery: " + o.cargo, "Back to the shop"));
    }

    // --- addresses ---

    /** param5 address type ("" = all) -> part1 addresses [##], fields [#] */
    static String addressList(Req q) {
        if (q.member == null) return logout();
        return q.reply(addresses(q.member).stream().filter(a -> q.p(5).isEmpty() || a.type.equals(q.p(5)))
                .map(CheckoutApi::addressRecord).collect(Collectors.joining("[##]")));
    }

    /** param2 address id -> part1 OK/FAIL, part2 message */
    static String deleteAddress(Req q) {
        if (q.member == null) return logout();
        State.Address a = address(q.member, q.p(2));
        if (a == null) return q.reply("FAIL", "No such address.");
        if (a.isDefault) return q.reply("FAIL", "Your default address cannot be deleted.");
        addresses(q.member).remove(a);
        return q.reply("OK", "The address has been deleted.");
    }

    /** -> part1 form rows [--], fields [-]: value, title, required, -, type, phone prefixes ([##]/[#]), restricted;
     *  part2 countries [##], fields [#]: id, name, locale */
    static String addressForm(Req q) {
        if (q.member == null) return logout();
        State s = Backend.state();
        String prefixes = s.phonePrefixes.stream().map(p -> String.join("[#]", p.label, p.flag, p.mask)).collect(Collectors.joining("[##]"));
        String rows = s.addressForm.stream().map(f -> String.join("[-]", "", f.label, f.required ? "1" : "0", "", f.type,
                f.type.equals("2") ? prefixes : "", "0")).collect(Collectors.joining("[--]"));
        String countries = s.countries.stream().map(c -> String.join("[#]", c.id, c.name, c.locale)).collect(Collectors.joining("[##]"));
        return q.reply(rows, countries);
    }

    /** param2 address type, param3 the form's values [#] in its order, param4 country id, param5 city key,
     *  param6 district, param7 region code -> part1 OK/FAIL, part2 message */
    static String addAddress(Req q) {
        if (q.member == null) return logout();
        State s = Backend.state();
        String[] values = q.p(3).split("\\[#\\]", -1);
        Map<String, String> v = new HashMap<>();
        for (int i = 0; i < s.addressForm.size(); i++) {
            State.FormField f = s.addressForm.get(i);
            String value = i < values.length ? values[i].trim() : "";
            if (f.required && value.isEmpty()) return q.reply("FAIL", "Please enter " + f.label.replace("*", "") + ".");
            v.put(f.key, value);
        }
        State.Country country = s.countries.stream().filter(c -> c.id.equals(q.p(4))).findFirst().orElse(null);
        State.City city = country == null ? null : s.cities.getOrDefault(country.id, List.of()).stream()
                .filter(c -> c.key.equals(q.p(5))).findFirst().orElse(null);
        if (city == null || !city.districts.contains(q.p(6))) return q.reply("FAIL", "Please choose the city and district.");
        State.Address a = new State.Address();
        a.id = String.valueOf(s.nextAddressId++);
        a.type = q.p(2).isEmpty() ? "2" : q.p(2);
        a.title = v.getOrDefault("title", "");
        a.recipient = v.getOrDefault("recipient", "");
        a.phone = v.getOrDefault("phone", "");
        a.countryId = country.id;
        a.countryCode = country.code;
        a.city = city.name;
        a.region = q.p(7);
        a.district = q.p(6);
        a.address = v.getOrDefault("address", "");
        a.postalCode = v.getOrDefault("postalCode", "");
        a.isDefault = addresses(q.member).stream().noneMatch(x -> x.type.equals(a.type));
        addresses(q.member).add(a);
        return q.reply("OK", "Your address has been saved.");
    }

    /** param1 country id, param4 region code (optional) -> part1 cities [##], fields [#]: key, name, districts [-] */
    static String cities(Req q) {
        return q.reply(Backend.state().cities.getOrDefault(q.p(1), List.of()).stream()
                .filter(c -> q.p(4).isEmpty() || c.region.equals(q.p(4)))
                .map(c -> String.join("[#]", c.key, c.name, String.join("[-]", c.districts))).collect(Collectors.joining("[##]")));
    }

    /** param1 country id -> part1 regions [##], fields [#]: code, name */
    static String regions(Req q) {
        return q.reply(Backend.state().regions.getOrDefault(q.p(1), List.of()).stream()
                .map(r -> r.code + "[#]" + r.name).collect(Collectors.joining("[##]")));
    }

    // --- the card payment pages (opened in PaymentWebPage) ---

    static final String PAY = "https://shop.example/store/payment/";

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** Next page the browser goes to. */
    static String redirect(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body></body></html>";
    }

    static State.Order awaiting(String id) {
        return Backend.state().orders.stream().filter(o -> o.id.equals(id) && "Awaiting payment".equals(o.status)).findFirst().orElse(null);
    }

    /** order -> the card form of an order awaiting payment */
    static String payPage(Req q) {
        State.Order o = awaiting(q.form.getOrDefault("order", ""));
        if (o == null) return redirect(PAY + "payment_error.php?message=" + java.net.URLEncoder.encode("No order awaits payment.", java.nio.charset.StandardCharsets.UTF_8));
        return page("Payment", "<p>Order " + o.id + ": " + money(o.total, o.currency) + "</p>"
                + "<form method=\"post\" action=\"" + PAY + "pay_submit.php\"><input type=\"hidden\" name=\"order\" value=\"" + o.id + "\">"
                + "<input name=\"card\" placeholder=\"Card number\"><button type=\"submit\">Pay</button></form>");
    }

    /** order, card -> the order is paid (status Preparing) and payment_done.php, or payment_error.php?message= */
    static String paySubmit(Req q) {
        State.Order o = awaiting(q.form.getOrDefault("order", ""));
        String card = q.form.getOrDefault("card", "").replaceAll("\\s", "");
        String error = o == null ? "No order awaits payment." : !luhn(card) ? "Your card was declined." : null;
        if (error != null) return redirect(PAY + "payment_error.php?message=" + java.net.URLEncoder.encode(error, java.nio.charset.StandardCharsets.UTF_8));
        o.status = "Preparing";
        return redirect(PAY + "payment_done.php?order=" + o.id);
    }

    static boolean luhn(String card) {
        if (!card.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    // --- campaigns and new products (no login needed) ---

    /** param2 country id -> part1 campaigns [##], fields [#]: id, image, start, title, end */
    static String campaigns(Req q) {
        return q.reply(Backend.state().campaigns.stream().filter(c -> c.countryId.isEmpty() || c.countryId.equals(q.p(2)))
                .map(c -> String.join("[#]", c.id, c.image, c.start, c.title, c.end)).collect(Collectors.joining("[##]")));
    }

    /** -> part1 products [##], fields [#]: id, code, title, image, price, new price ("0.00" = none), discount %, rating,
     *  reviews, currency */
    static String newProducts(Req q) {
        return q.reply(Backend.state().newProducts.stream().map(p -> String.join("[#]", p.id, p.code, p.title, p.image, p.price,
                p.newPrice, p.discount, p.rating, p.reviews, p.currency)).collect(Collectors.joining("[##]")));
    }
}
