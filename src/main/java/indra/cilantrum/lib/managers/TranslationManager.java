package indra.cilantrum.lib.managers;

import indra.cilantrum.exception.DataException;
import indra.cilantrum.util.io.IOTranslation;

import java.util.Map;

public class TranslationManager
{
    private Map<String, String> literals = null; //maps literal labels to their translated text.

    /**
     * Allows you to load the translation file from the path
     * @param path refers to the current path of translation
     * @param language refers to a type of language that selects a language
     * @throws DataException Generic exception in case of lacking of data information
     */
    public void load(String path, String language) throws DataException
    {
        // A null path leaves the current literals unchanged. The reader is chosen only by an
        // extension found in the path. ".xls" also matches ".xlsx", and any other path changes
        // nothing.
        if(path != null)
        {
            if ( path.contains(".xls") ) {
                this.literals = IOTranslation.readTranslationFromExcel(language, 0);
            } else if ( path.contains(".properties") ) {
                this.literals = IOTranslation.readTranslationFromProperties();
            }
        }
    }

    /**
     * Clears the loaded literals
     */
    public void clear()
    {
        if (this.literals != null) {
            // The map is emptied in place before being dropped, so any other holder of the same
            // map sees it empty.
            this.literals.clear();
            this.literals = null;
        }
    }

    /**
     * Allows you to get the current text stored
     * @param literalLabel refers to a tag name that identifies a text
     * @return the literal text, or null if none is loaded
     */
    public String getLiteral(String literalLabel)
    {
        if(this.literals == null)
            return null;

        // Returns null when nothing is loaded, when the map is empty, or when the label is
        // missing.
        return !this.literals.isEmpty() ? this.literals.get(literalLabel) : null;
    }
}
