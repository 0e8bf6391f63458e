/*
 * Builds one section item from a Context, with each implementation hard-coding its section's
 * layout and items.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.RefAppSectionItem;

import android.content.Context;

interface IDataConstructor {
	RefAppSectionItem getDataItem(Context ctx);
}
