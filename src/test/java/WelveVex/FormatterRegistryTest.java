package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Script formatters as the registry hands them out: looked up by their RSSBUS.FORMATTERS name,
 * created and called with the attribute values and the parameters. The plugin registry's loads in
 * a session.
 */
public class FormatterRegistryTest {

    private static String run(String name, String[] values, String... params) throws Exception {
        Class<?> type = FormatterRegistry.findFormatter("RSSBUS.FORMATTERS." + name);
        return ((Function2) type.getDeclaredConstructor().newInstance()).evaluate(values, params);
    }

    private static String run(String name, String value, String... params) throws Exception {
        return run(name, new String[] { value }, params);
    }

    private static void fails(String name, String[] values, String... params) throws Exception {
        try {
            run(name, values, params);
            fail(name + " should fail");
        } catch (DatabaseException expected) {
        }
    }

    @Test
    public void namesAreMatchedExactlyAndOtherNamesShareTheirFormatter() throws Exception {
        assertNull(FormatterRegistry.findFormatter("RSSBUS.FORMATTERS.NOSUCH"));
        assertNull(FormatterRegistry.findFormatter("rssbus.formatters.modulus"));
        assertEquals(run("MODULUS", "7", "4"), run("MATHMOD", "7", "4"));
        assertEquals("c", run("SPLIT", "a,b,c", ",", "3"));
    }

    @Test
    public void numbersTakeTheirDefaultsAndBadInputFails() throws Exception {
        assertEquals("1", run("MODULUS", "7"));
        assertEquals("-1", run("MODULUS", "-7", "3"));
        fails("MODULUS", new String[] { "7" }, "0");
        assertEquals("0.3", run("MULTIPLY", "0.1", "3"));
        assertEquals("2.5", run("ARRAYMEDIAN", new String[] { "3", "1", "10", "2" }));
        assertEquals("2", run("ARRAYMODE", new String[] { "1", "2", "3", "2.0" }));
        assertEquals("yes", run("ISBETWEEN", "5", "1", "5", "yes"));
        assertEquals("false", run("ISBETWEEN", "5.5", "1", "5"));
        fails("ISBETWEEN", new String[] { "5" }, "1");
        assertEquals("ff", run("TORADIX", "255", "16"));
        fails("TORADIX", new String[] { "255" }, "37");
        fails("TORADIX", new String[] { "2.5" }, "2");
    }

    @Test
    public void textFormattersCountEscapeAndDecode() throws Exception {
        assertEquals("a", run("LSPLIT", "a,b,c", ",", "1"));
        assertEquals("c", run("LSPLIT", "a,b,c", ",", "-1"));
        assertEquals("", run("LSPLIT", "a,b,c", ",", "4"));
        assertEquals("a       b", run("EXPANDTABS", "a\tb"));
        assertEquals("a   b\nab  c", run("EXPANDTABS", "a\tb\nab\tc", "4"));
        assertEquals("abef", run("REMOVE", "abcdef", "2", "2"));
        assertEquals("ab", run("REMOVE", "abcdef", "2"));
        assertEquals("***ab", run("RJUST", "ab", "5", "*"));
        assertEquals("it\\'s \\\"x\\\"\\n\\u0001", run("JSESCAPE", "it's \"x\"\n\u0001"));
        assertEquals("<a> AB &bogus; &amp; &nbsp;", run("XMLDECODE", "&lt;a&gt; &#65;&#x42; &bogus; &amp;amp; &nbsp;"));
        assertEquals("\u00a0<", run("HTMLDECODE", "&nbsp;&lt;"));
        assertEquals("true", run("IFMATCHES", "Report.CSV", "*.csv"));
        assertEquals("no", run("REGEXMATCH", "abc123x", "\\d+$", "yes", "no"));
        fails("REGEXMATCH", new String[] { "abc" }, "(");
    }

    @Test
    public void theSinglelineOptionLetsADotMatchALineBreak() throws Exception {
        assertEquals("a\nb", run("MATCH", "a\nb", "a.b", "0", "singleline"));
    }

    @Test
    public void caseTestsLookOnlyAtLetters() throws Exception {
        assertEquals("true", run("ISLOWER", "release 2.0"));
        assertEquals("true", run("ISUPPER", "ID 42"));
        assertEquals("false", run("ISLOWER", "2.0"));
    }

    @Test
    public void aMailtoSubjectIsPercentEncoded() throws Exception {
        assertEquals("<a href=\"mailto:help@example.com?subject=Q%26A%20%231\">Ask</a>",
                run("TOMAILTO", "Ask", "help@example.com", "Q&A #1"));
    }

    @Test
    public void allowNullAloneAcceptsAMissingAttribute() throws Exception {
        assertEquals("", run("ALLOWNULL", new String[] { null }));
        fails("ALLOWNULL", new String[] { "a", "b" });
        fails("TOLOWER", new String[] { null });
    }

