/*
 * Walks a parsed statement tree and rebuilds or updates any part whose children a rewrite hook
 * replaces, reporting whether anything changed. rewriteQuery enters through rewriteNode, which
 * dispatches to query-body, schema-statement or general-statement routines. Those routines set
 * clauseType before they descend through rewriteList, rewriteObject, rewriteValue, rewriteCall,
 * rewriteCondition, rewriteSelect and rewriteJoin. Expression-level methods compare by identity:
 * they return the input instance when no child changed and a new node otherwise, while
 * statement-level methods write changes back through setters and return a flag. clauseType and
 * currentNode are shared state that rewriteNode saves on contextStack and restores after each
 * nested statement, so overriding hooks can tell which clause they are in.
 */
package WelveVex;

import java.util.Stack;

public abstract class RewritingVisitor {

	/**
	 * Clause being visited; each clause routine sets it before descending, and subclass hooks read
	 * it (ColumnRewriter only acts under COLUMNS).
	 */
	protected QueryClause clauseType = QueryClause.NONE;
	/**
	 * Statement currently being rewritten; set on entry to rewriteNode and restored from
	 * contextStack on exit.
	 */
	protected StatementNode currentNode;
	/**
	 * One entry per nested rewriteNode call in progress, holding the outer node and clause to
	 * restore.
	 */
	protected Stack<NodeContextPair> contextStack = new Stack<NodeContextPair>();

	protected RewritingVisitor() {}

	/**
	 * True when any part of the statement's root node was replaced or updated.
	 */
	public boolean rewriteQuery(ParsedStatement query) throws Exception {
		return rewriteNode(query.getNode());
	}

	/**
	 * Identity hook reached from rewriteObject for ColumnInfo2 list elements; subclasses override
	 * it to substitute row sources.
	 */
	protected ColumnInfo2 rewriteRowSource(ColumnInfo2 source) throws Exception {
		return source;
	}

	/**
	 * Branch order matters: a FunctionExpression is handled first, then any call with a parent, so
	 * a ResolvedTypeRef that has a parent takes the parent branch and its child is not visited.
	 */
	protected NamedNode rewriteCall(NamedNode call) throws Exception {
		if (call instanceof FunctionExpression) {
			var functionExpression = (FunctionExpression)call;
            var arguments = functionExpression.getArgs();
            var rewrittenArguments = new CloneableArrayList<AbstractTaggedValue>();
            boolean changed = false;
            for (var arg : arguments) {
                var argument = arg;
                var newArgument = rewriteValue(argument);
                // Identity test: the call is rebuilt only if at least one argument object differs;
                // equal-but-new objects still count as changes.
                if (newArgument != argument)
                    changed = true;
                rewrittenArguments.add(newArgument);
            }
            if (changed)
                return new FunctionExpression(functionExpression.getName(), functionExpression.getAlias(), rewrittenArguments, functionExpression.hasAlias(), functionExpression.getResultMeta());
		} else if (call.getParent() != null) {
            // When the parent is replaced, the result is a ParameterExpression named after the
            // call wrapping the new parent, not a copy of the original node type.
            var column = call.getParent();
            var newColumn = rewriteValue(column);
            if (column != newColumn)
                return new ParameterExpression(call.getName(), newColumn);
        } else if (call instanceof ResolvedTypeRef) {
            var typeRef = (ResolvedTypeRef)call;
            var typeChild = typeRef.getChild();
            var newChild = rewriteValue(typeChild);
            // The rewritten child is cast to BinaryExpression2, so an override must return that
            // type here or the cast fails.
            if (typeChild != newChild)
                if (typeRef.hasAlias())
                    return new ResolvedTypeRef(typeRef.getAlias(), (BinaryExpression2)newChild);
                 else
                    return new ResolvedTypeRef((BinaryExpression2)newChild);
        }
		return call;
	}

