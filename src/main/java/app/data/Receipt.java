package app.data;

import java.io.Serializable;

public class Receipt implements Serializable {
	public String receiptNumber;
	
	public Receipt(String customerName, String productName, String productCode,
                   String receiptNumber, String total, String amount, String payment, String status,
                   String splitRate) {
		this.receiptNumber=receiptNumber;
	}
}
