/*
 * Pairs a list of named nodes with optional tagged metadata, which may be null. clone() copies
 * both through their own clone methods, so the copy does not share the list object.
 */
package WelveVex;

public class EntryHolder implements Convertible {
	private final CloneableArrayList<NamedNode> entries;
	private AbstractTaggedValue metadata;

	public EntryHolder(CloneableArrayList<NamedNode> newEntries) {
		this(newEntries, null);
	}

	public EntryHolder(CloneableArrayList<NamedNode> newEntries, AbstractTaggedValue newMetadata) {
		entries = newEntries;
		metadata = newMetadata;
	}

	public CloneableArrayList<NamedNode> getEntries() {
		return entries;
	}

	public AbstractTaggedValue getMetadata() {
		return metadata;
	}

	@Override
	public Object clone() {
		EntryHolder result = new EntryHolder((CloneableArrayList<NamedNode>) entries.clone());

		// When metadata is null, the copy keeps null from the one-argument constructor.
		if (metadata != null) {
			result.metadata = (AbstractTaggedValue) metadata.clone();
		}
		return result;
	}
}
