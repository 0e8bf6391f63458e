/*
 * Lists friends through a shared adapter that is looked up by the name given in the "adapter"
 * intent extra, and opens a chat screen when a friend row is tapped. The options menu starts
 * either a group chat, passing the adapter name "Friends", or the screen for setting the user's
 * own status. When the chat returns RESULT_OK with a true "finishNow" extra, this activity closes
 * too, so a single result can dismiss both screens.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.AdapterManager;
import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class FriendsActivity extends ListActivity {
    private static final String TAG = "FriendsActivity";

    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager _services = _application._servicesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is dereferenced directly, so callers must start this activity with an
        // "adapter" extra. If the lookup returns null, no adapter is set and the list shows
        // nothing.
        String m_sAdapter = getIntent().getExtras().getString("adapter");
        BaseAdapter adapter = AdapterManager.getAdapterManager().get(m_sAdapter);

        if (adapter != null) {
            setListAdapter(adapter);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int,
     * long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Object obj = l.getAdapter().getItem(position);

        // Only FriendView items open a chat, and a tap on any other item type does nothing. The
        // chat receives the friend's note, avatar resource, username as "to", display name and
        // phone number.
        if (obj instanceof FriendView) {
            FriendView view = (FriendView) obj;
            Intent i = new Intent(getBaseContext(), ChatActivity2.class);
            i.putExtra("status", view.getNote());
            i.putExtra("avatarResource", view.avatarResource);
            i.putExtra("to", view._fde.getUsername());
            i.putExtra("display", view._fde.getDisplayname());
            i.putExtra("phone", view._fde.getPhoneNumber());
            // The request code is 1, but onActivityResult never checks it. Any child result that
            // carries finishNow therefore closes this screen.
            startActivityForResult(i, 1);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(_services._resourceManager.getMenuID("friendsoptionmenu"), menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;

        // Menu item ids are resolved by name on every selection. Any item that matches neither
        // name goes to the superclass.
        if (item.getItemId() == _services._resourceManager.getResourceId("groupchat")) {
            Intent i = new Intent(this, ChatGroupActivity.class);
            i.putExtra("adapter", "Friends");
            this.startActivity(i);
            bRet = true;
        } else if (item.getItemId() == _services._resourceManager.getResourceId("setstatus")) {
            Intent i = new Intent(this, SetMyStatus.class);
            this.startActivity(i);
            bRet = true;
        } else {
            bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both RESULT_OK and a non-null data intent are required. A cancelled return, or one
        // without data, leaves this activity open.
        if ((resultCode == RESULT_OK) && (data != null)) {
            boolean finishNow = data.getBooleanExtra("finishNow", false);

            if (finishNow) {
                finish();
            }
        }
    }

}
