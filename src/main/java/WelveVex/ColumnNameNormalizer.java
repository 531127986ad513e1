/*
 * Rewrites column references in a parsed query so that each column name becomes an alias,
 * optionally without vowels and cut to a maximum length. rewriteCall keeps one alias per
 * table-and-column pair in m_htColumnAliases, so a column met again reuses its alias. Subqueries
 * held in FieldRef nodes are cloned and rewritten the same way. normalizeName derives each alias,
 * and isConflict and resolveConflict keep aliases unique within one table by swapping trailing
 * characters for digits.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

class ColumnNameNormalizer extends RewritingVisitor
{

	private static final String[] VOWELS;
	private boolean m_bRemoveVowels;
	/**
	 * A value of -1 turns off both truncation and the conflict check in normalizeName.
	 */
	private int m_iMaxLength;
	private Hashtable<String, String> m_htColumnAliases;

	public ColumnNameNormalizer() throws DatabaseException
	{
		m_htColumnAliases = new Hashtable<String, String>();
	}

	public void setMaxLength(int maxLength)
	{
		m_iMaxLength = maxLength;
	}

	public void setRemoveVowels(boolean removeVowels)
	{
		m_bRemoveVowels = removeVowels;
	}

	@Override
	protected NamedNode rewriteCall(NamedNode node) throws Exception
	{
		TableReference namespace;
		TableReference info;
		String columnName;
		String key;
		String alias;
		Object result;
		ParsedStatement statement;
		Query tree;
		if (node instanceof ParameterExpression)
		{
			namespace = node.getNamespace();
			info = currentNode.resolveTable(namespace == null ? null: namespace.getTable());
			columnName = node.getName();
			// The key is the normalized quoted table name plus the column in brackets, so equal
			// column names in different tables get separate aliases.
			key = StringUtil2.normalizeKey(info.getQuoted() + "[" + columnName + "]");
			if (m_htColumnAliases.containsKey(key))
			{
				alias = m_htColumnAliases.get(key);
			}
			else
			{
				alias = normalizeName(m_htColumnAliases, info, columnName, m_iMaxLength, m_bRemoveVowels);
				m_htColumnAliases.put(key, alias);
			}
			// A reference found in the select list keeps its own alias, while any other reference
			// is rebuilt without one.
			result = currentNode.getSelectList().indexOf(node) > -1 ?
									new ParameterExpression(node.getNamespace(), alias, node.getAlias(), node.getParent()):
									new ParameterExpression(node.getNamespace(), alias, node.getParent());
		}
		else
		{
			if (node instanceof FieldRef)
			{
				tree = (Query) ((ValueWrapper) node.getChild()).getValue().clone();
				statement = new ParsedStatement(tree);
				// Only the clone is rewritten, and the original node is kept when rewriteQuery
				// returns false.
				result = rewriteQuery(statement) ?
									new FieldRef(node.getAlias(), new ValueWrapper(tree)):
									node;
			}
			else
			{
				result = super.rewriteCall(node);
			}
		}
		return (NamedNode) result;
	}

	public static String normalizeName(Hashtable<String, String> columnAliases, TableReference table, String queryColName, int maxLength, boolean removeVowels) throws Exception
	{
		String result;
		result = queryColName;
		String[] vowels;
		int count;
		int index;
		String ch;
		if (removeVowels)
		{
			vowels = VOWELS;
			count = vowels.length;
			index = 0;
			while (index < count)
			{
				ch = vowels[index];
				result = result.replace(ch, "");
				index++;
			}
		}
		int limit;
		if (maxLength != -1)
		{
			// Truncation keeps maxLength - 1 characters. With maxLength 5 and vowels removed,
			// CustomerName becomes CstmrNm and then Cstm.
			limit = --maxLength;
			if (limit > 0 && result.length() > limit)
			{
				result = result.substring(0, limit);
			}
			if (isConflict(columnAliases, table, result))
			{
				result = resolveConflict(columnAliases, table, result, limit);
				if (result == null)
				{
					throw Messages3.createError("ColumnNameNormalizer", "Cannot resolve the conflicted column [{0}]", new Object[]{queryColName});
				}
			}
		}
		return result;
	}

	// True when another column of the same table already uses the alias.
	private static boolean isConflict(Hashtable<String, String> columnAliases, TableReference info, String alias)
	{
		String prefix;
		String key;
		if (columnAliases != null)
		{
			prefix = StringUtil2.normalizeKey(info.getQuoted() + "[");
			Enumeration keys = columnAliases.keys();
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				if (StringUtil2.equalsIgnoreCase(alias, columnAliases.get(key)) &&
						key.length() > prefix.length() &&
						StringUtil2.equalsIgnoreCase(prefix, key.substring(0, prefix.length())))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static String resolveConflict(Hashtable<String, String> columnAliases, TableReference info, String alias, int maxLen) throws Exception
	{
		int moreLen;
		int i;
		String base;
		String candidate;
		if (StringUtil2.isEmpty(alias))
		{
			return null;
		}
		// Drops the last character and tries digit suffixes that still fit. For Cstm with maxLen
		// 4, the base Cst leaves room for one digit, so Cst0 to Cst9 are tried. If all of them
		// clash, the call repeats on Cst and tries Cs0 to Cs99. An empty alias ends the search
		// with null.
		base = alias.substring(0, alias.length() - 1);
		moreLen = maxLen - base.length();
		i = 0;
		while ((i + "").length() <= moreLen)
		{
			candidate = base + i;
			if (!isConflict(columnAliases, info, candidate))
			{
				return candidate;
			}
			i++;
		}
		return resolveConflict(columnAliases, info, base, maxLen);
	}

	static
	{
		VOWELS = (new String[] {
		"a", "e", "i", "o", "u", "y", "A", "E", 
		"I", "O", "U", "Y"
		});
	}

}
