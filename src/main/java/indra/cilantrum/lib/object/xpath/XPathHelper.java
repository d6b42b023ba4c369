/*
 * Builds XPath expressions from property strings, with a platform helper chosen from the
 * configured driver naming each attribute; find properties become an or-group of %% placeholder
 * tests.
 */
package indra.cilantrum.lib.object.xpath;

import indra.cilantrum.cilantrum.Cilantrum;

public class XPathHelper {

	private static String placeholder = "%%";
	IXPathHelper platformHelper = null;
	
	public XPathHelper() {
		String driverType = Cilantrum.Global.getGlobalsDevice().DRIVER.toLowerCase();

		// A driver name that matches none of these leaves platformHelper null, and any later name
		// lookup then throws NullPointerException.
		if ("android".equalsIgnoreCase(driverType))
			platformHelper = new AndroidXPathHelper();
		else if ("ios".equalsIgnoreCase(driverType))
			platformHelper = new IOSXPathHelper();
		else if ("seetest".equalsIgnoreCase(driverType))
			platformHelper = new SeetestXPathHelper();
		else if ("firefox|chrome|ie".contains(driverType))
			platformHelper = new WebXPathHelper();
		
	}

	public String buildStandardXPath(String objName, String findProps, String fixedProps) {
		String attrXPath = buildFindPropsXPath(findProps);

		if (fixedProps != null)
			attrXPath += " and "  + buildFixedPropsXPath(fixedProps);

		return "//" + objName + "[" + attrXPath + "]";

	}

	/**
	 * Unlike buildStandardXPath, either property string may be null; with both null the result is
	 * just //objName with no predicate.
	 */
	public String buildRepositoryXPath(String objName, String findProps, String fixedProps){
		boolean propsFlag = false;
		String propsXPath = "";

		if (findProps != null){
			propsXPath += buildFindPropsXPath(findProps);
			propsFlag = true;
		}
		
		if (fixedProps != null){
			if (propsFlag)
				propsXPath += " and ";
			propsXPath += buildFixedPropsXPath(fixedProps);
			propsFlag = true;
		}

		if (propsFlag)
			propsXPath = "[" + propsXPath + "]";
		
		return "//" + objName + propsXPath;
	}

	private String buildFixedPropsXPath(String rightStr){
		String xpath = "(";
		String fixed[] = null;
		String fixedProps[] = rightStr.split(";"); 

		fixed = fixedProps[0].split("=");
		xpath += "@" + fixed[0] + "='" + fixed[1] + "'"; 

		for (int i = 1; i < fixedProps.length; i++) {
			fixed = fixedProps[i].split("=");
			xpath += " and @" + fixed[0] + "='" + fixed[1] + "'"; 
		}
		xpath += ")";

		return xpath;
	}   

	private String buildFindPropsXPath(String leftStr){
		String xpath = "(";
		String findProps[] = leftStr.split(";");
		xpath += "(" + getAttributeName(findProps[0]) + placeholder + "')";
		for (int i = 1; i < findProps.length; i++)
			xpath += " or (" + getAttributeName(findProps[i]) + placeholder + "')";
		xpath += ")";

		return xpath;
	}

	public String getElementName(String strElement) {
		return platformHelper.getElementName(strElement);
	}

	public String getAttributeName(String strAttribute) {
		return platformHelper.getAttributeName(strAttribute);
	}

}
