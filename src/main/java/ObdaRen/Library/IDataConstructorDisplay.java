/*
 * Builds one DisplayPanel; DisplayReader creates implementers by class name.
 */
package ObdaRen.Library;

import android.content.Context;

import com.obdaren.dataitems.DisplayPanel;

interface IDataConstructorDisplay
{
	public DisplayPanel getDataItem(Context oContext);
}
