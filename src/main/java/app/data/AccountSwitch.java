package app.data;

// A consent / notification switch of the new-account form: id (15 sms, 16 e-mail, 17 push, 26 newsletter), its texts,
// the agreement PDF shown when it is turned on, and the message shown when a required one is left off.
public class AccountSwitch {
    public String switchId;
    public String title;
    public String subtitle;
    public String pdfUrl;
    public String requiredMessage;
    public boolean enabled = false;

    public AccountSwitch(String switchId, String title, String subtitle, String pdfUrl, String requiredMessage) {
        this.switchId = switchId;
        this.title = title;
        this.subtitle = subtitle;
        this.pdfUrl = pdfUrl;
        this.requiredMessage = requiredMessage;
    }
}
