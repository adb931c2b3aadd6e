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
    }

    static String money(double v, String currency) {
        return String.format(Locale.US, "%.2f %s", v, currency);
    }

    /** The calls below need a member: no live session answers LOGOUT. */
    static String logout() {
        return Backend.xml("LOGOUT");
    }

    /** param2 period days, param8 page, param9 page size, param10 search (order number) ->
     *  part1 list HTML (inapprow://id detail, inapp://id cancel), part2 periods, part3 type, part4 page size,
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
                .sorted(Comparator.comparing((State.Order o) -> Integer.parseInt(o.id)).reversed())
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
                String.join("[#]", "Order " + o.id, "Date", "Status", "Payment", "Delivery", "Address", "Total"),
                String.join("[#]", o.id, o.date, o.status, o.payment, o.cargo, o.address, money(o.total, o.currency)));
    }
}
