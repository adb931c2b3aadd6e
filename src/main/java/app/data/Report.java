package app.data;

import java.io.Serializable;

public class Report implements Serializable {
	public String reportId;
	public String reportTitle;
	public String author;
	public String createdAt;
	public String category;
	public String status;
	public String summary;
	public String region;
	public String notes;
	public String footer;
	public String version;
	
	public Report(String reportId, String staff, String createdTime, String department, String status,
				  String graph, String type, String extract, String reference, String checksum, String name, String data, String code, String sign) {
		this.reportTitle  = name;
		this.summary = data;
		this.footer   = sign;
		this.reportId   = reportId;
		this.author     = staff;
		this.createdAt  = createdTime;
		this.category   = department;
		this.status     = status;
		this.region     = graph;
		this.notes      = type;
		this.version    = extract;
	}
}
