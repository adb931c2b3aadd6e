package tr.brirovex.istanbul.farmasi.app.common;

import android.view.View;

public class CloseClickListener implements View.OnClickListener
{
	private final CartDetails cartDetails;
	public CloseClickListener(CartDetails details)
	{
		this.cartDetails = details;
	}
	public void onClick(View v)
	{
		this.cartDetails.finish();
	}
}
