/*
 * XPath fragments for SeeTest: "*any*" becomes "*", other element names pass through after alias
 * resolution, and "id" becomes a resource-id test with the app package.
 */
package indra.cilantrum.lib.object.xpath;

import indra.cilantrum.cilantrum.Cilantrum;

public class SeetestXPathHelper extends BaseXPathHelper {

	@Override
	public String getElementName(String strElement) {
		String value = this.getOriginal(strElement);
		strElement = value != null ? value : strElement;
		
		switch(strElement.toLowerCase())
		{
		case "*any*":
			return "*";
		default:
			// Returns the resolved name in its original case, since only the switch uses the
			// lowercased copy.
			return strElement;
		}
	}

	@Override
	public String getAttributeName(String strAttribute) {
		switch(strAttribute.toLowerCase())
		{
		case "id":
			return "@resource-id='" + Cilantrum.Global.getGlobalsDevice().APP_PACKAGE + ":id/";
		default:
			return "@" + strAttribute + "='";
		}		
	}

}
