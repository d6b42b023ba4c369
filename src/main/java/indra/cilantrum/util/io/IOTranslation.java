/*
 * Loads a translation table, mapping tag to literal text, from the file at
 * GlobalsGeneral.TRANSLATE_FILE_PATH, read either as a chosen sheet of an Excel workbook or as a
 * Java properties file. The Excel reader treats the first row as a header and keeps its first
 * column as the tag column. It then looks for the column whose header equals the requested
 * language tag and maps each later row's tag to that column's text. A blank tag, a missing sheet
 * or an unknown column give null, while header read errors raise DataException.
 */
package indra.cilantrum.util.io;

import indra.cilantrum.cilantrum.Cilantrum.GlobalsGeneral;
import indra.cilantrum.exception.DataException;
import indra.cilantrum.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class IOTranslation {

    /******************************** ATTRIBUTE ******************************/

    private static Logger logger = new Logger(IOExcel.class.getSimpleName());

    /*************************** PUBLIC METHODS ****************************/
    
    /**
     * Method that loads excel translation file to a hash map, where
     * keys are references and values are literal translations.
     * 
     * @param translation
     *            Tag that represent the translations column to read.
     * @param sheet
     *            Excel sheet number where translation file is placed.
     * 
     * @return Map with Translation tags and values.
     * 
     * @throws DataException 
     */
    public static synchronized Map<String, String> readTranslationFromExcel(String translation, int sheet) throws DataException{
        logger.info (1, "Loading translation file...");
        logger.info (2, new StringBuilder("Path to the translation file: ")
                           .append(GlobalsGeneral.TRANSLATE_FILE_PATH)
                       .toString());
        
        // Checking valid parameters.
        if (translation == null || translation.trim().isEmpty())
            return null;
        
        // Open Excel file
        Sheet sht = IOExcel.getSheetFromExcelFile(GlobalsGeneral.TRANSLATE_FILE_PATH, sheet);
        // A null sheet from IOExcel is returned as null, the same result as a blank tag or an
        // unknown column, so callers cannot tell these cases apart.
        if (sht == null) {
            return null;
        }
        
        // Find translation column;
        int rowHeader = sht.getFirstRowNum(),
            rowFooter = sht.getLastRowNum(), 
            colHeaderFirst = -1,
            colHeaderLast = -1, 
            colTranslation = -1;
        
        Cell cell;
        String strValue;
        Row row;
        boolean found;
        
        try {
            // Header bounds come from the first row. POI's getLastCellNum is one past the last
            // used cell, so cells 0 to 2 give first 0 and last 3. A missing header row throws here
            // and is wrapped in DataException.
            colHeaderFirst = sht.getRow(rowHeader).getFirstCellNum(); 
            colHeaderLast = sht.getRow(rowHeader).getLastCellNum();
            colTranslation = colHeaderFirst;
            found = false;
        }
        catch(Exception e) {
            throw new DataException ("An error ocurred while reading header positions: " + e.getMessage());
        }
        
        try {
            // The index is advanced before each check, so the search starts at colHeaderFirst+1
            // and never matches the tag column. For headers TAG, ES, EN in columns 0 to 2 and tag
            // "EN", column 1 is tried and then column 2 matches. An absent tag runs past the last
            // cell, where getCell gives null, and the loop ends with found false.
            while (!found && colTranslation <= colHeaderLast) {
                colTranslation++;
                row = sht.getRow(rowHeader);
                if(row != null)
                {
                    cell = row.getCell(colTranslation);
                    if(cell != null)
                    {
                        strValue = cell.getStringCellValue();
                        // Header text is trimmed before an exact, case-sensitive comparison; the
                        // requested tag itself is not trimmed.
                        if(strValue != null && strValue.trim().equals(translation))
                            found = true;
                    }
                }
            }
        }
        catch(Exception e) {
            throw new DataException ("An error ocurred while finding translation column: " + e.getMessage());
        }
        
        if (found) {
            
            Map<String, String> literals = new HashMap<String, String>();
            String strTag;
            Cell tag, value;
            
            // Data starts on the row after the header and runs through getLastRowNum inclusive;
            // the pre-increment skips the header row.
            int rowCurrent = rowHeader;
            
            // >>> Parse file and save keys and values in hash maps
            while(++rowCurrent <= rowFooter){                
                row = sht.getRow(rowCurrent);
                if (row != null) 
                {
                    tag = row.getCell(colHeaderFirst);
                    value = row.getCell(colTranslation);
                    // A row missing either its tag cell or its value cell is skipped without
                    // error, so that tag is simply absent from the map.
                    if (tag != null && value != null)
                    {                        
                        strTag = tag.getStringCellValue(); 
                        if(strTag != null)
                        {
                            strValue = value.getStringCellValue();
                            // A blank translation is stored as null under its tag rather than left
                            // out, so containsKey is true while get returns null.
                            if(strValue == null || strValue.trim().isEmpty())
                                strValue = null;
        
                            // Tags are trimmed. A repeated tag keeps the value from its later row,
                            // since each put replaces the earlier one.
                            literals.put(strTag.trim(), strValue);
                        }
                        else
                            throw new DataException("There exists a value with no reference " +
                                            "tag in translation file.");
                    }
                }
            }
            logger.info (1, "Translation file successfully loaded.");
            return literals;
        } 
        else {
            logger.warning (new StringBuilder("Unable to find column '").append(translation)
                                .append("' in translations excel. Ignoring translations.")
                              .toString());
            return null;
        }
    }
    
    /**
     * Method that loads properties translation file to a hash map, where
     * keys are tags specific to reference element and values are
     * literal translations.
     * 
     * @return Map with Translation tags and values.
     *
     * @throws DataException 
     */
    public static synchronized Map<String, String> readTranslationFromProperties() throws DataException
    {
        Properties properties = new Properties();
        try
        {
            // try-with-resources closes the stream even when load fails. The IOException is then
            // wrapped with the file path and its message.
            try (FileInputStream in = new FileInputStream(GlobalsGeneral.TRANSLATE_FILE_PATH)) {
                properties.load (in);
            }
        }
        catch(IOException e)
        {
            throw new DataException (new StringBuilder("Failed to read properties file '")
                                         .append(GlobalsGeneral.TRANSLATE_FILE_PATH).append("'.")
                                         .append(" Reason: ").append(e.getMessage())
                                         .toString());
        }
        Map<String, String> literals = new HashMap<String, String>();
        String key;
        Set<Object> keys = properties.keySet();
        // Every loaded key is copied with its value. An empty file yields an empty map, not the
        // null the Excel reader can return.
        for(Object obj : keys)
        {
            key = (String) obj;
            literals.put (key, (String)properties.get (key));
        }
        return literals;
    }
}
