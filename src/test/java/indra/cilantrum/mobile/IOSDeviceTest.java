package indra.cilantrum.mobile;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;

import java.util.Map;

/**
 * Every iOS device operation, the keyboard's fallbacks, dragToFind and selectPicker, each checked
 * on the phone.
 */
public class IOSDeviceTest extends PhoneTest {

	/**
	 * Static so IOSRunTest can read the map after the suite has finished.
	 */
	static Map<String, ?> capabilities;

	@Override
	public void execute() throws ExecutionException {
		capabilities = Cilantrum.Global.getDriverManager().getAppiumDriver().getCapabilities().asMap();

		writeInto("user edit", "ana");
		check("return closed the keyboard", state("keyboard").equals("false"));
		// On this field the first way of closing the keyboard fails, which IOSRunTest finds in the
		// log.
		writeInto("code edit", "1234");
		check("the fifth way closed the keyboard", state("keyboard").equals("false"));
		deviceOperation("closekeyboard", null);
		selectPicker("month picker", "1", "7");
		check("selectPicker wrote the value", getProperty("month picker", "text").equals("7") && state("keyboard").equals("false"));

		deviceOperation("close", null);
		check("close", state("running").isEmpty());
		deviceOperation("launch", null);
		check("launch", state("running").equals("com.example.ios"));
		// On iOS cleardata takes the app file, unlike Android, where it takes null.
		deviceOperation("cleardata", "src/test/resources/mobile/ios.xml");
		check("cleardata installs the app anew, without its data",
				state("installed").contains("com.example.ios") && getProperty("user edit", "text").isEmpty());
		deviceOperation("uninstall", "com.example.ios");
		check("uninstall", !state("installed").contains("com.example.ios"));
		deviceOperation("install", "src/test/resources/mobile/other.xml");
		check("install", state("installed").contains("com.example.other"));

		// The footer shows after the second swipe, the last one.
		dragToFind("footer text", 50, false, 2, true);
	}
}
