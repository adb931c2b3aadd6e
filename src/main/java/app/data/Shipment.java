package app.data;

import java.io.Serializable;

public class Shipment implements Serializable {
	public String carrier;
	public String trackingNumber;
	public String origin;
	public String destination;
	public String weight;
	public String eta;
	
	public Shipment(String weight,String carrier, String trackingNumber,
					String deliveryDate, String from, String to, String ETA, String date, String invoiceNumber) {
		this.carrier        = carrier;
		this.trackingNumber = trackingNumber;
		this.origin         = from;
		this.destination    = to;
		this.weight         = date;
		this.eta            = ETA;
	}
}
