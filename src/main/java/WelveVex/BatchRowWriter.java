/*
 * Maps XML element and attribute paths to output columns through the row sink, and supports
 * attribute-map keys that carry bracketed indices. setAttributeMap scans the keys once, which sets
 * three flags and fills indexRemap. onStartElement appends a segment to the path writer and
 * onEndElement restores it, so writer follows the current element. emitPending, emitValue and
 * emitColumn look up the current path in attributeMap, first remapped and then with the current
 * index, and send matches to sink; anything else goes to the base class. An exception is kept in
 * error, after which start and end events do nothing.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// Stream handler that resolves indexed element and attribute paths for row output.
public class BatchRowWriter extends XmlStream {

	/**
	 * Set by setAttributeMap: indexed keys end in ']', bracket keys contain '[' after the first
	 * character, and zero-index keys have also produced an indexRemap entry.
	 */
	protected boolean hasBracketKeys = false;
	protected boolean hasZeroIndexKeys = false;
	protected boolean hasIndexedKeys = false;

	protected PathBuilder writer;
	protected StringBuilder buffer;
	// The base's row writer, hidden by the path writer above.
	protected JsonWriter sink = super.writer;
	/**
	 * Maps an index-less path to the key with its [0] kept, both carrying the attribute suffix, so
	 * a lookup by the plain path finds the indexed key.
	 */
	protected Hashtable<String, String> indexRemap = new Hashtable<String, String>();

	protected String pathPrefix = "";
	private boolean rowStarted = false;
	private ArrayList<String> pendingNames = new ArrayList<String>();
	private ArrayList<String> pendingValues = new ArrayList<String>();

	public BatchRowWriter(RecordStore context) throws DatabaseException {
		super(context);
		writer = new PathBuilder(interner);
		buffer = writer.getPath();
	}

	@Override
	public void setAttributeMap(Hashtable hashtable) throws DatabaseException {
		super.buildPathMap(hashtable, false);
		String key;
		String suffix;
		if (this.hasAttributes) {
			Enumeration enr = attributeMap.keys();
			while (enr.hasMoreElements()) {
				key = (String) enr.nextElement();

				// split off the attribute suffix
				suffix = "";
				// Only an '@' after the first character splits the key: "a/b[0]/c@id" becomes key
				// "a/b[0]/c" and suffix "@id".
				int posi = key.indexOf('@');
				if (posi > 0) {
					suffix = key.substring(posi);
					key = key.substring(0, posi);
				}

				if (!hasIndexedKeys && key.endsWith("]")) {
					hasIndexedKeys = true;
				}

				posi = key.indexOf('[');
				if (posi > 0) {
					hasBracketKeys = true;
					// Example: "a/b[0]/c@id" gives path "a/b/c", so "a/b/c@id" maps to
					// "a/b[0]/c@id". For "a[0]/b[0]" the trailing [0] is also cut, which maps
					// "a/b" to "a[0]/b". The key "a/b[0]", whose only [0] ends it, fails this
					// test.
					if (key.indexOf("[0]") < (key.length() - 3)) {
						hasZeroIndexKeys = true;
						//index-less paths pointing to indexed subpaths and attributes:
						String path = StringUtil2.replace(key, "[0]", "");
						if (key.endsWith("[0]")) {
							key = key.substring(0, key.length() - 3);
						}
						indexRemap.put(path + suffix, key + suffix);
					}
				}
			}
		}
	}

	@Override
	public void onStartElement(String name, String path, String cdataName, boolean hasData) {
		if (error != null) {
			return;
		}
		rowStarted = false;
		// Captured before the base call, so it holds the path as it stood when the event arrived;
		// the check below compares it with the sink's path.
		pathPrefix = this.path.toString();
		super.onStartElement(name, path, cdataName, hasData);
		if (!sink.isActive()) {
			return;
		}

		try {
			if (writer.length() > sink.getCurrentPath().length()) {
				// When the parent's index (second from the top of pathStack) is above 0 and the
				// parent path has pending text or was already emitted, the segment carries that
				// index, for example "[2]/item" for index 2.
				if (pathStack.indexAt(pathStack.size() - 2) > 0
						&& pathPrefix.length() > sink.getCurrentPath().length()
						&& (pendingText != null || emittedPaths.containsKey(pathPrefix))) {
					writer.appendRaw("[" + pathStack.indexAt(pathStack.size() - 2) + "]/" + localName);
				} else {
					writer.appendKey(localName);
				}
			} else { // don't duplicate root
				writer.clear();
				writer.appendRaw(this.path.toString());
			}
			rowStarted = true;
			// rowStarted has to be set before this call, because emitPending writes attributes
			// only once the row segment exists.
			this.emitPending(); // attributes of the current element
		} catch (Exception e) {
			error = e;
		}
	}

	@Override
	public void onEndElement(String name, String path, String cdataName, boolean hasData) {
		if (error != null) {
			return;
		}

		try {
			super.onEndElement(name, path, cdataName, hasData);
			// Undoes the segment appended for this element in onStartElement.
			writer.restorePosition();
		} catch (Exception e) {
			error = e;
		}
	}

	@Override
	protected void emitPending() throws DatabaseException {
		if(!sink.isActive()){
			super.emitPending();
			return;
		}
		
		// A call made before onStartElement sets rowStarted does nothing here; onStartElement
		// calls this again afterwards.
		if (!rowStarted){
			return;
		}
		
		int count = parser.getAttrCount();
		String path;
		for (int cursor = 0; cursor < count; cursor++) {
			// For an already emitted repeated element, the index segment is appended before the
			// attribute, so two restorePosition calls undo both appends; the other branch appends
			// and undoes only the attribute.
			if(pathStack.currentIndex() > 0
			        && this.path.length() > sink.getCurrentPath().length()
					&& emittedPaths.containsKey(this.path.toString())){
				writer.appendIndex(pathStack.currentIndex());
				writer.appendAttribute(parser.getAttrName(cursor));
				path = writer.toString();
				writer.restorePosition();
				writer.restorePosition();
			}else{
				writer.appendAttribute(parser.getAttrName(cursor));
				path = writer.toString();
				writer.restorePosition();
			}
			
			super.emitAttributeVariants( path , cursor);
			
			emitColumn(path, parser.getAttrName(cursor), parser.getAttrValue(cursor));
		}
	}

	//////////////////////
	////Write table row values
	///////////////////
	@Override
	protected void emitLocalValue(String attributeName) throws DatabaseException {
		emitValue(attributeName, false);
	}

	@Override
	protected void emitValue(String attributeName, boolean altPassOnly) throws DatabaseException {
		String path = writer.toString();
		
		if (hasZeroIndexKeys && indexRemap.containsKey(path)) {
			path = indexRemap.get(path);
		}
		
		if (hasIndexedKeys) {
			// Example: path "a/b" at index 2 is looked up as "a/b[2]". When textFlag is set, null
			// is sent instead of the buffered text.
			String index = path + "[" + pathStack.currentIndex() + "]";
			if (attributeMap.containsKey(index)) {
				sink.putColumn( index, (String) attributeMap.get(index),  (textFlag ? null : textBuffer.toString()) );
			}
		}

		// An alternate pass tries only the indexed key above.
		if(altPassOnly){
			return;
		}

		if (hasBracketKeys && attributeMap.containsKey(path)) {
			sink.putColumn(path, (String) attributeMap.get(path), (textFlag ? null : textBuffer.toString()));
			if (path.indexOf('[') > 0) { // ensure lower level paths are propagated too
				super.emitValue(attributeName, true);
			}
			return;
		}
		
		if(preserveText && sink.isActive()){
			if(hasRepeatPaths && this.path.hasAttribute()){
				super.emitValue(attributeName, false);
				return;
			}else if(hasAttributes && attributeMap.containsKey(path)){
				super.emitValue(attributeName, false);
				return;
			}
			sink.putValue(path, textFlag ? null : textBuffer.toString());
		}
		
		super.emitValue(attributeName, true);
	}

	@Override
	protected void emitColumn(String path, String attributeName, String value) throws DatabaseException {
		if (hasZeroIndexKeys && indexRemap.containsKey(path)) {
			path = indexRemap.get(path);
		}

		if (hasIndexedKeys) {
			// The index goes before the attribute: "a/b@id" at index 3 with attribute "id" is
			// looked up as "a/b[3]@id".
			String index = path.substring(0, path.lastIndexOf('@')) + "[" + pathStack.currentIndex() + "]@" + attributeName;
			if (attributeMap.containsKey(index)) {
				sink.putColumn(index, (String) attributeMap.get( index ), value);
			}
		}

		if (hasBracketKeys && attributeMap.containsKey(path)) {
			sink.putColumn(path, (String) attributeMap.get( path ), value);

			if (path.indexOf("[") > 0) { // ensure lower level paths are propagated too
				this.path.appendAttribute(attributeName);
				String test = this.path.toString();
				this.path.restorePosition();
				super.emitColumnAt(test, attributeName, value, true);
			}
			return;
		}

		if(preserveText && sink.isActive()){
			sink.putValue(path, value);
		}else if(hasAttributes){
			this.path.appendAttribute(attributeName);
			String test = this.path.toString();
			this.path.restorePosition();
			super.emitColumnAt(test, attributeName, value, true);
		}
	}

}
