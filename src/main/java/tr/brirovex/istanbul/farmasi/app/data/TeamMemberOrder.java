package tr.brirovex.istanbul.farmasi.app.data;

// One order of a team member.
public class TeamMemberOrder {
	public String date;
	public String number;
	public String total;
	public String status;
	public String payment;

	public TeamMemberOrder(String date, String number, String total, String status, String payment, String itemCount, String memberId, String extra) {
		this.date    = date;
		this.number  = number;
		this.total   = total;
		this.status  = status;
		this.payment = payment;
	}
}
