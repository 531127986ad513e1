/*
 * Updates existing target rows one reader row at a time. buildKeyedUpdateSql renders an UPDATE
 * whose SET list holds the selected non-key columns and whose WHERE clause ANDs an equality for
 * each selected primary-key column, each value a placeholder named "@p" plus the column index.
 * runBatch parses that SQL once and maps each placeholder back to a reader column. For each reader
 * row it binds the values, prepares and executes the statement, and adds the update count to the
 * returned ResultAccumulator. When options.useTransaction is set, the whole batch runs in one
 * transaction that is committed after the last row or rolled back on the first failure.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class ParameterizedUpdateExecutor extends AbstractBulkExecutor {
	@Override
	protected String buildSql(TableReference tableInfo, ColumnInfo2[] insertColumns,
			Integer[] columnSelectIndices, TableTransferSettings settings)
			throws Exception {
		return null;
	}
	public ParameterizedUpdateExecutor(BaseDatabase session, ErrorSink logger,
			int transactionId) {
		super(session, logger, transactionId);
	}
	@Override
	public ResultAccumulator runBatch(ResultSet2 reader, TableReference tableInfo,
			ColumnInfo2[] columns, Integer[] selList,
			TableTransferSettings options) throws Exception {
		ResultAccumulator collector = new ResultAccumulator();
		// Holds the connection's monitor for the whole batch, so other code that synchronizes on
		// the same connection cannot run between the autocommit change and its restoration.
		synchronized (session.getConnection()) {
			Integer colIndex;
			String sql = buildKeyedUpdateSql(tableInfo, columns, selList);
			ParsedStatement stmt = ParsedStatement.parse(sql);
			ColumnValue param;
			ParamList parameters = new ParamList();
			String paramName;
			SqlSyntax cri = session.getConnectionInfo();
			boolean caseSensitive = session.getSettings()
					.caseSensitive;
			List paramNames = new ArrayList();
			// ValueExpression names keep their case when the settings are case sensitive. Otherwise
			// the normalized form is used.
			for (ValueExpression p : stmt.getNode().getParameters()) {
				paramName = p.getName();
				paramNames.add(paramName);
				param = new ColumnValue(
						caseSensitive ? paramName : StringUtils2.normalizeName(paramName, cri), null);
				parameters.add(param);
			}
			ColumnInfo2[] readerColumns = reader.getColumns();
			// paramOrdinalArr[i] becomes the position in selList of the column whose placeholder
			// is parameter i, or -1 when no match is found; for example "@p3" with selList {0, 3,
			// 5} gives 1.
			int[] paramOrdinalArr = new int[parameters.size()];
			for (int i = 0; i < parameters.size(); i++) {
				paramName = (String) paramNames.get(i);
				paramOrdinalArr[i] = -1;
				for (int j = 0; j < selList.length; j++) {
					Integer k = selList[j];
					// Compare the placeholder name without its leading '@'.
					if (StringUtils2.regionMatches(paramName, 1,
							"p" + k, 0)) {
						paramOrdinalArr[i] = j;
						break;
					}
				}
			}
			// Indexed by target column index, holding the position of the reader column with the
			// same name; names are matched case-sensitively unless options.ignoreCase is set.
			int[] readerOrdinalArr = new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				readerOrdinalArr[i] = TableBuilder
						.findColumnIndex(reader.getColumns(), columns[i].getName(),
								!options.ignoreCase);
			}
			// One Binding over the parsed statement is built here and reused to prepare the
			// statement for every row.
			Binding binding = new Binding(stmt, 1);
			// The previous autocommit state is saved so the finally block restores autocommit only
			// when it was on before this batch turned it off.
			boolean oldAc = session.getAutoCommit();
			if (options.useTransaction) {
				session.setAutoCommit(false);
			}
			// cleanupTable runs before any row is written, and its counterpart prepareTable runs
			// in the finally block whether the batch succeeds or fails.
			session.cleanupTable(tableInfo);
			try {
				while (reader.next()) {
					CdcReader handler = null;
					ResultSet2 rs = null;
					Object fieldValue;
					StringBuilder sb = null;
					try {
						for (int i = 0; i < paramOrdinalArr.length; i++) {
							param = parameters.get(i);
							// Two lookups lead from placeholder to reader column: for example,
							// paramOrdinalArr[i] = 1 and selList[1] = 3 pick target column 3, and
							// readerOrdinalArr[3] = 0 reads reader column 0.
							int readerOrdinal = readerOrdinalArr[selList[paramOrdinalArr[i]]];
							fieldValue = null;
							ColumnInfo2 col = null;
							// A target column with no reader counterpart (-1) binds null, and the
							// log entry shows "<UNKNOWN>" and "<NULL>".
							if (readerOrdinal != -1) {
								colIndex = readerOrdinal;
								col = readerColumns[colIndex];
								fieldValue = reader.getValue(colIndex);
							}
							param.setValue(fieldValue);
							param.setLength(
									columns[selList[paramOrdinalArr[i]]].getDataType());
							if (logger != null) {
								// The log text is built only when a logger exists, with one
								// bracketed entry per parameter joined by ", ".
								if (sb == null) {
									sb = new StringBuilder();
								} else {
									sb.append(", ");
								}
								if (col == null) {
									sb.append(SqlErrors.format(
											"[Parameter Column:{0}, DataType:{1}, Value:{2}]",
											new Object[] { param.getName(),
													"<UNKNOWN>", "<NULL>" }));
								} else {
									sb.append(SqlErrors
											.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
													new Object[] { col.getName(),
															col.getDataType(),
															fieldValue == null ? "<NULL>"
																	: fieldValue }));
								}
							}
						}
						if (logger != null) {
							logger.log(5, "[" + session.getVersion()
											+ "|Q-Id]\t[" + "SQL "
											+ "|" + "Transc" + "] ",
											SqlErrors
													.format("Prepared Parameters: {0}.",
															new Object[] { sb
																	.toString() }),
											"SQL ", "Transc");
						}
						// Each row gets a freshly prepared handler; the finally block closes the
						// result and the handler even when execution throws.
						handler = session.prepare(binding);
						rs = session.executeStatement(handler, parameters, 0);
						collector.count += rs.getUpdateCount();
					} catch (Exception e) {
						if (logger != null) {
							logger.logFormat(
									2,
									"",
									"["
											+ session.getVersion()
											+ "|Q-Id]\t[{1}|{2}] Updating duplicate row is failed. Error:{0}",
									new String[] {
											StringUtils2.getMessage(e),
											"SQL ",
											"Transc" },
									"SQL ", "Transc");
						}
						// Rethrowing stops the remaining rows and reaches the outer catch, which
						// rolls back when a transaction is in use.
						throw e;
					} finally {
						if (rs != null) {
							rs.close();
						}
						if (handler != null) {
							handler.close();
						}
					}
				}
				// The commit happens only after every reader row has been applied.
				if (options.useTransaction) {
					session.commit();
				}
			} catch (Exception e2) {
				if (options.useTransaction) {
					session.rollback();
				}
				throw e2;
			} finally {
				session.prepareTable(tableInfo);
				if (options.useTransaction && oldAc) {
					resumeAutoCommit();
				}
			}
			// The success message is only reached when no exception escaped the loop, and it
			// reports the summed update count.
			if (logger != null) {
				logger.logFormat(5,
						"",
						"["
								+ session.getVersion()
								+ "|Q-Id]\t[{1}|{2}] Updating duplicate row is successful. Effected Row: {0}",
						new String[] { collector.count + "",
								"SQL ", "Transc" }, "SQL ",
						"Transc");
			}
		}
		return collector;
	}
	protected String buildKeyedUpdateSql(TableReference tableInfo,
			ColumnInfo2[] columns, Integer[] selList_in) throws Exception {
		UpdateStatement2 cmd = new UpdateStatement2(null);
		CloneableArrayList columns_list = new CloneableArrayList();
		AbstractExpression cond, cond1 = null;
		for (int i1 = 0; i1 < selList_in.length; i1++) {
			if (selList_in[i1] != -1) {
				ColumnInfo2 col = columns[selList_in[i1]];
				if (col.isPrimaryKey()) {
					cond = new ComparisonCondition(new ParameterExpression(
							col.getName()), CompareOperator.EQUAL,
							new ValueExpression("@p" + selList_in[i1]));
					if (cond1 == null)
						cond1 = cond;
					else {
						cond1 = new LogicalExpression(cond1, LogicalOperator.And, cond);
					}
				} else {
					columns_list.add(new ParameterExpression(
							col.getName(), new ValueExpression("@p" + selList_in[i1])));
				}
			}
		}
		cmd.setAssignments(columns_list);
		cmd.setParent(tableInfo);
		cmd.setValueNode(cond1);
		// The built UpdateStatement2 tree is rendered to SQL text through the default dialect.
		DialectBase Impl = DialectBase.createDefault();
		Impl.write((StatementNode) cmd);
		return Impl.toSql();
	}
}
