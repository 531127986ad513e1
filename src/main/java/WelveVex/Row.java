package WelveVex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The Column3 an operation works on: it stands for its item, holds the values written to it by
 * name, and, once flagged, a row of values found by position or by name through its map. A prefix
 * is put before the names of the values it holds; a row that is not writable ignores writes.
 */
public class Row implements Column3
{
	private final Metadata item;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private boolean writable;
	private boolean flag;
	private Vector vector;
	private HashMap map;
	private String prefix = "";

	public Row(Metadata item)
	{
		this(item, false);
	}

	public Row(Metadata item, boolean writable)
	{
		this.item = item;
		this.writable = writable;
	}

	public Metadata getItem()
	{
		return item;
	}

	public void setWritable(boolean writable)
	{
		this.writable = writable;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix == null ? "" : prefix;
	}

	private String key(String name)
	{
		return name.startsWith(prefix) ? name : prefix + name;
	}

	@Override
	public String getRaw(String name)
	{
		if (flag && map != null && vector != null) {
			Object index = map.get(name);
			if (index instanceof Integer)
				return getNameAt(((Integer) index).intValue());
		}
		return values.get(key(name));
	}

	@Override
	public void setRaw(String name, String value)
	{
		if (writable)
			values.put(key(name), value);
	}

	public void set(String name, Object value)
	{
		setRaw(name, value == null ? null : value.toString());
	}

	@Override
	public String[] getNames()
	{
		if (flag && map != null) {
			String[] names = new String[map.size()];
			for (Object e : map.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				int i = ((Integer) entry.getValue()).intValue();
				if (i >= 0 && i < names.length)
					names[i] = String.valueOf(entry.getKey());
			}
			return names;
		}
		return values.keySet().toArray(new String[values.size()]);
	}

	@Override
	public String getNameAt(int index)
	{
		if (vector != null) {
			Object value = index >= 0 && index < vector.size() ? vector.get(index) : null;
			return value == null ? null : value.toString();
		}
		String[] names = getNames();
		return index >= 0 && index < names.length ? values.get(names[index]) : null;
	}

	@Override
	public Vector getVector()
	{
		return vector;
	}

	@Override
	public void setVector(Vector values)
	{
		this.vector = values;
	}

	public HashMap getMap()
	{
		return map;
	}

	@Override
	public void setMap(HashMap map)
	{
		this.map = map;
	}

	@Override
	public boolean isFlag()
	{
		return flag;
	}

	@Override
	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
}
