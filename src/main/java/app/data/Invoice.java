package app.data;

public class Invoice {
	public String issueDate;
	public String invoiceNumber;
	public String amount;
	
	public Invoice(String issueDate, String invoiceNumber, String amount, String customerName) {
		this.issueDate     = issueDate;
		this.invoiceNumber = invoiceNumber;
		this.amount        = amount;
	}
}
