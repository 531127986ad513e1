package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/**
 * The SQL parser (TokenStream, ExpressionParser through ParsedStatement) and the statement
 * renderer: statement kinds, parameter markers, literal quoting, the ALTER forms a dialect leaves
 * to the standard grammar, syntax error positions, and which join conditions pair two tables.
 * to the standard grammar, and syntax error positions; and the metadata queries rewritten over the
 * sys_* tables.
 */
public class SqlParserTest {

    private static ParsedStatement parsed(String sql) {
        ParsedStatement statement = ParsedStatement.parse(sql);
        assertNull(sql, statement.getError());
        return statement;
    }

    @Test
    public void statementKindsFollowTheFirstWordAndTheCallEscape() throws Exception {
        assertEquals(QueryType.SELECT, parsed("SELECT a FROM t").getType());
        assertEquals(QueryType.INSERT, parsed("INSERT INTO t (a) VALUES (1)").getType());
        assertEquals(QueryType.UPDATE, parsed("UPDATE t SET a = 1").getType());
        assertEquals(QueryType.DELETE, parsed("DELETE FROM t WHERE a = 1").getType());
        assertEquals(QueryType.CALL, parsed("CALL p(1)").getType());
        assertEquals(QueryType.CALL, parsed("{call p(?)}").getType());
        assertEquals(QueryType.SP, parsed("  myschema.myproc ; ").getType());
        // One statement is read up to its delimiter; parseAll splits the text there.
        assertEquals("SELECT 1", parsed("SELECT 1; SELECT 2").getSql());
        ParsedStatement[] all = ParsedStatement.parseAll("SELECT 1; INSERT INTO t VALUES (?); ;");
        assertEquals(2, all.length);
        assertEquals(QueryType.INSERT, all[1].getType());
        try {
            ParsedStatement.parseAll(" ; ; ");
            fail("a text of delimiters was a statement");
        } catch (DatabaseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Empty statement."));
        }
    }

    @Test
    public void markersAreCountedOutsideStringsAndCommentsWhateverTheSpacing() throws Exception {
        ParsedStatement statement = parsed("SELECT a, 'q?' FROM t -- ?\n WHERE b = ? AND c > ? AND d=@name");
        List<ValueExpression> markers = statement.getNode().getChildren();
        assertEquals(3, markers.size());
        assertEquals("@name", markers.get(2).getName());
        assertEquals(2, parsed("UPDATE t SET a = ? WHERE b <> ?").getNode().getChildren().size());
    }

    @Test
    public void literalsAndQuotedNamesKeepTheirTextAndAreQuotedAgain() throws Exception {
        TokenStream tokens = new TokenStream("'x''y' 'p\\'q' `a``b` [c d] 12.5e3 <=");
        Token token = tokens.next();
        assertEquals(TokenType.Str, token.type);
        assertEquals("x'y", token.text);
        assertEquals("'x''y'", TokenStream.formatToken(token));
        assertEquals("p'q", tokens.next().text);
        token = tokens.next();
        assertEquals("a`b", token.text);
        assertEquals("`a``b`", TokenStream.formatToken(token));
        assertEquals("c d", tokens.next().text);
        assertEquals(TokenType.Number, tokens.next().type);
        assertEquals("<=", tokens.next().text);
        assertTrue(tokens.next().isEmpty());
        assertEquals("NULL", TokenStream.formatValue(null));
        assertEquals("'it''s'", TokenStream.formatValue(new Value(ValueType.STRING, "it's")));
        assertEquals("12", TokenStream.formatValue(new Value(ValueType.NUMBER, "12")));
    }

    @Test
    public void theRendererQuotesNamesAndStringsAndWritesNullAsAKeyword() throws Exception {
        assertEquals("UPDATE \"t\" SET \"a\" = 'x''y', \"b\" = NULL WHERE \"c\" IS NULL",
                parsed("UPDATE t SET a = 'x\\'y', b = NULL WHERE c IS NULL").getNode().toString());
        assertEquals("INSERT INTO \"t\" (\"a b\", \"c\") VALUES (NULL, 'it''s')",
                parsed("INSERT INTO `t` (`a b`, c) VALUES (NULL, 'it''s')").getNode().toString());
        assertEquals("SELECT 1, 'x' AS \"s\", (\"c\" + 1), COUNT(*) AS \"n\", \"t\".* FROM \"t\"",
                parsed("SELECT 1, 'x' AS s, c + 1, COUNT(*) AS n, t.* FROM t").getNode().toString());
    }

