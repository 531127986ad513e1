package WelveVex;

/**
 * A MySQL SHOW statement. The kind is a numeric code, the one SchemaInfoExecutor switches on:
 *
 * <pre>
 * SHOW { CHARACTER SET | CHARSET | COLLATION | DATABASES | SCHEMAS | ENGINES | ERRORS | EVENTS
 *      | FUNCTION STATUS | GRANTS | PLUGINS | PRIVILEGES | PROCEDURE STATUS | [FULL] PROCESSLIST
 *      | [GLOBAL | SESSION] STATUS | [GLOBAL | SESSION] VARIABLES | TABLE STATUS | [FULL] TABLES
 *      | TRIGGERS | WARNINGS | OPEN TABLES | MASTER STATUS | SLAVE STATUS | SLAVE HOSTS
 *      | BINARY LOGS | PROFILES | ENGINE name { STATUS | MUTEX } }
 *      [{ FROM | IN } schema] [LIKE 'pattern' | WHERE condition]
 * SHOW [FULL] { COLUMNS | FIELDS } { FROM | IN } table [{ FROM | IN } schema] [LIKE 'pattern' | WHERE condition]
 * SHOW { INDEX | INDEXES | KEYS } { FROM | IN } table [{ FROM | IN } schema] [WHERE condition]
 * SHOW CREATE { TABLE | VIEW | DATABASE | SCHEMA | PROCEDURE | FUNCTION } name
 * </pre>
 *
 * The qualifier is FULL, GLOBAL or SESSION when given. A LIKE pattern becomes the condition
 * NAME LIKE 'pattern' (ROUTINE_NAME for the routine kinds). The codes SchemaInfoExecutor and
 * StatementInfo switch on follow the alphabetical order of the MySQL SHOW statements; the kinds
 * they don't handle take the free codes.
 */
public class ShowStatement extends StatementNode
{
	public static final int BINARY_LOGS = 0;
	public static final int BINLOG_EVENTS = 1;
	public static final int CHARACTER_SET = 2;
	public static final int COLLATION = 3;
	public static final int COLUMNS = 4;
	public static final int CREATE_DATABASE = 5;
	public static final int CREATE_FUNCTION = 6;
	public static final int CREATE_PROCEDURE = 7;
	public static final int CREATE_TABLE = 8;
	public static final int CREATE_VIEW = 9;
	public static final int DATABASES = 10;
	public static final int ENGINE = 11;
	public static final int ENGINES = 12;
	public static final int ERRORS = 13;
	public static final int EVENTS = 14;
	public static final int FUNCTION_STATUS = 15;
	public static final int GRANTS = 16;
	public static final int INDEX = 17;
	public static final int MASTER_STATUS = 18;
	public static final int OPEN_TABLES = 19;
	public static final int PRIVILEGES = 20;
	public static final int PROCEDURE_CODE = 21;
	public static final int FUNCTION_CODE = 22;
	public static final int PROFILE = 23;
	public static final int PROFILES = 24;
	public static final int PROCEDURE_STATUS = 25;
	public static final int PROCESSLIST = 26;
	public static final int RELAYLOG_EVENTS = 27;
	public static final int SLAVE_HOSTS = 28;
	public static final int SLAVE_STATUS = 29;
	public static final int CREATE_TRIGGER = 30;
	public static final int STATUS = 31;
	public static final int TABLE_STATUS = 32;
	public static final int TABLES = 33;
	public static final int TRIGGERS = 34;
	public static final int VARIABLES = 35;
	public static final int WARNINGS = 36;
	public static final int CREATE_USER = 37;
	public static final int PLUGINS = 38;

	private int type = -1;
	private String qualifier;
	private String tableName;
	private String schemaName;
	private String routineName;
	private AbstractExpression condition;