	/**
	 * Unlike rewriteList, null results are kept in the rebuilt lists rather than dropped; a
	 * missing secondary list stays null in the new EntrySet.
	 */
	protected EntrySet rewriteListPair(EntrySet namedList) throws Exception {
	    var primary = namedList.getPrimaryList();
        var newPrimary = new CloneableArrayList<AbstractTaggedValue>();

        boolean changed = false;
        for (var item : primary) {
            var column = item;
            var newColummn = rewriteValue(column);
            if (newColummn != column)
                changed = true;
            newPrimary.add(newColummn);
        }
        CloneableArrayList<AbstractTaggedValue> newSecondary = null;
        if (null != namedList.getSecondaryList()) {
            var secondary = namedList.getSecondaryList();
            newSecondary = new CloneableArrayList<AbstractTaggedValue>();

            for (var item : secondary) {
                var column = item;
                var newColummn = rewriteValue(column);
                if (newColummn != column)
                    changed = true;
                newSecondary.add(newColummn);
            }
        }
        if (changed)
            return new EntrySet(namedList.getName(), namedList.getAlias(), newPrimary, newSecondary);

		return namedList;
	}

	protected TableReference rewriteSelect(TableReference select) throws Exception {
		if (select == null)
			return select;
		// The nested statement is updated in place through its own setters, so its result is
		// ignored and the reference is not copied for it.
		if (select.hasNested())
			rewriteNode(select.getNested());
		// Each later step copies from the current select, so a replacement made here carries into
		// copies built for the condition or source.
		if (select.hasParent()) {
            var parent = select.getParent();
            var newSelect = rewriteSelect(parent);
            if (parent != newSelect)
                select = new TableReference(select.getCatalog(), select.getSchema(), select.getTable(), select.getAlias(), select.getCondition(), newSelect, select.getNested(), select.getSource(), select.getTypeInfo(), select.getSettings());
        }
		// Example: if both the parent and the join change, the second copy is built from the first
		// and keeps the new parent alongside the new join.
		if (select.hasCondition()) {
            var join = select.getCondition();
            var newJoin = rewriteJoin(join);
            if (join != newJoin)
                select = new TableReference(select.getCatalog(), select.getSchema(), select.getTable(), select.getAlias(), newJoin, select.getParent(), select.getNested(), select.getSource(), select.getTypeInfo(), select.getSettings());
        }
		if (select.getSource() != null) {
            var source = select.getSource();
            var newSource = rewriteListPair(source);
            if (newSource != source)
                select = new TableReference(select.getCatalog(), select.getSchema(), select.getTable(), select.getAlias(), select.getCondition(), select.getParent(), select.getNested(), newSource, select.getTypeInfo(), select.getSettings());
        }
		return select;
	}

	/**
	 * The criteria are rewritten before the table; if rewriteCondition drops the criteria (for
	 * example a TRUE comparison), the rebuilt JoinSpec carries null criteria.
	 */
	protected JoinSpec rewriteJoin(JoinSpec join) throws Exception {

        var criteria =  join.getExpression();
		var newCriteria = rewriteCondition(criteria);

		var namedTable =  join.getTable();
		var newNamedTable = rewriteSelect(namedTable);

		if (criteria != newCriteria || namedTable != newNamedTable)
			return new JoinSpec(join.getName(), newNamedTable, newCriteria, join.getFlagA(), join.getFlagB());

		return join;
	}

	/**
	 * The first matching type wins; input matching no branch, including null, is returned
	 * unchanged.
	 */
	protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {

		if (value instanceof NamedNode) {
            var pair = (NamedNode)value;
			return rewriteCall(pair);
		} else if (value instanceof AbstractExpression) {
			return rewriteCondition((AbstractExpression)value);
		} else if (value instanceof BinaryExpression2) {
			var binaryValue = (BinaryExpression2)value;
            // Both sides are rewritten before the comparison, so hooks run on the right side even
            // when the left changed.
            var newLeft = rewriteValue(binaryValue.getLeft());
            var newRight = rewriteValue(binaryValue.getRight());
            if (newLeft != binaryValue.getLeft() || newRight != binaryValue.getRight())
                return new BinaryExpression2(binaryValue.getOperator(), newLeft, newRight);
        } else if (value instanceof TypeArray) {
            var list = (TypeArray)value;
            // The replacement array has the same length; elements map one to one and nulls
            // returned by rewriteValue stay in place.
            var newList = new AbstractTaggedValue[list.getElements().length];

            int index = 0;
            boolean changed = false;

            for (var element : list.getElements()) {
                var newValue = rewriteValue(element);
                if (newValue != element)
                    changed = true;
                newList[index++] = newValue;
            }

            if (changed)
                return new TypeArray(newList);
        } else if (value instanceof ConditionalNode) {
            var attribute = (ConditionalNode)value;
            var expression = attribute.getExpression();
            var newExpression = rewriteValue(expression);
            if (expression != newExpression)
                return new ConditionalNode(attribute.isNegated(), newExpression, attribute.getStart(), attribute.getEnd());
        } else if (value instanceof ValueWrapper) {

            var wrapped = (ValueWrapper)value;
            // The wrapped statement is rewritten in place; the wrapper itself is returned
            // unchanged whatever rewriteNode reports.
            rewriteNode(wrapped.getValue());
        }
		return value;
	}

