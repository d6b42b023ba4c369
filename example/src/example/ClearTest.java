/*
 * Before the test it opens the sheet's URL. The test types the sheet's user into the user box,
 * waits, clears the box and reports two checks: that the box is empty and that the login button
 * exists.
 */
package example;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.exception.ExecutionException;

/**
 * Writes into the user box, clears it and checks that it is empty.
 */
public class ClearTest extends CilantrumTest {

	@Override
	public void preExecute() throws ExecutionException {
		navigateTo(Cilantrum.Global.getExcelData().get("URL"));
	}

	@Override
	public void execute() throws ExecutionException {
		writeInto("user textbox", Cilantrum.Global.getExcelData().get("USER"));
		wait(1);
		clear("user textbox");
		// The check reads the box's "value" property after clear, and only an empty string passes.
		reportValidation("The user box is empty", getProperty("user textbox", "value").isEmpty(), true);
		reportValidation("The sign in button is there", exists("login button", 2), false);
	}

	@Override
	public void postExecute() {
	}
}
