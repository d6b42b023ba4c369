/*
 * Checks how the data sheet's test lists and the translation tables are read, from a spreadsheet
 * and from a properties file. The paths live in static fields of Cilantrum.GlobalsGeneral, shared
 * by all tests, so each test sets the one it needs before reading, whatever order JUnit runs them
 * in.
 */
package indra.cilantrum.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.DataException;
import indra.cilantrum.lib.managers.TranslationManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * The data sheet's test lists and the translation files.
 */
public class ExcelTest {

	@Test
	public void aSuiteGetsItsTestsInSheetOrder() throws DataException {
		Cilantrum.GlobalsGeneral.EXCEL_PATH = "src/test/resources/web/data.xls";
		assertEquals(Arrays.asList("LoginTest", "ClearTest"), IOExcel.readTestsFromExcel(0, "TESTNAME", "LoginSuite"));
		// Passes only if the column header matches regardless of case and the suite name matches
		// despite its surrounding blanks.
		assertEquals(Arrays.asList("ChecksTest"), IOExcel.readTestsFromExcel(0, "testname", " ChecksSuite "));
		// A suite the sheet lacks gives an empty list, not an exception.
		assertTrue(IOExcel.readTestsFromExcel(0, "testname", "NoSuite").isEmpty());
	}

	@Test(expected = DataException.class)
	public void aSheetWithoutTheTestColumnIsRefused() throws DataException {
		Cilantrum.GlobalsGeneral.EXCEL_PATH = "src/test/resources/web/data.xls";
		// The sheet has no column named "cases", so this read must throw DataException.
		IOExcel.readTestsFromExcel(0, "cases", "LoginSuite");
	}

	@Test
	public void everyRowOfTheLanguageColumnIsRead() throws DataException {
		Cilantrum.GlobalsGeneral.TRANSLATE_FILE_PATH = "example/translation.xls";
		Map<String, String> spanish = IOTranslation.readTranslationFromExcel("ES", 0);
		// Two entries, one per row of the ES column.
		assertEquals(2, spanish.size());
		assertEquals("Entrar", spanish.get("login"));
		// A language without a column gives null rather than an empty map.
		assertNull(IOTranslation.readTranslationFromExcel("FR", 0));
	}

	@Test
	public void aPropertiesFileTranslatesToo() throws DataException {
		Cilantrum.GlobalsGeneral.TRANSLATE_FILE_PATH = "src/test/resources/translation.properties";
		TranslationManager translation = new TranslationManager();
		translation.load(Cilantrum.GlobalsGeneral.TRANSLATE_FILE_PATH, "ES");
		assertEquals("Entrar", translation.getLiteral("login"));
		// A key the file lacks gives null.
		assertNull(translation.getLiteral("logout"));
	}
}
