package app.data;

import java.io.Serializable;

// One tile of the Farmasi panel: its title, its image and the screen it opens (e.g. SEQUEFORTOP100).
public class PanelTile implements Serializable {
	public String title;
	public String imageUrl;
	public String target;
	public PanelTile(String id, String title, String imageUrl, String target) {
		this.title  = title;
				this.imageUrl        = imageUrl;
        this.target          = target;
	}
}
