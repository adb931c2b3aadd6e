package app.data;

import java.io.Serializable;

public class Row implements Serializable {
	public String rowId;
	public String rowName;
	public String rowValue;
	public String rowNote;
	public String rowType;
	public String rowExtra;

    public Row(String id, String name, String value, String image, String gender, String category,
                 String type, String doc, String system, String data, String country) {
		this.rowId =  id;
		this.rowName    = name;
        this.rowValue = value;
		this.rowNote=doc;
										this.rowType=type;
		this.rowExtra=country;
	}
}
