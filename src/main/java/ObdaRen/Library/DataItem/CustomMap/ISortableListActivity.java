/*
 * Lets a list screen expose its XMPP roster and ask for its data to be redrawn.
 */
package ObdaRen.Library.DataItem.CustomMap;

import org.jivesoftware.smack.Roster;

public interface ISortableListActivity {
	public Roster getRoster();
	public void notifyDataSetChanged();
}
