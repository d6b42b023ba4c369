/*
 * Holds a report's children in a list with one shared cursor and an open/closed switch: elements
 * can be added only while open, and iterated only after close.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;
import indra.cilantrum.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListReport<T> implements Iterable<T> {
	protected Logger logger = new Logger(this.getClass().getSimpleName());
	private List<T> list;
	/**
	 * Shared by every walk over this report, so callers reset it before iterating.
	 */
	private int index;
	private boolean isClosed;
	private DateFormat dateFormat;
	
	public ListReport() {
		list = new ArrayList<T>();
		index = 0;
		isClosed = false;

		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}
	
	public List<T> getList() {
		return list;
	}

	public void add(T element) throws ReportException {
		if (!isClosed)
			list.add(element);
		else
			throw new ReportException("Cannot add element while ListReport is closed.");
	}

	public boolean hasNext() throws ReportException {
		if (isClosed) {
			// Stops at the first null element even if non-null ones follow.
			if (index < list.size() && list.get(index) != null)
				return true;

			return false;
		} else {
			throw new ReportException("Cannot iterate on a ListReport until is not closed.");
		}
	}

	public T getNext() throws ReportException {
		// Does not check bounds; call hasNext first, or past the end this throws
		// IndexOutOfBoundsException.
		if (isClosed)
			return list.get(index++);
		else
			throw new ReportException("Cannot iterate on a ListReport until is not closed.");
	}

	public void reset() {
		index = 0;
	}

	public void close() {
		// A second close only logs a warning, and the list stays closed.
		if (isClosed)
			logger.warning("This list was already closed.");
		
		isClosed = true;
	}

	public boolean isClosed() {
		return isClosed;
	}

	protected String getFormattedDate(Date date) {
		return dateFormat.format(date);
	}

}
