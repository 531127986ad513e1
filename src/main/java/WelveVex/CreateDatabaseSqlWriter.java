/*
 * Rebuilds a CREATE DATABASE statement from the parsed statement in the context, writing each
 * option as name = 'value' and masking sensitive entries inside a DBURL option's value.
 */
package WelveVex;

final class CreateDatabaseSqlWriter extends SensitiveParamFilter
{
    @Override
    public String filter()
    {
        // Any other context yields an empty string instead of SQL.
        if(!(this.context instanceof CreateDatabaseStatement))
            return "";

        final CreateDatabaseStatement db = (CreateDatabaseStatement)this.context;
        final StringBuilder buffer = new StringBuilder();

        buffer.append("CREATE DATABASE ");

        if(db.isIfNotExists())
            buffer.append("IF NOT EXISTS ");

        buffer.append(db.getDatabaseName());

        final StringBuilder options = new StringBuilder();

        // Options are comma-separated. For example, A=1 and B=2 give "A = '1', B = '2'".
        for (int a = 0; a < db.getOptionCount(); a++)
        {
            if(options.length() > 0)
                options.append(", ");

            KeyValuePair3 option = db.getOption(a);
            options.append(option.name).append(" = '");

            // The name match ignores case, and only this option's value is masked; its value must
            // be a String for the cast.
            if(StringUtils2.equalsIgnoreCase("DBURL", option.name))
            {
                String text =
                    StringUtils2.maskValues((String)option.value, SENSITIVE_NAMES);

                options.append(text);
            }
            else
                options.append(option.value);

            options.append("'");
        }

        // The space is appended even with no options, so the result then ends in a trailing space.
        buffer.append(" ").append(options.toString());
        return buffer.toString();
    }
}
