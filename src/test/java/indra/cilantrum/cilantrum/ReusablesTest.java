/*
 * Checks the Reusables registry and CilantrumReusable: values passed to execute bind to the
 * declared parameter names in order, a wrong number of values raises ReusableException, values
 * loaded on one thread are not seen by another, and a name loaded twice keeps its first object.
 * Pair records what its execute read, so each test can read the binding back.
 */
package indra.cilantrum.cilantrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.exception.ReusableException;

import org.junit.Test;

/**
 * Reusable parameters: bound by position, kept per thread, and the registry's rules.
 */
public class ReusablesTest {

	private static class Pair extends CilantrumReusable {
		String seen;

		@Override
		protected void loadParameters() {
			// "first" is listed twice, yet the tests accept exactly two values, so the repeat adds
			// no third slot.
			newParameters("first", "second", "first");
		}

		@Override
		public void execute() throws ExecutionException {
			seen = getParameter("first") + "," + getParameter("second");
		}

		@Override
		public void preExecute() {
		}

		@Override
		public void postExecute() {
		}
	}

	@Test
	public void valuesBindByPosition() throws ExecutionException {
		Pair pair = new Pair();
		Reusables.load("pair", pair);
		Reusables.execute("pair", "a", "b");
		assertEquals("a,b", pair.seen);
	}

	@Test
	public void tooFewOrTooManyValuesFail() throws ExecutionException {
		Reusables.load("few", new Pair());
		// One value and three values must each throw ReusableException; fail() would raise an
		// AssertionError, which this catch does not take.
		for (String[] values : new String[][] { { "a" }, { "a", "b", "c" } }) {
			try {
				Reusables.execute("few", values);
				fail();
			} catch (ReusableException e) {
			}
		}
	}

	@Test
	public void eachThreadKeepsItsValues() throws Exception {
		final Pair pair = new Pair();
		pair.loadParametersValue("main", "1");
		// Runnable cannot throw checked exceptions, so the ReusableException is wrapped.
		Thread other = new Thread(() -> {
			try {
				pair.loadParametersValue("other", "2");
			} catch (ReusableException e) {
				throw new IllegalStateException(e);
			}
		});
		other.start();
		other.join();
		assertEquals("main", pair.getParameter("first"));
	}

	@Test
	public void theFirstLoadOfANameWinsAndAnUnknownNameIsSkipped() throws ExecutionException {
		Pair first = new Pair(), second = new Pair();
		Reusables.load("twice", first);
		Reusables.load("twice", second);
		Reusables.execute("twice", "x", "y");
		assertEquals("x,y", first.seen);
		assertEquals(null, second.seen);
		// No object is registered under this name; the test passes only if execute returns without
		// throwing.
		Reusables.execute("unknown", "x");
	}
}
