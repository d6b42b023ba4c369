/*
 * XPath fragments for iOS: every element name becomes "*", and an "id" attribute is matched
 * against the name attribute.
 */
package indra.cilantrum.lib.object.xpath;

public class IOSXPathHelper extends BaseXPathHelper {
		
	@Override
	public String getElementName(String strElement) {
		String value = this.getOriginal(strElement);
		strElement = value != null ? value : strElement;
		
		switch(strElement.toLowerCase())
		{
		case "*any*":
			return "*";
		default:
			return "*";
		}
	}

	@Override
	public String getAttributeName(String strAttribute) {
		switch(strAttribute.toLowerCase())
		{
		case "id":
			// Same open-quote form as the default, so the caller appends the value and closing
			// quote.
			return "@name='";
		default:
			return "@" + strAttribute + "='";
		}
	}

}
