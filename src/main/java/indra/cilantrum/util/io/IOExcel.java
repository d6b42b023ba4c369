package indra.cilantrum.util.io;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.DataException;
import indra.cilantrum.util.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads test parameters and test lists from the .xls workbook at
 * Cilantrum.GlobalsGeneral.EXCEL_PATH. The stream and workbook are held in static fields, and the
 * public readers are synchronized.
 */
public class IOExcel {
    // Read
    private static InputStream inp = null;
    private static HSSFWorkbook wb = null;
    // Logger
    private static Logger logger = new Logger(IOExcel.class.getSimpleName());

    /**
     * Reads parameters from excel file according to the name of the test in the "testname" column and puts them in
     * the global excel data map.
     * 
     * @param testName
     * @param sheet
     * @throws DataException
     */
    public static synchronized void readParametersFromExcel(final String testName, int sheet)
            throws DataException {
        logger.info(1, "Reading parameters from excel...");
        // The shared map is cleared before anything is read, so keys from an earlier test never
        // carry over. If a DataException is thrown below, the map is left empty.
        Cilantrum.Global.getExcelData().clear();
        // Get sheet for excel data
        Sheet sht = getSheetFromExcelFile(Cilantrum.GlobalsGeneral.EXCEL_PATH, sheet);
        // Get header, it is expected to be the first row
        int rowHeader = sht.getFirstRowNum();
        int rowLast = sht.getLastRowNum();
        Row header = sht.getRow(rowHeader);
        int colHeaderFirst = -1;
        int colHeaderLast = -1;
        if (header != null) {
            colHeaderFirst = header.getFirstCellNum();
            // getLastCellNum is one past the last cell index. The search loops below use <= and
            // reach one extra index, where getCell gives null.
            colHeaderLast = header.getLastCellNum();

            // Get testname column
            int colTestName = -1;
            for (int i = colHeaderFirst; i <= colHeaderLast && colTestName < 0; i++) {
                Cell cell = header.getCell(i);
                if (cell != null) {
                    String value = cell.getStringCellValue();
                    if (value != null) {
                        // The loop condition stops at the first matching header, so the reset to
                        // -1 on a mismatch never undoes a match. The header match ignores case.
                        colTestName = "testname".equalsIgnoreCase(value.trim()) ? i : -1;
                    }
                }
            }
            if (colTestName < 0) {
                throw new DataException("Tests column not found in excel data sheet.");
            }

            // Get row related to the test
            int rowTargetTest = -1;
            // The search starts at the header row itself and the first match wins. The cell text
            // is trimmed but testName is not, and the comparison is case-sensitive.
            for (int i = rowHeader; i <= rowLast && rowTargetTest < 0; i++) {
                Row row = sht.getRow(i);
                if (row != null) {
                    Cell cell = row.getCell(colTestName);
                    if (cell != null) {
                        String value = cell.getStringCellValue();
                        if (value != null && value.trim().equals(testName)) {
                            rowTargetTest = i;
                        }
                    }
                }
            }
            if (rowTargetTest < 0) {
                throw new DataException("Test " + testName + " was not found in excel data sheet.");
            }
            // Get the test data row
            Row testData = sht.getRow(rowTargetTest);
            if (testData != null) {
                // This loop uses < because colHeaderLast is exclusive. Each data cell is paired
                // with the header cell in the same column.
                for (int i = colHeaderFirst; i < colHeaderLast; i++) {
                    Cell cellDataName = header.getCell(i);
                    Cell cellData = testData.getCell(i);
                    if (cellData != null && cellDataName != null) {
                        // The header text becomes the key untrimmed. Duplicate headers overwrite
                        // each other, so the rightmost column wins.
                        String key = cellDataName.getStringCellValue();
                        // Get value and key
                        if (cellData.getCellType() != Cell.CELL_TYPE_BLANK) {
                            String value = null;
                            if (cellData.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                // Numeric cells are stored as double text, so 5 becomes "5.0".
                                // Other cell types, such as boolean or formula, fall through as
                                // null and are skipped.
                                value = String.valueOf(cellData.getNumericCellValue());
                            } else if (cellData.getCellType() == Cell.CELL_TYPE_STRING) {
                                value = cellData.getStringCellValue();
                            }
                            // Values that are empty or only whitespace are not stored.
                            if (value != null && !value.trim().isEmpty()) {
                                Cilantrum.Global.getExcelData().put(key, value);
                            } else {
                                logger.warning("Cell value is not numeric or string or empty string. Ignoring data value.");
                            }
                        }
                    }
                }
            }
            logger.info(1, "Test data successfully loaded from excel.");
        } else {
            throw new DataException("Header not found in excel data sheet.");
        }
    }

