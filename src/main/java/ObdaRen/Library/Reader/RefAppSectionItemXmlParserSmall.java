/*
 * Reads only the section header from section XML. The A element's four attributes become a
 * RefAppSectionItem built with the Context, and every other element is visited but ignored.
 * Parse(InputStream) returns that section, or null when no A element exists, and a later A
 * replaces an earlier one.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.DataItem.RefAppDataItemText;
import ObdaRen.Library.RefAppSectionItem;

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

class RefAppSectionItemXmlParserSmall {

	private static String _emptyString = "";
	private String m_sCurrElement = "";
	RefAppSectionItem m_RefAppSection = null;
	
	Context context;

	RefAppSectionItemXmlParserSmall(Context ctx) {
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
				// External DTDs and entities resolve to empty text, so none are loaded.
				return new InputSource(new StringReader(""));
			}
		});

		Document document = builder.parse(inputStream);

		Element rootElement = document.getDocumentElement();

		rootElement.normalize();
		Parse(rootElement, 0);

		return m_RefAppSection;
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
			// item(0) is null only for an element without children, and in that case the loop runs
			// zero times either way.
			if (n == null) {
				l++;
			}
			buffer.append(node.getNodeName());			

			String sVal = buffer.toString();
			if(sVal.equals("A"))
			{ 				
				NamedNodeMap attrs = node.getAttributes();
				
				// Attributes are read by position: the ID pair, the name, the data, then the
				// comma-separated child list.
				String sID = ((Attr)attrs.item(0)).getValue();
				String sName = ((Attr)attrs.item(1)).getValue();
				String sData = ((Attr)attrs.item(2)).getValue();
				String sChildren = ((Attr)attrs.item(3)).getValue();
				String[] arrSecIDs = RefAppDataItemText.split(sID,",");
				// specially small does not have items.
				String[]  arrChildren = null;
				int[] nArrayChildren = null;
				// An empty child attribute gives an empty array. Otherwise every entry must be an
				// integer, so "2,3,4" gives {2,3,4}, and a non-numeric entry throws
				// NumberFormatException to the caller of Parse(InputStream).
				if(sChildren.length()>0)
				{
					arrChildren = RefAppDataItemText.split(sChildren,",");
					nArrayChildren = new int[arrChildren.length];
					for(int i=0; i < arrChildren.length; i++)
					{
						nArrayChildren[i] = Integer.parseInt(arrChildren[i]);
					}
				}
				else
				{
					nArrayChildren = new int[0];
				}
				// The ID pair is passed in reverse order, so for "5,7" the constructor gets 7 and
				// then 5.
				m_RefAppSection = new RefAppSectionItem(context,Integer.parseInt(arrSecIDs[1]), Integer.parseInt(arrSecIDs[0]), 0, sName,sData, 0, 0, nArrayChildren);
			}
			 
			// Recurse through each of the node children.
			for (int i = l; i < numChildren; i++) {
				Node childNode = children.item(i);
				Parse(childNode, depth + 1);
			}
		} // Otherwise a text node.
		else {
			String nodeValue = node.getNodeValue();

			if (!nodeValue.trim().equals(_emptyString)) {
				StringBuffer buffer = new StringBuffer();
				buffer.append('"').append(nodeValue).append('"');

				if (m_sCurrElement.equals("")) {
				}
			}
		}
	}

}
