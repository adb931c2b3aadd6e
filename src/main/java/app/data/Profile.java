package app.data;

import java.io.Serializable;

public class Profile implements Serializable {
	public String firstName;
	public String lastName;
	public String country;
	public String postalCode;
	public String email;
	public String phone;
	public String nickname;
	public String timezone;
	public String language;
	public String avatarUrl;
	public String birthDate;
    
    public String joinDate;
    public String website;
    public String bio;

	
	public Profile(String ID, String firstName, String lastName, String email, String phone,
				   String handle, String tz, String language, String avatar, String birth, String gender, String country, String postalCode, String joinDate, String website) {
		this.nickname  = handle;
		this.avatarUrl        = avatar;
		this.email          = email;
		this.phone          = phone;
		this.language         = language;
		this.timezone        = tz;
		
		this.firstName        = firstName;
		this.lastName      = lastName;
		this.birthDate         = birth;
		this.country        = country;
		this.postalCode     = postalCode;

		this.bio         = gender;
		this.joinDate   = joinDate;
		this.website   = website;
		
	}
}
