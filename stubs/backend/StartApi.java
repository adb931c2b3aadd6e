// Stand-in for the shop's backend (the real server can't be had): app start (version check, country list, intro slides).
package backend;

import java.util.stream.Collectors;

import backend.Backend.Req;

final class StartApi {
    static void register() {
        Backend.route("start.php", StartApi::start);
        Backend.route("get_country_data_list.php", StartApi::countries);
        Backend.route("get_intro_screen_items.php", StartApi::intro);
    }

    /** param1 app version, param2 language id -> part1 GO/VERSION/REPAIR, part2 title[-]text[-]link[-]action */
    static String start(Req q) {
        State.App a = Backend.state().app;
        if (a.repair) {
            State.Text t = State.local(a.repairMessage, q.p(2));
            return q.reply("REPAIR", t.title + "[-]" + t.text + "[-][-]TERMINATE");
        }
        if (Backend.compareVersions(q.p(1), a.version) < 0) {
            State.Text t = State.local(a.updateMessage, q.p(2));
            return q.reply("VERSION", t.title + "[-]" + t.text + "[-]" + a.link + "[-]UPDATE");
        }
        return q.reply("GO", "");
    }

    /** param3 language id -> part1 countries [##], fields [#], languages [--]/[-]; part2 the list's hint */
    static String countries(Req q) {
        State s = Backend.state();
        return q.reply(s.countries.stream().map(c -> String.join("[#]", c.id, c.name, c.locale, c.currency, c.language, c.code, c.flag,
                c.languages.stream().map(l -> l.name + "[-]" + c.currency + "[-]" + l.locale).collect(Collectors.joining("[--]"))))
                .collect(Collectors.joining("[##]")), State.local(s.regionName, q.p(3)));
    }

    /** param1 push token, param3 device id, param4 country code -> part1 slides [##], fields [#]: title, text, image, background */
    static String intro(Req q) {
        State s = Backend.state();
        if (!q.p(3).isEmpty()) s.devices.put(q.p(3), q.p(1));
        return q.reply(s.intro.getOrDefault(q.p(4), s.intro.get("*")).stream()
                .map(l -> String.join("[#]", l.title, l.text, l.image, l.background)).collect(Collectors.joining("[##]")));
    }
}
