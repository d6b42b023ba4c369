/*
 * XPath fragments for browsers: "*any*" becomes "*", and other element names pass through after
 * alias resolution.
 */
package indra.cilantrum.lib.object.xpath;

public class WebXPathHelper extends BaseXPathHelper {
		
	@Override
	public String getElementName(String strElement) {
		String value = this.getOriginal(strElement);
		strElement = value != null ? value : strElement;
		
		switch(strElement.toLowerCase())
		{
		case "*any*":
			return "*";
		default:
			return strElement;
		}
	}

	@Override
	public String getAttributeName(String strAttribute) {
		switch(strAttribute.toLowerCase()) 
		{
		case "text":
			// "text" matches the node text instead of an attribute, giving text()='%%' once the
			// caller appends the placeholder and quote.
			return "text()='";
		default:
			 return "@" + strAttribute + "='";
		}
	}

}
