/*
 * Cursor-style contract: add elements, then walk them with hasNext and getNext; reset rewinds the
 * cursor.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;

public interface Iterable<T> {

	public void add(T element) throws ReportException;
	public boolean hasNext() throws ReportException;
	public Object getNext() throws ReportException;
	public void reset();
}