	public ShowStatement(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		super(dialect);
		tokens.expectKeyword("SHOW");

		Token token = tokens.next();
		if (token.isKeyword("FULL"))
		{
			qualifier = "FULL";
			token = tokens.next();
		}
		else if (token.isKeyword("GLOBAL") || token.isKeyword("SESSION") || token.isKeyword("LOCAL"))
		{
			// LOCAL is a synonym of SESSION.
			qualifier = token.isKeyword("GLOBAL") ? "GLOBAL" : "SESSION";
			token = tokens.next();
		}

		String word = token.type == TokenType.Identifier && !token.quoted ? token.text.toUpperCase() : "";
		if (word.equals("CHARACTER"))
		{
			tokens.expectKeyword("SET");
			type = CHARACTER_SET;
		}
		else if (word.equals("CHARSET"))
			type = CHARACTER_SET;
		else if (word.equals("COLLATION"))
			type = COLLATION;
		else if (word.equals("COLUMNS") || word.equals("FIELDS"))
		{
			type = COLUMNS;
			readFrom(tokens, true);
		}
		else if (word.equals("INDEX") || word.equals("INDEXES") || word.equals("KEYS"))
		{
			type = INDEX;
			readFrom(tokens, true);
		}
		else if (word.equals("CREATE"))
			readCreate(tokens);
		else if (word.equals("DATABASES") || word.equals("SCHEMAS"))
			type = DATABASES;
		else if (word.equals("ENGINES"))
			type = ENGINES;
		else if (word.equals("STORAGE"))
		{
			tokens.expectKeyword("ENGINES");
			type = ENGINES;
		}
		else if (word.equals("ENGINE"))
		{
			type = ENGINE;
			routineName = tokens.readIdentifier().text;
			tokens.next();
		}
		else if (word.equals("ERRORS"))
			type = ERRORS;
		else if (word.equals("WARNINGS"))
			type = WARNINGS;
		else if (word.equals("EVENTS"))
			type = EVENTS;
		else if (word.equals("FUNCTION") || word.equals("PROCEDURE"))
		{
			Token next = tokens.next();
			boolean function = word.equals("FUNCTION");
			if (next.isKeyword("STATUS"))
				type = function ? FUNCTION_STATUS : PROCEDURE_STATUS;
			else if (next.isKeyword("CODE"))
			{
				type = function ? FUNCTION_CODE : PROCEDURE_CODE;
				readRoutineName(tokens);
			}
			else
				throw tokens.syntaxError("Syntax error near [" + next.text + "]. Expected [STATUS].");
		}
		else if (word.equals("GRANTS"))
		{
			type = GRANTS;
			// FOR user names whose grants are shown; the user is kept as the routine name.
			if (tokens.peek().isKeyword("FOR"))
			{
				tokens.next();
				routineName = tokens.next().text;
			}
		}
		else if (word.equals("PLUGINS"))
			type = PLUGINS;
		else if (word.equals("PRIVILEGES"))
			type = PRIVILEGES;
		else if (word.equals("PROCESSLIST"))
			type = PROCESSLIST;
		else if (word.equals("STATUS"))
			type = STATUS;
		else if (word.equals("TABLE"))
		{
			tokens.expectKeyword("STATUS");
			type = TABLE_STATUS;
			readFrom(tokens, false);
		}
		else if (word.equals("TABLES"))
		{
			type = TABLES;
			readFrom(tokens, false);
		}
		else if (word.equals("OPEN"))
		{
			tokens.expectKeyword("TABLES");
			type = OPEN_TABLES;
			readFrom(tokens, false);
		}
		else if (word.equals("TRIGGERS"))
		{
			type = TRIGGERS;
			readFrom(tokens, false);
		}
		else if (word.equals("VARIABLES"))
			type = VARIABLES;
		else if (word.equals("MASTER"))
		{
			// SHOW MASTER LOGS is a synonym of SHOW BINARY LOGS.
			Token next = tokens.next();
			if (next.isKeyword("LOGS"))
				type = BINARY_LOGS;
			else if (next.isKeyword("STATUS"))
				type = MASTER_STATUS;
			else
				throw tokens.syntaxError("Syntax error near [" + next.text + "]. Expected [STATUS].");
		}
		else if (word.equals("SLAVE"))
		{
			Token next = tokens.next();
			if (next.isKeyword("HOSTS"))
				type = SLAVE_HOSTS;
			else if (next.isKeyword("STATUS"))
				type = SLAVE_STATUS;
			else
				throw tokens.syntaxError("Syntax error near [" + next.text + "]. Expected [STATUS].");
		}
		else if (word.equals("BINARY"))
		{
			tokens.expectKeyword("LOGS");
			type = BINARY_LOGS;
		}
		else if (word.equals("BINLOG") || word.equals("RELAYLOG"))
		{
			tokens.expectKeyword("EVENTS");
			type = word.equals("BINLOG") ? BINLOG_EVENTS : RELAYLOG_EVENTS;
		}
		else if (word.equals("PROFILES"))
			type = PROFILES;
		else if (word.equals("PROFILE"))
			type = PROFILE;
		else
			throw tokens.syntaxError("Syntax error near [" + token.text + "]. Unknown SHOW statement.");

		readFilter(tokens);
	}

