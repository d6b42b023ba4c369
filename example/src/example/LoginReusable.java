/*
 * Types two parameters into the login form's user and password boxes. The caller passes them by
 * position through Reusables.execute.
 */
package example;

import indra.cilantrum.cilantrum.CilantrumReusable;
import indra.cilantrum.exception.ExecutionException;

/**
 * Fills the login form. Parameters, by position: user, password.
 */
public class LoginReusable extends CilantrumReusable {

	@Override
	protected void loadParameters() {
		// The declaration order sets the positions: the first argument becomes "user" and the
		// second "password".
		newParameters("user", "password");
	}

	@Override
	public void preExecute() {
	}

	@Override
	public void execute() throws ExecutionException {
		writeInto("user textbox", getParameter("user"));
		writeInto("password textbox", getParameter("password"));
	}

	@Override
	public void postExecute() {
	}
}
