/*
 * Collects CSV records delivered by a streaming parser through the onText and onDone callbacks and
 * turns them into row vectors for a RecordStore. The first record becomes the column-name map
 * unless a non-empty map was supplied beforehand. Each later row is pushed into the store's
 * current record and flushed, either when a batch fills or in finish. Calls must run prepare, then
 * feed any number of times, then finish; parseText does all three. A failure inside a callback is
 * stored and rethrown by the next feed or finish.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class CsvHandler implements CsvCallback, ProgressListener4 {



	private  CsvStreamParser parser;
	private HashMap headerIndex;
	private String recordSeparator = "\r\n";
	/**
	 * With -1, onDone's size check never matches, so rows are flushed only in finish.
	 */
	private int batchSize = -1;
	private  RecordStore context;
	private ArrayList<Column3> items = null;
	private Vector<Object> currentRow = new Vector<Object>();
	private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	private Exception error;
	private boolean keepEmpty = false;
	private boolean headerRead = false;
	/**
	 * Applies to data values only; header names are always stored raw.
	 */
	private int valueMode = RAW_MODE;

	public static int RAW_MODE = 0;
	public static int ESCAPED_MODE = 1;
	public static int JOINED_MODE = 2;
	
	public CsvHandler(RecordStore context) throws DatabaseException {
		if (context == null) {
			throw new DatabaseException("CSVHandler","The context must be specified for CSVHandler to create items.");
		}
		this.context = context;
	}

	public void parse(String text) throws DatabaseException {
		parseText(text, null);
	}

	public void parseText(String text,HashMap headerIndex) throws DatabaseException {
		prepare(headerIndex);
		feed(text.toCharArray());
		finish();
	}

	public void prepare(HashMap headerIndex) {
		setHeaderIndex(headerIndex);
		parser = new CsvStreamParser(this);
	}

	public void feed(char[] buffer) throws DatabaseException {
		checkError();
		try {
			parser.write(buffer);
		} catch (Exception e) {
			throw new DatabaseException("CSVHandler",TextUtil.describe(e));
		}
	}

	/**
	 * DatabaseExceptions pass through unchanged; any other exception is wrapped.
	 */
	public void finish() throws DatabaseException{
		try {
			checkError();
			// The parser is closed first so that its last record is delivered before rows are flushed.
			parser.close();
			checkError();
			flushRows();
		} catch (Exception x) {
			if (x instanceof DatabaseException) {
				throw (DatabaseException) x;
			}
			throw new DatabaseException("",TextUtil.describe(x));
		}
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setHeaderIndex(HashMap headerIndex) {
		this.headerIndex = headerIndex;
		// A non-empty map means the first record is already data; a null or empty map makes onDone
		// read the first record as the header.
		headerRead = (this.headerIndex != null && this.headerIndex.size() > 0);
	}

	public void setKeepEmpty(boolean keepEmpty) {
		this.keepEmpty = keepEmpty;
	}

	public void setRecordSeparator(String value) {
		this.recordSeparator = value;
	}

	public void setValueMode(int value) {
		this.valueMode = value;
	}

	/**
	 * A non-empty cached list is returned as is; otherwise a stored callback error is rethrown
	 * before each held row is wrapped in a snapshot from the store.
	 */
	public ArrayList<Column3> getItems() throws DatabaseException {
		if (items == null || items.size() <= 0) {
			checkError();
		} else return items;

		items = new ArrayList<Column3>();

		for (int i = 0; i < rows.size(); i++) {
			Column3 item = context.getSnapshot();
			item.setFlag(true);
			item.setMap(headerIndex);
			item.setVector(rows.get(i));

			items.add(item);
		}

		return items;
	}

	private void checkError() throws DatabaseException{
		if (error != null) {
			if (error instanceof DatabaseException) {
				throw (DatabaseException) error;
			}
			throw new DatabaseException("CSV parsing error.",TextUtil.describe(error));
		}
	}

	/**
	 * Each row is written into the same current record and flushed before the next, so the store
	 * sees one row at a time.
	 */
	private void flushRows() throws DatabaseException{
		for (int i = 0; i < rows.size(); i++) {
			context.getCurrent().setVector(rows.get(i));
			context.flush();
		}
		rows = new Vector<Vector<Object>>();
	}

	@Override
	public void onText(String value) {
		if (headerRead) {
			if (valueMode == RAW_MODE) {
				currentRow.add(value);
			} else if (valueMode == ESCAPED_MODE) {
				currentRow.add(TextUtil.escape(TextUtil.normalize(value, recordSeparator)));
			} else if(valueMode == JOINED_MODE) {
				// For example, with separator "\r\n" the value "a\r\nb" is stored as "a,b".
				currentRow.add(value.replace(recordSeparator,","));
			}
		} else {
			currentRow.add(value);
		}
	}

	@Override
	public void onDone() {
		try {
			if (!headerRead) {
				// the first record holds the column names
				headerIndex = new HashMap<>();
				for (int i = 0; i < currentRow.size(); i++) {
					// Each name maps to its column position, so "id,name" gives {id=0, name=1}; a
					// repeated name keeps its last position.
					headerIndex.put(currentRow.get(i), i);
				}
				context.getCurrent().setFlag(true);
				context.getCurrent().setMap(headerIndex);


				headerRead = true;
			} else {
				// An empty record is dropped unless keepEmpty is set.
				if (currentRow.size() > 0 || keepEmpty) {
					rows.add(currentRow);
					if (rows.size() == batchSize) {
						flushRows();
					}
				}
			}

			// A fresh vector is needed because the previous one is now held by rows or by the
			// header pass.
			currentRow = new Vector<Object>();
		} catch (Exception ex) {
			// Exceptions are recorded here instead of propagating, and checkError raises them on
			// the next feed or finish.
			error = new DatabaseException("CSVHandler",TextUtil.describe(ex));
		}
	}
}
