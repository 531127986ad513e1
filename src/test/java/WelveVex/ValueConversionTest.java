package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Conversion between MySQL values and Java values: the text of a row value read as a JDBC type
 * (ValueConverter2, the session's converter), binary date-time values, decimals cut to their
 * significant digits, and MySQL type names and codes mapped to JDBC types (PacketUtils, BaseCodec).
 */
public class ValueConversionTest {

    private final ValueConverter2 converter = ValueConverter2.template.copy();

    private Object convert(String text, int type) throws Exception {
        return converter.convertValue(text, type, 2);
    }

    @Test
    public void booleansNumbersAndNullsTakeTheirJavaTypes() throws Exception {
        for (String text : new String[] { "1", "true", "yes" }) assertEquals(text, Boolean.TRUE, convert(text, 16));
        for (String text : new String[] { "0", "false", "no" }) assertEquals(text, Boolean.FALSE, convert(text, 16));
        assertEquals(Byte.valueOf((byte) 127), convert("127", -6));
        assertEquals(Short.valueOf((short) -32768), convert("-32768", 5));
        assertEquals(Integer.valueOf(2147483647), convert("2147483647", 4));
        assertEquals(Integer.valueOf(0), convert("2147483648", 4)); // out of range gives the default, as SMALLINT does
        assertEquals(Long.valueOf(Long.MAX_VALUE), convert("9223372036854775807", -5));
        assertEquals(Double.valueOf(1000.0), convert("1e3", 8));
        assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) convert("12.5", 3)));
        for (int type : new int[] { 16, 4, -5, 3, 91, 93, 92 }) assertNull(converter.convertValue(null, type, 0));
        assertEquals("it's", convert("it's", 12));
    }

    @Test
    public void datesTimesAndTimestampsKeepTheirFieldsAndBadDatesFail() throws Exception {
        DateTimeValue date = (DateTimeValue) convert("2024-02-29", 91);
        assertEquals(2024, date.getYear());
        assertEquals(2, date.getMonth());
        assertEquals(29, date.getDay());
        DateTimeValue stamp = (DateTimeValue) convert("2024-02-29 13:45:10.123", 93);
        assertEquals(13, stamp.getHour());
        assertEquals(45, stamp.getMinute());
        assertEquals(10, stamp.getSecond());
        assertEquals(123, stamp.getMillisecond());
        DateTimeValue time = (DateTimeValue) convert("13:45:10", 92);
        assertEquals(13, time.getHour());
        assertEquals(10, time.getSecond());
        // A TIME beyond 24 hours carries whole days: 838:59:59 is 34 days and 22:59:59.
        DateTimeValue longTime = (DateTimeValue) convert("838:59:59", 92);
        assertEquals(22, longTime.getHour());
        assertEquals(34, longTime.getDayOfYear() - time.getDayOfYear());
        // A leading "-" makes every part negative: -00:30:00 is 23:30 of the day before.
        DateTimeValue negative = (DateTimeValue) convert("-00:30:00", 92);
        assertEquals(23, negative.getHour());
        assertEquals(30, negative.getMinute());
        assertTrue(negative.compareTo((DateTimeValue) convert("00:00:00", 92)) < 0);
        for (String bad : new String[] { "2023-02-29", "0000-00-00", "x" }) {
            try {
                convert(bad, 91);
                fail(bad + " was read as a date");
            } catch (DatabaseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Error parsing date value [" + bad + "]"));
            }
        }
    }

    private TimeValue4 readTime(String text) throws Exception {
        TimeValueReader reader = new TimeValueReader("UTF-8", null, converter);
        reader.reset();
        byte[] bytes = text == null ? null : text.getBytes("UTF-8");
        reader.setBytes(bytes, 0, bytes == null ? -1 : bytes.length);
        return (TimeValue4) reader.getValue(92);
    }

    @Test
    public void timeColumnsReadSignedPartsAndNullsAndRejectOtherText() throws Exception {
        TimeValue4 time = readTime("10:20:30");
        assertEquals(10, time.getHour());
        assertEquals(20, time.getMinute());
        assertEquals(30, time.getSecond());
        TimeValue4 negative = readTime("-01:30:15");
        assertEquals(-1, negative.getHour());
        assertEquals(-30, negative.getMinute());
        assertEquals(-15, negative.getSecond());
        assertEquals(-30, readTime("-00:30:00").getMinute());
        TimeValue4 longest = readTime("838:59:59.5");
        assertEquals(34, longest.getDay());
        assertEquals(22, longest.getHour());
        assertEquals(500, longest.getDecimal());
        assertEquals(123, readTime("10:20:30.123456").getDecimal());
        assertEquals(20, readTime("10:20:30.123456").getMinute());
        assertNull(readTime(null));
        try {
            readTime("1:2");
            fail("1:2 was read as a time");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invalid for type 'Time'"));
        }
    }

    @Test
    public void comparisonsMatchNullDatesAsUnequalAndLikePatternsLiterally() throws Exception {
        ComparisonEvaluator evaluator = new ComparisonEvaluator(converter);
        DateTimeValue day = new DateTimeValue(2024, 2, 29);
        assertFalse(evaluator.matches(null, day, CompareOperator.EQUAL));
        assertTrue(evaluator.matches(null, day, CompareOperator.NOT_EQUAL));
        // Only % and the one-character wildcard are special in a LIKE pattern.
        assertTrue(new Comparison(0, "LIKE", "a.b%").evaluate("a.bcd", null));
        assertFalse(new Comparison(0, "LIKE", "a.b%").evaluate("axbcd", null));
        assertTrue(new Comparison(0, "LIKE", "f(x%").evaluate("f(x)", null));
    }

    @Test
    public void binaryTimestampsAndTimesReadTheirFractionAsMicroseconds() throws Exception {
        // 2024-02-29 13:45:10 and 00:00:01, each with 5000 microseconds (5 ms), little-endian.
        byte[] stamp = { (byte) 0xe8, 7, 2, 29, 13, 45, 10, (byte) 0x88, 0x13, 0, 0 };
        DateTimeColumnReader stamps = new DateTimeColumnReader("UTF-8", null, converter, false, false, true, Calendar.getInstance());
        stamps.setUseCalendar(true);
        stamps.setBytes(stamp, 0, stamp.length);
        assertEquals(5, ((DateTimeValue) stamps.getValue(93)).getMillisecond());
        byte[] time = { 0, 0, 0, 0, 0, 0, 0, 1, (byte) 0x88, 0x13, 0, 0 };
        TimeValueReader times = new TimeValueReader("UTF-8", null, converter);
        times.setExtended(true);
        times.setBytes(time, 0, time.length);
        assertEquals(5, ((TimeValue4) times.getValue(92)).getDecimal());
    }

    @Test
    public void binaryDateTimesSentWithoutTheirZeroPartsLeaveTheNextValueInPlace() throws Exception {
        // A datetime without microseconds (7 bytes), a time without them (8), a zero date (0),
        // then a tinyint 42: each length byte says how much of the value follows.
        ByteArrayRowReader2 reader = new ByteArrayRowReader2(new byte[] { 7, (byte) 0xe8, 7, 2, 29, 13, 45, 10,
                8, 0, 0, 0, 0, 0, 1, 2, 3, 0, 42 });
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        assertEquals("2024-02-29 13:45:10", ((SqlDate) MysqlTypes.readBinaryValue(12, reader, utf8)).toDateTimeString());
        assertEquals("1970-01-01 01:02:03", ((SqlDate) MysqlTypes.readBinaryValue(11, reader, utf8)).toDateTimeString());
        MysqlTypes.readBinaryValue(10, reader, utf8);
        assertEquals(42, MysqlTypes.readBinaryValue(1, reader, utf8));
    }

    @Test
    public void aColumnReadAsADecimalKeepsTheColumnsScale() throws Exception {
        ColumnValueReader3 reader = new ColumnValueReader3("UTF-8", new ColumnInfo2("n", 4, 11), converter, false);
        reader.reset();
        reader.setBytes("42".getBytes("UTF-8"), 0, 2);
        assertEquals(new BigDecimal("42"), reader.getValue(3));
        ColumnValueReader2 text = new ColumnValueReader2("UTF-8", new ColumnInfo2("c", 1, 10), converter);
        text.setBytes("1.25".getBytes("UTF-8"), 0, 4);
        assertEquals(new BigDecimal("1.25"), text.getValue(3));
    }

    @Test
    public void decimalsCutToSignificantDigitsKeepTheirMagnitude() {
        // 123 x 10^2 and 12345 x 10^-2 (123.45), each cut to two significant digits.
        assertEquals(0, new BigDecimal("12000").compareTo(new DecimalNumber("123", 2, true).toBigDecimal(2)));
        assertEquals(0, new BigDecimal("120").compareTo(new DecimalNumber("12345", -2, true).toBigDecimal(2)));
        assertEquals(0, new BigDecimal("12300").compareTo(new DecimalNumber("123", 2, true).toBigDecimal(4)));
    }

    @Test
    public void mysqlTypeNamesMatchWholeWordsAndMapToJdbcTypes() {
        assertEquals(12, PacketUtils.getMysqlTypeCode("datetime", false));
        assertEquals(10, PacketUtils.getMysqlTypeCode(" date ", false));
        assertEquals(3, PacketUtils.getMysqlTypeCode("int unsigned", false));
        assertEquals(246, PacketUtils.getMysqlTypeCode("dec", false));
        assertEquals(8, PacketUtils.getMysqlTypeCode("BIGINT(20)", false));
        assertEquals(254, PacketUtils.getMysqlTypeCode("bogus", false));
        assertEquals(515, PacketUtils.getMysqlTypeCode("varchar(20)", true));
        assertEquals(93, PacketUtils.getSqlTypeCode(12));
        assertEquals(91, PacketUtils.getSqlTypeCode(10));
        assertEquals(3, PacketUtils.getSqlTypeCode(246));
        assertEquals(-5, PacketUtils.getSqlTypeCode(8));
        assertEquals(-5, PacketUtils.getSqlTypeCode(508));
        // BLOB columns are binary or text by the column's binary flag; BIT(1) is a boolean bit.
        assertEquals(-4, BaseCodec.resolveSqlType(252, 65535, false, true));
        assertEquals(-1, BaseCodec.resolveSqlType(252, 65535, false, false));
        assertEquals(-7, BaseCodec.resolveSqlType(16, 1, false, false));
    }

    @Test
    public void postgresBooleanColumnsTakeTrueAndOneInAnyForm() throws Exception {
        PostgreSQLDataAccess cache = new PostgreSQLDataAccess(null);
        for (Object value : new Object[] { Long.valueOf(1), "1", "true" }) assertEquals(String.valueOf(value), Boolean.TRUE, cache.convertValue(value, 16, 0));
        assertEquals(Boolean.FALSE, cache.convertValue("0", 16, 0));
        assertEquals(Boolean.TRUE, new PostgresDialect().convertObject(Boolean.TRUE, 16));
    }

    @Test(timeout = 10000)
    public void timesCompareByInstantLongIntervalsKeepTheirLengthAndTextAfterAmPmFails() throws Exception {
        // 10:00+01:00 is 09:00 UTC, so it comes before 09:30 UTC.
        assertTrue(TimeValue4.ofFraction(10, 0, 0, 0, 100).compareTo(TimeValue4.ofFraction(9, 30, 0, 0, 0)) < 0);
        assertEquals(30 * 86400000L - TimeZone.getDefault().getRawOffset(), new TimeInterval(false, 30, 0, 0, 0, 0).getTime().getTime());
        try {
            TimeValue4.parse("10:00:00 PM5");
            fail("parsed");
        } catch (DatabaseException expected) {
        }
    }

    @Test
    public void testDecodingTextKeepsADoubledQuoteAsOneApostrophe() throws Exception {
        TestDecodingParser parser = new TestDecodingParser(0);
        parser.setName("INSERT: id[integer]:1 name[text]:'it''s'");
        parser.getCount();
        Hashtable<String, String> row = new Hashtable<String, String>();
        parser.setProperties(row);
        assertEquals("it's", row.get("name"));
        assertEquals("1", row.get("id"));
    }

    @Test
    public void typeDetectionTellsExponentsAndOutOfRangeNumbersFromIntegers() {
        assertEquals("double", new ValueTypeDetector("c").detect("1E5"));
        assertEquals("long", new ValueTypeDetector("c").detect("-2147483649"));
        assertEquals("integer", new ValueTypeDetector("c").detect("-2147483648"));
    }

    @Test
    public void aNullComparedWithADateIsFalse() throws Exception {
        DateTimeValue date = DateTimeValue.parse("2020-01-01");
        for (CompareOperator op : new CompareOperator[] { CompareOperator.EQUAL, CompareOperator.BIGGER, CompareOperator.SMALLER })
            assertFalse(op.toString(), new ValueComparator().compare(null, date, op));
    }

    @Test
    public void twoDataRowsWithoutAHeaderAreSortedByTheSortColumn() throws Exception {
        CsvParser parser = new CsvParser("2\n1", ",", "\n", false);
        parser.getSortColumns().add(new SortOrder2(0));
        assertEquals("1", ((java.util.Vector) parser.readAll().get(0)).get(0));
    }
}