	private ShowStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * SHOW CREATE kind name: the name of a table or view is the table name, of a database the
	 * schema name, of a routine the routine name with its schema.
	 */
	private void readCreate(TokenStream tokens) throws Exception
	{
		Token kind = tokens.next();
		if (kind.isKeyword("TABLE") || kind.isKeyword("VIEW"))
		{
			type = kind.isKeyword("TABLE") ? CREATE_TABLE : CREATE_VIEW;
			TableReference name = ExpressionParser.parseTableName(tokens, context);
			tableName = name.getTable();
			schemaName = name.getSchema();
		}
		else if (kind.isKeyword("DATABASE") || kind.isKeyword("SCHEMA"))
		{
			type = CREATE_DATABASE;
			if (tokens.peek().isKeyword("IF"))
			{
				tokens.next();
				tokens.expectKeyword("NOT");
				tokens.expectKeyword("EXISTS");
			}
			schemaName = tokens.readIdentifier().text;
		}
		else if (kind.isKeyword("PROCEDURE") || kind.isKeyword("FUNCTION"))
		{
			type = kind.isKeyword("PROCEDURE") ? CREATE_PROCEDURE : CREATE_FUNCTION;
			readRoutineName(tokens);
		}
		else if (kind.isKeyword("TRIGGER") || kind.isKeyword("USER"))
		{
			type = kind.isKeyword("TRIGGER") ? CREATE_TRIGGER : CREATE_USER;
			readRoutineName(tokens);
		}
		else
			throw tokens.syntaxError("Syntax error near [" + kind.text + "]. Expected [TABLE].");
	}

	private void readRoutineName(TokenStream tokens) throws Exception
	{
		TableReference name = ExpressionParser.parseName(tokens, context);
		routineName = name.getTable();
		schemaName = name.getSchema();
	}

	/**
	 * { FROM | IN } name, given twice for a table and its schema. With a table the first name is
	 * required and may be written schema.table.
	 */
	private void readFrom(TokenStream tokens, boolean table) throws Exception
	{
		if (table)
		{
			Token from = tokens.next();
			if (!from.isKeyword("FROM") && !from.isKeyword("IN"))
				throw tokens.syntaxError("Syntax error near [" + from.text + "]. Expected [FROM].");
			TableReference name = ExpressionParser.parseTableName(tokens, context);
			tableName = name.getTable();
			schemaName = name.getSchema();
		}
		if (tokens.peek().isKeyword("FROM") || tokens.peek().isKeyword("IN"))
		{
			tokens.next();
			schemaName = tokens.readIdentifier().text;
		}
	}

	/**
	 * LIKE 'pattern' or WHERE condition, and the end of the statement.
	 */
	private void readFilter(TokenStream tokens) throws Exception
	{
		Token token = tokens.peek();
		if (token.isKeyword("LIKE"))
		{
			tokens.next();
			AbstractTaggedValue pattern = ExpressionParser.parseExpression(tokens, this);
			// The pattern matches the name a row lists first; the routines are read from ROUTINES.
			String column = type == PROCEDURE_STATUS || type == FUNCTION_STATUS ? "ROUTINE_NAME" : "NAME";
			condition = new ComparisonCondition(new ParameterExpression(column), CompareOperator.LIKE, pattern);
		}
		else if (token.isKeyword("WHERE"))
		{
			condition = ExpressionParser.parseWhere(tokens, this);
		}
		ExpressionParser.parseStatementEnd(this, tokens);
	}

	public int getType()
	{
		return type;
	}

	public int getShowType()
	{
		return type;
	}

	/**
	 * FULL, GLOBAL or SESSION as written before the kind, or null.
	 */
	public String getQualifier()
	{
		return qualifier;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getRoutineName()
	{
		return routineName;
	}

	@Override
	public AbstractExpression getValueNode()
	{
		return condition;
	}

	@Override
	public void setValueNode(AbstractExpression value)
	{
		condition = value;
	}

	@Override
	public AbstractExpression getCondition()
	{
		return condition;
	}

	@Override
	public void visit(Visitor visitor) throws Exception
	{
		visitor.visit(this);
		if (condition != null)
			condition.visit(visitor);
	}

	@Override
	public Object clone()
	{
		ShowStatement copy = new ShowStatement((SqlDialect) null);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected void copyFrom(StatementNode other)
	{
		super.copyFrom(other);
		ShowStatement o = (ShowStatement) other;
		type = o.type;
		qualifier = o.qualifier;
		tableName = o.tableName;
		schemaName = o.schemaName;
		routineName = o.routineName;
		condition = o.condition == null ? null : (AbstractExpression) o.condition.clone();
	}
}