    @Test
    public void checkCacheTakesATableAloneOrWithItsClauses() throws Exception {
        assertEquals("t", ((CheckCacheStatement) parsed("CHECKCACHE t").getNode()).getCheckedTable().getTable());
        CheckCacheStatement check = (CheckCacheStatement) parsed("CHECKCACHE t AGAINST u WITH REPAIR").getNode();
        assertEquals("u", check.getCheckedTable().getTable());
        assertTrue(check.isRepair());
    }

    @Test
    public void aColumnInTheRightOperandOfArithmeticIsFoundInTheCondition() throws Exception {
        AbstractExpression where = parsed("SELECT x FROM t WHERE a + b = 1").asSelect().getWhere();
        AbstractTaggedValue b = ((BinaryExpression2) ((ComparisonCondition) where).getLeft()).getRight();
        assertEquals(ClauseTracker.NestingKind.Nested, ClauseTracker.nestingOf(where, b));
    }

    @Test
    public void createUserIfNotExistsKeepsTheUserName() throws Exception {
        CreateUserStatement user = (CreateUserStatement) ParsedStatement.parseWith(
                "CREATE USER IF NOT EXISTS 'bob'@'localhost' IDENTIFIED BY 'pw'", MySqlStatementParser.getInstance()).getNode();
        assertEquals("bob", user.getUserName());
        assertEquals("localhost", user.getHost());
        assertEquals("pw", user.getPassword());
        assertTrue(user.isIfNotExists());
    }

    @Test
    public void aTableReferenceReadsItsLimitAndOffset() throws Exception {
        LimitClause plain = (LimitClause) ParsedStatement.parseWith("@t LIMIT 5", MySqlStatementParser.getInstance()).getNode();
        assertEquals(0, plain.getOffset());
        assertEquals(5, plain.getLimit());
        LimitClause paged = (LimitClause) ParsedStatement.parseWith("@t LIMIT 5 OFFSET 10", MySqlStatementParser.getInstance()).getNode();
        assertEquals(10, paged.getOffset());
        assertEquals(5, paged.getLimit());
    }

    @Test
    public void innerJoinFiltersMoveToTheWhereClauseAlongTheWholeChain() throws Exception {
        StatementNode node = parsed("SELECT * FROM a JOIN b ON a.x = b.x AND b.y > 1 JOIN c ON b.x = c.x AND c.z > 2"
                + " JOIN d ON c.x = d.x AND d.w > 3").getNode();
        new ConditionSplitter(null, new java.util.ArrayList<Exception>()).visitChained(node, null);
        assertEquals("SELECT * FROM \"a\" INNER JOIN \"b\" ON \"a\".\"x\" = \"b\".\"x\" INNER JOIN \"c\" ON \"b\".\"x\" = \"c\".\"x\""
                + " INNER JOIN \"d\" ON \"c\".\"x\" = \"d\".\"x\" WHERE ((\"b\".\"y\" > 1 AND \"c\".\"z\" > 2) AND \"d\".\"w\" > 3)", node.toString());
    }

    @Test
    public void equalitiesMoveIntoTheJoinWhileAnOrConditionStaysInTheWhereClause() throws Exception {
        StatementNode node = parsed("SELECT * FROM a JOIN b ON a.x = b.x WHERE (a.p = 1 OR b.q = 2) AND a.y = b.y").getNode();
        new JoinFlattener(null, new java.util.ArrayList<Exception>()).visitChained(node, null);
        assertEquals("SELECT * FROM \"a\" INNER JOIN \"b\" ON (\"a\".\"x\" = \"b\".\"x\" AND \"a\".\"y\" = \"b\".\"y\")"
                + " WHERE (\"a\".\"p\" = 1 OR \"b\".\"q\" = 2)", node.toString());
    }

    @Test
    public void dialectsLeaveOtherAlterColumnFormsToTheStandardGrammar() {
        for (DialectType dialect : new DialectType[] { new DB2Dialect(), new PostgreSqlDialect() }) {
            ParsedStatement statement = ExpressionParser.parseStatement(
                    new TokenStream("ALTER TABLE t ALTER COLUMN c VARCHAR(20)"), dialect);
            assertNull(String.valueOf(statement.getError()), statement.getError());
            AbstractColumnExpression action = ((AlterTableNode) statement.getNode()).getDefinition();
            assertEquals("VARCHAR", ((ColumnInfo2) action.getArguments().get(0)).dataType);
        }
    }

    @Test
    public void syntaxErrorsNameTheTokenAndItsPosition() {
        assertError("SELEC 1", "Syntax error near [SELEC]. Unrecognized statement. (position 0)");
        assertError("SELECT * FROM", "(position 13)");
        assertError("SELECT 'unterminated", "Unterminated string literal. (position 6)");
        assertError("SELECT a FROM t WHERE b = 1 1", "Syntax error near [1]");
    }

