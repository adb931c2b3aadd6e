// Stand-in for the shop's backend (the real server can't be had): accounts: sign-up, profile, avatar, password recovery,
// team tree and reactivation of suspended members.
package backend;

import backend.Backend.Req;

final class AccountApi {
    static void register() {
        Backend.route("password_recovery.php", AccountApi::passwordRecovery);
    }

    /** param1 member number, param3 country code -> part1 OK/FAIL, part2 message */
    static String passwordRecovery(Req q) {
        State.Member m = Backend.state().member(q.p(1).trim());
        if (m == null) return q.reply("FAIL", "No member with the number " + q.p(1).trim() + " was found.");
        Backend.state().passwordResets.add(m.number);
        return q.reply("OK", "A new password was sent to " + m.email + ".");
    }
}
