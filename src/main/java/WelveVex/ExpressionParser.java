package WelveVex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The SQL parser: reads statements, queries, conditions, expressions and names from a
 * TokenStream by recursive descent and builds the statement tree.
 *
 * <p>A dialect is asked first where it has a hook: getCatalog for a whole statement, getTable for
 * an expression term and getTableReference for a name; a null answer means the standard syntax is read.
 * Each parse method leaves the stream on the first token it did not use (peek returns it).</p>
 *
 * <p>Conditions and values share one grammar, from the loosest binding to the tightest:
 * OR, AND, NOT, predicates (comparisons, [NOT] IN, [NOT] LIKE, [NOT] BETWEEN, IS [NOT] NULL,
 * EXISTS), + - ||, * / % &amp;, unary minus, and terms (literals, parameters, names, function
 * calls, CASE, CAST, sub-queries and parenthesised expressions).</p>
 *
 * <p>Each "?" or named parameter read while a statement is parsed is collected in text order;
 * the statement takes that list as its parameters unless it filled its own, as the CALL and EXEC
 * forms do.</p>
 */
public final class ExpressionParser
{
	/**
	 * Words that end a select item or a table reference, so they are not read as an alias.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("FROM", "WHERE", "GROUP",
			"HAVING", "ORDER", "LIMIT", "OFFSET", "FETCH", "UNION", "EXCEPT", "INTERSECT", "MINUS", "INTO", "ON",
			"USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER", "STRAIGHT_JOIN", "FOR",
			"LOCK", "WHEN", "THEN", "ELSE", "END", "AND", "OR", "NOT", "AS", "SET", "VALUES", "SELECT", "WINDOW",
			"OUTPUT", "RETURNING"));

	/**
	 * First words of the statements that are not a bare procedure name.
	 */
	private static final Set<String> STATEMENT_KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "WITH",
			"INSERT", "UPSERT", "UPDATE", "DELETE", "CALL", "EXEC", "EXECUTE", "CREATE", "DROP", "ALTER", "USE",
			"CHECKCACHE", "RESET", "GETDELETED", "MEMORYQUERY", "LOADMEMORYQUERY", "SHOW", "DESCRIBE", "DESC",
			"EXPLAIN", "SET", "HELP", "GRANT", "REVOKE", "LOCK", "UNLOCK", "COMMIT", "ROLLBACK", "BEGIN", "END",
			"START", "TRUNCATE", "MERGE", "CACHE", "REPLICATE", "KILL", "VALUES"));

	/**
	 * The type names MySQL takes in CONVERT(value, type); a CONVERT with any other second argument
	 * is read as a call with plain arguments.
	 */
	private static final Set<String> CONVERT_TYPES = new HashSet<String>(Arrays.asList("BINARY", "CHAR", "DATE",
			"DATETIME", "DECIMAL", "DOUBLE", "FLOAT", "JSON", "NCHAR", "REAL", "SIGNED", "TIME", "UNSIGNED", "YEAR"));

	/**
	 * The parameters read so far by the statement being parsed on this thread, or null.
	 */
	private static final ThreadLocal<CloneableArrayList<ValueExpression>> PARAMETERS =
			new ThreadLocal<CloneableArrayList<ValueExpression>>();

	private ExpressionParser()
	{
	}

	// Statements

	/**
	 * The fast path for a text that is only a procedure name, such as "proc" or "schema.proc":
	 * a statement of kind SP that keeps the text. Any other text gives null and is parsed fully.
	 */
	public static ParsedStatement fastParse(String sql, SqlDialect dialect)
	{
		if (sql == null)
			return null;
		String text = sql.trim();
		while (text.endsWith(";"))
			text = text.substring(0, text.length() - 1).trim();
		if (text.length() == 0)
			return null;
		try
		{
			TokenStream tokens = new TokenStream(text);
			Token first = peek(tokens);
			if (first.type != TokenType.Identifier || first.isParameter()
					|| (!first.quoted && STATEMENT_KEYWORDS.contains(first.text.toUpperCase())))
				return null;
			readName(tokens, dialect);
			if (!tokens.isAtEnd())
				return null;
			return new ParsedStatement(sql, null, QueryType.SP);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Reads one statement. A statement that can't be read gives a ParsedStatement that carries the
	 * error, and the stream is moved to the next delimiter.
	 */
	public static ParsedStatement parseStatement(TokenStream tokens, SqlDialect dialect)
	{
		int start = tokens.position();
		CloneableArrayList<ValueExpression> outer = PARAMETERS.get();
		CloneableArrayList<ValueExpression> parameters = new CloneableArrayList<ValueExpression>();
		PARAMETERS.set(parameters);
		try
		{
			skipComments(tokens);
			StatementNode node = readStatement(tokens, dialect);
			skipComments(tokens);
			Token rest = peek(tokens);
			if (!rest.isEmpty() && !isDelimiter(rest))
				throw tokens.syntaxError("Syntax error near [" + rest.text + "].");
			if (node.getChildren() == null || node.getChildren().size() == 0)
				node.setChildren(parameters);
			String sql = tokens.getSql().substring(Math.min(start, tokens.position()), tokens.position()).trim();
			return new ParsedStatement(sql, node, new ParsedStatement(node).getType());
		}
		catch (Exception ex)
		{
			try
			{
				while (!tokens.isAtEnd() && !isDelimiter(peek(tokens)))
					tokens.next();
			}
			catch (Exception ignored)
			{
				tokens.reset(tokens.getSql().length());
			}
			String sql = tokens.getSql().substring(Math.min(start, tokens.position()), tokens.position()).trim();
			ParsedStatement failed = new ParsedStatement(sql, null, QueryType.UNPARSED);
			failed.error = ex;
			return failed;
		}
		finally
		{
			PARAMETERS.set(outer);
		}
	}

	private static StatementNode readStatement(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		if (dialect != null)
		{
			StatementNode node = dialect.getCatalog(tokens);
			if (node != null)
				return node;
		}
		if (isQueryStart(tokens))
			return parseQuery(tokens, dialect);

		Token first = peek(tokens);
		if (first.isEmpty())
			throw tokens.syntaxError("Empty statement.");
		if (first.type == TokenType.ESCInitiator)
		{
			// The JDBC call escape, {call p(?)}: the statement inside the braces.
			tokens.next();
			StatementNode inner = readStatement(tokens, dialect);
			Token close = tokens.next();
			if (close.type != TokenType.ESCTerminator)
				throw tokens.syntaxError("Syntax error near [" + close.text + "]. Expected [}].");
			return inner;
		}
		String word = first.type == TokenType.Identifier && !first.quoted ? first.text.toUpperCase() : "";
		DialectType procedures = dialect instanceof DialectType ? (DialectType) dialect : null;
		if (word.equals("INSERT"))
			return new InsertStatement2(tokens, dialect);
		if (word.equals("UPSERT"))
			return new UpsertCommand(tokens, dialect);
		if (word.equals("UPDATE"))
			return new UpdateStatement2(tokens, dialect);
		if (word.equals("DELETE"))
			return new DeleteStatement(tokens, dialect);
		if (word.equals("CALL"))
			return new ProcedureCallParser(tokens, procedures);
		if (word.equals("EXEC") || word.equals("EXECUTE"))
			return new CallStatement(tokens, procedures);
		if (word.equals("CREATE"))
		{
			// CREATE [LOCAL] VIEW is a view; any other words before TABLE are table modifiers.
			Token[] next = tokens.lookAhead(3);
			if (next[1].isKeyword("VIEW") || (next[1].isKeyword("LOCAL") && next[2].isKeyword("VIEW")))
				return new CreateViewStatement(tokens, dialect);
			return new CreateTableStatement(tokens, dialect);
		}
		if (word.equals("DROP"))
			return new DropTableStatement2(tokens, dialect);
		if (word.equals("ALTER"))
		{
			tokens.next();
			return new AlterTableNode(tokens, procedures);
		}
		if (word.equals("USE"))
			return new UseStatement2(tokens, dialect);
		if (word.equals("CHECKCACHE"))
			return new CheckCacheStatement(tokens, dialect);
		if (word.equals("RESET"))
			return new CacheCommand(tokens, procedures);
		if (word.equals("GETDELETED"))
			return new SelectStatement(tokens, dialect);
		if (word.equals("MEMORYQUERY"))
			return new MemoryQueryStatement(tokens, procedures);
		if (word.equals("LOADMEMORYQUERY"))
		{
			// The statement takes its name from the token read last.
			tokens.next();
			tokens.next();
			return new OdetteNamedObject(tokens, dialect);
		}
		throw tokens.syntaxError("Syntax error near [" + first.text + "]. Unrecognized statement.");
	}

	/**
	 * The end of a statement: trailing comments are read. What follows is left to the caller, which
	 * may read dialect clauses after it; parseStatement rejects anything but a delimiter.
	 */
	public static void parseStatementEnd(StatementNode node, TokenStream tokens) throws Exception
	{
		skipComments(tokens);
	}

	/**
	 * The end of a DELETE, read as the end of any statement.
	 */
	public static void parseTail(StatementNode node, TokenStream tokens) throws Exception
	{
		parseStatementEnd(node, tokens);
	}

	/**
	 * The arguments of a statement up to its end: expressions, optionally separated by commas. The
	 * values among them (literals and parameters) become the statement's parameters; the token
	 * read last stays current.
	 */
	public static void parse(StatementNode node, TokenStream tokens) throws Exception
	{
		skipComments(tokens);
		while (!tokens.isAtEnd() && !isDelimiter(peek(tokens)))
		{
			AbstractTaggedValue value = parseOr(tokens, node, dialectOf(node));
			if (value instanceof ValueExpression)
				node.getChildren().add((ValueExpression) value);
			if (peek(tokens).isOperator(","))
				tokens.next();
			skipComments(tokens);
		}
	}

	/**
	 * What follows a column reference, read as the arguments of a statement.
	 */
	public static void parseSuffix(StatementNode node, TokenStream tokens) throws Exception
	{
		parse(node, tokens);
	}

	/**
	 * True when a query starts here: SELECT, or an opening parenthesis before one.
	 */
	public static boolean isQueryStart(TokenStream tokens) throws Exception
	{
		int mark = tokens.mark();
		try
		{
			Token token = peek(tokens);
			while (token.type == TokenType.Open)
			{
				tokens.next();
				token = peek(tokens);
			}
			return token.isKeyword("SELECT");
		}
		finally
		{
			tokens.reset(mark);
		}
	}

	// Queries

	/**
	 * A query: SELECT ... with its FROM, WHERE, GROUP BY and HAVING, or a parenthesised query,
	 * combined with further ones by UNION [ALL], EXCEPT (MINUS) or INTERSECT, then ORDER BY, LIMIT
	 * and the locking clauses.
	 */
	public static Query parseQuery(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		CloneableArrayList<ValueExpression> outer = PARAMETERS.get();
		CloneableArrayList<ValueExpression> own = null;
		if (outer == null)
		{
			// Read on its own, the query keeps its parameters itself.
			own = new CloneableArrayList<ValueExpression>();
			PARAMETERS.set(own);
		}
		try
		{
			Query query = readQueryCore(tokens, dialect);
			for (Token token = peek(tokens); setOperatorOf(token) != null; token = peek(tokens))
			{
				tokens.next();
				SetOperator operator = setOperatorOf(token);
				if (peek(tokens).isKeyword("ALL"))
				{
					tokens.next();
					if (operator == SetOperator.UNION)
						operator = SetOperator.UNION_ALL;
				}
				else if (peek(tokens).isKeyword("DISTINCT"))
					tokens.next();
				CompositeSource composite = new CompositeSource(query, dialect);
				composite.setDescriptor(operator);
				composite.setRight(readQueryCore(tokens, dialect));
				query = composite;
			}
			parseTrailingClauses(query, tokens);
			if (query instanceof SelectQuery)
			{
				Token token = peek(tokens);
				if (token.isKeyword("FOR"))
				{
					tokens.next();
					tokens.expectKeyword("UPDATE");
					((SelectQuery) query).setForUpdate(true);
				}
				else if (token.isKeyword("LOCK"))
				{
					tokens.next();
					tokens.expectKeyword("IN");
					tokens.expectKeyword("SHARE");
					tokens.expectKeyword("MODE");
					((SelectQuery) query).setShared(true);
				}
			}
			if (own != null)
				query.setPlaceholders(own);
			return query;
		}
		finally
		{
			if (own != null)
				PARAMETERS.set(outer);
		}
	}

	private static SetOperator setOperatorOf(Token token)
	{
		if (token.isKeyword("UNION"))
			return SetOperator.UNION;
		if (token.isKeyword("EXCEPT") || token.isKeyword("MINUS"))
			return SetOperator.EXCEPT;
		if (token.isKeyword("INTERSECT"))
			return SetOperator.INTERSECT;
		return null;
	}

	/**
	 * A query in parentheses.
	 */
	public static Query parseSubquery(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		tokens.expect(Token.OPEN_PAREN.text);
		Query query = parseQuery(tokens, dialect);
		tokens.expect(Token.CLOSE_PAREN.text);
		return query;
	}

	private static Query readQueryCore(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		if (peek(tokens).type == TokenType.Open)
		{
			tokens.next();
			Query inner = parseQuery(tokens, dialect);
			tokens.expect(Token.CLOSE_PAREN.text);
			return inner;
		}
		tokens.expectKeyword("SELECT");
		SelectQuery query = new SelectQuery(dialect);
		Token token = peek(tokens);
		if (token.isKeyword("DISTINCT"))
		{
			tokens.next();
			query.setDistinct(true);
		}
		else if (token.isKeyword("ALL"))
			tokens.next();
		if (peek(tokens).isKeyword("TOP"))
		{
			tokens.next();
			query.setLimit(parseTerm(tokens, query, dialect));
		}

		CloneableArrayList<NamedNode> items = new CloneableArrayList<NamedNode>();
		do
		{
			items.add(parseSelectItem(tokens, query, dialect));
		}
		while (skipComma(tokens));
		query.setTableRefsList(items);

		if (peek(tokens).isKeyword("FROM"))
		{
			tokens.next();
			parseFromClause(dialect, query, tokens);
		}
		query.setWhereClause(parseWhere(tokens, query));
		parseSelectClauses(query, tokens);
		return query;
	}

	/**
	 * An item of a select list with its alias, as a named node: a column, "*" or "t.*", a function
	 * call, a literal or a computed value.
	 */
	private static NamedNode parseSelectItem(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		AbstractTaggedValue value = parseOr(tokens, node, dialect);
		String alias = readAlias(tokens);
		if (value instanceof WildcardSelectItem)
			return (NamedNode) value;
		if (value instanceof ParameterExpression)
		{
			ParameterExpression column = (ParameterExpression) value;
			return alias == null ? column : new ParameterExpression(column.getNamespace(), column.getName(), alias);
		}
		if (value instanceof FunctionExpression)
		{
			FunctionExpression call = (FunctionExpression) value;
			return alias == null ? call : new FunctionExpression(call.getName(), alias, call.getArgs());
		}
		if (value instanceof ValueExpression)
			return alias == null ? new LiteralNode((ValueExpression) value) : new LiteralNode(alias, (ValueExpression) value);
		if (value instanceof BinaryExpression2)
			return alias == null ? new ResolvedTypeRef((BinaryExpression2) value)
					: new ResolvedTypeRef(alias, (BinaryExpression2) value);
		if (value instanceof NamedNode)
			return (NamedNode) value;
		throw tokens.syntaxError("Syntax error near [" + tokens.current().text + "]. Unsupported select list item.");
	}

	/**
	 * [AS] alias after a select item or a table; a word that starts the next clause is no alias.
	 */
	private static String readAlias(TokenStream tokens) throws Exception
	{
		Token token = peek(tokens);
		if (token.isKeyword("AS"))
		{
			tokens.next();
			Token alias = tokens.next();
			if (alias.type != TokenType.Identifier && alias.type != TokenType.Str)
				throw tokens.syntaxError("Syntax error near [" + alias.text + "]. Expected an alias.");
			return alias.text;
		}
		if (token.type == TokenType.Identifier && !token.isEmpty() && !token.isParameter()
				&& (token.quoted || !RESERVED.contains(token.text.toUpperCase())))
		{
			tokens.next();
			return token.text;
		}
		if (token.type == TokenType.Str)
		{
			tokens.next();
			return token.text;
		}
		return null;
	}

	/**
	 * The table references of FROM: tables separated by commas, each with the tables joined to it.
	 */
	public static void parseFromClause(SqlDialect dialect, SelectQuery query, TokenStream tokens) throws Exception
	{
		CloneableArrayList<TableReference> sources = new CloneableArrayList<TableReference>();
		do
		{
			sources.add(parseJoinedTable(tokens, query, dialect));
		}
		while (skipComma(tokens));
		query.setTableSources(sources);
	}

	/**
	 * A table and its joins. Each table carries the join to the table after it, so the chain is
	 * built from the last table back to the first.
	 */
	private static TableReference parseJoinedTable(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		CloneableArrayList<TableReference> tables = new CloneableArrayList<TableReference>();
		CloneableArrayList<JoinType> types = new CloneableArrayList<JoinType>();
		CloneableArrayList<AbstractExpression> conditions = new CloneableArrayList<AbstractExpression>();
		CloneableArrayList<Boolean> naturals = new CloneableArrayList<Boolean>();
		CloneableArrayList<String[]> usings = new CloneableArrayList<String[]>();
		tables.add(parseTableFactor(tokens, node, dialect));
		for (;;)
		{
			Token token = peek(tokens);
			boolean natural = false;
			if (token.isKeyword("NATURAL"))
			{
				tokens.next();
				natural = true;
				token = peek(tokens);
			}
			JoinType type;
			if (token.isKeyword("JOIN") || token.isKeyword("STRAIGHT_JOIN"))
				type = JoinType.INNER;
			else if (token.isKeyword("INNER"))
			{
				tokens.next();
				type = JoinType.INNER;
			}
			else if (token.isKeyword("CROSS"))
			{
				tokens.next();
				type = JoinType.CROSS;
			}
			else if (token.isKeyword("LEFT") || token.isKeyword("RIGHT") || token.isKeyword("FULL"))
			{
				tokens.next();
				type = token.isKeyword("LEFT") ? JoinType.LEFT : token.isKeyword("RIGHT") ? JoinType.RIGHT : JoinType.FULL;
				if (peek(tokens).isKeyword("OUTER"))
					tokens.next();
			}
			else if (natural)
				throw tokens.syntaxError("Syntax error near [" + token.text + "]. Expected [JOIN].");
			else
				break;
			Token join = tokens.next();
			if (!join.isKeyword("JOIN") && !join.isKeyword("STRAIGHT_JOIN"))
				throw tokens.syntaxError("Syntax error near [" + join.text + "]. Expected [JOIN].");

			TableReference right = parseTableFactor(tokens, node, dialect);
			AbstractExpression condition = null;
			CloneableArrayList<String> using = null;
			if (peek(tokens).isKeyword("ON"))
			{
				tokens.next();
				condition = parseCondition(tokens, node);
			}
			else if (peek(tokens).isKeyword("USING"))
			{
				// USING (a, b) compares the columns of that name in the tables on both sides; the
				// names are kept too, as USING gives each such column once in the result.
				tokens.next();
				tokens.expect(Token.OPEN_PAREN.text);
				TableReference left = tables.get(tables.size() - 1);
				using = new CloneableArrayList<String>();
				do
				{
					String column = tokens.readIdentifier().text;
					using.add(column);
					AbstractExpression equal = new ComparisonCondition(
							new ParameterExpression(namespaceOf(left), column), CompareOperator.EQUAL,
							new ParameterExpression(namespaceOf(right), column));
					condition = condition == null ? equal : new LogicalExpression(condition, LogicalOperator.And, equal);
				}
				while (skipComma(tokens));
				tokens.expect(Token.CLOSE_PAREN.text);
			}
			tables.add(right);
			types.add(natural ? JoinType.NATURAL : type);
			conditions.add(condition);
			naturals.add(Boolean.valueOf(natural));
			usings.add(using == null ? null : using.toArray(new String[using.size()]));
		}

		TableReference chain = tables.get(tables.size() - 1);
		for (int i = tables.size() - 2; i >= 0; i--)
		{
			JoinSpec join = new JoinSpec(types.get(i), chain, conditions.get(i), false, naturals.get(i).booleanValue());
			join.setUsingNames(usings.get(i));
			chain = withJoin(tables.get(i), join);
		}
		return chain;
	}

	/**
	 * A table, a derived table "(query) [AS] alias" or a nested join "(t1 JOIN t2 ...)".
	 */
	private static TableReference parseTableFactor(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		if (peek(tokens).type == TokenType.Open)
		{
			if (isQueryStart(tokens))
			{
				Query nested = parseSubquery(tokens, dialect);
				return new TableReference(nested, readAlias(tokens));
			}
			tokens.next();
			TableReference inner = parseJoinedTable(tokens, node, dialect);
			tokens.expect(Token.CLOSE_PAREN.text);
			String alias = readAlias(tokens);
			return new TableReference(alias, inner);
		}
		TableReference name = readName(tokens, dialect);
		if (StringUtils2.isNullOrEmpty(name.getTable()))
			throw tokens.syntaxError("Expected table name but statement ended prematurely.");
		String alias = readAlias(tokens);
		return new TableReference(name.getCatalog(), name.getSchema(), name.getTable(),
				alias == null ? name.getTable() : alias);
	}

	private static TableReference withJoin(TableReference table, JoinSpec join)
	{
		return new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), join,
				table.getParent(), table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings());
	}

	private static TableReference namespaceOf(TableReference table)
	{
		return new TableReference(table.getNamespaceName());
	}

	/**
	 * Adds the joins of a table's chain to the list: the table's join, then the join of the table
	 * it leads to, and so on.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void collectJoins(CloneableArrayList joins, TableName table)
	{
		while (table != null && table.getCondition() != null)
		{
			JoinSpec join = table.getCondition();
			joins.add(join);
			table = join.getTable();
		}
	}

	/**
	 * WHERE condition, or null when there is no WHERE.
	 */
	public static AbstractExpression parseWhere(TokenStream tokens, StatementNode node) throws Exception
	{
		if (!peek(tokens).isKeyword("WHERE"))
			return null;
		tokens.next();
		return parseCondition(tokens, node);
	}

	public static AbstractExpression parseWhereClause(TokenStream tokens, StatementNode node) throws Exception
	{
		return parseWhere(tokens, node);
	}

	/**
	 * GROUP BY and HAVING of a select.
	 */
	public static void parseSelectClauses(Query query, TokenStream tokens) throws Exception
	{
		SqlDialect dialect = query.getDialect();
		Token token = peek(tokens);
		if (token.isKeyword("GROUP"))
		{
			tokens.next();
			tokens.expectKeyword("BY");
			CloneableArrayList<AbstractTaggedValue> groupBy = new CloneableArrayList<AbstractTaggedValue>();
			do
			{
				groupBy.add(parseOr(tokens, query, dialect));
			}
			while (skipComma(tokens));
			selectOf(query, tokens).setSelectItems(groupBy, query.isDistinct());
			token = peek(tokens);
		}
		if (token.isKeyword("HAVING"))
		{
			tokens.next();
			selectOf(query, tokens).setHavingClause(parseCondition(tokens, query));
		}
	}

	/**
	 * ORDER BY, then LIMIT count [OFFSET n], LIMIT offset, count, OFFSET n [ROWS] or
	 * FETCH { FIRST | NEXT } n { ROW | ROWS } ONLY.
	 */
	public static void parseTrailingClauses(Query query, TokenStream tokens) throws Exception
	{
		SqlDialect dialect = query.getDialect();
		if (peek(tokens).isKeyword("ORDER"))
		{
			tokens.next();
			tokens.expectKeyword("BY");
			CloneableArrayList<ExpressionRef> orderBy = new CloneableArrayList<ExpressionRef>();
			do
			{
				AbstractTaggedValue expression = parseOr(tokens, query, dialect);
				SortOrder order = SortOrder.Asc;
				if (peek(tokens).isKeyword("ASC"))
					tokens.next();
				else if (peek(tokens).isKeyword("DESC"))
				{
					tokens.next();
					order = SortOrder.Desc;
				}
				orderBy.add(new ExpressionRef(expression, order, false, false));
			}
			while (skipComma(tokens));
			query.setOrderBy(orderBy);
		}
		if (peek(tokens).isKeyword("LIMIT"))
		{
			tokens.next();
			AbstractTaggedValue first = parseAdditive(tokens, query, dialect);
			if (skipComma(tokens))
			{
				query.setOffset(first);
				query.setLimit(parseAdditive(tokens, query, dialect));
			}
			else
				query.setLimit(first);
		}
		if (peek(tokens).isKeyword("OFFSET"))
		{
			tokens.next();
			query.setOffset(parseAdditive(tokens, query, dialect));
			if (peek(tokens).isKeyword("ROW") || peek(tokens).isKeyword("ROWS"))
				tokens.next();
		}
		if (peek(tokens).isKeyword("FETCH"))
		{
			tokens.next();
			Token which = tokens.next();
			if (!which.isKeyword("FIRST") && !which.isKeyword("NEXT"))
				throw tokens.syntaxError("Syntax error near [" + which.text + "]. Expected [FIRST].");
			query.setLimit(parseAdditive(tokens, query, dialect));
			Token rows = tokens.next();
			if (!rows.isKeyword("ROW") && !rows.isKeyword("ROWS"))
				throw tokens.syntaxError("Syntax error near [" + rows.text + "]. Expected [ROWS].");
			tokens.expectKeyword("ONLY");
		}
	}

	/**
	 * LIMIT count of an UPDATE, held as the metadata of an entry list, or null.
	 */
	public static EntryHolder parseLimitClause(TokenStream tokens, StatementNode node) throws Exception
	{
		if (!peek(tokens).isKeyword("LIMIT"))
			return null;
		tokens.next();
		return new EntryHolder(new CloneableArrayList<NamedNode>(), parseAdditive(tokens, node, dialectOf(node)));
	}

	/**
	 * OUTPUT or RETURNING list after the table of a DELETE, or null.
	 */
	public static EntryHolder parseClause(TokenStream tokens, StatementNode node) throws Exception
	{
		Token token = peek(tokens);
		if (!token.isKeyword("OUTPUT") && !token.isKeyword("RETURNING"))
			return null;
		tokens.next();
		CloneableArrayList<NamedNode> items = new CloneableArrayList<NamedNode>();
		do
		{
			items.add(parseSelectItem(tokens, node, dialectOf(node)));
		}
		while (skipComma(tokens));
		return new EntryHolder(items);
	}

	private static SelectQuery selectOf(Query query, TokenStream tokens) throws Exception
	{
		if (!(query instanceof SelectQuery))
			throw tokens.syntaxError("GROUP BY and HAVING need a SELECT.");
		return (SelectQuery) query;
	}

	// Conditions and expressions

	/**
	 * A condition. A plain value used as a condition is true when its value is.
	 */
	public static AbstractExpression parseCondition(TokenStream tokens, StatementNode node) throws Exception
	{
		return toCondition(parseOr(tokens, node, dialectOf(node)));
	}

	/**
	 * An expression, or null at the end of the text or before a closing parenthesis.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractTaggedValue> T parseExpression(TokenStream tokens, StatementNode node)
			throws Exception
	{
		Token token = peek(tokens);
		if (token.isEmpty() || token.type == TokenType.Close)
			return null;
		return (T) parseOr(tokens, node, dialectOf(node));
	}

	/**
	 * An expression read for a dialect, outside a statement.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractTaggedValue> T parseExpression(TokenStream tokens, SqlDialect dialect)
			throws Exception
	{
		Token token = peek(tokens);
		if (token.isEmpty() || token.type == TokenType.Close)
			return null;
		return (T) parseOr(tokens, null, dialect);
	}

	/**
	 * An expression read without a statement or dialect, such as a column of an index definition.
	 */
	public static <T extends AbstractTaggedValue> T parseExpression(TokenStream tokens) throws Exception
	{
		return parseExpression(tokens, (StatementNode) null);
	}

	/**
	 * An expression of the statement.
	 */
	public static AbstractTaggedValue parse(TokenStream tokens, StatementNode node) throws Exception
	{
		return parseOr(tokens, node, dialectOf(node));
	}

	public static AbstractTaggedValue resolveTable(TokenStream tokens, StatementNode node) throws Exception
	{
		return parse(tokens, node);
	}

	/**
	 * Expressions separated by commas.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractTaggedValue> CloneableArrayList<T> parseExpressionList(TokenStream tokens,
			StatementNode node) throws Exception
	{
		CloneableArrayList<T> list = new CloneableArrayList<T>();
		do
		{
			list.add((T) parseOr(tokens, node, dialectOf(node)));
		}
		while (skipComma(tokens));
		return list;
	}

	/**
	 * Column names separated by commas, each optionally qualified.
	 */
	public static CloneableArrayList<NamedNode> parseColumnNames(TokenStream tokens, StatementNode node)
			throws Exception
	{
		CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
		do
		{
			columns.add(parseColumnReference(tokens, dialectOf(node)));
		}
		while (skipComma(tokens));
		return columns;
	}

	public static CloneableArrayList<NamedNode> parseColumnList(TokenStream tokens, StatementNode node)
			throws Exception
	{
		return parseColumnNames(tokens, node);
	}

	/**
	 * A column name, optionally qualified by its table, schema and catalog.
	 */
	public static ParameterExpression parseColumnReference(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		CloneableArrayList<String> parts = readParts(tokens, true);
		return columnOf(tokens, parts);
	}

	private static AbstractExpression toCondition(AbstractTaggedValue value)
	{
		if (value == null || value instanceof AbstractExpression)
			return (AbstractExpression) value;
		return new ComparisonCondition(value, CompareOperator.TRUE, null);
	}

	private static AbstractTaggedValue parseOr(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		AbstractTaggedValue left = parseAnd(tokens, node, dialect);
		while (peek(tokens).isKeyword("OR"))
		{
			tokens.next();
			left = new LogicalExpression(toCondition(left), LogicalOperator.Or,
					toCondition(parseAnd(tokens, node, dialect)));
		}
		return left;
	}

	private static AbstractTaggedValue parseAnd(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		AbstractTaggedValue left = parseNot(tokens, node, dialect);
		for (;;)
		{
			Token token = peek(tokens);
			if (!token.isKeyword("AND") && !(token.isOperator("&") && tokens.lookAhead(2)[1].isOperator("&")))
				break;
			tokens.next();
			if (token.isOperator("&"))
				tokens.next();
			left = new LogicalExpression(toCondition(left), LogicalOperator.And,
					toCondition(parseNot(tokens, node, dialect)));
		}
		return left;
	}

	private static AbstractTaggedValue parseNot(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		if (peek(tokens).isKeyword("NOT"))
		{
			tokens.next();
			return new NotExpression(toCondition(parseNot(tokens, node, dialect)));
		}
		return parsePredicate(tokens, node, dialect);
	}

	private static AbstractTaggedValue parsePredicate(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		if (peek(tokens).isKeyword("EXISTS"))
		{
			tokens.next();
			CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
			args.add(new ValueWrapper(parseSubquery(tokens, dialect)));
			return new ComparisonCondition(new FunctionExpression("EXISTS", args), CompareOperator.TRUE, null);
		}

		AbstractTaggedValue left = parseAdditive(tokens, node, dialect);
		Token token = peek(tokens);
		CompareOperator compare = comparisonOf(token);
		if (compare != null)
		{
			tokens.next();
			return new ComparisonCondition(left, compare, token.text, parseAdditive(tokens, node, dialect));
		}
		if (token.isKeyword("IS"))
		{
			tokens.next();
			boolean not = false;
			if (peek(tokens).isKeyword("NOT"))
			{
				tokens.next();
				not = true;
			}
			Token value = tokens.next();
			if (value.type == TokenType.Null)
				return new ComparisonCondition(left, not ? CompareOperator.IS_NOT : CompareOperator.IS, "IS",
						new ValueExpression(Value.nullValue()));
			if (value.type == TokenType.Bool)
			{
				// IS NOT TRUE is NOT (IS TRUE), not IS FALSE: a NULL operand is neither.
				AbstractExpression is = new ComparisonCondition(left,
						value.matchesText("TRUE") ? CompareOperator.TRUE : CompareOperator.FALSE, null);
				return not ? new NotExpression(is) : is;
			}
			throw tokens.syntaxError("Syntax error near [" + value.text + "]. Expected [NULL].");
		}

		boolean not = false;
		if (token.isKeyword("NOT"))
		{
			Token after = tokens.lookAhead(2)[1];
			if (!after.isKeyword("IN") && !after.isKeyword("LIKE") && !after.isKeyword("BETWEEN"))
				return left;
			tokens.next();
			not = true;
			token = peek(tokens);
		}
		if (token.isKeyword("IN"))
		{
			tokens.next();
			AbstractTaggedValue list;
			if (isQueryStart(tokens))
				list = new ValueWrapper(parseSubquery(tokens, dialect));
			else
			{
				tokens.expect(Token.OPEN_PAREN.text);
				CloneableArrayList<AbstractTaggedValue> items = new CloneableArrayList<AbstractTaggedValue>();
				do
				{
					items.add(parseAdditive(tokens, node, dialect));
				}
				while (skipComma(tokens));
				tokens.expect(Token.CLOSE_PAREN.text);
				list = new TypeArray(items.toArray(new AbstractTaggedValue[items.size()]));
			}
			return new ComparisonCondition(left, not ? CompareOperator.NOT_IN : CompareOperator.IN, token.text, list);
		}
		if (token.isKeyword("LIKE"))
		{
			tokens.next();
			AbstractTaggedValue pattern = parseAdditive(tokens, node, dialect);
			AbstractTaggedValue escape = null;
			if (peek(tokens).isKeyword("ESCAPE"))
			{
				tokens.next();
				escape = parseTerm(tokens, node, dialect);
			}
			AbstractExpression like = new ComparisonCondition(left, CompareOperator.LIKE, token.text, pattern, escape);
			return not ? new NotExpression(like) : like;
		}
		if (token.isKeyword("BETWEEN"))
		{
			tokens.next();
			AbstractTaggedValue low = parseAdditive(tokens, node, dialect);
			tokens.expectKeyword("AND");
			AbstractTaggedValue high = parseAdditive(tokens, node, dialect);
			AbstractExpression between = new LogicalExpression(
					new ComparisonCondition(left, CompareOperator.BIGGER_EQUAL, ">=", low), LogicalOperator.And,
					new ComparisonCondition((AbstractTaggedValue) left.clone(), CompareOperator.SMALLER_EQUAL, "<=", high));
			return not ? new NotExpression(between) : between;
		}
		return left;
	}

	private static CompareOperator comparisonOf(Token token)
	{
		if (token.type != TokenType.Operator)
			return null;
		String op = token.text;
		if (op.equals("="))
			return CompareOperator.EQUAL;
		if (op.equals("<>") || op.equals("!="))
			return CompareOperator.NOT_EQUAL;
		if (op.equals(">"))
			return CompareOperator.BIGGER;
		if (op.equals(">="))
			return CompareOperator.BIGGER_EQUAL;
		if (op.equals("<"))
			return CompareOperator.SMALLER;
		if (op.equals("<="))
			return CompareOperator.SMALLER_EQUAL;
		return null;
	}

	private static AbstractTaggedValue parseAdditive(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		AbstractTaggedValue left = parseMultiplicative(tokens, node, dialect);
		for (;;)
		{
			Token token = peek(tokens);
			BinaryOperator operator;
			if (token.isOperator("+"))
				operator = BinaryOperator.PLUS;
			else if (token.isOperator("-"))
				operator = BinaryOperator.MINUS;
			else if (token.isOperator("||"))
				operator = BinaryOperator.CONCAT;
			else
				return left;
			tokens.next();
			left = new BinaryExpression2(operator, left, parseMultiplicative(tokens, node, dialect));
		}
	}

	private static AbstractTaggedValue parseMultiplicative(TokenStream tokens, StatementNode node,
			SqlDialect dialect) throws Exception
	{
		AbstractTaggedValue left = parseUnary(tokens, node, dialect);
		for (;;)
		{
			Token token = peek(tokens);
			BinaryOperator operator;
			if (token.isOperator("*"))
				operator = BinaryOperator.MULTIPLY;
			else if (token.isOperator("/"))
				operator = BinaryOperator.DIVIDE;
			else if (token.isKeyword("DIV"))
				operator = BinaryOperator.INTEGER_DIVIDE;
			else if (token.isOperator("%") || token.isKeyword("MOD"))
				operator = BinaryOperator.MODULUS;
			else if (token.isOperator("&") && !tokens.lookAhead(2)[1].isOperator("&"))
				operator = BinaryOperator.BitwiseAND;
			else
				return left;
			tokens.next();
			left = new BinaryExpression2(operator, left, parseUnary(tokens, node, dialect));
		}
	}

	private static AbstractTaggedValue parseUnary(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		Token token = peek(tokens);
		if (token.isOperator("-"))
		{
			tokens.next();
			Token next = peek(tokens);
			if (next.type == TokenType.Number)
			{
				tokens.next();
				return new ValueExpression(ValueType.NUMBER, "-" + next.text);
			}
			return new BinaryExpression2(BinaryOperator.MINUS, new ValueExpression(ValueType.NUMBER, "0"),
					parseUnary(tokens, node, dialect));
		}
		if (token.isOperator("+"))
		{
			tokens.next();
			return parseUnary(tokens, node, dialect);
		}
		return parseTerm(tokens, node, dialect);
	}

	/**
	 * A term: what the dialect reads, a literal, a parameter, "*", an ODBC escape, a parenthesised
	 * expression or sub-query, CASE, CAST, a function call or a column.
	 */
	private static AbstractTaggedValue parseTerm(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		if (dialect != null)
		{
			AbstractTaggedValue special = dialect.getTable(tokens);
			if (special != null)
				return special;
		}
		Token token = peek(tokens);
		switch (token.type)
		{
			case Number:
				tokens.next();
				return new ValueExpression(ValueType.NUMBER, token.text);
			case Str:
				tokens.next();
				return new ValueExpression(ValueType.STRING, token.text);
			case Null:
				tokens.next();
				return new ValueExpression(Value.nullValue());
			case Bool:
				tokens.next();
				return new ValueExpression(ValueType.BOOLEAN, token.text);
			case Parameter:
				tokens.next();
				return addParameter(new ValueExpression(token.matchesText("?") ? null : token.text, (Value) null));
			case Open:
			{
				if (isQueryStart(tokens))
					return new ValueWrapper(parseSubquery(tokens, dialect));
				tokens.next();
				AbstractTaggedValue inner = parseOr(tokens, node, dialect);
				tokens.expect(Token.CLOSE_PAREN.text);
				return inner;
			}
			case ESCInitiator:
				return parseEscape(tokens, node, dialect);
			case Operator:
				if (token.isOperator("*"))
				{
					tokens.next();
					return new WildcardSelectItem();
				}
				break;
			case Identifier:
				if (token.isEmpty())
					break;
				if (token.isParameter())
				{
					tokens.next();
					return addParameter(new ValueExpression(token.text, (Value) null));
				}
				if (token.isKeyword("CASE"))
					return parseCase(tokens, node, dialect);
				Token[] next = tokens.lookAhead(2);
				if (next[1].type == TokenType.Open && !token.quoted)
				{
					if (token.isKeyword("CAST") || token.isKeyword("CONVERT"))
						return parseCast(tokens, node, dialect);
					return parseFunction(tokens, node, dialect);
				}
				// CURRENT_DATE, CURRENT_TIME and CURRENT_TIMESTAMP without parentheses are calls, not columns.
				if ((token.isKeyword("CURRENT_DATE") || token.isKeyword("CURRENT_TIME") || token.isKeyword("CURRENT_TIMESTAMP"))
						&& next[1].type != TokenType.Dot)
				{
					tokens.next();
					return new FunctionExpression(token.text.toUpperCase(), new CloneableArrayList<AbstractTaggedValue>());
				}
				return columnOf(tokens, readParts(tokens, true));
			default:
				break;
		}
		throw tokens.syntaxError("Syntax error near [" + token.text + "].");
	}

	/**
	 * True when the text starts with a type name MySQL takes in CONVERT(value, type).
	 */
	static boolean isConvertType(String type)
	{
		return type != null && CONVERT_TYPES.contains(type.split("[ (]", 2)[0].toUpperCase());
	}

	private static ValueExpression addParameter(ValueExpression parameter)
	{
		CloneableArrayList<ValueExpression> parameters = PARAMETERS.get();
		if (parameters != null)
			parameters.add(parameter);
		return parameter;
	}

	/**
	 * name(args), name(*) or name(DISTINCT args); DISTINCT wraps the arguments in a DISTINCT call,
	 * as COUNT(DISTINCT x) is read by the aggregate rewriters.
	 */
	private static FunctionExpression parseFunction(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		String name = tokens.next().text;
		tokens.expect(Token.OPEN_PAREN.text);
		CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
		boolean distinct = false;
		if (peek(tokens).isKeyword("DISTINCT"))
		{
			tokens.next();
			distinct = true;
		}
		else if (peek(tokens).isKeyword("ALL"))
			tokens.next();
		if (peek(tokens).type != TokenType.Close)
		{
			do
			{
				args.add(parseOr(tokens, node, dialect));
			}
			while (skipComma(tokens));
		}
		tokens.expect(Token.CLOSE_PAREN.text);
		if (distinct)
		{
			CloneableArrayList<AbstractTaggedValue> wrapped = new CloneableArrayList<AbstractTaggedValue>();
			wrapped.add(new FunctionExpression("DISTINCT", args));
			args = wrapped;
		}
		return new FunctionExpression(name, args);
	}

	/**
	 * CAST(value AS type) or CONVERT(value, type): the arguments are the value and the type name
	 * as a string. A CONVERT whose second argument is no MySQL type keeps its arguments as written.
	 */
	private static FunctionExpression parseCast(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		String name = tokens.next().text;
		tokens.expect(Token.OPEN_PAREN.text);
		CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
		args.add(parseOr(tokens, node, dialect));
		if (name.equalsIgnoreCase("CONVERT"))
		{
			tokens.expect(",");
			Token first = peek(tokens);
			if (first.type != TokenType.Identifier || first.quoted || !isConvertType(first.text))
			{
				do
				{
					args.add(parseOr(tokens, node, dialect));
				}
				while (skipComma(tokens));
				tokens.expect(Token.CLOSE_PAREN.text);
				return new FunctionExpression(name, args);
			}
		}
		else
			tokens.expectKeyword("AS");
		StringBuilder type = new StringBuilder(tokens.readIdentifier().text);
		while (peek(tokens).type == TokenType.Identifier && !peek(tokens).isEmpty())
			type.append(' ').append(tokens.next().text);
		if (peek(tokens).type == TokenType.Open)
		{
			tokens.next();
			type.append('(');
			do
			{
				type.append(tokens.next().text);
				if (peek(tokens).isOperator(","))
					type.append(',');
			}
			while (skipComma(tokens));
			tokens.expect(Token.CLOSE_PAREN.text);
			type.append(')');
		}
		tokens.expect(Token.CLOSE_PAREN.text);
		args.add(new ValueExpression(ValueType.STRING, type.toString()));
		return new FunctionExpression(name.toUpperCase(), args);
	}

	/**
	 * CASE [operand] WHEN a THEN b ... [ELSE c] END, as the call CASE(operand, a, b, ..., c) with a
	 * null operand when there is none.
	 */
	private static FunctionExpression parseCase(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		tokens.expectKeyword("CASE");
		CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
		args.add(peek(tokens).isKeyword("WHEN") ? null : parseOr(tokens, node, dialect));
		while (peek(tokens).isKeyword("WHEN"))
		{
			tokens.next();
			args.add(parseOr(tokens, node, dialect));
			tokens.expectKeyword("THEN");
			args.add(parseOr(tokens, node, dialect));
		}
		if (args.size() == 1)
			throw tokens.syntaxError("Syntax error near [" + peek(tokens).text + "]. Expected [WHEN].");
		if (peek(tokens).isKeyword("ELSE"))
		{
			tokens.next();
			args.add(parseOr(tokens, node, dialect));
		}
		tokens.expectKeyword("END");
		return new FunctionExpression("CASE", args);
	}

	/**
	 * ODBC escapes: {fn call} is the call, {d 'v'}, {t 'v'} and {ts 'v'} are date and time literals.
	 */
	private static AbstractTaggedValue parseEscape(TokenStream tokens, StatementNode node, SqlDialect dialect)
			throws Exception
	{
		tokens.next();
		Token kind = tokens.next();
		AbstractTaggedValue value;
		if (kind.isKeyword("fn"))
			value = parseOr(tokens, node, dialect);
		else if (kind.isKeyword("d") || kind.isKeyword("t") || kind.isKeyword("ts"))
		{
			Token literal = tokens.next();
			if (literal.type != TokenType.Str)
				throw tokens.syntaxError("Syntax error near [" + literal.text + "]. Expected a date or time literal.");
			value = new ValueExpression(ValueType.DATETIME, literal.text);
		}
		else
			throw tokens.syntaxError("Syntax error near [" + kind.text + "]. Unknown escape.");
		Token close = tokens.next();
		if (close.type != TokenType.ESCTerminator)
			throw tokens.syntaxError("Syntax error near [" + close.text + "]. Expected [}].");
		return value;
	}

	/**
	 * A column from the parts of a dotted name: the last part is the column ("*" for all columns),
	 * the ones before it name its table.
	 */
	private static ParameterExpression columnOf(TokenStream tokens, CloneableArrayList<String> parts) throws Exception
	{
		int n = parts.size();
		if (n == 0)
			throw tokens.syntaxError("Expected a column name but statement ended prematurely.");
		if (n > 4)
			throw tokens.syntaxError("Syntax error near [" + parts.get(n - 1) + "]. Too many name parts.");
		TableReference table = null;
		if (n == 2)
			table = new TableReference(parts.get(0));
		else if (n == 3)
			table = new TableReference((String) null, parts.get(0), parts.get(1));
		else if (n == 4)
			table = new TableReference(parts.get(0), parts.get(1), parts.get(2));
		String column = parts.get(n - 1);
		if ("*".equals(column))
			return table == null ? new WildcardSelectItem() : new WildcardSelectItem(table);
		return new ParameterExpression(table, column);
	}

	// Names

	/**
	 * [catalog.][schema.]name; at the end of the text the name is empty, so the caller can tell
	 * that the statement ended early.
	 */
	public static TableReference parseTableName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference parseTableName(TokenStream tokens) throws Exception
	{
		return readName(tokens, null);
	}

	public static TableReference parseName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference parseName(TokenStream tokens) throws Exception
	{
		return readName(tokens, null);
	}

	public static TableReference parseObjectName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference parseQualifiedName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference parseQualifiedTableName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference readTableName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	/**
	 * The name of the view a CREATE VIEW makes.
	 */
	public static TableReference parseTarget(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		return readName(tokens, dialect);
	}

	public static TableReference parseTable(TokenStream tokens) throws Exception
	{
		return readName(tokens, null);
	}

	/**
	 * A name read on its own, such as a table pattern.
	 */
	public static TableReference parse(TokenStream tokens) throws Exception
	{
		return readName(tokens, null);
	}

	/**
	 * The table a DESCRIBE names.
	 */
	public static TableReference parseDescribedTable(TokenStream tokens) throws Exception
	{
		return readName(tokens, null);
	}

	/**
	 * Moves past the table name of a CREATE TABLE, leaving the stream on what follows it.
	 */
	public static void skipTableIdentifier(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		readName(tokens, dialect);
	}

	public static void consumeTableClause(TokenStream tokens, Object builder) throws Exception
	{
		readName(tokens, null);
	}

	private static TableReference readName(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		if (dialect != null)
		{
			TableReference special = dialect.getTableReference(tokens);
			if (special != null)
				return dialect.resolveTableReference(tokens, special);
		}
		CloneableArrayList<String> parts = readParts(tokens, false);
		int n = parts.size();
		if (n == 0)
			return new TableReference((String) null, (String) null, (String) null, (String) null);
		if (n > 3)
			throw tokens.syntaxError("Syntax error near [" + parts.get(n - 1) + "]. Too many name parts.");
		String table = parts.get(n - 1);
		String schema = n >= 2 ? parts.get(n - 2) : null;
		String catalog = n == 3 ? parts.get(0) : null;
		TableReference name = new TableReference(catalog, schema, table, null);
		return dialect == null ? name : dialect.resolveTableReference(tokens, name);
	}

	/**
	 * The parts of a dotted name; an empty part, as in "catalog..table", is null. With
	 * allowStar the last part may be "*".
	 */
	private static CloneableArrayList<String> readParts(TokenStream tokens, boolean allowStar) throws Exception
	{
		CloneableArrayList<String> parts = new CloneableArrayList<String>();
		skipComments(tokens);
		Token token = peek(tokens);
		if (token.isEmpty())
			return parts;
		for (;;)
		{
			token = peek(tokens);
			if (token.type == TokenType.Dot)
				parts.add(null);
			else if (allowStar && token.isOperator("*") && parts.size() > 0)
			{
				tokens.next();
				parts.add("*");
				return parts;
			}
			else if (token.type == TokenType.Identifier && !token.isEmpty() || token.type == TokenType.Str)
			{
				tokens.next();
				parts.add(token.text);
			}
			else
				throw tokens.syntaxError("Syntax error near [" + token.text + "]. Expected a name.");
			if (peek(tokens).type != TokenType.Dot)
				return parts;
			tokens.next();
		}
	}

	// Definitions

	/**
	 * IF EXISTS, read when present.
	 */
	public static boolean parseFlag(TokenStream tokens) throws Exception
	{
		if (!peek(tokens).isKeyword("IF"))
			return false;
		tokens.next();
		tokens.expectKeyword("EXISTS");
		return true;
	}

	/**
	 * A column definition, read by the dialect first: name type [(length[, decimals])] with
	 * NOT NULL, NULL, DEFAULT value, PRIMARY KEY, UNIQUE, AUTO_INCREMENT and further options, which
	 * are read up to the next comma or closing parenthesis.
	 */
	public static ColumnInfo2 parseColumnSpec(TokenStream tokens, SqlDialect dialect) throws Exception
	{
		ColumnInfo2 column = dialect == null ? null : dialect.getView(tokens);
		if (column == null)
			column = DataTypeUtils.parseColumnDefinition(tokens, null, dialect);
		for (Token token = peek(tokens); !isDefinitionEnd(token); token = peek(tokens))
		{
			if (token.isKeyword("NOT"))
			{
				tokens.next();
				if (tokens.next().type != TokenType.Null)
					throw tokens.syntaxError("Syntax error near [" + tokens.current().text + "]. Expected [NULL].");
				column.nullable = false;
			}
			else if (token.type == TokenType.Null)
			{
				tokens.next();
				column.nullable = true;
			}
			else if (token.isKeyword("DEFAULT"))
			{
				tokens.next();
				column.defaultValue = readDefault(tokens);
			}
			else if (token.isKeyword("PRIMARY"))
			{
				tokens.next();
				tokens.expectKeyword("KEY");
				column.primaryKey = true;
			}
			else if (token.isKeyword("UNIQUE"))
			{
				tokens.next();
				if (peek(tokens).isKeyword("KEY"))
					tokens.next();
				column.unique = true;
			}
			else if (token.isKeyword("AUTO_INCREMENT") || token.isKeyword("AUTOINCREMENT"))
			{
				tokens.next();
				column.identity = "1";
			}
			else
				skipOption(tokens);
		}
		return column;
	}

	/**
	 * ( column spec [, column spec ...] ) added to the list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void parseColumns(TokenStream tokens, CloneableArrayList columns, SqlDialect dialect)
			throws Exception
	{
		tokens.expect(Token.OPEN_PAREN.text);
		do
		{
			columns.add(parseColumnSpec(tokens, dialect));
		}
		while (skipComma(tokens));
		tokens.expect(Token.CLOSE_PAREN.text);
	}

	/**
	 * The column list of a CREATE TABLE: column definitions, read by the dialect first, with
	 * NOT NULL, DEFAULT, PRIMARY KEY, UNIQUE and further options, and table constraints, of which
	 * PRIMARY KEY (a, b) and UNIQUE (a) mark their columns. The table options after the list are
	 * read up to ON COMMIT or the end of the statement.
	 */
	public static void parseColumnDefinitions(TokenStream tokens, CloneableArrayList<ColumnInfo2> columns,
			SqlDialect dialect) throws Exception
	{
		tokens.expect(Token.OPEN_PAREN.text);
		do
		{
			Token token = peek(tokens);
			if (token.isKeyword("PRIMARY") || token.isKeyword("UNIQUE") || token.isKeyword("CONSTRAINT")
					|| token.isKeyword("FOREIGN") || token.isKeyword("CHECK") || token.isKeyword("KEY")
					|| token.isKeyword("INDEX"))
			{
				markKeyColumns(parseSourceDescriptor(tokens, null), columns);
				continue;
			}
			columns.add(parseColumnSpec(tokens, dialect));
		}
		while (skipComma(tokens));
		tokens.expect(Token.CLOSE_PAREN.text);
		for (Token token = peek(tokens); !token.isEmpty() && !isDelimiter(token) && !token.isKeyword("ON");
				token = peek(tokens))
			skipOption(tokens);
	}

	private static void markKeyColumns(SourceDescriptor constraint, CloneableArrayList<ColumnInfo2> columns)
	{
		if (constraint.getSource() != ConstraintType.PRIMARY_KEY && constraint.getSource() != ConstraintType.UNIQUE)
			return;
		boolean single = constraint.getColumns().size() == 1;
		for (NamedNode key : constraint.getColumns())
		{
			for (ColumnInfo2 column : columns)
			{
				if (column.name == null || !column.name.equalsIgnoreCase(key.getName()))
					continue;
				if (constraint.getSource() == ConstraintType.PRIMARY_KEY)
					column.primaryKey = true;
				else if (single)
					column.unique = true;
			}
		}
	}

	/**
	 * A table constraint: PRIMARY KEY (cols), UNIQUE [KEY | INDEX] [name] (cols),
	 * FOREIGN KEY (cols) REFERENCES table (cols), CHECK (condition), or KEY | INDEX [name] (cols),
	 * which is an index and read as UNIQUE is not; CONSTRAINT name may come first.
	 */
	public static SourceDescriptor parseSourceDescriptor(TokenStream tokens, StatementNode node) throws Exception
	{
		if (peek(tokens).isKeyword("CONSTRAINT"))
		{
			tokens.next();
			readName(tokens, null);
		}
		Token token = tokens.next();
		SqlDialect dialect = dialectOf(node);
		if (token.isKeyword("PRIMARY"))
		{
			tokens.expectKeyword("KEY");
			return new KeyConstraint(ConstraintType.PRIMARY_KEY, readKeyColumns(tokens, node));
		}
		if (token.isKeyword("UNIQUE") || token.isKeyword("KEY") || token.isKeyword("INDEX"))
		{
			ConstraintType type = token.isKeyword("UNIQUE") ? ConstraintType.UNIQUE : null;
			if (peek(tokens).isKeyword("KEY") || peek(tokens).isKeyword("INDEX"))
				tokens.next();
			if (peek(tokens).type != TokenType.Open)
				readName(tokens, null);
			return new KeyConstraint(type, readKeyColumns(tokens, node));
		}
		if (token.isKeyword("FOREIGN"))
		{
			tokens.expectKeyword("KEY");
			CloneableArrayList<NamedNode> local = readKeyColumns(tokens, node);
			tokens.expectKeyword("REFERENCES");
			ForeignKeyDef foreignKey = new ForeignKeyDef(local, readName(tokens, dialect));
			if (peek(tokens).type == TokenType.Open)
				foreignKey.setReferences(readKeyColumns(tokens, node));
			// ON DELETE / ON UPDATE actions and MATCH options are read and not kept.
			while (peek(tokens).isKeyword("ON") || peek(tokens).isKeyword("MATCH"))
			{
				tokens.next();
				tokens.next();
				if (peek(tokens).isKeyword("NULL") || peek(tokens).isKeyword("DEFAULT")
						|| peek(tokens).isKeyword("ACTION") || peek(tokens).type == TokenType.Null)
					tokens.next();
			}
			return foreignKey;
		}
		if (token.isKeyword("CHECK"))
		{
			tokens.expect(Token.OPEN_PAREN.text);
			parseCondition(tokens, node);
			tokens.expect(Token.CLOSE_PAREN.text);
			return new KeyConstraint(ConstraintType.CHECK, new CloneableArrayList<NamedNode>());
		}
		throw tokens.syntaxError("Syntax error near [" + token.text + "]. Expected a constraint.");
	}

	public static SourceDescriptor parseConstraint(TokenStream tokens, StatementNode node) throws Exception
	{
		return parseSourceDescriptor(tokens, node);
	}

	private static CloneableArrayList<NamedNode> readKeyColumns(TokenStream tokens, StatementNode node)
			throws Exception
	{
		tokens.expect(Token.OPEN_PAREN.text);
		CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
		do
		{
			columns.add(parseColumnReference(tokens, dialectOf(node)));
			// A key length and the sort order of a key column are read and not kept.
			if (peek(tokens).type == TokenType.Open)
			{
				tokens.next();
				tokens.next();
				tokens.expect(Token.CLOSE_PAREN.text);
			}
			if (peek(tokens).isKeyword("ASC") || peek(tokens).isKeyword("DESC"))
				tokens.next();
		}
		while (skipComma(tokens));
		tokens.expect(Token.CLOSE_PAREN.text);
		return columns;
	}

	/**
	 * The constraint of a primary key, a unique key, an index or a check, over its columns.
	 */
	private static final class KeyConstraint extends SourceDescriptor
	{
		KeyConstraint(ConstraintType type, CloneableArrayList<NamedNode> columns)
		{
			super(type, columns);
		}
	}

	/**
	 * A default value as written: a number or boolean literal, or the text of a string literal
	 * with its quotes or of an expression.
	 */
	private static String readDefault(TokenStream tokens) throws Exception
	{
		Token token = peek(tokens);
		if (token.type == TokenType.Number || token.type == TokenType.Bool)
		{
			tokens.next();
			return token.text;
		}
		if (token.type == TokenType.Null)
		{
			tokens.next();
			return null;
		}
		int start = tokens.position();
		parseUnary(tokens, null, null);
		return tokens.getSql().substring(start, tokens.position()).trim();
	}

	/**
	 * Moves past one token of an option, or a whole parenthesised group.
	 */
	private static void skipOption(TokenStream tokens) throws Exception
	{
		Token token = tokens.next();
		if (token.type != TokenType.Open)
			return;
		int depth = 1;
		while (depth > 0)
		{
			token = tokens.next();
			if (token.isEmpty())
				throw tokens.syntaxError("Expected [)] but statement ended prematurely.");
			if (token.type == TokenType.Open)
				depth++;
			else if (token.type == TokenType.Close)
				depth--;
		}
	}

	private static boolean isDefinitionEnd(Token token)
	{
		return token.isEmpty() || token.type == TokenType.Close || token.isOperator(",") || isDelimiter(token);
	}

	// Helpers

	/**
	 * True for null or an empty string.
	 */
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * A name that stands for an object: not empty and not a parameter such as "?", "@p" or ":p".
	 */
	public static boolean isValidName(String name)
	{
		if (isEmpty(name))
			return false;
		char first = name.charAt(0);
		return first != '?' && first != '@' && first != ':';
	}

	public static boolean isNotEmpty(String value)
	{
		return !isEmpty(value);
	}

	/**
	 * A table name that a simple table reference may carry: a valid name.
	 */
	public static boolean accepts(String tableName)
	{
		return isValidName(tableName);
	}

	/**
	 * A parameter given by name, such as "@p" or ":p"; it stays one once a value is bound to it.
	 */
	public static boolean isNamedParameter(AbstractTaggedValue value)
	{
		return value instanceof ValueExpression && ((ValueExpression) value).hasName();
	}

	/**
	 * A parameter that is written back by its name and bound by it: a named parameter.
	 */
	public static boolean isPlaceholder(AbstractTaggedValue value)
	{
		return isNamedParameter(value);
	}

	/**
	 * Whether the query reads a table or selects something.
	 */
	public static boolean isValid(QueryBlock query)
	{
		return query.getFirstTable() != null || (query.getSelectItems() != null && query.getSelectItems().size() > 0);
	}

	/**
	 * A value written in the text: a string, number, boolean or NULL.
	 */
	public static boolean isLiteral(AbstractTaggedValue value)
	{
		return value instanceof ValueExpression && value.isConstructed();
	}

	/**
	 * A value, as opposed to a column, a call or a computed expression: a literal or a parameter.
	 */
	public static boolean isValueExpression(AbstractTaggedValue value)
	{
		return value instanceof ValueExpression;
	}

	private static SqlDialect dialectOf(StatementNode node)
	{
		return node == null ? null : node.getContext();
	}

	private static boolean isDelimiter(Token token)
	{
		return token.type == TokenType.Operator && token.text.equals(";");
	}

	private static boolean skipComma(TokenStream tokens) throws Exception
	{
		if (!peek(tokens).isOperator(","))
			return false;
		tokens.next();
		return true;
	}

	/**
	 * The next token after any comments, which are read; a MySQL "/*!" comment is a token of its
	 * own.
	 */
	private static Token peek(TokenStream tokens) throws Exception
	{
		skipComments(tokens);
		return tokens.peek();
	}

	private static void skipComments(TokenStream tokens) throws Exception
	{
		while (tokens.peek().type == TokenType.Comment && !tokens.peek().text.startsWith("!"))
			tokens.next();
	}
}
