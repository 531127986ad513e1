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
 * The EDI reader components over the parser: events in document order, the DOM that XPath reads,
 * and the checks of an incomplete document; and an X12 writer component making the trailers. The
 * row readers over the JSON and XML streams: a JSON target path is handed on as the JSON text of
 * its array, and an XML element that repeats in a row is written as one concatenated field. The
 * JSON writer closes each level once when a trailer is given.
 * its array, a second parse reads only its own root path, and an XML element that repeats in a row
 * is written as one concatenated field.
 */
public class EdiReaderTest {
	static final String X12 = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *210101*1200*U*00401*000000001*0*T*>~"
			+ "GS*PO*SENDER*RECEIVER*20210101*1200*1*X*004010~"
			+ "ST*850*0001~BEG*00*SA*PO1**20210101~SE*3*0001~"
			+ "GE*1*1~IEA*1*000000001~";

	static class Events implements EdiEventListener {
		List<String> seen = new ArrayList<String>();
		public void reportSegmentEnd() { seen.add("endLoop"); }
		public void reportSegmentName(String name) { seen.add("loop " + name); }
		public void reportInfo(String name, String value) { seen.add("schema " + name); }
		public void reportSegment(String tag, String controlNumber, String data) { seen.add("startInterchange " + controlNumber); }
		public void reportTransaction(String tag, String controlNumber, String setCode, String data) { seen.add("startTransaction " + setCode); }
		public void reportElement(String tag, String controlNumber, int count, String data) { seen.add("endTransaction"); }
		public void reportError(int code, String message) { seen.add("error " + code); }
		public void reportSyntaxError(int code, String message, int position, String tag, String errorCode, String category, String count, int element) { seen.add("warning " + code); }
		public void reportGroup(String tag, String controlNumber, String data) { seen.add("startGroup " + controlNumber); }
		public void reportSubElement(String tag, String name, String value, String data) { seen.add("segment " + tag); }
		public void reportComposite(String tag, String controlNumber, int count, String data) { seen.add("endGroup"); }
		public void reportElementValue(String tag, String controlNumber, String data) { seen.add("endInterchange"); }
	}

	@Test
	public void x12ReaderRaisesEnvelopeEventsAndBuildsTheDom() {
		Events events = new Events();
		X12ReaderFacade reader = new X12ReaderFacade(events);
		reader.setSender(X12);
		reader.open();
		List<String> seen = events.seen;
		assertTrue(seen.toString(), seen.indexOf("startInterchange 000000001") >= 0);
		assertTrue(seen.indexOf("startGroup 1") > seen.indexOf("startInterchange 000000001"));
		assertTrue(seen.indexOf("startTransaction 850") > seen.indexOf("startGroup 1"));
		assertTrue(seen.indexOf("segment BEG") > seen.indexOf("startTransaction 850"));
		assertTrue(seen.indexOf("endTransaction") > seen.indexOf("segment BEG"));
		assertTrue(seen.indexOf("endGroup") > seen.indexOf("endTransaction"));
		assertTrue(seen.indexOf("endInterchange") > seen.indexOf("endGroup"));
		// no schema is loaded: the parser asks for one, then reports that it has none
		assertTrue(seen.indexOf("error 1005") > seen.indexOf("schema 850"));
		// the DOM: XPath selection and the selected element
		assertTrue(reader.hasValue("/ISA/GS/ST"));
		assertFalse(reader.hasValue("/ISA/GS/XX"));
		assertTrue(reader.isValid("/ISA/GS/ST/BEG"));
		assertEquals("BEG", reader.getDelimiter());
		assertEquals(X12ReaderFacade.KIND_TRANSACTION_SEGMENT, reader.getSegmentKind());
		assertEquals(5, reader.getSegmentTotal());
	}

