/*
 * Adds MySQL-specific parsing and formatting to a shared dialect. getTable recognises @@ system
 * variables and POSITION(x IN y) as function expressions, and getCatalog picks a statement node
 * from the leading keyword. formatCatalog sends three node types to dedicated writers. Both parse
 * methods use the stream's mark and reset to look ahead, so an unhandled POSITION, CREATE, DROP or
 * ALTER form rewinds the stream before null is returned.
 */
package WelveVex;

public final class MySqlStatementParser extends DialectType {
	private static MySqlStatementParser instance = null;

	/**
	 * Created lazily on the first call and shared afterwards; getTable also uses it for the nested
	 * expression parse.
	 */
	public static SqlDialect getInstance() {
		if(instance == null) {
			instance = new MySqlStatementParser();
		}

		return instance;
	}

	@Override
	public AbstractTaggedValue getTable(TokenStream tokens) throws Exception {
		Token start = tokens.peek();
		String name = start.text;

		// "@@SESSION.sql_mode" requires the dot and yields name "sql_mode" with scope "SESSION".
		// "@@autocommit" yields name "autocommit" with scope GLOBAL. The result carries the name,
		// then the scope, as string arguments.
		if(start.isParameter() && name.startsWith("@@")) {
			tokens.next();

			String scope = "GLOBAL";
			if(start.matchesText("@@SESSION") || start.matchesText("@@GLOBAL")) {
				scope = name.substring(2);
				tokens.expect(Token.DOT.text);
				name = tokens.next().text;
			} else {
				name = name.substring(2);
			}

			CloneableArrayList<AbstractTaggedValue> list = new CloneableArrayList<>();
			list.add(new ValueExpression(ValueType.STRING, name));
			list.add(new ValueExpression(ValueType.STRING, scope));

			return new FunctionExpression("MYSQL_SYSTEM_VARIABLE", start.text, list);
		}

		// The loop body runs at most once, because every path ends in a break or a return. Each
		// failed check breaks after rewinding to the mark and falls through to return null.
		while(start.matchesText("POSITION") && start.type == TokenType.Identifier) {
			int mark = tokens.mark();

			CloneableArrayList<AbstractTaggedValue> list = new CloneableArrayList<>();

			tokens.next();

			if(tokens.peek().type != TokenType.Open) {
				tokens.reset(mark);
				break;
			}

			tokens.next();

			Token token1 = tokens.peek();
			ValueExpression placeholder1;
			// The searched-for value must be a string or number literal token; anything else is
			// not treated as POSITION.
			if(token1.type == TokenType.Str) {
				placeholder1 = new ValueExpression(ValueType.STRING, token1.text);
			} else if(token1.type == TokenType.Number) {
				placeholder1 = new ValueExpression(ValueType.NUMBER, token1.text);
			} else {
				tokens.reset(mark);
				break;
			}

			list.add(placeholder1);
			tokens.next();

			token1 = tokens.peek();
			if(!token1.matchesText("IN") || token1.type != TokenType.Identifier) {
				tokens.reset(mark);
				break;
			}

			tokens.next();
			// The text being searched is a full expression parsed with this dialect, and a closing
			// parenthesis must follow it.
			list.add(ExpressionParser.parse(tokens, new SelectQuery(getInstance())));

			if(tokens.peek().type != TokenType.Close) {
				tokens.reset(mark);
				break;
			}

			tokens.next();

			// The function keeps the identifier text as written, with arguments [literal,
			// expression].
			return new FunctionExpression(name, list);
		}

		return null;
	}

