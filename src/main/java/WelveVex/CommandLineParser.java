/*
 * Parses an argument array against an option definition list. It stores option values on the
 * ParamDescriptor entries and returns the options it saw, in command-line order. Any argument
 * starting with a dash must name a known option, or parsing fails; other arguments are skipped
 * unless an option takes them as its value. A final pass rejects any entry that reports itself
 * present but holds no values.
 */
package WelveVex;

public class CommandLineParser
{
  private NameValueList result;
  private EntryList definition;
  
  public NameValueList parse(EntryList entries, String[] arguments)
    throws DatabaseException
  {
    // Clears values left from an earlier call, because the descriptors belong to the caller's
    // EntryList and persist between parses.
    for (ParamDescriptor entry : entries.getEntries()) {
      entry.clearValues();
    }
    definition = entries;
    result = new NameValueList();
    if (arguments == null) {
      arguments = new String[0];
    }
    for (int i = 0; i < arguments.length; i++)
    {
      String arg = arguments[i];
      if ((arg.startsWith("--")) || (arg.startsWith("-")))
      {
        String opt = arg;
        if (!entries.contains(opt)) {
          throw new DatabaseException("CommandLineParser", StringUtils2.format(ResourceStrings.unknownOption, new String[] { opt }));
        }
        ParamDescriptor cli = definition.find(opt);
        if (cli.takesArgs())
        {
          // For the last argument there is no next token, so opt2 is null and a non-hidden option
          // that takes arguments fails.
          String opt2 = i < arguments.length - 1 ? arguments[(i + 1)] : null;
          
          // The next argument is a value unless it is itself a known option.
          boolean check = (opt2 != null) && (((!opt2.startsWith("--")) && (!opt2.startsWith("-"))) || (!entries.contains(opt2)));
          if (check)
          {
            cli.addValue(ArgumentText.normalize(opt2));
            i++;
          }
          else if (!cli.isHidden())
          {
            throw new DatabaseException("CommandLineParser", StringUtils2.format(ResourceStrings.missingValue, new String[] { opt }));
          }
        }
        result.add(cli);
      }
    }
    for (ParamDescriptor entry : definition.getEntries()) {
      if ((entry.isPresent()) && (0 == entry.getValues().size())) {
        throw new DatabaseException("CommandLineParser", StringUtils2.format(ResourceStrings.missingValue, new String[] { entry.getLongName() }));
      }
    }
    return result;
  }
}