    @Test
    public void theForeignKeyConstraintsMetaQueryReadsTheKeyColumnsTable() {
        String sql = new MetadataQueryBuilder(null).convertName("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS");
        assertEquals("sys_keycolumns", parsed(sql).asSelect().getIdentifier());
    }

    @Test
    public void aViewsNameAndQueryTakeTheDefaultSchema() throws Exception {
        ParsedStatement statement = parsed("CREATE VIEW v AS SELECT a FROM t");
        MetadataDefaulter defaulter = new MetadataDefaulter();
        defaulter.setFillFlags(2);
        defaulter.setSchema("s");
        assertTrue(defaulter.apply(statement));
        CreateViewStatement view = statement.asCreateViewStatement();
        assertEquals("s", view.getParent().getSchema());
        assertEquals("SELECT \"a\" FROM \"s\".\"t\"", view.getViewQuery().toString());
    }

    private static void assertError(String sql, String expected) {
        ParsedStatement statement = ParsedStatement.parse(sql);
        assertEquals(QueryType.UNPARSED, statement.getType());
        assertTrue(statement.getError().getMessage(), statement.getError().getMessage().contains(expected));
    }

    @Test
    public void onlyAnEqualityBetweenTwoColumnsJoinsATablePair() throws Exception {
        TableReference first = parsed("SELECT * FROM a INNER JOIN b ON a.x < b.y").asSelect().getFirstTable();
        AbstractExpression on = first.getCondition().getJoinCondition();
        assertFalse(ExpressionUtils.checkPairMatch(on, first, first.getCondition().getRightTable()));
        first = parsed("SELECT * FROM a INNER JOIN b ON a.x = b.y").asSelect().getFirstTable();
        on = first.getCondition().getJoinCondition();
        assertTrue(ExpressionUtils.checkPairMatch(on, first, first.getCondition().getRightTable()));
    }

    @Test
    public void postgresAlterColumnTypeKeepsTheScale() {
        ParsedStatement statement = ExpressionParser.parseStatement(
                new TokenStream("ALTER TABLE t ALTER COLUMN c TYPE NUMERIC(10,2)"), new PostgreSqlDialect());
        ColumnInfo2 column = (ColumnInfo2) ((AlterTableNode) statement.getNode()).getDefinition().getArguments().get(0);
        assertEquals("10", column.precision);
        assertEquals("2", column.scale);
    }

    @Test
    public void postgresCopyFromStdinIsASyntaxError() {
        ParsedStatement statement = ExpressionParser.parseStatement(new TokenStream("COPY t FROM STDIN"), new PostgreSqlDialect());
        assertTrue(String.valueOf(statement.getError()), statement.getError().getMessage().contains("Expected a quoted file name."));
    }

    @Test
    public void aQueryWithoutTableRefsCanBeVisited() throws Exception {
        final List<Object> seen = new java.util.ArrayList<Object>();
        new SelectSpec(null).visit(new Visitor() {
            public void visit(TableReference table) { seen.add(table); }
            public void visit(StatementNode node) { seen.add(node); }
            public void visit(NamedNode node) { seen.add(node); }
            public void visit(AbstractExpression expression) { seen.add(expression); }
        });
        assertEquals(1, seen.size());
    }

    @Test
    public void strippingOnlyTheCatalogKeepsTheSchema() throws Exception {
        TableReference stripped = SchemaQualifier.SchemaRewriter.stripQualifiers(2, new TableReference("cat", "sch", "t"));
        assertNull(stripped.getCatalog());
        assertEquals("sch", stripped.getSchema());
        assertEquals("t", stripped.getTable());
    }

