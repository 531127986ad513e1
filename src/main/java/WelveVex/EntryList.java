/*
 * Keeps ParamDescriptor entries in insertion order and looks them up by name; add returns the list
 * so calls can be chained.
 */
package WelveVex;

import java.util.Iterator;
import java.util.Vector;

public class EntryList {
	private Vector<ParamDescriptor> entries;
	
	public EntryList() {
		this.entries = new Vector<ParamDescriptor>();
	}
	
	public EntryList add(ParamDescriptor entry) {
		this.entries.add(entry);
		return this;
	}
	
	public Vector<ParamDescriptor> getEntries() {
		return this.entries;
	}
	
	public boolean contains(String name) {
		ParamDescriptor entry = null;
		// The name is normalized first and then matched against each entry's short and long names;
		// with duplicates, the earliest added entry wins.
		String alias = NameNormalizer.normalize(name);
		Iterator<ParamDescriptor> it = this.entries.iterator();
		while(it.hasNext()) {
			entry = it.next();
			if(alias.equals(entry.getShortName()) || alias.equals(entry.getLongName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches exactly as contains does, but returns the entry, or null when nothing matches.
	 */
	public ParamDescriptor find(String name) {
		ParamDescriptor entry = null;
		String alias = NameNormalizer.normalize(name);
		Iterator<ParamDescriptor> it = this.entries.iterator();
		while(it.hasNext()) {
			entry = it.next();
			if(alias.equals(entry.getShortName()) || alias.equals(entry.getLongName())) {
				return entry;
			}
		}
		return null;
	}
}
