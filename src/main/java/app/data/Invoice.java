package app.data;

public class Invoice {
	public String issueDate;
	public String invoiceNumber;
	public String amount;
	
	// chat row: amount = side ("0" date header, "1" own, "2" other), invoiceNumber = date-time, issueDate = text
	public Invoice(String amount, String invoiceNumber, String issueDate, String customerName) {
		this.issueDate     = issueDate;
		this.invoiceNumber = invoiceNumber;
		this.amount        = amount;
	}
}
