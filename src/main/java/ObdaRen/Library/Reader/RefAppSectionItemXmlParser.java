/*
 * Reads a section description from XML into one RefAppSectionItem by walking the DOM tree
 * depth-first. An A element creates the section from three comma-separated attributes. Each E
 * element becomes a text or image item and joins the main, header or data list depending on
 * whether the last non-E element seen was B, C or D. Parse(InputStream) drives the walk and
 * returns the section, or null if no A element appears.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.RefAppDataItemImage;
import ObdaRen.Library.DataItem.RefAppDataItemText;
import ObdaRen.Library.RefAppSectionItem;
import ObdaRen.Library.RefAppXYRect;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class RefAppSectionItemXmlParser {

	private static String _emptyString = "";
	/**
	 * Holds the name of the most recent element other than E, in document order. It decides which
	 * list an E item joins, and if that element is not B, C or D the E is ignored.
	 */
	private String m_sCurrElement = "";
	RefAppSectionItem m_RefAppSection = null;

	Context context;

	RefAppSectionItemXmlParser(Context ctx) {
		context = ctx;
	}

	public RefAppSectionItem Parse(InputStream inputStream) throws Exception {
		// Get the factory and use it to build a document parser.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder builder = factory.newDocumentBuilder();
		// Never resolve external entities.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external DTD or entity reference reads as empty text instead of being
				// loaded.
				return new InputSource(new StringReader(""));
			}
		});

		Document document = builder.parse(inputStream);

		Element rootElement = document.getDocumentElement();

		rootElement.normalize();
		Parse(rootElement, 0);

		return m_RefAppSection;
	}

	/**
	 * Maps an alignment name to its code: None 0, Left 1, Center 2, Right 3. Matching is
	 * case-sensitive, and any other name also gives 0.
	 */
	public static int GetAlignment(String sAlignment) {
		int nReturnVal = 0;
		if (sAlignment.equals("None")) {
			nReturnVal = 0;
		} else if (sAlignment.equals("Left")) {
			nReturnVal = 1;
		} else if (sAlignment.equals("Center")) {
			nReturnVal = 2;
		} else if (sAlignment.equals("Right")) {
			nReturnVal = 3;
		}
		return nReturnVal;
	}

	public static IRefAppDataItemImpl FillItem(Context ctx, Node node) {

		int nX = 0;
		int nY = 0;
		int nW = 0;
		int nH = 0;
		IRefAppDataItemImpl rootItem = null;
		NamedNodeMap attrs = node.getAttributes();
		// Attributes are taken by position in the attribute map: the first holds the layout string
		// and the second the type string.
		String sLo = ((Attr) attrs.item(0)).getValue();
		String sType = ((Attr) attrs.item(1)).getValue();

		String[] sItemLayout = RefAppDataItemText.split(sLo, ",");
		String[] sItemData = RefAppDataItemText.split(sType, "@");
		nX = Integer.parseInt(sItemLayout[0]);
		nY = Integer.parseInt(sItemLayout[1]);
		nW = Integer.parseInt(sItemLayout[2]);
		nH = Integer.parseInt(sItemLayout[3]);
		// For example, layout "10,15,150,30,Center,0" with type "text@Events@24@1@0" gives a 150
		// by 30 text item at 10,15. It reads Events with font size 24, typeface 1 and color 0, and
		// is centered horizontally.
		if (sItemData[0].equals("text")) {
			// The result is discarded, but a text layout still needs a numeric sixth field, or
			// this line throws.
			Integer.parseInt(sItemLayout[5]);
			int nIndex = 4;
			String sVerticalAlign = sItemLayout[nIndex];
			String sData = sItemData[1];
			int lColor = Integer.parseInt(sItemData[4]);
			RefAppDataItemText textItem = new RefAppDataItemText(ctx, // Context
					nX, nY, nW, nH,
					sData, // Text to display
					"Arial", // Font Name
					Integer.parseInt(sItemData[2]), // Font Size
					Integer.parseInt(sItemData[3]), // Typeface
					lColor, // Text color
					null);

			textItem.SetHorizontalAlignment(GetAlignment(sVerticalAlign));

			rootItem = textItem;
		} else if (sItemData[0].equals("image")) {
			String sTitle = sItemData[1];
			String sFilename = sItemData[2];
			RefAppDataItemImage imageItem = new RefAppDataItemImage(ctx, nX, nY,
					nW, nH, sTitle, sFilename, null);

			String sVerticalAlign = sItemLayout[4];

			imageItem.SetHorizontalAlignment(GetAlignment(sVerticalAlign));

			rootItem = imageItem;
		}

		return rootItem;
	}

	public void Parse(Node node, int depth) {
		// If the node is an tag.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// Create a buffer for the node name
			StringBuffer buffer = new StringBuffer();
			NodeList children = node.getChildNodes();
			int l = 0;

			int numChildren = children.getLength();

			// Append the node name.
			Node n = children.item(l);
			// item(0) is null only when there are no children; l then becomes 1, and the loop
			// below runs zero times either way.
			if (n == null) {
				l++;
			}
			buffer.append(node.getNodeName());

			String sVal = buffer.toString();
			if (!sVal.equals("E")) {
				m_sCurrElement = sVal;
			}
			// A must come before any E, because E items are added to the section that A creates. A
			// later A replaces the section.
			if (sVal.equals("A")) {
				NamedNodeMap attrs = node.getAttributes();

				String sSec = ((Attr) attrs.item(0)).getValue();
				String sCh = ((Attr) attrs.item(1)).getValue();
				String sLo = ((Attr) attrs.item(2)).getValue();
				String[] sSecValue = RefAppDataItemText.split(sSec, ",");
				String[] sChildren = RefAppDataItemText.split(sCh, ",");
				// For example, layout "48,0,153,266,144,0,0,Center" gives header height 48, a
				// child list rectangle of 0,153,266,144, back and list colors 0, and list
				// alignment 2.
				String[] sLayouot = RefAppDataItemText.split(sLo, ",");

				m_RefAppSection = new RefAppSectionItem(0, Integer
						.parseInt(sSecValue[0]), Integer
						.parseInt(sSecValue[1]), sSecValue[2], 0, 0,
						sChildren.length > 0);

				// --Header Height.
				m_RefAppSection.SetHeaderHeight(Integer.parseInt(sLayouot[0]));
				RefAppXYRect rect = new RefAppXYRect(Integer
						.parseInt(sLayouot[1]), Integer.parseInt(sLayouot[2]),
						Integer.parseInt(sLayouot[3]), Integer
								.parseInt(sLayouot[4]));
				m_RefAppSection.setChildListLocation(rect);
				m_RefAppSection.SetBackColor(Integer.parseInt(sLayouot[5]));
				m_RefAppSection.SetListBackColor(Integer.parseInt(sLayouot[6]));
				// -----Horizontal alignment for item list.
				m_RefAppSection.setChildListHorizontalAlignment(GetAlignment(sLayouot[7]));
				// Section child list.
				for (int i = 0; i < sChildren.length; i++) {
					// Empty entries from the split are skipped, and every other entry must parse
					// as an integer.
					if ("".equals(sChildren[i]))
						continue;
					m_RefAppSection.AddChildren(Integer.valueOf(sChildren[i]));
				}
			} else if (sVal.equals("B")) {
			} else if (sVal.equals("C")) {
			} else if (sVal.equals("D")) {
			} else if (sVal.equals("E")) {
				// An item belongs to the last B, C or D element seen.
				if (m_sCurrElement.equals("B")) {
					m_RefAppSection.AddMainDataItems(FillItem(context, node));
				} else if (m_sCurrElement.equals("C")) {
					m_RefAppSection.AddHeaderItems(FillItem(context, node));
				} else if (m_sCurrElement.equals("D")) {
					m_RefAppSection.AddDataItems(FillItem(context, node));
				}
			}

			// Recurse through each of the node children.
			for (int i = l; i < numChildren; i++) {
				node = children.item(i);
				Parse(node, depth + 1);
			}
		} // Otherwise a text node.
		else {
			String nodeValue = node.getNodeValue();

			if (!nodeValue.trim().equals(_emptyString)) {
				StringBuffer buffer = new StringBuffer();
				buffer.append('"')
						.append(nodeValue)
						.append('"');
				if (m_sCurrElement.equals("")) {
				}
			}
		}
	}

}
