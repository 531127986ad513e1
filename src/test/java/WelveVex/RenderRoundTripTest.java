package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A statement parsed and written again the way the MySQL data context sends it to the server
 * (QueryBuilder.forDialect("MySQL")): the text must mean the same to MySQL.
 */
public class RenderRoundTripTest {

    private static String mysql(String sql) throws Exception {
        ParsedStatement statement = ParsedStatement.parse(sql);
        assertNull(sql, statement.getError());
        QueryBuilder builder = QueryBuilder.forDialect("MySQL");
        builder.setQuery(statement.getNode());
        return builder.build();
    }

    @Test
    public void namesAreBackquotedAndMarkersStayPlaceholders() throws Exception {
        // Double quotes are string literals to MySQL without ANSI_QUOTES.
        assertEquals("SELECT `a``b`, `t`.`c` FROM `db`.`t`", mysql("SELECT `a``b`, t.c FROM db.t"));
        // The parameters are bound to the ? of the text sent.
        assertEquals("UPDATE `t` SET `a` = ? WHERE `b` IN (?, ?)", mysql("UPDATE t SET a = ? WHERE b IN (?, ?)"));
    }

    @Test
    public void predicatesKeepTheirForm() throws Exception {
        assertEquals("SELECT `a` FROM `t` WHERE `a` NOT IN (1, 'x')", mysql("SELECT a FROM t WHERE a NOT IN (1, 'x')"));
        assertEquals("DELETE FROM `t` WHERE `a` IN (SELECT `b` FROM `u`)", mysql("DELETE FROM t WHERE a IN (SELECT b FROM u)"));
        assertEquals("SELECT `a` FROM `t` WHERE EXISTS (SELECT 1 FROM `u` WHERE `u`.`id` = `t`.`id`) IS TRUE",
                mysql("SELECT a FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = t.id)"));
        assertEquals("SELECT `a` FROM `t` WHERE `a` LIKE 'x!%' ESCAPE '!'", mysql("SELECT a FROM t WHERE a LIKE 'x!%' ESCAPE '!'"));
        // NULL IS NOT TRUE holds, NULL IS FALSE does not.
        assertEquals("SELECT `a` FROM `t` WHERE NOT (`a` IS TRUE)", mysql("SELECT a FROM t WHERE a IS NOT TRUE"));
    }

    @Test
    public void caseCastAndCurrentTimestampAreWrittenInSqlForm() throws Exception {
        assertEquals("SELECT CASE WHEN `a` = 1 THEN 'one' ELSE 'other' END, CASE `b` WHEN 2 THEN 'two' END FROM `t`",
                mysql("SELECT CASE WHEN a = 1 THEN 'one' ELSE 'other' END, CASE b WHEN 2 THEN 'two' END FROM t"));
        assertEquals("SELECT CAST(`a` AS DECIMAL(10,2)) FROM `t`", mysql("SELECT CAST(a AS DECIMAL(10,2)) FROM t"));
        assertEquals("SELECT CURRENT_TIMESTAMP() FROM `t`", mysql("SELECT CURRENT_TIMESTAMP FROM t"));
    }

    @Test
    public void setOperationsRowLimitsAndLocksAreKept() throws Exception {
        assertEquals("SELECT `a` FROM `t` ORDER BY `a` DESC LIMIT 10 OFFSET 5", mysql("SELECT a FROM t ORDER BY a DESC LIMIT 5, 10"));
        assertEquals("SELECT `a` FROM `t` UNION ALL SELECT `b` FROM `u` ORDER BY 1 LIMIT 2",
                mysql("SELECT a FROM t UNION ALL SELECT b FROM u ORDER BY 1 LIMIT 2"));
        assertEquals("SELECT `a` FROM `t` WHERE `a` = 1 FOR UPDATE", mysql("SELECT a FROM t WHERE a = 1 FOR UPDATE"));
    }

    @Test
    public void backslashesInStringsMeanWhatMysqlReads() throws Exception {
        assertEquals("INSERT INTO `t` (`a`) VALUES ('x\\\\y'), ('it''s')", mysql("INSERT INTO t (a) VALUES ('x\\\\y'), ('it\\'s')"));
        assertEquals("SELECT 'x\ny'", mysql("SELECT 'x\\ny'"));
        // \% keeps its backslash, so LIKE still matches a literal %.
        assertEquals("SELECT `a` FROM `t` WHERE `a` LIKE 'x\\\\%'", mysql("SELECT a FROM t WHERE a LIKE 'x\\%'"));
    }

    @Test
    public void ddlNamesTakeTheQuotesOfTheirDialect() throws Exception {
        assertEquals("RENAME TABLE `t` TO `u`", mysql("ALTER TABLE t RENAME TO u"));
        assertEquals("CREATE TABLE `t` (`a``b` INT NOT NULL, PRIMARY KEY(`a``b`))", mysql("CREATE TABLE t (`a``b` INT PRIMARY KEY)"));
        // The Teradata database renders through the same hook with its double quotes.
        assertEquals("RENAME TABLE \"t\" TO \"u\"",
                DialectBase.createFor(new MysqlSqlBuilder()).render(ParsedStatement.parse("ALTER TABLE t RENAME TO u").getNode()));
    }

    @Test
    public void columnRenameIsWrittenAsRenameColumn() throws Exception {
        assertEquals("ALTER TABLE `t` RENAME COLUMN `a` TO `b`", mysql("ALTER TABLE t RENAME COLUMN a TO b"));
    }

