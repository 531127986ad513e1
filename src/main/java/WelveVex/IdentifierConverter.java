package WelveVex;

/**
 * Rewrites the SQL text of a statement before it is run, such as a read of a metadata view into
 * the query that answers it.
 */
interface IdentifierConverter {
  String convertName(String sql);
}
