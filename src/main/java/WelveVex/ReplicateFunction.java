/*
 * Implements REPLICATE: format3 repeats the first argument the number of times given by the
 * second, so ("ab", "3") gives "ababab".
 */
package WelveVex;

/**
 * Function that repeats a string value a specified number of times.
 */
public class ReplicateFunction extends FormatterBase implements Function2 {

    @Override
    public String getDescription() {
        return "<rsb:info title='REPLICATE ( string_expression ,integer_expression ) ' " +
               "desc='Repeats the string value the specified number of times.'>" +
               "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
               "<input name='string_expression' desc='The string to replicate.' req='true' />" +
               "<input name='integer_expression' desc='The repeat count.' req='true' />" +
               "<output desc='The replicated string.'/>" +
               "</rsb:info>";
    }


    @Override
    public String format3(String[] values) throws DatabaseException {
        // Exactly two arguments are required; any other count raises a format error.
        if (values.length != 2) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this),
                                "You must set two parameters.", new Object[0]);
        }
        // A null string returns an empty result before the count is parsed, so an invalid count is
        // not reported in that case.
        if (values[0] == null)
            return "";
        
        int repeatNum = 0;
        try {
        // A count that is not an integer, such as "2.5" or null, raises the error below.
        repeatNum = Integer.parseInt(values[1]);
        }catch(Exception e) {
            throw ErrorFactory.formatError("replicate",
                                "You must provide a positive number for the repeat count.", new Object[0]);	
        }
        // Zero or negative counts return null rather than an empty string.
        if(repeatNum <1)
            return null;
       
        
        StringBuffer sb = new StringBuffer();
        String parm  = values[0];
        
        while(repeatNum >0){
        	sb.append(parm);
        	repeatNum--;
        }
        
        return sb.toString();
        
    }
  
}
