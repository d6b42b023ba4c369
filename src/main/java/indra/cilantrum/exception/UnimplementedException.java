/*
 * Subtype of ExecutionException that GenericBase throws from the methods it does not implement.
 */
package indra.cilantrum.exception;

public class UnimplementedException extends ExecutionException {

    public UnimplementedException(String message) {
        super(message);
    }
}
