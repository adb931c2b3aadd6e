package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
   public String sectionName;
   public ArrayList<Row> rows;
    
    public Section(String name, ArrayList<Row> entries) {
    		this.sectionName =  name;
            this.rows = entries;
    }
}
