/*
 * Renders a parsed CREATE USER statement back to SQL text, keeping the IF NOT EXISTS flag and user
 * name but always showing the password as '*****'; any other statement type gives an empty string.
 */
package WelveVex;

final class CreateUserCommand extends SensitiveParamFilter
{
  @Override
  public String filter()
  {
    if (!(context instanceof CreateUserStatement)) {
      return "";
    }
    StringBuilder s = new StringBuilder();
    CreateUserStatement stmt = (CreateUserStatement)context;

    s.append("CREATE USER ");
    if (stmt.isIfNotExists()) {
      s.append("IF NOT EXISTS ");
    }
    s.append(stmt.getUserName());
    s.append(" IDENTIFIED BY '*****'");

    return s.toString();
  }
}