	protected ExpressionRef rewriteOrdering(ExpressionRef value) throws Exception {

        // Null passes through, so list elements without an ordering expression are left untouched.
        if (null == value)
            return value;

		var expression = value.getExpression();
		var newExpression = rewriteValue(expression);

		if (expression != newExpression)
			return new ExpressionRef(newExpression, value.getMeta(), value.isOuter(), value.isNegated());

		return value;
	}

	/**
	 * A null result means the condition is removed; a null input matches no branch and is returned
	 * as null, which callers treat as unchanged.
	 */
	protected AbstractExpression rewriteCondition(AbstractExpression criteria) throws Exception {

	    if (criteria instanceof LogicalExpression) {

            var logical = (LogicalExpression)criteria;
            var newLeft = rewriteValue(logical.getLeft());
            var newRight = rewriteValue(logical.getRight());

            // Example: for A AND TRUE, the TRUE comparison returns null, so A alone is returned if
            // it is an AbstractExpression; if the surviving side is another kind of value, or both
            // sides vanish, the whole condition is removed.
            if (newLeft == null) {
                if (newRight instanceof AbstractExpression)
                    return (AbstractExpression)newRight;

                return null;
            }

            if (newRight == null) {
                if (newLeft instanceof AbstractExpression)
                    return (AbstractExpression)newLeft;

                return null;
            }

            if (newLeft != logical.getLeft() || newRight != logical.getRight())
                return new LogicalExpression(newLeft, logical.getOperator(), newRight);

        } else if (criteria instanceof NotExpression) {

            var n = (NotExpression)criteria;
            var newValue = rewriteValue(n.getWrapped());
            // Removing the negated operand removes the NOT as well.
            if (newValue == null)
                return null;

            if (newValue != n.getWrapped())
                return new NotExpression(newValue);

        } else if (criteria instanceof SubqueryNode) {
            var query = (SubqueryNode)criteria;
            var newLeft = rewriteValue(query.getLeft());

            // The left side of a subquery condition must survive; a hook returning null here
            // aborts the rewrite with an exception.
            if (newLeft == null)
                throw new Exception(ErrorFactory.format("Deleting the left or right expression of SqlCondition is not supported."));

            // The inner query is rewritten in place and its result is computed before the
            // comparison, so it always runs; the rebuilt node reuses the same inner instance.
            var innerQueryChanged = rewriteNode(query.getInner());

            if (innerQueryChanged || newLeft != query.getLeft())
                return new SubqueryNode(newLeft, query.getInner(), query.isOuter(), query.getOperator());

        } else if (criteria instanceof WrappedExpression) {

            var wrappedExpression = (WrappedExpression)criteria;

            // A new wrapper around the same, updated expression gives callers a changed identity
            // when the nested statement changed.
            if (rewriteNode(wrappedExpression.getExpression()))
                return new WrappedExpression(wrappedExpression.getExpression());

        } else if (criteria instanceof ComparisonCondition) {

            var comparison = (ComparisonCondition)criteria;
            // Constant conditions: FALSE is kept as is, TRUE is dropped
            if (comparison.getOperator() == CompareOperator.FALSE)
                return criteria;
            else if (comparison.getOperator() == CompareOperator.TRUE)
                return null;

            // Constant conditions return before this point, so the operands of TRUE and FALSE are
            // never visited.
            var newLeft = rewriteValue(comparison.getLeft());
            // Without a right operand the extra one is kept as is and not rewritten; with one (a
            // range or an escape) all three are rewritten.
            if (comparison.getRight() == null) {
                if (newLeft == null)
                    throw new Exception(ErrorFactory.format("Deleting the left or right expression of SqlCondition is not supported."));

                if (newLeft != comparison.getLeft()) {
                    return new ComparisonCondition(newLeft, comparison.getOperator(), comparison.getModifier(), null, comparison.getExtra());
                }
            } else {
                // The extra operand may be null: rewriteValue(null) returns null and only the left
                // and middle are checked for removal.
                var newMiddle = rewriteValue(comparison.getRight());
                var newRight = rewriteValue(comparison.getExtra());

                if (newLeft == null || newMiddle == null)
                    throw new Exception(ErrorFactory.format("Deleting the left or right expression of SqlCondition is not supported."));

                if (newLeft != comparison.getLeft() || newMiddle != comparison.getRight() || newRight != comparison.getExtra())
                    return new ComparisonCondition(newLeft, comparison.getOperator(), comparison.getModifier(), newMiddle, newRight);
            }
        }
		return criteria;
	}

