/*
 * A chat panel built on a header/body/footer layout. The body stacks one TextView per message, and
 * the footer holds a message EditText above a row with a send button. Callers read the typed text
 * with getMessage and register a send handler with setOnSendClick. The button's own listener calls
 * that handler and then clears the input, so the handler must read the message before it returns.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.Layouts.HeaderFooterLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ChatGroup extends HeaderFooterLayout {
    private static final String TAG = ChatGroup.class.getSimpleName();
    
    TextView mHeader;
    boolean m_bClosed = true;
    /**
     * Maps a clicked view to the caller's listener. Only the send button is ever used as a key, so
     * a later setOnSendClick replaces the earlier handler.
     */
    HashMap<View, View.OnClickListener> clickMap = new HashMap<View, View.OnClickListener>();
    EditText m_etSendMessage;
    LinearLayout m_linButtons;
    Button m_btnSend;
    
    public ChatGroup(Context context) {
        super(context);
        
        m_linBody.setOrientation(LinearLayout.VERTICAL);
        
        m_linHeader.setOrientation(LinearLayout.VERTICAL);
        m_linHeader.setBackgroundColor(Color.DKGRAY);
        m_linHeader.setGravity(Gravity.CENTER_VERTICAL);
        
        m_linFooter.setBackgroundColor(Color.DKGRAY);
        m_linFooter.setOrientation(LinearLayout.VERTICAL);
        
        m_etSendMessage = new EditText(context);
        m_linFooter.addView(m_etSendMessage, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        
        m_linButtons = new LinearLayout(context);
        m_btnSend = new Button(context);
        m_btnSend.setPadding(10, 0, 10, 0);
        m_btnSend.setText("send");
        m_btnSend.setId(102);
        m_btnSend.setOnClickListener(onSendClick);
        m_linButtons.addView(m_btnSend, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        
        m_linFooter.addView(m_linButtons, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    public String getMessage() { return m_etSendMessage.getText().toString(); }
    
    public void addMessage(String from, String msg) {
        TextView txt = new TextView(getContext());
        txt.setPadding(5, 5, 5, 5);
        txt.setTextColor(Color.BLACK);
        
        String sMsg = from + ":  " + msg;
        txt.setText(sMsg);
        // alternate row backgrounds
        if(((float)m_linBody.getChildCount() % 2) == 0) {
            txt.setBackgroundColor(Color.WHITE);
        } else {
            txt.setBackgroundColor(Color.LTGRAY);
        }
        m_linBody.addView(txt, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Stores the handler instead of setting it on the button. This keeps onSendClick attached, so
     * the field is still cleared after the handler runs.
     */
    public void setOnSendClick(View.OnClickListener onClick) { clickMap.put(m_btnSend, onClick); }
    
    View.OnClickListener onSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v_click) {
            // With no handler registered, a click only clears the input.
            if(clickMap.containsKey(v_click)) { clickMap.get(v_click).onClick(v_click); }
            m_etSendMessage.setText("");
        }
    };
}
