package WelveVex;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

/**
 * The row readers over the JSON and XML streams: a JSON target path is handed on as the JSON text
 * of its array, and an XML element that repeats in a row is written as one concatenated field.
 */
public class StreamRowReadersTest {
	/** Each row a reader flushes, as column name -> value. */
	static List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

	/** A store whose current row keeps the vector and the name -> index map that the reader sets. */
	static RecordStore store() {
		rows.clear();
		final Object[] row = new Object[2];
		final Column3 current = (Column3) Proxy.newProxyInstance(Column3.class.getClassLoader(), new Class[] { Column3.class },
			(p, m, a) -> {
				if (m.getName().equals("setVector")) row[0] = a[0];
				if (m.getName().equals("setMap")) row[1] = a[0];
				return null;
			});
		return (RecordStore) Proxy.newProxyInstance(RecordStore.class.getClassLoader(), new Class[] { RecordStore.class },
			(p, m, a) -> {
				if (m.getName().equals("getCurrent")) return current;
				if (m.getName().equals("flush")) {
					HashMap<String, Object> seen = new HashMap<String, Object>();
					Vector values = (Vector) row[0];
					for (Object name : ((HashMap) row[1]).keySet()) {
						int i = ((Integer) ((HashMap) row[1]).get(name)).intValue();
						if (i < values.size() && values.get(i) != null) seen.put((String) name, values.get(i));
					}
					rows.add(seen);
				}
				return null;
			});
	}

	@Test
	public void jsonTargetPathYieldsTheTextOfItsArray() throws Exception {
		PathTrackingReader reader = new PathTrackingReader(store());
		Hashtable map = new Hashtable();
		map.put("/json/orders/id", "id");
		map.put("/json/orders/items", "items");
		reader.setValueMappings(map);
		reader.parseWithPath("{\"orders\":[{\"id\":\"1\",\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]},"
			+ "{\"id\":\"2\",\"items\":[]}]}", "/json/orders");
		assertEquals(2, rows.size());
		assertEquals("1", rows.get(0).get("id"));
		assertEquals("[{\"sku\":\"a\"},{\"sku\":\"b\"}]", rows.get(0).get("items"));
		// an empty target array yields no text
		assertEquals("2", rows.get(1).get("id"));
		assertEquals("", rows.get(1).get("items"));
	}

	@Test
	public void repeatedXmlElementIsOneConcatenatedField() throws Exception {
		BatchCollector reader = new BatchCollector(store());
		Hashtable map = new Hashtable();
		map.put("/r/row/a", "a");
		map.put("/r/row/b", "b");
		reader.setAggregateEnabled(true);
		reader.setAttributeMap(map);
		reader.startRoot("<r><row><a>1</a><a>2</a><a>3</a><b>x</b></row></r>", "/r/row");
		assertEquals(1, rows.size());
		assertEquals("<a>1</a><a>2</a><a>3</a>", rows.get(0).get("a"));
		assertEquals("x", rows.get(0).get("b"));

		// as the last child of its row, and again in a later row, each value is written once
		reader = new BatchCollector(store());
		reader.setAggregateEnabled(true);
		reader.setAttributeMap(map);
		reader.startRoot("<r><row><a>1</a><a>2</a></row><row><a>3</a></row></r>", "/r/row");
		assertEquals("<a>1</a><a>2</a>", rows.get(0).get("a"));
		assertEquals("<a>3</a>", rows.get(1).get("a"));
	}
}
