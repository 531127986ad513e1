/*
 * A Visitor that gathers table entries from a query tree into a list the caller supplies. A
 * RefPolicy decides both which references become entries, built by createEntry, and which nested
 * parts to walk into. Each reference is classed as a nested query, a nested join, a table-valued
 * source or a simple table; join conditions are followed recursively, and a named pivot adds a
 * Pivot entry. Subqueries inside expressions are walked with this same collector, while nested
 * queries and joins under a reference use a fresh collector whose results are appended afterwards.
 */
package WelveVex;

final class TableCollector implements Visitor {
    private final CloneableArrayList<TableReference> results;
    private final RefPolicy policy;

    public TableCollector(CloneableArrayList<TableReference> results, RefPolicy policy) {
        this.results = results;
        this.policy = policy;
    }

    @Override
    public void visit(TableReference info) throws DatabaseException {

        // The branches exclude each other: a nested query is checked before a parent, and only
        // plain references get a SimpleTable or TVF entry and walk their scope chain.
        if (info.hasNested()) {
            // The entry for the reference itself is added before anything found inside it.
            if (policy.shouldCollect(info, TableKind.NestedQuery)) {
                this.results.add(policy.createEntry(info, TableKind.NestedQuery));
            }
            if (policy.shouldDescend(info, TableKind.NestedQuery)) {
                Query node = info.getNested();
                // Inner results go to a temporary list and are appended only once the whole nested
                // walk succeeds, so a failure adds nothing from inside.
                CloneableArrayList<TableReference> tmp = new CloneableArrayList<TableReference>();
                TableCollector col = new TableCollector(tmp, policy);

                try {
                    node.visit(col);
                } catch (Exception exc) {
                    // Any exception from the nested walk is rethrown as a DatabaseException that
                    // carries its message.
                    throw new DatabaseException("TableCollector", StringUtil2.getErrorMessage(exc));
                }

                this.results.addAll(tmp);
            }
        } else if (info.hasParent()) {
            if (policy.shouldCollect(info, TableKind.NestedJoin)) {
                this.results.add(policy.createEntry(info, TableKind.NestedJoin));
            }
            if (policy.shouldDescend(info, TableKind.NestedJoin)) {
                TableReference parent = info.getParent();
                CloneableArrayList<TableReference> tmp = new CloneableArrayList<TableReference>();
                TableCollector col = new TableCollector(tmp, policy);

                try {
                    parent.visit(col);
                } catch (Exception exc) {
                    throw new DatabaseException("TableCollector", StringUtil2.getErrorMessage(exc));
                }

                this.results.addAll(tmp);
            }
        } else {
            // hasSource chooses exactly one of SimpleTable or TVF for the reference itself.
            if (info.hasSource() == false && policy.shouldCollect(info, TableKind.SimpleTable)) {
                this.results.add(policy.createEntry(info, TableKind.SimpleTable));
            }
            if (info.hasSource() && policy.shouldCollect(info, TableKind.TVF)) {
                this.results.add(policy.createEntry(info, TableKind.TVF));
            }

            // Each scope from getTypeInfo up through its parents offers a SimpleTable entry for
            // its name ref, so a chain of two scopes can add two entries if the policy accepts
            // both.
            for (Scope next = info.getTypeInfo(); next != null; next = next.getParent()) {
                TableReference toAdd = next.toNameRef();

                if (policy.shouldCollect(toAdd, TableKind.SimpleTable)) {
                    this.results.add(policy.createEntry(toAdd, TableKind.SimpleTable));
                }
            }
        }

        // A join condition is followed by recursion into the joined reference, and its results are
        // added straight to this list.
        if (info.hasCondition()) {
            visit(info.getCondition().getColumnInfo());
        }

        ResultHolder holder = info.getSettings();

        // A missing settings holder or an empty name adds no Pivot entry.
        if (holder != null && StringUtil2.isEmpty(holder.getName()) == false) {
            TableReference pivotInfo = TableReference.of(holder.getName());

            if (policy.shouldCollect(pivotInfo, TableKind.Pivot)) {
                this.results.add(policy.createEntry(pivotInfo, TableKind.Pivot));
            }
        }
    }

    @Override
    public void visit(StatementNode statement) throws DatabaseException {
    }

    @Override
    public void visit(AbstractExpression node) throws DatabaseException {
        if (node instanceof WrappedExpression) {
            Query sub = ((WrappedExpression) node).getExpression();
            // The wrapper is used only for the policy's shouldDescend check; no entry is ever
            // added for it.
            TableReference wrapper = new TableReference(sub, null);

            if (policy.shouldDescend(wrapper, TableKind.NestedQuery)) {
                try {
                    // Unlike nested references, subqueries inside expressions are walked with this
                    // collector, so their tables go straight into results.
                    sub.visit(this);
                } catch (Exception exc) {
                    throw new DatabaseException("TableCollector", StringUtil2.getErrorMessage(exc));
                }
            }
        } else if (node instanceof SubqueryNode) {
            Query sub = ((SubqueryNode) node).getInner();
            TableReference wrapper = new TableReference(sub, null);

            if (policy.shouldDescend(wrapper, TableKind.NestedQuery)) {
                try {
                    sub.visit(this);
                } catch (Exception exc) {
                    throw new DatabaseException("TableCollector", StringUtil2.getErrorMessage(exc));
                }
            }
        }
    }

    @Override
    public void visit(NamedNode item) throws DatabaseException {
    }
}
