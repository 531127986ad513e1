package WelveVex;

/**
 * How the statements of a batch, and the INSERT and UPDATE statements, hand on null and empty
 * values. The null type is a set of bits, read from the connection's NullValueMode and
 * EmptyValueMode:
 * <pre>
 * 1 a null value is handed on as an empty string (NullValueMode=Empty)
 * 2 an empty string is handed on as null (EmptyValueMode=Null)
 * </pre>
 * Statement type 1 is INSERT and 2 is UPDATE, as the batch runners receive them in onProgress.
 */
final class BatchUpdateHelper {

	static final int NULL_AS_EMPTY = 1;

	static final int EMPTY_AS_NULL = 2;

	private BatchUpdateHelper() {
	}

	/**
	 * The null type that the batch runner gets for the statement type.
	 */
	static int create(ProviderConnection connection, int statementType) {
		return getNullType(connection, statementType);
	}

	/**
	 * The null type of the connection for the statement type (1 INSERT, 2 UPDATE); both types
	 * follow the same modes. 0 when values are handed on as they are.
	 */
	static int getNullType(CDataConnection connection, int statementType) {
		ValueMode nullMode = ValueMode.DEFAULT_NULL;
		ValueMode emptyMode = ValueMode.DEFAULT_EMPTY;
		if (connection instanceof ProviderConnection) {
			nullMode = ((ProviderConnection) connection).nullValueMode;
			emptyMode = ((ProviderConnection) connection).emptyValueMode;
		}
		int nullType = 0;
		if (nullMode == ValueMode.EMPTY) {
			nullType |= NULL_AS_EMPTY;
		}
		if (emptyMode == ValueMode.NULL) {
			nullType |= EMPTY_AS_NULL;
		}
		return nullType;
	}

	/**
	 * The value as it is handed on under the null type: a null as "" with NULL_AS_EMPTY, an empty
	 * string as null with EMPTY_AS_NULL; any other value is kept.
	 */
	static Object applyNullHandling(Object value, int nullType) {
		if (value == null) {
			return ((nullType & NULL_AS_EMPTY) != 0) ? "" : null;
		}
		if ("".equals(value) && (nullType & EMPTY_AS_NULL) != 0) {
			return null;
		}
		return value;
	}

	/**
	 * The value of a NULL literal under the null type.
	 */
	static Object nullValue(Object value, int nullType) {
		return applyNullHandling(value, nullType);
	}

	/**
	 * The SQL text of a value under the null type: null, or the value as text.
	 */
	static String toSqlValue(Object value, int nullType) {
		Object handled = applyNullHandling(value, nullType);
		return (handled == null) ? null : handled.toString();
	}

	/**
	 * An UPDATE or DELETE in a batch is run row by row on the rows that its WHERE clause selects;
	 * without a WHERE clause it is refused unless the AllowUpdatesWithoutKey option is set.
	 */
	static void validateBatchKeys(ParsedStatement statement, CDataConnection connection) throws Exception {
		if (statement == null) {
			return;
		}
		StatementNode target = statement.asUpdate();
		String kind = "UPDATE";
		if (target == null) {
			target = statement.asDelete();
			kind = "DELETE";
		}
		if (target != null && target.getWhere() == null
				&& !connection.getOptionBoolean(ConnectorProperty.AllowUpdatesWithoutKey, false)) {
			throw Messages3.create("Batch", "A batch {0} statement needs a WHERE clause.", new Object[] { kind });
		}
	}
}
