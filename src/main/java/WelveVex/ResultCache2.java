/*
 * Caches metadata per catalog in a synchronized, insertion-ordered map of MetadataCache2 entries,
 * keyed through MetadataCache4.toUpperOrEmpty. update creates entries on demand and records the
 * time of the first update. invalidate drops the whole cache, one catalog, or forwards the call to
 * entries. collect returns cached rows, or null when the cache cannot answer; it decides this from
 * status and rootInfo.first. isExpired compares the age of the first update with a limit in
 * seconds, and expire resets that clock. copy shares settings and rootInfo but gets its map from
 * MetadataCache4.synchronizedCopy.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ResultCache2 {
	/**
	 * -1 means no update since construction or since expire; only the first update afterwards sets
	 * it, so later updates do not extend the lifetime.
	 */
	private long lastUpdateTime;
	private ValueQuad rootInfo;
	private CDataConnection settings;
	private Map<String, MetadataCache2> entries;
	/**
	 * Set to Empty or Partial in this class; collect treats only Full as a complete catalog list,
	 * and Full is assigned from outside through this public field.
	 */
	public FillState status;

	public ResultCache2(CDataConnection settings, ValueQuad rootInfo) {
		status = FillState.Empty;
		this.rootInfo = rootInfo;
		this.settings = settings;
		this.lastUpdateTime = -1L;
		this.entries = Collections.synchronizedMap(new LinkedHashMap<>());
	}

	public void invalidate(MetadataType type, String catalog, String schema, String table) {
		// A null catalog resets everything, including rootInfo and status; a named catalog removes
		// just that entry.
		if (type == MetadataType.Catalogs) {
			if (catalog == null) {
				this.rootInfo = new ValueQuad();
				this.entries = Collections.synchronizedMap(new LinkedHashMap<>());
				this.status = FillState.Empty;
			} else {
				String key = MetadataCache4.toUpperOrEmpty(catalog);
				if (this.entries.containsKey(key)) {
					// The entry is removed from a copy that then replaces the map, and status
					// becomes Partial because the catalog list is now incomplete.
					Map copy = MetadataCache4.synchronizedCopy(this.entries);
					copy.remove(key);
					this.entries = copy;
					this.status = FillState.Partial;
				}
			}
		} else if (catalog == null) {
			// With no catalog, every cached catalog forwards the invalidation for the schema and
			// table.
			for (MetadataCache2 entry : this.getEntries()) {
				entry.invalidate(type, schema, table);
			}
		} else {
			MetadataCache2 entry = this.getEntry(catalog);
			if (entry != null) {
				entry.invalidate(type, schema, table);
			}
		}

	}

	public void expire() {
		this.lastUpdateTime = -1L;
	}

	public MetadataCache2 getEntry(String catalog) {
		MetadataCache2 entry = null;
		// Uses the same key normalization as update, so a lookup finds what update stored.
		String key = MetadataCache4.toUpperOrEmpty(catalog);
		if (this.entries.containsKey(key)) {
			entry = this.entries.get(key);
		}

		return entry;
	}

	public List<MetadataCache2> getEntries() {
		List<MetadataCache2> list = new ArrayList<>();
		// Iterating a Collections.synchronizedMap requires holding its lock; the copy is returned
		// so callers iterate without it.
		synchronized(this.entries) {
			for (Map.Entry<String, MetadataCache2> mapEntry : this.entries.entrySet()) {
				list.add(mapEntry.getValue());
			}
		}
		return list;
	}

	public void update(MetadataType type, String catalog, String schema, String table, Object value) {
		String key = MetadataCache4.toUpperOrEmpty(catalog);
		if (this.lastUpdateTime < 0L) {
			this.lastUpdateTime = System.currentTimeMillis();
		}

		// A Catalogs update replaces any existing entry with a fresh one, dropping its cached
		// metadata. Remove-then-put also moves the key to the end of the LinkedHashMap order.
		if (type == MetadataType.Catalogs) {
			if (!this.entries.containsKey(key)) {
				this.entries.put(key, new MetadataCache2(new Catalog(catalog, null), this.settings, this.rootInfo));
			} else {
				this.entries.remove(key);
				this.entries.put(key, new MetadataCache2(new Catalog(catalog, null), this.settings, this.rootInfo));
			}
		} else {
			MetadataCache2 entry;
			if (this.entries.containsKey(key)) {
				entry = this.entries.get(key);
			} else {
				entry = new MetadataCache2(new Catalog(catalog, null), this.settings, this.rootInfo);
				this.entries.put(key, entry);
			}

			entry.setMetadata(type, schema, table, value);
		}

	}

	public List<Object> collect(MetadataType type, String catalog, String schema, String table, String[] tableTypes) {
		List<MetadataCache2> found = new ArrayList<>();
		if (catalog == null) {
			found.addAll(this.getEntries());
		} else {
			MetadataCache2 entry = this.getEntry(catalog);
			if (entry != null) {
				found.add(entry);
			}
		}

		if (MetadataType.Catalogs == type) {
			// A catalog list is served only when status is Full, unless a named catalog is found
			// in the map.
			if (catalog == null && this.status != FillState.Full) {
				return null;
			}
			if (found.size() == 0 && this.status != FillState.Full) {
				return null;
			}
			List<Object> result = new ArrayList<>();
			for (MetadataCache2 entry : found) {
				result.add(entry.getConnection());
			}
			return result;
		}
		// Only a Tables request with rootInfo.first Full may go on when no entry matched. It then
		// returns an empty list: collect(Tables, "X") with no "X" entry gives [] rather than null.
		if (this.rootInfo.first != FillState.Full || type != MetadataType.Tables) {
			if (catalog == null && this.status != FillState.Full) {
				return null;
			}

			if (found.size() == 0) {
				return null;
			}
		}

		List<Object> result = new ArrayList<>();
		for (MetadataCache2 entry : found) {
			List metadata = entry.getMetadata(type, schema, table, tableTypes);
			// One entry lacking the requested metadata makes the whole answer a miss.
			if (metadata == null) {
				return null;
			}
			result.addAll(metadata);
		}

		return result;
	}

	public boolean isExpired(int seconds) {
		if (this.lastUpdateTime < 0L) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			// With seconds 60 and the first update 90000 ms ago, 90000 > 60000 so the cache is
			// expired.
			return now - this.lastUpdateTime > (long)(seconds * 1000);
		}
	}

	public ResultCache2 copy() {
		ResultCache2 copy = new ResultCache2(this.settings, this.rootInfo);
		copy.status = this.status;
		copy.lastUpdateTime = this.lastUpdateTime;
		copy.entries = MetadataCache4.synchronizedCopy(this.entries);
		return copy;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
