/*
 * Turns section XML held in a String into a RefAppSectionItem. Deserialize uses the full parser,
 * and DeserializeSmall uses the parser that reads only the section header. Both return null
 * instead of throwing.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.RefAppSectionItem;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayInputStream;

class RefAppDataReaderDefaultDeserializer {
	private static final String TAG = "RefAppDataReaderDefaultDeserializer";
	
	public static RefAppSectionItem Deserialize(String sSectionData, Context ctx) {
		RefAppSectionItemXmlParser parser = new RefAppSectionItemXmlParser(ctx);
		RefAppSectionItem secReturn = null;
		try {
			// getBytes uses the platform default charset. A null string, bad XML or a malformed
			// attribute all end in the catch, which reports the exception class to Flurry.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					sSectionData.getBytes());
			secReturn = parser.Parse(inputStream);
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}

		return secReturn;

	}

	public static RefAppSectionItem DeserializeSmall(String sSectionData,
			Context ctx) {
		RefAppSectionItemXmlParserSmall parser = new RefAppSectionItemXmlParserSmall(
				ctx);
		RefAppSectionItem secReturn = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					sSectionData.getBytes());
			secReturn = parser.Parse(inputStream);
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}

		return secReturn;
	}
}