    /**
     * Reads from excel sheet and returns a list with the tests to run.
     * 
     * @param sheet
     * @param testColumnName
     * @param suite
     * @return
     * @throws DataException
     */
    public static synchronized List<String> readTestsFromExcel(int sheet, String testColumnName, String suite)
            throws DataException {
        logger.info(1, "Reading test names from excel...");
        List<String> list = new ArrayList<String>();
        // Get sheet for excel data
        Sheet sht = getSheetFromExcelFile(Cilantrum.GlobalsGeneral.EXCEL_PATH, sheet);

        // Get header, it is expected to be the first row
        int rowHeader = sht.getFirstRowNum();
        int rowLast = sht.getLastRowNum();
        Row header = sht.getRow(rowHeader);
        int colHeaderFirst = -1;
        int colHeaderLast = -1;
        if (header != null) {
            colHeaderFirst = header.getFirstCellNum();
            colHeaderLast = header.getLastCellNum();

            // Get testname column
            int colTestName = -1;
            for (int i = colHeaderFirst; i <= colHeaderLast && colTestName < 0; i++) {
                Cell cell = header.getCell(i);
                if (cell != null) {
                    String value = cell.getStringCellValue();
                    if (value != null) {
                        colTestName = testColumnName.equalsIgnoreCase(value.trim()) ? i : -1;
                    }
                }
            }
            if (colTestName < 0) {
                throw new DataException("Tests column not found in excel data sheet.");
            }

            // i is incremented before use, so the header row is skipped. The last pass asks for
            // rowLast + 1, which gives a null row.
            for (int i = rowHeader; i <= rowLast;) {
                i++;
                Row row = sht.getRow(i);
                if (row != null) {
                    // Suite column
                    Cell cellSuite = row.getCell(colHeaderFirst);
                    Cell cellTest = row.getCell(colTestName);
                    if (cellSuite != null && cellTest != null) {
                        String valueSuite = cellSuite.getStringCellValue();
                        String valueTest = cellTest.getStringCellValue();
                        if (valueSuite != null && valueTest != null) {
                            valueSuite = valueSuite.trim();
                            valueTest = valueTest.trim();
                            // The suite match is trimmed and case-sensitive. Sheet order and
                            // duplicate test names are kept.
                            if (valueSuite.equals(suite.trim())) {
                                list.add(valueTest);
                            }
                        }
                    }
                }
            }

            if (list.isEmpty()) {
                logger.warning("There are no tests for loading in excel data sheet.");
            } else {
                logger.info(1, "Test list successfully loaded from excel.");
            }

        } else {
            throw new DataException("Header not found in excel data sheet.");
        }

        // A suite with no tests returns an empty list, not an exception.
        return list;
    }

    /**
     * Loads the workbook from a file and returns the sheet specified by the sheet parameter.
     *
     * @param path
     *            The file path of the workbook to open.
     * @param sheet
     *            The index of the sheet to get
     * @return The sheet found at the given index of the loaded file, or null if the path is null
     * @throws DataException
     */
    public static Sheet getSheetFromExcelFile(String path, int sheet)
            throws DataException {
        if (path == null)
            return null;
        try {
            inp = new FileInputStream(path);
            // The cast only allows .xls (HSSF) workbooks. Any other format fails here and is
            // reported as a DataException.
            wb = (HSSFWorkbook) WorkbookFactory.create(inp);
            return wb.getSheetAt(sheet);
        } catch (Exception e) {
            // Every failure is reported as a DataException carrying only the message. This
            // includes a missing file, a bad format or a sheet index out of range.
            throw new DataException(e.getMessage());
        }
    }

}
