/*
 * Translates locator names into XPath fragments for Android, where every element name, alias or
 * not, becomes the wildcard "*".
 */
package indra.cilantrum.lib.object.xpath;

import indra.cilantrum.cilantrum.Cilantrum;

public class AndroidXPathHelper extends BaseXPathHelper {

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
			// Left open after "id/" so the caller can append the id value and closing quote, e.g.
			// @resource-id='<package>:id/%%'.
			return "@resource-id='" + Cilantrum.Global.getGlobalsDevice().APP_PACKAGE + ":id/";
		default:
			return "@" + strAttribute + "='";
		}
	}

}
