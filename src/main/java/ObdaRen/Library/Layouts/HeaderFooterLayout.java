/*
 * Builds a three-part screen frame inside a RelativeLayout: a red header at the top, a blue footer
 * pinned to the bottom, and a white scrolling body stretched between them. Subclasses add their
 * content to the header, body and footer LinearLayouts through the protected fields. The
 * ScrollView only wraps the body LinearLayout.
 */
package ObdaRen.Library.Layouts;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class HeaderFooterLayout extends RelativeLayout {
	protected LinearLayout m_linHeader;
	ScrollView m_svBody;
	protected LinearLayout m_linBody;
	protected LinearLayout m_linFooter;
	
	public HeaderFooterLayout(Context context){
		super(context);
		m_linHeader = new LinearLayout(context);
		m_linHeader.setBackgroundColor(Color.RED);
		// The header and footer need IDs so the body's BELOW and ABOVE rules can refer to them,
		// and 100 and 101 must stay distinct.
		m_linHeader.setId(100);
		RelativeLayout.LayoutParams params;
		addView(m_linHeader,params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		m_svBody = new ScrollView(context);
		m_svBody.setBackgroundColor(Color.WHITE);
		
		m_linBody = new LinearLayout(context);
		m_svBody.addView(m_linBody, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_linFooter = new LinearLayout(context);
		m_linFooter.setBackgroundColor(Color.BLUE);
		m_linFooter.setId(101);
		// Body sits between header and footer.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW,m_linHeader.getId());
		params.addRule(RelativeLayout.ABOVE,m_linFooter.getId());
		addView(m_svBody,params);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(m_linFooter,params);
	}
}
