package app.data;

import java.io.Serializable;

// One of the member's saved addresses, as the address lists send it; addressType is the kind of address the
// list it came from holds (passed on as the extra address_type).
public class AddressInfo implements Serializable {
	public String title;
	public String city;
	public String region;
	public String address;
	public String district;
	public String postalCode;
	public String countryCode;
	public String id;
	public String defaultFlag;
	public String addressType;

	public AddressInfo(String title, String city, String region, String address, String district, String postalCode,
					   String countryCode, String id, String defaultFlag, String addressType) {
		this.title       = title;
		this.city        = city;
		this.region      = region;
		this.address     = address;
		this.district    = district;
		this.postalCode  = postalCode;
		this.countryCode = countryCode;
		this.id          = id;
		this.defaultFlag = defaultFlag;
		this.addressType = addressType;
	}
}
