/*
 * Options-menu callbacks that an application mode supplies, in the shape of Android's activity
 * menu hooks.
 */
package ObdaRen.Library;

import android.view.Menu;
import android.view.MenuItem;

public interface IRefApplicationMode {
    
    public abstract boolean onOptionsItemSelected(MenuItem item);
	public abstract boolean onCreateOptionsMenu(Menu menu);

}
