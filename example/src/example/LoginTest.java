/*
 * Opens the sheet's URL and waits up to 5 for the loading text to vanish. It then fills the form
 * through the "login" reusable, picks the country, signs in and compares the welcome text.
 * Afterwards it clears the device's data.
 */
package example;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.cilantrum.Reusables;
import indra.cilantrum.exception.ExecutionException;

import java.util.Map;

/**
 * Signs in with the sheet's user and country and checks the welcome message.
 */
public class LoginTest extends CilantrumTest {

	@Override
	public void preExecute() throws ExecutionException {
		navigateTo(Cilantrum.Global.getExcelData().get("URL"));
		waitToVanish("Loading text", 5);
	}

	@Override
	public void execute() throws ExecutionException {
		Map<String, String> data = Cilantrum.Global.getExcelData();

		// The arguments follow the reusable's declared order, user first and then password.
		Reusables.execute("login", data.get("USER"), data.get("PASSWORD"));
		selectOptions("country select", data.get("COUNTRY"));
		pushOn("login button");
		waitTo("Welcome message", 5);
		verify("Welcome message");

		String welcome = getProperty("Welcome message", "text");
		// For user "u1" and country "ES" the expected text is "Welcome u1 from ES", and any other
		// text fails the check.
		reportValidation("Welcome reads '" + welcome + "'", welcome.equals("Welcome " + data.get("USER") + " from " + data.get("COUNTRY")), false);
	}

	@Override
	public void postExecute() throws ExecutionException {
		deviceOperation("cleardata", null);
	}
}