    @Test
    public void createTableKeepsColumnTypes() throws Exception {
        assertEquals("CREATE TABLE `t` (`id` INT NOT NULL, `n` VARCHAR(20), `p` DECIMAL(10,2) NOT NULL, PRIMARY KEY(`id`))",
                mysql("CREATE TABLE t (id INT PRIMARY KEY, n VARCHAR(20), p DECIMAL(10,2) NOT NULL)"));
    }

    @Test
    public void divStaysIntegerDivision() throws Exception {
        // 7 DIV 2 is 3 and -7 DIV 2 is -3 in MySQL, 7 / 2 is 3.5.
        assertEquals("SELECT (`a` DIV 2), (`a` / 2) FROM `t`", mysql("SELECT a DIV 2, a / 2 FROM t"));
        assertEquals("-3", BinaryExpression2.evaluateBinary(BinaryOperator.INTEGER_DIVIDE,
                new Value(ValueType.NUMBER, "-7"), new Value(ValueType.NUMBER, "2")).getString(null));
    }

    @Test
    public void joinUsingIsKept() throws Exception {
        // USING gives id once, so SELECT id is not ambiguous and SELECT * does not repeat it.
        assertEquals("SELECT `id` FROM `t` INNER JOIN `u` USING (`id`) LEFT OUTER JOIN `v` USING (`id`, `k`)",
                mysql("SELECT id FROM t JOIN u USING (id) LEFT JOIN v USING (id, k)"));
    }

    @Test
    public void lockInShareModeIsKept() throws Exception {
        assertEquals("SELECT `a` FROM `t` WHERE `a` = 1 LOCK IN SHARE MODE", mysql("SELECT a FROM t WHERE a = 1 LOCK IN SHARE MODE"));
    }

    @Test
    public void convertWritesItsTypeBare() throws Exception {
        assertEquals("SELECT CONVERT(`a`, CHAR), CONVERT(`b`, SIGNED INTEGER), CONVERT(`c`, DECIMAL(10,2)) FROM `t`",
                mysql("SELECT CONVERT(a, CHAR), CONVERT(b, SIGNED INTEGER), CONVERT(c, DECIMAL(10,2)) FROM t"));
    }

    @Test
    public void alterTableAddAndDropColumn() throws Exception {
        assertEquals("ALTER TABLE `t` ADD COLUMN `c` INT", mysql("ALTER TABLE t ADD COLUMN c INT"));
        assertEquals("ALTER TABLE `t` ADD `c` VARCHAR(20) NOT NULL DEFAULT 'x'", mysql("ALTER TABLE t ADD c VARCHAR(20) NOT NULL DEFAULT 'x'"));
        assertEquals("ALTER TABLE `t` DROP COLUMN `c`", mysql("ALTER TABLE t DROP COLUMN c"));
    }

    @Test
    public void stringDefaultsStayQuotedLiterals() throws Exception {
        // DEFAULT x would name a column; numbers and CURRENT_TIMESTAMP stay bare.
        assertEquals("CREATE TABLE `t` (`a` VARCHAR(10) DEFAULT 'x', `b` VARCHAR(10) DEFAULT 'it''s', `n` INT DEFAULT 5, "
                + "`d` TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                mysql("CREATE TABLE t (a VARCHAR(10) DEFAULT 'x', b VARCHAR(10) DEFAULT 'it''s', n INT DEFAULT 5, "
                + "d TIMESTAMP DEFAULT CURRENT_TIMESTAMP)"));
    }

    @Test
    public void autoIncrementColumnsUseMysqlsKeyword() throws Exception {
        assertEquals("CREATE TABLE `t` (`id` INT NOT NULL AUTO_INCREMENT, PRIMARY KEY(`id`))",
                mysql("CREATE TABLE t (id INT AUTO_INCREMENT PRIMARY KEY)"));
        ColumnInfo2 id = new ColumnInfo2();
        id.name = "id";
        id.dataType = "INT";
        id.primaryKey = true;
        id.identity = "1";
        CreateTableStatement node = new CreateTableStatement(null);
        node.setTable(new TableReference((String) null, null, "t"));
        CloneableArrayList<ColumnInfo2> columns = new CloneableArrayList<ColumnInfo2>();
        columns.add(id);
        node.setColumns(columns);
        QueryBuilder builder = QueryBuilder.forDialect("MySQL");
        builder.setQuery(node);
        assertEquals("CREATE TABLE `t` (`id` INT NOT NULL AUTO_INCREMENT, PRIMARY KEY(`id`))", builder.build());
        // The Teradata database keeps the first-commit hook's IDENTITY.
        assertEquals("\"id\" INT NOT NULL IDENTITY", new MysqlSqlBuilder().formatView(id));
    }

    @Test
    public void implicitJoinsBecomeJoinsAndKeepTheirWhere() throws Exception {
        ParsedStatement statement = ParsedStatement.parse("SELECT t.a FROM t, u WHERE t.id = u.id");
        new JoinTreeRewriter(null, new java.util.ArrayList<Exception>(), JoinType.CROSS).visit(statement.getNode(), null);
        QueryBuilder builder = QueryBuilder.forDialect("MySQL");
        builder.setQuery(statement.getNode());
        assertEquals("SELECT `t`.`a` FROM `t` CROSS JOIN `u` WHERE `t`.`id` = `u`.`id`", builder.build());
    }
}
