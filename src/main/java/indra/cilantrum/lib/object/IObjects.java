/*
 * Contract for finding page elements by a logical name, as a WebElement or a presence check,
 * between setUp and teardown.
 */
package indra.cilantrum.lib.object;

import indra.cilantrum.lib.managers.TranslationManager;

import org.openqa.selenium.WebElement;

public interface IObjects {
	public void setUp();
	public void teardown();


	public TranslationManager getTranslationManager();

	public WebElement getObject(String key);
	public WebElement getObject(String key, int waitingTime);
	public boolean isObjectPresent(String key, int waitingTime);
	public boolean isObjectNotPresent(String key, int waitingTime);

}
