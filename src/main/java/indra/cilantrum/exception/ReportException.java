/*
 * Checked exception extending Exception directly, so handlers that catch ExecutionException do not
 * catch it.
 */
package indra.cilantrum.exception;

public class ReportException extends Exception {

    public ReportException(String message) {
        super(message);
    }
}
