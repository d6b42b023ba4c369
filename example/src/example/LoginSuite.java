package example;

import indra.cilantrum.cilantrum.CilantrumSuite;

/**
 * Runs the tests that the data sheet lists for "LoginSuite", in the sheet's order.
 */
public class LoginSuite extends CilantrumSuite {

	@Override
	public void preExecute() {
		logger.info(1, "Starting the login suite.");
	}

	@Override
	public void postExecute() {
		logger.info(1, "Login suite finished.");
	}
}
