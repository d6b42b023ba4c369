package indra.cilantrum.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <h2>PropertiesReader</h2>
 * <p>
 * Properties reader class, used to read and store config properties in flow testing.
 * </p>
 * <p>
 * The file that contains the properties is stored in propsFile member object.
 * </p>
 * 
 * <h3>Properties file format</h3>
 * <p>
 * The format of the properties file is: one property per line, where name and value are separated by
 * '=' signal. It is possible to add comments in the file; 
 * </p>
 * <p>
 * - '#': At the start of the line. 
 * </p>
 * <p>
 * 
 * Some examples:
 * 
 * <pre>
 *  # Default configuration for Cilantrum library.
 *  
 *  PROPERTY     = value
 *  OTHER.PROP   = other Value
 *  IMPLEMENT2   = 45
 * </pre>
 * 
 * 
 *
 */
public class PropertiesReader {

    /****************************** ATTRIBUTES *******************************/

    private File    propsFile = null;
    /**
     * keys and values are parallel lists, with entry i of each belonging to the same line. Both
     * are null before load and after clear, and the array getters then throw NullPointerException.
     */
    private List<String> keys = null, values = null;

    /***************************** CLASS CONSTRUCTORS ************************/

    public PropertiesReader() {}

    /***************************** PUBLIC METHODS ****************************/

    /**
     * Method used to load a properties file into the class structures.
     * 
     * @param path
     *            Path to the properties file.
     * 
     * @throws IOException
     */
    public void load(String path) throws IOException {

        // Check file validity.
        if (path == null) {
            throw new IOException ("Path is null. May it's missing or misspelled some property in config?");
        }
        File file = new File(path);
        if (!file.exists())
            throw new IOException(new StringBuilder("Properties file ").append(path)
                .append(" doesn't exists.")
                .toString());
        else if (!file.isFile())
            throw new IOException(new StringBuilder("Properties file ").append(path)
                .append(" isn't a file.")
                .toString());

        this.propsFile = file;
        // Each load replaces whatever a previous load read.
        this.keys = new ArrayList<>();
        this.values = new ArrayList<>();
        readPropertiesFile();
    }

    /**
     * Method to clear class members.
     */
    public void clear() {

        propsFile = null;
        keys = null;
        values = null;

    }

    /**
     * Method to read properties file and save them into keys and values array list.
     * 
     * @throws IOException
     */
    private void readPropertiesFile() throws IOException {

        BufferedReader buffer = new BufferedReader(new FileReader(propsFile));
        String line = null, key, value;

        try {
            for (line = buffer.readLine(); line != null; line = buffer.readLine()) {
                line = line.trim();
                // Only lines starting with '#' are comments. A '#' later in a line stays part of the
                // value.
                if (!line.isEmpty() && line.charAt(0) != '#') {
                    // The line is split at the first '=', so values may contain '='. For example,
                    // "OTHER.PROP   = other Value" gives "OTHER.PROP" and "other Value". A line
                    // without '=' makes substring throw.
                    key = line.substring(0, line.indexOf("="))
                        .trim();
                    value = line.substring(line.indexOf("=") + 1)
                        .trim();

                    // Duplicate keys are all kept, in file order.
                    keys.add(key);
                    values.add(value);
                }
            }
        } finally {
            buffer.close(); // Close file, also when a line can't be read
        }

    }

    /**
     * Method that return keys array list.
     * 
     * @return List of keys.
     */
    public String[] getArrayKeys() {
        
        // Returns a new array, so changing it does not affect the stored keys.
        String[] array = new String[keys.size()];
        keys.toArray (array);
        
        return array;
        
    }

    /**
     * Method to get properties values.
     * 
     * @return List of properties values.
     */
    public String[] getArrayValues() {
        
        String[] array = new String[values.size()];
        values.toArray (array);
        
        return array;
        
    }

}
