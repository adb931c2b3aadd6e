package app.data;

import java.util.ArrayList;

// One row of the profile form: label, value, type code ("0" text, "5" number, "6" mail, "9/10/11/20" dropdown,
// "12" text area), enabled ("0" = read-only) and the dropdown's choices.
public class ProfileField {
    public String label;
    public String value;
    public String type;
    public String enabled;
    public ArrayList<String> options;

    public ProfileField(String label, String value, String type, String enabled, ArrayList<String> options) {
        this.label = label;
        this.value = value;
        this.type = type;
        this.enabled = enabled;
        this.options = options;
    }
}