	@Test
	public void scopeNoneBuildsNoDomAndIncompleteInputIsRefused() {
		X12ReaderFacade reader = new X12ReaderFacade(new Events());
		reader.setScope(X12ReaderFacade.SCOPE_NONE);
		reader.setSender(X12);
		reader.open();
		try {
			reader.hasValue("/ISA");
			fail("no DOM without BuildDOM");
		} catch (WrappedDriverException expected) {
		}
		try {
			reader.setScopeName("SOME");
			fail();
		} catch (WrappedDriverException expected) {
		}
		EdifactReaderFacade open = new EdifactReaderFacade(new Events());
		open.setIdentifier("UNB+UNOA:1+S+R+210101:1200+1'UNH+1+ORDERS:D:96A:UN'");
		open.parse();
		try {
			open.reset();
			fail("an open interchange is incomplete");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("open"));
		}
	}

	@Test
	public void x12WriterWritesHeadersFieldsAndCountedTrailers() {
		X12WriterFacade w = new X12WriterFacade();
		w.setFooter("00401");
		for (String v : "00|          |00|          |ZZ|SENDER         |ZZ|RECEIVER       |210101|1200|U|00401|000000001|0|T|>".split("\\|"))
			w.setKeywords(v);
		w.rollback();
		for (String v : "PO|SENDER|RECEIVER|20210101|1200|1|X|004010".split("\\|"))
			w.setKeywords(v);
		w.setAuthor("850");
		w.setKeywords("850");
		w.setKeywords("0001");
		w.setTitle("BEG");
		w.setKeywords("00");
		w.setKeywords("SA");
		w.commit();
		w.setSubject("A");
		w.setSubject("B");
		w.rewind();
		w.start();
		w.begin();
		w.reset();
		w.finish();
		assertEquals(X12.substring(0, X12.indexOf("ST*")).replace("~", "~\r\n")
				+ "ST*850*0001~\r\nBEG*00*SA*A>B~\r\nSE*3*0001~\r\nGE*1*1~\r\nIEA*1*000000001~\r\n", new String(w.getData()));
	}

	@Test
	public void jsonWriterClosesGroupAndInterchangeAfterAGivenTransactionTrailer() throws Exception {
		EdiWriter w = new EdiWriter(null, new Object());
		w.setMode(6);
		((JsonSyntax) w.getStandard()).createDelegate(0);
		w.startInterchange("00401");
		w.reset();
		w.setElementText("850");
		w.startSegment("BEG");
		w.writeElement("00");
		w.endElement();
		w.beginElement("SE", null, null, true);
		w.writeElement("2");
		w.writeElement("0001");
		w.endElement();
		w.endTransaction();
		w.endLoop();
		w.flushGroup();
		String json = new String(w.getOutputData(), "UTF-8");
		// the group's and the interchange's arrays are closed though the trailer closed the segments
		assertTrue(json, json.replaceAll("\\s", "").endsWith("\"SE02\":{\"value\":\"0001\"}}}]}]}"));
	}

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
	public void aSecondParseReadsOnlyItsOwnRootPath() throws Exception {
		PathTrackingReader reader = new PathTrackingReader(store());
		Hashtable map = new Hashtable();
		map.put("/json/orders/id", "id");
		map.put("/json/items/sku", "sku");
		reader.setValueMappings(map);
		String json = "{\"orders\":[{\"id\":\"1\"}],\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]}";
		reader.parseWithPath(json, "/json/orders");
		rows.clear();
		reader.parseWithPath(json, "/json/items");
		assertEquals(rows.toString(), 2, rows.size());
		assertEquals("a", rows.get(0).get("sku"));
		assertEquals("b", rows.get(1).get("sku"));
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

	@Test
	public void aNegativeNumberIsZeroPaddedToItsFieldLength() {
		SchemaSimpleType number = new SchemaSimpleType();
		number.setTypeCode(4);
		number.setMinLength(5);
		StringBuilder sb = new StringBuilder();
		EdiSyntax.formatField(number, "-42", null, sb);
		assertEquals("-0042", sb.toString());
	}

	@Test
	public void anXsdWithAnotherPrefixFindsItsRootFromTheSchemaInfo() throws Exception {
		String xsd = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><xsd:annotation><xsd:appinfo>"
			+ "<schemaInfo standard=\"EDI\" standards_version=\"00401\" document_type=\"850\" root_reference=\"X12_00401_850\"/>"
			+ "</xsd:appinfo></xsd:annotation><xsd:element name=\"X12_00401_850\"><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name=\"BEG\"><xsd:complexType><xsd:sequence><xsd:element name=\"BEG01\" type=\"X12_AN\"/>"
			+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:simpleType name=\"X12_AN\"><xsd:restriction base=\"xsd:string\"/></xsd:simpleType></xsd:schema>";
		EdiTransactionDef schema = new SchemaParser().parse(new java.io.ByteArrayInputStream(xsd.getBytes("UTF-8")));
		assertEquals("X12_00401_850", schema.getSpecName());
		assertEquals("BEG", schema.getChild(0).getName());
	}

	@Test
	public void aMissingRequiredValueIsReportedAsTooShort() {
		Segment seg = new Segment();
		seg.setSegmentName("BEG");
		SchemaSimpleType st = new SchemaSimpleType();
		st.setName("BEG01");
		st.setMinLength(2);
		st.setOrder(1);
		st.setLevel(1);
		List<String> errors = new ArrayList<String>();
		Segment.validateSimpleElement(seg, (c, m, o, s, sc, l, r, p, li, co) -> errors.add(c + " " + r + " " + m), st, null, 1, 1);
		assertEquals("[11 4 Value for field BEG01 has length (0) outside of range [2,-1].]", errors.toString());
	}

	@Test
	public void aSegmentWithACompositeIsRegisteredUnderItsOwnName() throws Exception {
		java.io.File file = java.io.File.createTempFile("seg", ".segment");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), "<Segment name=\"N1\"><Composite><Data type=\"AN\"/></Composite><Data name=\"N102\"/></Segment>".getBytes("UTF-8"));
		SchemaEntry entry = new SchemaEntry();
		new XmlSchemaHandler(entry).parseSegmentFile(file.getAbsolutePath());
		assertEquals("N1", entry.getIndex("N1").getName());
		assertEquals(1, entry.getIndex("N1").getChildren().size());
	}

	@Test
	public void aJsonSchemaWhoseNodeRefersBackToItsOwnDefinitionIsReadOnce() throws Exception {
		String json = "{\"title\":\"Tree\",\"type\":\"object\",\"properties\":{\"tree\":{\"$ref\":\"#/definitions/node\"}},"
				+ "\"definitions\":{\"node\":{\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\"},"
				+ "\"children\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/definitions/node\"}}}}}}";
		EdiTransactionDef schema = new SchemaLoader().load(null, new java.io.ByteArrayInputStream(json.getBytes("UTF-8")), null);
		EdiLoopItem tree = schema.getChild(0);
		assertEquals("tree", tree.getName());
		assertEquals("name", tree.getChild(0).getName());
		assertEquals("children", tree.getChild(1).getName());
	}
}
