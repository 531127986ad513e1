/*
 * Rewrites the joined table sources of select queries into chains of join conditions built on a
 * fresh copy of the base table. Roots that are not Query are ignored, and composite sources are
 * visited left side first, then right. For a select, ErrorCollectingVisitor3 runs first. Then
 * every table source that has a parent or needs normalization is replaced by the result of
 * normalize, and the list is stored back only when something changed. normalize recurses to the
 * topmost parent, copies that table without its fifth and sixth fields, and re-adds the joins on
 * top of it.
 */
package WelveVex;

import java.util.List;

class NormalizingVisitor2 extends ChainedVisitor {
    public NormalizingVisitor2(ChainedVisitor parser, List<Exception> errors) {
        super(parser, errors);
    }

    @Override
    public void visit(StatementNode root, Criteria restrictions) throws Exception {
        if (!(root instanceof Query)) {
            return;
        }

        // A composite source is not normalized itself; only its two sides are.
        if (root instanceof CompositeSource) {
            visit(((CompositeSource) root).getLeft(), restrictions);
            visit(((CompositeSource) root).getRight(), restrictions);
            return;
        }

        // Any Query that is not a CompositeSource must be a SelectQuery, or this cast fails.
        SelectQuery select = (SelectQuery) root;
        select.accept(new ErrorCollectingVisitor3(this, errors, restrictions));

        CloneableArrayList table_sources = select.getTableSources();
        boolean dirty = false;
        for (int i = 0; i < table_sources.size(); i++) {
            TableReference tblinfo = (TableReference) table_sources.get(i);
            // A source with a parent is normalized first. needsNormalization is then checked on
            // the result, and a source that needs normalization but cannot get it aborts with the
            // statement text.
            if (tblinfo.hasParent()) {
                tblinfo = normalize(tblinfo);
                table_sources.set(i, tblinfo);
                dirty = true;
            }

            if (ClauseUtils.needsNormalization(tblinfo)) {
                if (!ClauseUtils.isNormalizable(tblinfo)) {
                    throw ErrorFactory.formatError("Normalization No Support Exception",
                            "Normalization is not supported for the SQL statement '{0}'.",
                            new Object[]{select.toString()});
                }

                tblinfo = normalize(tblinfo);
                table_sources.set(i, tblinfo);
                dirty = true;
            }
        }

        // set has already changed the list in place. setTableSources is called only when something
        // was replaced.
        if (dirty) {
            select.setTableSources(table_sources);
        }
    }

    private static TableReference normalize(TableReference t) throws Exception {
        TableReference left_tbl = t;
        TableReference left_table;
        if (t.hasParent()) {
            left_table = normalize(t.getParent());
        } else {
            // Topmost table: copied with its fifth and sixth fields set to null, so the join chain
            // is rebuilt on a plain table.
            left_table = new TableReference(t.getCatalog(), t.getSchema(), t.getTable(), t.getAlias(), null, null,
                    t.getNested(), t.getSource(), t.getTypeInfo(), t.getSettings());
        }

        if (ClauseUtils.isNormalizable(t)) {
            CloneableArrayList on_list = new CloneableArrayList();

            // on_list starts with t's own condition, and collectJoins adds the joins found under
            // its right table, so nested joins are flattened in list order.
            if (t.hasCondition()) {
                on_list.add(t.getCondition());

                ExpressionParser.collectJoins(on_list, t.getCondition().getRightTable());
            }

            for (int i = 0; i < on_list.size(); i++) {
                JoinSpec on = (JoinSpec) on_list.get(i);

                // Walk up to the outermost table of the joined side
                TableReference right_col = on.getRightTable();
                // Each right side is reduced to its outermost table and copied in the same way
                // before it is joined.
                while (right_col.hasParent()) {
                    right_col = right_col.getParent();
                }

                TableReference right_table = new TableReference(right_col.getCatalog(), right_col.getSchema(),
                        right_col.getTable(), right_col.getAlias(), null, null, right_col.getNested(),
                        right_col.getSource(), right_col.getTypeInfo(), right_col.getSettings());

                // Each join is added to the growing left table, producing one chain in the order
                // of on_list.
                left_table = ExpressionUtils.addJoinCondition(left_table, right_table, on.getJoinType(), on.getJoinHint(),
                        on.getUsingColumns(), on.getOnCondition());
            }
        } else {
            JoinSpec on = t.getCondition();
            // When t cannot be normalized, its condition is attached with its original right
            // table, without copying.
            left_table = ExpressionUtils.addJoinCondition(left_table, on.getRightTable(), on.getJoinType(), on.getJoinHint(),
                    on.getUsingColumns(), on.getOnCondition());
        }

        return left_table;
    }
}