	/**
	 * Each element goes through rewriteObject; elements rewritten to null are dropped. Example: a
	 * three-element list whose second element rewrites to null yields a new two-element list,
	 * because removal counts as a change. An unchanged list returns the original instance.
	 */
	protected <T> CloneableArrayList<T> rewriteList(CloneableArrayList<T> value) throws Exception {
        var thiz = new CloneableArrayList<T>();

        boolean changed = false;
        for (var t : value) {
            var element = t;
            var newElement = rewriteObject(element);

            if (element != newElement)
                changed = true;
            if (newElement != null)
                thiz.add(newElement);
        }
        if (changed)
            return thiz;

		return value;
	}

    /**
     * Select queries visit COLUMNS, TABLE, CRITERIA, GROUPBY, then HAVING; composite queries
     * recurse into both branches; both kinds then rewrite ordering, offset and count.
     */
    private boolean rewriteQueryBody(Query query) throws Exception {
        boolean hasChanged = false;

        if (query instanceof SelectQuery) {
            var selectQuery = (SelectQuery)query;

            if (rewriteColumns(query))
                hasChanged = true;

            if (rewriteTables(query))
                hasChanged = true;

            if (rewriteCriteria(query))
                hasChanged = true;

            clauseType = QueryClause.GROUPBY;
            // The select-items list is rewritten under GROUPBY and written back with the query's
            // existing distinct flag.
            var groupBy =  rewriteList(selectQuery.getSelectItems());

            if (groupBy != selectQuery.getSelectItems()) {
                selectQuery.setSelectItems(groupBy, selectQuery.isDistinct());
                hasChanged = true;
            }

            clauseType = QueryClause.HAVING;

            // A null HAVING comes back as null and so counts as unchanged; a HAVING rewritten to
            // null is cleared.
            var having  = rewriteCondition(selectQuery.getHavingClause());
            if (having != selectQuery.getHavingClause()) {
                selectQuery.setHavingClause(having);
                hasChanged = true;
            }

        } else if (query instanceof CompositeSource) {
            var setQuery = (CompositeSource)query;
            var left = setQuery.getLeft();
            var right  = setQuery.getRight();

            // Both branches are rewritten before the flags are combined, so the right side is
            // visited even when the left changed.
            var leftHasChanged = rewriteNode(left);
            var rightHasChanged = rewriteNode(right);

            hasChanged = leftHasChanged || rightHasChanged;
        }

        clauseType = QueryClause.ORDERBY;
        var sortingTerms =  rewriteList(query.getOrderBy());

        if (sortingTerms != query.getOrderBy()) {
            query.setOrderBy(sortingTerms);
            hasChanged = true;
        }

        // clauseType is still ORDERBY here, so hooks see offset and count under that clause.
        if (query.getRowOffset() != null) {
            var newRowOffsetValue = rewriteValue(query.getRowOffset());
            if (newRowOffsetValue != query.getRowOffset()) {
                query.setRowOffset(newRowOffsetValue);
                hasChanged = true;
            }
        }

        if (query.getRowCount() != null) {
            var newRowCountValue = rewriteValue(query.getRowCount());
            if (newRowCountValue != query.getRowCount()) {
                query.setRowCount(newRowCountValue);
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    /**
     * Order for general statements: columns, insert values, tables, criteria, then any nested
     * query; each step sets its own clauseType.
     */
    protected boolean rewriteStatement(StatementNode statement) throws Exception {
        boolean hasChanged = false;

        if (rewriteColumns(statement))
            hasChanged = true;

        // The column list is checked after rewriteColumns has run, and the && skips value
        // rewriting whenever that list is not empty.
        if (statement instanceof InsertStatement2)
            if (statement.getColumnItems().size() == 0 && rewriteValues((InsertStatement2)statement))
                hasChanged = true;

        if (rewriteTables(statement))
            hasChanged = true;

        if (rewriteCriteria(statement))
            hasChanged = true;

        if (rewriteNestedQuery(statement))
            hasChanged = true;

        return hasChanged;
    }

    private boolean rewriteModifyStatement(StatementNode statement) throws Exception {
        boolean hasChanged = false;
        if (statement instanceof CreateTableStatement) {
            if (rewriteTables(statement))
                hasChanged = true;
            var cts = (CreateTableStatement)statement;
            var columnDefs = cts.getColumns();
            var newColumnDefs = rewriteList(columnDefs);
            if (newColumnDefs != columnDefs) {
                cts.setColumns(newColumnDefs);
                hasChanged = true;
            }
        } else if (statement instanceof AlterTableNode) {
            if (rewriteTables(statement))
                hasChanged = true;
            var ats = (AlterTableNode)statement;
            var operation = ats.getDefinition();
            // A rename's target table goes through rewriteSelect; any other operation has its
            // argument list rewritten element by element.
            if (operation instanceof RenameTableOperation) {
                var op = (RenameTableOperation)operation;
                var table = op.getTable();
                var newTable = rewriteSelect(table);

                if (newTable != table) {
                    op.setTable(newTable);
                    hasChanged = true;
                }
            } else {
                var arguments = operation.getArguments();
                var newArguments = rewriteList(arguments);
                if (newArguments != arguments) {
                    operation.setArguments(newArguments);
                    hasChanged = true;
                }
            }
        } else if (statement instanceof CreateViewStatement || statement instanceof CreateViewStatement2) {
            if (rewriteTables(statement))
                hasChanged = true;
            // The view's defining query is rewritten as a nested statement; a null query is
            // skipped.
            clauseType = QueryClause.NESTED_QUERY;
            var query = statement instanceof CreateViewStatement ? ((CreateViewStatement)statement).getViewQuery() : ((CreateViewStatement2)statement).getSelectStatement();
            if (query != null && rewriteNode(query))
                hasChanged = true;
        }
        return hasChanged;
    }

    private boolean rewriteColumns(StatementNode obj) throws Exception {
        boolean hasChanged = false;

        clauseType = QueryClause.COLUMNS;

        var columns =  obj.getColumnItems();
        var newColumns  = rewriteList(columns);

        if (newColumns != columns) {
            // setItems receives the new list only when rewriteList returned a different instance.
            obj.setItems(newColumns);
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Rows are updated in place: each AbstractTaggedValue[] row in the value list is modified
     * directly and the same list is set back on the statement.
     */
    private boolean rewriteValues(InsertStatement2 statement) throws Exception {
        boolean hasChanged = false;

        clauseType = QueryClause.VALUES;
        var inserts = statement.getChildren();
        var arr2D = statement.getValues();

        if (arr2D != null) {
            for (int i = 0; i < arr2D.size(); i++) {
                var arr = (AbstractTaggedValue[])arr2D.get(i);
                for (int j = 0; j < arr.length; j++) {
                    var oldValue = arr[j];
                    var newValue = rewriteValue(oldValue);

                    if (oldValue != newValue) {
                        hasChanged = true;

                        // Keep the placeholder list in step with the rewritten values
                        if (inserts != null && oldValue instanceof ValueExpression) {
                            // Example: if a row value is the ValueExpression at index 2 of the
                            // placeholder list and becomes another ValueExpression, entry 2 is
                            // replaced; if it becomes any other kind of value, entry 2 is removed
                            // and later entries shift down by one.
                            int index = inserts.indexOf((ValueExpression)oldValue);
                            if (index > -1) {
                                if (newValue instanceof ValueExpression)
                                    inserts.set(index, (ValueExpression)newValue);
                                else
                                    inserts.removeAt(index);
                            }
                        }
                        arr[j] = newValue;
                    }
                }
            }
            if (hasChanged)
                statement.setValueRows(arr2D);
        }
        return hasChanged;
    }

    private boolean rewriteCriteria(StatementNode obj) throws Exception {
        boolean hasChanged = false;

        clauseType = QueryClause.CRITERIA;
        // A criteria condition rewritten to null (for example WHERE TRUE) clears the criteria
        // through setCriteria(null).
        var cond =  rewriteCondition(obj.getCriteria());
        if (cond != obj.getCriteria()) {
            obj.setCriteria(cond);
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Select queries rewrite their list of table sources; other statements rewrite the single
     * TableReference returned by getParent, if present.
     */
    protected boolean rewriteTables(StatementNode select) throws Exception {
        boolean hasChanged = false;

        clauseType = QueryClause.TABLE;
        if (select instanceof SelectQuery) {
            var query = (SelectQuery)select;
            var tables = rewriteList(query.getTableSources());

            if (tables != query.getTableSources()) {
                query.setTableSources(tables);
                hasChanged = true;
            }

        } else if (select.getParent() != null) {
            var namedTable = rewriteSelect(select.getParent());

            if (namedTable != select.getParent()) {
                select.setParent(namedTable);
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    private boolean rewriteNestedQuery(StatementNode obj) throws Exception {
        clauseType = QueryClause.NESTED_QUERY;

        // The first matching statement type wins, and the result of the nested rewriteNode becomes
        // this method's result.
        if (obj instanceof ModificationStatement) {
            var query = ((ModificationStatement)obj).getSelectQuery();
            if (query != null)
                return rewriteNode(query);

        } else if (obj instanceof UpdateStatement2) {
            var update = (UpdateStatement2)obj;
            if (update.getSelectQuery() != null)
                return rewriteNode(update.getSelectQuery());

        } else if (obj instanceof DeleteStatement) {
            var delete = (DeleteStatement)obj;
            if (delete.getTable() != null)
                return rewriteNode(delete.getTable());

        }
        return false;
    }

	protected boolean rewriteNode(StatementNode node) throws Exception {

		// There is no finally block: an exception skips the pop below, leaving contextStack,
		// currentNode and clauseType as set for the failing node.
		boolean retval;
		// Save the current node and clause; restored once the nested rewrite is done
		contextStack.push(new NodeContextPair(currentNode, clauseType));
		currentNode = node;

		// Queries are checked first, then the four schema statement types; every other node goes
		// to rewriteStatement.
		if (node instanceof Query) {
			retval = rewriteQueryBody((Query)node);

		} else if (node instanceof CreateTableStatement ||
				   node instanceof AlterTableNode ||
				   node instanceof CreateViewStatement ||
				   node instanceof CreateViewStatement2) {
			retval = rewriteModifyStatement(node);

		} else {
			retval = rewriteStatement(node);
		}
        // Restoring here lets the caller's clause routine continue under its own clauseType after
        // a nested statement changed it.
        var pair = contextStack.pop();
        clauseType = pair.context;
		currentNode = pair.node;
		return retval;
	}

    /**
     * The first matching type wins, and each cast assumes the hook returns a type compatible with
     * T; objects of any other type are returned unchanged.
     */
    protected <T> T rewriteObject(T node) throws Exception {
        if (node instanceof NamedNode)
            return (T)rewriteCall((NamedNode)node);

        if (node instanceof TableReference)
            return (T)rewriteSelect((TableReference)node);

        if (node instanceof AbstractTaggedValue)
            return (T)rewriteValue((AbstractTaggedValue)node);

        if (node instanceof ExpressionRef)
            return (T)rewriteOrdering((ExpressionRef)node);

        if (node instanceof ColumnInfo2)
            return (T)rewriteRowSource((ColumnInfo2)node);

        return node;
    }
}