	@Override
	public StatementNode getCatalog(TokenStream tokens) throws Exception {
		StatementNode node = null;
		Token peek = tokens.peek();

		// The "@" test comes first, so any leading token whose text starts with "@" becomes a
		// LimitClause before any keyword is checked.
		if(peek.text.startsWith("@")) {
			node = new LimitClause(tokens, this);
		} else if(peek.matchesText("SHOW")) {
			node = new ShowStatement(tokens, this);
		} else if(peek.matchesText("DESCRIBE") || peek.matchesText("DESC") || peek.matchesText("EXPLAIN")) {
			node = new DescribeStatement(tokens, this);
		} else if(peek.matchesText("SET")) {
			node = new SetStatement(tokens, this);
		} else if(peek.matchesText("USE")) {
			node = new UseStatement2(tokens, this);
		} else if(peek.matchesText("HELP")) {
			node = new CursorDrainOperator(tokens, this);
		} else if(peek.matchesText("CREATE")) {
			// CREATE, DROP and ALTER look one token further. For a supported object the stream is
			// rewound and the keyword is consumed again; otherwise the stream is rewound and null
			// is returned.
			int mark = tokens.mark();
			tokens.next();

			peek = tokens.peek();

			if(peek.matchesText("USER")) {
				tokens.reset(mark);
				tokens.expect("CREATE");
				node = new CreateUserStatement(tokens);
			} else if(peek.matchesText("DATABASE")) {
				tokens.reset(mark);
				tokens.expect("CREATE");
				node = new CreateDatabaseStatement(tokens);
			} else {
				tokens.reset(mark);
			}
		} else if(peek.matchesText("DROP")) {
			int mark = tokens.mark();
			tokens.next();

			peek = tokens.peek();

			if(peek.matchesText("DATABASE") || peek.matchesText("USER")) {
				tokens.reset(mark);
				tokens.expect("DROP");
				node = new DropStatement(tokens);
			} else {
				tokens.reset(mark);
			}
		} else if(peek.matchesText("ALTER")) {
			int mark = tokens.mark();
			tokens.next();

			peek = tokens.peek();

			if(peek.matchesText("DATABASE") || peek.matchesText("USER")) {
				tokens.reset(mark);
				tokens.expect("ALTER");
				node = new AlterDatabaseStatement(tokens);
			} else {
				tokens.reset(mark);
			}
		} else if(peek.matchesText("GRANT")) {
			// GRANT, REVOKE and the transaction keywords consume their keyword here, so their node
			// constructors start at the next token.
			tokens.next();
			node = new GrantStatement(tokens);
		} else if(peek.matchesText("REVOKE")) {
			tokens.next();
			node = new FromClause(tokens);
		} else if(isMySqlComment(peek)) {
			// A comment token whose text starts with "!" becomes a NameExpression that holds the
			// comment text.
			node = new NameExpression(peek.text);
		} else if(peek.matchesText("LOCK") || peek.matchesText("COMMIT") || peek.matchesText("ROLLBACK")
				|| peek.matchesText("UNLOCK") || peek.matchesText("BEGIN") || peek.matchesText("END")) {
			tokens.next();
			node = new TransactionStatement(tokens, this);
		} else if(peek.matchesText("UPDATE")) {
			node = new UpdateStatement2(tokens, this);

			// A trailing LIMIT and the single token after it are skipped, so they are not part of
			// the returned node.
			if(tokens.peek().matchesText("LIMIT")) {
				tokens.next();
				tokens.next();
			}
		} else if(peek.matchesText("DELETE")) {
			node = new DeleteStatement(tokens, this);

			if(tokens.peek().matchesText("LIMIT")) {
				tokens.next();
				tokens.next();
			}
		}

		return node;
	}

	@Override
	public String formatCatalog(StatementNode node) throws Exception {
		String output;

		// Only CREATE DATABASE, CREATE USER and ALTER DATABASE nodes get a writer here. Each
		// writer receives the node through setContext before filter produces the output string.
		if(node instanceof CreateDatabaseStatement) {
			CreateDatabaseSqlWriter writer = new CreateDatabaseSqlWriter();
			writer.setContext(node);
			output = writer.filter();
		} else if(node instanceof CreateUserStatement) {
			CreateUserCommand writer = new CreateUserCommand();
			writer.setContext(node);
			output = writer.filter();
		} else if(node instanceof AlterDatabaseStatement) {
			AlterDatabaseSqlWriter writer = new AlterDatabaseSqlWriter();
			writer.setContext(node);
			output = writer.filter();
		} else {
			output = super.formatCatalog(node);
		}

		return output;
	}

	private boolean isMySqlComment(Token token) {
		return token.type == TokenType.Comment && token.text.startsWith("!");
	}
}
