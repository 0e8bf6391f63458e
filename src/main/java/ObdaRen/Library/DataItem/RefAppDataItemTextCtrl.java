/*
 * TextView that RefAppDataItemText.GetControl creates; it sets a click listener that does nothing,
 * which makes the view clickable, and otherwise draws as a plain TextView.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

public class RefAppDataItemTextCtrl extends TextView
{
	RefAppDataItemText m_ItemText;
	
	public RefAppDataItemTextCtrl(Context ctx, RefAppDataItemText textItem)
	{
		super(ctx);
		OnClickListener onClick = new OnClickListener()
		{
			public void onClick(View v)
			{
				
			}
		};
		this.setOnClickListener(onClick);
	}

	public void onDraw(Canvas gp)
	{
		{
			super.onDraw(gp);
		}
	}

}
