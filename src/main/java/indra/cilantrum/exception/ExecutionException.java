/*
 * Base checked exception for run failures; the Data, Driver, Reusable and Unimplemented exceptions
 * extend it.
 */
package indra.cilantrum.exception;

public class ExecutionException extends Exception {

    public ExecutionException(String message) {
        super(message);
    }
}
