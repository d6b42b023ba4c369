/*
 * Contract for per-platform translation of element and attribute names into XPath fragments.
 */
package indra.cilantrum.lib.object.xpath;

public interface IXPathHelper {
	public String getElementName(String strElement);
	public String getAttributeName(String strAttribute);
}
