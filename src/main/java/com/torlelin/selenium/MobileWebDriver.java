/*
 * Adapts the agent client to Selenium's WebDriver. findElements hands the By back to this driver,
 * so By.xpath locators arrive at findElementsByXPath. That method asks the client for the number
 * of matches and builds one element per index. Each element then sends its XPath and index on
 * every call and caches nothing about the screen. The single-element finders throw, so callers
 * must use the list form. Screenshots come from the client's PNG capture, and quit and close both
 * release the client.
 */
package com.torlelin.selenium;

import com.torlelin.client.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByXPath;

/**
 * A WebDriver over the device agent's client. Elements are found by XPath only; each one is the
 * XPath and its index among the matches, and every element call goes to the agent through the
 * client. Browser calls the device has no use for throw UnsupportedOperationException.
 */
public class MobileWebDriver implements WebDriver, TakesScreenshot, FindsByXPath {

	/**
	 * Public, so callers can also send agent commands directly beside the WebDriver methods.
	 */
	public Client client;

	public MobileWebDriver(String host, int port) {
		client = new Client(host, port);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends WebElement> List<T> findElements(By by) {
		// Java won't cast the By's List<WebElement> straight to List<T>, so the double cast
		// through List<?> is needed.
		return (List<T>) (List<?>) by.findElements(this);
	}

	@Override
	public <T extends WebElement> T findElement(By by) {
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends WebElement> List<T> findElementsByXPath(String xpath) {
		List<T> elements = new ArrayList<T>();
		// One agent call counts the matches, and a count of 0 gives an empty list. Each element is
		// only a position, so after the screen changes an index may point at another match or at
		// none.
		int count = client.elementCount(xpath);
		for (int i = 0; i < count; i++)
			elements.add((T) new MobileWebElement(xpath, i));
		return elements;
	}

	@Override
	public <T extends WebElement> T findElementByXPath(String xpath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> target) {
		// Converts the agent's PNG bytes to the requested type; for example, OutputType.BASE64
		// yields a String.
		return target.convertFromPngBytes(client.capture());
	}

	/**
	 * Ends the session with the agent; the client can't be used afterwards.
	 */
	@Override
	public void quit() {
		client.releaseClient();
	}

	@Override
	public void close() {
		// close releases the whole client, exactly as quit does.
		quit();
	}

	@Override
	public void get(String url) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCurrentUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTitle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPageSource() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<String> getWindowHandles() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getWindowHandle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TargetLocator switchTo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Navigation navigate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Options manage() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A non-static inner class, so every element calls through the enclosing driver's client.
	 */
	private class MobileWebElement implements WebElement {

		private final String xpath;
		private final int index;

		MobileWebElement(String xpath, int index) {
			this.xpath = xpath;
			this.index = index;
		}

		@Override
		public void click() {
			client.elementClick(xpath, index);
		}

		@Override
		public void sendKeys(CharSequence... keysToSend) {
			// The key sequences are joined and sent in one call; for example, sendKeys("ab", "c")
			// sends "abc".
			StringBuilder text = new StringBuilder();
			for (CharSequence keys : keysToSend)
				text.append(keys);
			client.elementSendText(xpath, index, text.toString());
		}

		@Override
		public void clear() {
			client.elementClear(xpath, index);
		}

		@Override
		public String getText() {
			return client.elementGetText(xpath, index);
		}

		@Override
		public String getAttribute(String name) {
			// Any attribute name goes to the agent as a property name, and the value comes from
			// the "text" key in Client.
			return client.elementGetProperty(xpath, index, name);
		}

		@Override
		public String getTagName() {
			// The tag name is read as the property named "tagName".
			return client.elementGetProperty(xpath, index, "tagName");
		}

		@Override
		public <X> X getScreenshotAs(OutputType<X> target) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void submit() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isSelected() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isEnabled() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isDisplayed() {
			throw new UnsupportedOperationException();
		}

		@Override
		public <T extends WebElement> List<T> findElements(By by) {
			throw new UnsupportedOperationException();
		}

		@Override
		public <T extends WebElement> T findElement(By by) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Point getLocation() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Dimension getSize() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Rectangle getRect() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getCssValue(String propertyName) {
			throw new UnsupportedOperationException();
		}
	}
}
