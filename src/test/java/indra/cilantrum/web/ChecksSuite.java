package indra.cilantrum.web;

import indra.cilantrum.cilantrum.CilantrumSuite;

/**
 * Loads one test the sheet has and one it lacks.
 */
public class ChecksSuite extends CilantrumSuite {

	@Override
	public void loadTests() {
		loadTest("ChecksTest");
		loadTest("MissingTest");
	}

	@Override
	public void preExecute() {
	}

	@Override
	public void postExecute() {
	}
}
