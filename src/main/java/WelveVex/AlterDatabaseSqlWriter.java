package WelveVex;

/**
 * Renders ALTER DATABASE and ALTER USER text with sensitive values masked: the DBURL option's
 * secrets and the password.
 */
final class AlterDatabaseSqlWriter extends SensitiveParamFilter
{
    @Override
    public String filter()
    {
        // Any other context renders as an empty string.
        if(!(this.context instanceof AlterDatabaseStatement))
            return "";

        final AlterDatabaseStatement db = (AlterDatabaseStatement)this.context;
        final StringBuilder buffer = new StringBuilder();

        if(db.isUser())
        {
            buffer.append("ALTER USER ").append(db.getName());
            buffer.append(" IDENTIFIED BY '*****'");
            return buffer.toString();
        }

        buffer.append("ALTER DATABASE ").append(db.getName());

        final StringBuilder options = new StringBuilder();
        for (int a = 0; a < db.getOptionCount(); a++)
        {
            if(options.length() > 0)
                options.append(", ");

            KeyValuePair3 option = db.getOption(a);
            options.append(option.name).append(" = '");
            if(StringUtils2.equalsIgnoreCase("DBURL", option.name))
                options.append(StringUtils2.maskValues((String)option.value, SENSITIVE_NAMES));
            else
                options.append(option.value);
            options.append("'");
        }

        buffer.append(" ").append(options.toString());
        return buffer.toString();
    }
}
