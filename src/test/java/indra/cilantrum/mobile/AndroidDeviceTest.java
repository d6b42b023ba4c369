package indra.cilantrum.mobile;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;

import java.util.Map;

/**
 * Every Android device operation, each checked on the phone.
 */
public class AndroidDeviceTest extends PhoneTest {

	/**
	 * Static so the map outlives the suite run and AndroidRunTest can read it.
	 */
	static Map<String, ?> capabilities;

	@Override
	public void execute() throws ExecutionException {
		capabilities = Cilantrum.Global.getDriverManager().getAppiumDriver().getCapabilities().asMap();

		deviceOperation("install", "src/test/resources/mobile/other.xml");
		check("install", state("installed").contains("com.example.other"));
		deviceOperation("uninstall", "com.example.other");
		check("uninstall", !state("installed").contains("com.example.other"));
		deviceOperation("close", null);
		check("close", state("running").isEmpty());
		deviceOperation("launch", null);
		check("launch", state("running").equals("com.example.demo"));
		deviceOperation("home", null);
		check("home", state("lastKeycode").equals("3") && state("running").isEmpty());
		// Relaunched so the text steps below find the app in front after home.
		deviceOperation("launch", null);

		writeInto("user edit", "ana");
		check("writeInto typed and closed the keyboard", getProperty("user edit", "text").equals("ana") && state("keyboard").equals("false"));
		pushOn("user edit");
		deviceOperation("back", null);
		check("back", state("keyboard").equals("false"));
		pushOn("user edit");
		deviceOperation("closekeyboard", null);
		check("closekeyboard", state("keyboard").equals("false"));
		// The keyboard is already closed here; AndroidRunTest expects the resulting log message
		// while every step still passes.
		deviceOperation("closekeyboard", null);
		deviceOperation("cleardata", null);
		check("cleardata", getProperty("user edit", "text").isEmpty());
	}
}
