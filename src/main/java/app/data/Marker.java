package app.data;

import java.io.Serializable;

public class Marker implements Serializable {

    
    public Marker(String markerName, String type, String coordinates, String boundary) {
    }
    
}
