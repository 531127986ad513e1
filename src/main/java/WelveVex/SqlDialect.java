/*
 * Holds the overridable hooks of a SQL dialect. They read catalog, table, procedure, view and
 * index names from a token stream, and format those objects and queries back into text. Subclasses
 * override only the hooks they support. The two static helpers pass parsing to ExpressionParser
 * together with the given dialect or catalog.
 */
package WelveVex;

/**
 * Every hook returns null, or its input in resolveTableReference, unless a subclass overrides it, so
 * callers must treat null as "not handled".
 */
public abstract class SqlDialect {

    public StatementNode getCatalog(TokenStream tokens) throws Exception {
        return null;
    };

    public AbstractTaggedValue getTable(TokenStream tokens) throws Exception {
        return null;
    };

    public String formatCatalog(StatementNode catalog) throws Exception {
        return null;
    };

    public String formatTable(AbstractTaggedValue name) throws Exception {
        return null;
    };

    public String getSchemaName(TokenStream tokens) throws Exception {
        return null;
    };

    public String formatTableReference(TableReference table) throws Exception {
        return null;
    };

    public String formatField(NamedNode field) throws Exception {
        return null;
    };

    public String getColumnType(TableReference table) throws Exception {
        return null;
    };

    public String formatExpression(Token token) throws Exception {
        return null;
    }

    public String formatJoin(AbstractTaggedValue left, AbstractTaggedValue right) throws Exception {
        return null;
    };

    public String formatQuery(Query query) throws Exception {
    	return null;
    }

    // Stored Procedures

    public AlterTableAction getProcedure(TokenStream tokens) throws Exception {
        return null;
    };

    public String formatProcedure(AlterTableAction name) throws Exception {
        return null;
    };

    // Views

    public ColumnInfo2 getView(TokenStream tokens) throws Exception {
        return null;
    };

    public String formatView(ColumnInfo2 name) throws Exception {
        return null;
    };

    public String formatViewWithAlias(ColumnInfo2 view, String viewName, String viewClause) throws Exception {
        return null;
    };

	public String formatQualifiedName(String catalog, String schemaName, String name) throws Exception {
		return null;
	}

	public String formatViewList(CloneableArrayList<ColumnInfo2> nodes) throws Exception {
		return null;
	};

    // Indexes

    public AbstractTaggedValue getIndexTarget(TokenStream tokens) throws Exception {
        return null;
    };

    public String formatIndexTarget(AbstractTaggedValue name) throws Exception {
        return null;
    };

    // Parser

    public SqlSyntax getDefaultParser() {
	    return null;
    }

    // Escaping

    public Character getEscapeChar() {
        // This is the one hook whose default is a real value: a backslash as the escape character,
        // not null.
        return '\\';
    }

    public String quoteIdentifier(String name) throws Exception {
        return null;
    };

    /**
     * The default is null rather than an empty array, so callers must check before they iterate.
     */
    public String[] getKeywords() {
        return null;
    }

	public TableReference getTableReference(TokenStream tokens) throws Exception {
		return null;
	}

	public ColumnInfo2 parseColumn(TokenStream tokens) throws Exception {
		return null;
	}

	/**
	 * By default the table is returned unchanged, so a caller can use the result directly even
	 * when a dialect adds no resolution of its own.
	 */
	public TableReference resolveTableReference(TokenStream tokens, TableReference table) throws Exception {
		return table;
	};

	public String formatCatalogName(StatementNode catalog) {

		return null;
	};

    /**
     * The method is static, so the caller picks the dialect to use. The actual parsing is done by
     * ExpressionParser, which receives the tokens and that dialect.
     */
    public static Query parseQuery(TokenStream tokens, SqlDialect dialect) throws Exception {
    	return ExpressionParser.parseQuery(tokens, dialect);
    }

	public static AbstractTaggedValue resolveTable(TokenStream tokens, StatementNode catalog) throws Exception {
		return ExpressionParser.resolveTable(tokens, catalog);
	};

}
