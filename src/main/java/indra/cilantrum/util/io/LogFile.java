/*
 * Opens one new text log file per instance, named by the creation time in milliseconds and a
 * cleaned device name, creating the folder first when needed. print and println write through a
 * PrintWriter and hand the message back, and close releases both writers. After close, or when the
 * file could not be opened, the writers are null and writes are silently skipped.
 */
package indra.cilantrum.util.io;

import indra.cilantrum.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogFile {

    /******************************* ATTRIBUTES ******************************/
    
    private String outputFileName = null;
    /**
     * The underlying file writer, kept so close can release it; it is null when opening failed or
     * after close.
     */
    private FileWriter fileOutput = null;
    /**
     * The writer used by print and println; while it is null, both do nothing.
     */
    private PrintWriter logOutput = null;
    
    private Logger logger = new Logger(getClass().getSimpleName());
    
    /***************************** CLASS CONSTRUCTORS ************************/

    public LogFile (String targetFolder, String deviceName) {

        this(targetFolder, deviceName, ".log");

    }

    public LogFile (String targetFolder, String deviceName, String extension) {

        // After trimming, the folder must not be empty, or charAt(length-1) throws
        // StringIndexOutOfBoundsException. A trailing slash is added when absent so the file name
        // can be appended directly.
        targetFolder = targetFolder.trim();
        // Newlines, tabs and spaces become underscores, so " my device " becomes "my_device".
        deviceName = deviceName.trim().replaceAll ("[\\n\\t ]", "_");
        if (targetFolder.charAt (targetFolder.length() - 1) != '/') {
            targetFolder = new StringBuilder(targetFolder).append("/").toString();
        }
        
        File folder = new File(targetFolder);
        if (!validateLogsFolder(folder)) {
            createLogsFolder(folder);
        }

        // Folder "logs" and device "my device" give "logs/" followed by the millisecond count,
        // then "_my_device.log".
        outputFileName = new StringBuilder(targetFolder).append(System.currentTimeMillis()).append("_")
                             .append(deviceName).append(extension.trim()).toString();

        // Create file access and log stream
        try {
            fileOutput = new FileWriter(outputFileName);
            logOutput = new PrintWriter(fileOutput);
        }
        catch (IOException e) {
            logger.error(new StringBuilder("Unable to create/access ").append(outputFileName)
                             .append(" log file.")
                         .toString());
        }

    }

    /***************************** PUBLIC METHODS ****************************/

    public void close() {
        try {
            if (logOutput != null)
                logOutput.close();
            if(fileOutput != null)
                fileOutput.close();
        }
        catch (IOException e) {
            logger.error(new StringBuilder("Unable to close ").append(outputFileName).append(" log file.").toString());
        }
        // Nulling both writers makes later writes no-ops and makes a second close harmless.
        logOutput = null;
        fileOutput = null;
    }

    public String println(String message) {
        if (logOutput != null)
            logOutput.println(message);
        // The message is returned whether or not it was written, so callers can pass it on.
        return message;
    }

    public String print(String message) {
        if (logOutput != null)
            logOutput.print(message);
        return message;
    }
    
    /**************************** PRIVATE METHODS *****************************/
    
    /**
     * Method that validates whether we are looking at an existing directory or not.
     * 
     * @param folder - Directory to validate.        
     */
    private boolean validateLogsFolder(File folder) {

        if (folder.exists() && folder.isDirectory()) {
            return true;
        }
        else {
            return false;
        }
        
    }
    
    /**
     * Method to create a new directory.
     * 
     * @param folder - Directory to create.
     */
    private void createLogsFolder(File folder) {

        // mkdirs also creates any missing parent folders. When it fails, only an error is logged,
        // and the FileWriter in the constructor then fails and logs as well.
        boolean success = folder.mkdirs();
        if (success) 
            logger.info (2, new StringBuilder("Logs directory was successfully created at ")
                                .append(folder.getAbsolutePath()).toString());
        else {
            logger.error(new StringBuilder("It was impossible to create ")
                             .append(folder.getAbsolutePath()).append(" directory.")
                         .toString());
        }

    } 

} // LogFile class