    @Test
    public void xmlTableReadsEachRowOfChildrenWithDifferentNames() throws Exception {
        java.io.File file = java.io.File.createTempFile("xmltable", ".xml");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), "<r><a><x>1</x><y>2</y></a><b><x>3</x><y>4</y></b><b><x>5</x><y>6</y></b></r>".getBytes("UTF-8"));
        ResultSetBuilder.Rows files = new ResultSetBuilder.Rows(new ColumnInfo2[0], java.util.Collections.singletonList(new Object[] { file.getPath() }), -1);
        files.next();
        QueryCursor rows = new QueryCursor(files, 0, new Scope(new FunctionExpression("XMLTABLE", new CloneableArrayList<AbstractTaggedValue>()), "t", new CloneableArrayList<ColumnSpec>(), null));
        StringBuilder read = new StringBuilder();
        while (rows.isConnected()) {
            read.append(rows.decodeValue("x")).append(rows.decodeValue("y"));
        }
        assertEquals("123456", read.toString());
    }

    @Test
    public void sqlServerAlterColumnKeepsTheScale() {
        ParsedStatement statement = ExpressionParser.parseStatement(
                new TokenStream("ALTER TABLE t ALTER COLUMN c DECIMAL(10,2)"), new SqlServerDialect());
        ColumnInfo2 column = (ColumnInfo2) ((AlterTableNode) statement.getNode()).getDefinition().getArguments().get(0);
        assertEquals("10", column.length);
        assertEquals("2", column.scale);
    }

    @Test
    public void anUpdategramColumnWithoutTextReadsAsEmpty() throws Exception {
        SyncBlock[] blocks = new SyncResponseParser("<sync><after><t><a>1</a><b></b></t></after></sync>").fetchSyncBlocks();
        List<?> columns = ((SyncStatementBuilder) blocks[0].get(0)).afterColumns;
        assertEquals("1", ((SyncParameter) columns.get(0)).value);
        assertEquals("", ((SyncParameter) columns.get(1)).value);
    }

    @Test
    public void aLocalViewsFileGivesEachViewItsOwnQuery() throws Exception {
        java.io.File file = java.io.File.createTempFile("views", ".json");
        file.delete();
        file.deleteOnExit();
        UserDefinedViewWriter writer = new UserDefinedViewWriter(file.getPath(), null);
        writer.open();
        writer.writeView("v1", "SELECT 1");
        writer.writeView("v2", "SELECT 2");
        writer.close();
        UserDefinedViewReader reader = new UserDefinedViewReader(file.getPath(), null);
        reader.read();
        StringBuilder read = new StringBuilder();
        while (reader.hasNext()) read.append(reader.getName()).append('=').append(reader.getQuery()).append(';');
        assertEquals("v1=SELECT 1;v2=SELECT 2;", read.toString());
    }

    @Test
    public void aCaseTakesTheTypeOfAThenColumn() throws Exception {
        FunctionExpression call = (FunctionExpression) parsed("SELECT CASE WHEN a = 1 THEN b END FROM t").asSelect().getColumns().get(0);
        assertEquals(4, CaseFunction.inferType(call, new java.util.Hashtable<String, ColumnInfoList>(),
                new ColumnInfoList(new ColumnInfo2("b", 4, 11))));
    }

    @Test
    public void aCombinedConditionIsUnknownOnlyWithoutAKnownValue() {
        ConditionList open = new ConditionList(true, "a = 1", null, null);
        open.combine();
        assertTrue(open.isUnknown());
        ConditionList known = new ConditionList(true, "a = 1", Boolean.TRUE, null);
        known.combine();
        assertFalse(known.isUnknown());
    }

    @Test
    public void anAliasedExecSpColumnIsMatchedToItsOutputParameterByName() throws Exception {
        final CallableParameterInfo procedure = new CallableParameterInfo(new ProcedureParamInfo[] {
                new ProcedureParamInfo(0, "a", null, null, "p", "a", 6, 4, 10, 10, 0, true, false, "INT", null, null) });
        DriverConnection connection = (DriverConnection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DriverConnection.class },
                (proxy, method, args) -> "findProcedure".equals(method.getName()) ? procedure : null);
        ResultSet2 result = ExecSpTableFunction.createSchemaOnlyResult(connection, parsed("SELECT a AS x FROM t"),
                new TableReference((String) null, null, "p"));
        assertEquals(1, result.getColumns().length);
    }

    @Test
    public void anOrLosingAColumnNotValidInWhereIsDroppedWhole() throws Exception {
        ColumnInfo2 b = new ColumnInfo2("b", java.sql.Types.INTEGER, 4);
        b.setAttribute("IsValidInWhere", "false");
        java.util.Hashtable<String, ColumnInfoList> columns = new java.util.Hashtable<>();
        columns.put("t", new ColumnInfoList(new ColumnInfo2[] {new ColumnInfo2("a", java.sql.Types.INTEGER, 4), b}));
        ParsedStatement statement = parsed("SELECT a FROM t WHERE a = 1 OR b = 2");
        assertTrue(new CriteriaFilter(columns, new TableReference("t", (String) null), true).rewriteQuery(statement));
        assertNull(statement.asSelect().getWhere());
    }

    @Test
    public void pushingDownANotKeepsItOverATestOrACustomOperator() throws Exception {
        ParsedStatement statement = parsed("SELECT a FROM t WHERE NOT EXISTS (SELECT 1 FROM u)");
        new NotPushdownRewriter().rewriteQuery(statement);
        assertTrue(statement.asSelect().getWhere() instanceof NotExpression);
        assertTrue(new NotPushdownRewriter().rewriteCondition(new NotExpression(new ComparisonCondition(
                new ParameterExpression("a"), CompareOperator.CUSTOM, "<=>", new ParameterExpression("b")))) instanceof NotExpression);
    }

    @Test
    public void aQualifiedWildcardTakesTheSampleColumnsOfItsTable() throws Exception {
        final ColumnInfo2[] columns = { new ColumnInfo2("t", "x", "a", "a", java.sql.Types.INTEGER, 4),
                new ColumnInfo2("u", "y", "b", "b", java.sql.Types.INTEGER, 4) };
        ResultSet2 sample = (ResultSet2) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ResultSet2.class }, (proxy, method, args) -> "getColumns".equals(method.getName()) ? columns : null);
        List<NamedNode> items = QueryRewriter.applyColumnFilter(parsed("SELECT t.* FROM (SELECT a FROM x) t JOIN y u ON t.a = u.b"),
                sample).asSelect().getTableRefs();
        assertEquals(1, items.size());
        assertEquals("a", items.get(0).getName());
    }

    @Test
    public void anExactlyNamedColumnIsFoundBeforeOneThatDiffersInCase() throws Exception {
        StatementAnalyzer.ColumnNameList list = new StatementAnalyzer(null, null).new ColumnNameList(0);
        ColumnInfo2 exact = new ColumnInfo2("Name", java.sql.Types.VARCHAR, 10);
        list.add(new ColumnInfo2("NAME", java.sql.Types.VARCHAR, 10));
        list.add(exact);
        assertSame(exact, list.find("Name"));
    }

    @Test
    public void rewritingADateBoundLeavesTheBoundParameterAsItWas() throws Exception {
        final java.util.Hashtable<String, ColumnInfoList> columns = new java.util.Hashtable<>();
        columns.put("t", new ColumnInfoList(new ColumnInfo2(-1, null, null, "t", "d", java.sql.Types.DATE, java.sql.Types.DATE,
                10, 10, 0, false, false, false, true, false, false, false, null, null, null)));
        Connection2 connection = (Connection2) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection2.class }, (proxy, method, args) -> "buildRowIndex".equals(method.getName()) ? columns : null);
        DateTimeValue day = new DateTimeValue(2020, 3, 5);
        ParsedStatement statement = parsed("SELECT a FROM t WHERE d <= ?");
        statement.getNode().getChildren().get(0).setValue(new Value(java.sql.Types.DATE, day, Value.DATE_FORMAT));
        assertTrue(new TimestampRangeRewriter(connection).rewriteQuery(statement));
        assertEquals(5, day.getDay());
        ComparisonCondition where = (ComparisonCondition) statement.asSelect().getWhere();
        assertEquals(6, ((DateTimeValue) ((ValueExpression) where.getRight()).getRawValue()).getDay());
    }

    @Test
    public void aWindowPartitionedByTwoColumnsJoinsOnBothWithAnd() throws Exception {
        ParsedStatement statement = parsed("SELECT x, SUM(y) AS s FROM t");
        CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<>();
        args.add(new ParameterExpression("y"));
        statement.asSelect().getColumns().set(1, new FunctionExpression("SUM", "s", args, new ResultBundle(new AbstractTaggedValue[] {
                new ParameterExpression("a"), new ParameterExpression("b")}, new ExpressionRef[0], null)));
        final DataMetadata session = new DataMetadata(statement, 0);
        CdcReader reader = (CdcReader) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CdcReader.class },
                (proxy, method, a) -> method.isDefault() ? java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, a)
                        : "getSession".equals(method.getName()) ? session : null);
        String sql = new WindowPartitionRewriter(reader, null).createPlan(reader).toString();
        assertTrue(sql, sql.contains("_partition\".\"a\" AND \"b\" = "));
    }

    @Test
    public void aViewForeignKeyRunsFromItsOwnColumnToTheReferencedColumn() {
        String sql = new MetadataQueryBuilder(null).convertName("SELECT * FROM ASYS_VIEWFOREIGNKEYS");
        List<NamedNode> columns = parsed(sql).asSelect().getColumns();
        assertEquals("FromColumnId", columns.get(3).getAlias());
        assertEquals("ToColumnId", columns.get(4).getAlias());
        assertTrue(sql, sql.indexOf("ReferencedColumnName") > sql.indexOf("AS FromColumnId"));
    }
}