    @Test
    public void datesMoveByIntervalsAndFileTimesRoundTrip() throws Exception {
        assertEquals("2024-02-29", run("DATEADD", "2024-01-31", "month", "1", "yyyy-MM-dd", "yyyy-MM-dd"));
        assertEquals("2023-12-31 23:59", run("DATEADD", "2024-01-01 00:00", "minute", "-1", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
        fails("DATEADD", new String[] { "2024-01-31" }, "fortnight", "1");
        assertEquals("0", run("WEEKDAY", "2024-02-26", "yyyy-MM-dd"));
        assertEquals("6", run("WEEKDAY", "2024-03-03", "yyyy-MM-dd"));
        String fileTime = run("TOFILETIME", "2024-05-06 07:08:09", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-05-06 07:08:09", run("FROMFILETIME", fileTime, "yyyy-MM-dd HH:mm:ss"));
        fails("FROMFILETIME", new String[] { "soon" });
        // COMPARE is negative when the attribute date is the later one.
        assertEquals("-1", run("COMPARE", "2024-02-01", "2024-01-01", "yyyy-MM-dd"));
    }

    @Test
    public void escapeCharacterEscapesEachOfTwoAdjacentCharacters() throws Exception {
        assertEquals("a\\'\\'b", run("ESCAPECHARACTER", "a''b", "'", "\\"));
    }

    @Test
    public void exprTakesAMinusAfterAnOpeningParenthesisAsANegation() throws Exception {
        assertEquals("-6", run("EXPR", new String[0], "2*(-3)"));
    }

    @Test
    public void highlightWordInsertsAKeywordWithADollarSignAsWritten() throws Exception {
        assertEquals("price <span style='background-color:#FFFF00'>US$5</span> net", run("HIGHLIGHTWORD", "price US$5 net", "US$5"));
    }

    @Test
    public void stripHtmlRemovesTagsAfterAPlainGreaterThanSign() throws Exception {
        assertEquals("a > b c", run("STRIPHTML", "a > b <i>c</i>"));
    }

    @Test
    public void qrCodeEncodesTheValueItPutsInTheImageUrl() throws Exception {
        assertEquals("<img src='http://chart.apis.google.com/chart?chs=150x150&cht=qr&chl=Tom+%26+Jerry%27s&choe=UTF-8'>",
                run("GOOGLEQRCODE", "Tom & Jerry's"));
    }

    @Test
    public void meterEncodesTheLabelItPutsInTheImageUrl() throws Exception {
        assertEquals("<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:70&chl=R%26D+load'>",
                run("GOOGLEMETER", "70", "R&D load"));
    }

    @Test
    public void aParentStepPastAHomePathIsKeptInTheCombinedPath() throws Exception {
        assertEquals("~/../docs", run("PATHCOMBINE", "~", "../docs"));
    }

    @Test
    public void anS3LinkEncodesItsKeysAndPath() throws Exception {
        assertEquals("s3://b.s3.amazonaws.com/my%20dir/a.txt?SharedKey=s%2Bk%2F1&AccessKey=A%26K",
                run("S3LINK", "", "s+k/1", "A&K", "b", "my dir/a.txt"));
    }

    @Test
    public void roundCountsTheDecimalsOfAValueWrittenWithAnExponent() throws Exception {
        assertEquals("0.00015", new RoundFunction2().format3(new String[] { "1.5E-4", "5" }));
    }

    @Test
    public void atn2GivesTheAngleOfAPointInAnyQuadrant() throws Exception {
        assertEquals("" + Math.atan2(-1, -1), new Atan2Function().format3(new String[] { "-1", "-1" }));
    }

    @Test
    public void addStyleKeepsAStyleWithSpacesInOneAttribute() throws Exception {
        assertEquals("<span style=\"color: red; font-weight: bold\">x</span>",
                run("ADDSTYLE", "x", "color: red; font-weight: bold"));
    }

    @Test
    public void aForcedPluginLoadScansAfterAPlainOneInTheSameSession() throws Exception {
        Path root = Files.createTempDirectory("plugins");
        Path classes = Files.createDirectories(root.resolve("WEB-INF/classes/WelveVex"));
        Files.createFile(classes.resolve("ConnectorListCommand.class"));
        Map<String, Object> attributes = new HashMap<>();
        SessionContextHolder.set((SessionContext2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SessionContext2.class },
                (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0]) : attributes.put((String) args[0], args[1])));
        try {
            ScriptExecutionContext context = new ScriptExecutionContext(new ProviderSession(null, null), null, new ByteArrayOutputStream(), new ByteArrayOutputStream());
            context.getOptions().socketFactory = root.toString();
            new PluginRegistry().loadPlugins(context);
            PluginRegistry registry = new PluginRegistry();
            registry.loadPlugins(context, true);
            assertNotNull(registry.getOperation("welvevex.connectorlistcommand"));
        } finally {
            SessionContextHolder.clear();
        }
    }

    /** An operation that keeps the "a" input of each run. */
    public static class InputEcho implements Visitable2 {
        static final StringBuilder seen = new StringBuilder();

        public void accept(RecordStore visitor) {
            seen.append(visitor.getRoot().getRaw("a")).append(';');
        }

        public String describe() {
            return null;
        }
    }

    @Test
    public void aRemoteOperationKeepsItsPathParametersOnEachRun() throws Exception {
        ScriptExecutionContext context = new ScriptExecutionContext(new ProviderSession(null, null), null, new ByteArrayOutputStream(), new ByteArrayOutputStream());
        context.options.sslContext = new RecordWriter2() {
            public void setEntry(String table, String index, String value) {
            }

            public MethodLookup getRecord(String table, int index) {
                MethodLookup lookup = new MethodLookup();
                lookup.targetClass = InputEcho.class;
                return table.equals("echo") ? lookup : null;
            }
        };
        RemoteOperation operation = new RemoteOperation("echo?a=1");
        operation.getInfo(context);
        operation.execute(context, false);
        operation.execute(context, false);
        assertEquals("1;1;", InputEcho.seen.toString());
    }
}
