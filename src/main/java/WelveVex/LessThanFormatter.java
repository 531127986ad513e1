/*
 * Formatter that compares the attribute value with a numeric parameter and returns "true" or
 * "false", or caller-supplied replacements for them; getDescription carries the usage text as info
 * markup.
 */
package WelveVex;

public class LessThanFormatter extends FunctionBase3 implements Function2
{
    
    @Override
    public String getDescription()
    {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this)).append("(value[, ifless][, ifnotless])]' desc='Returns true (or ifless) if the attribute value is less than the parameter value, false (or ifnotless) otherwise.'>").append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />").append("<input name='value' desc='The numeric value to compare with the attribute value.' required='true' /><input name='ifless'    desc='The optional value returned if the attribute value is less than the parameter value.' default='true'  /><input name='ifnotless' desc='The optional value returned if the attribute value is not less than the parameter value.' default='false' /><output desc='The string true/false or ifless/ifnotless as described.'/></rsb:info>").toString();
    }
    
    
    @Override
    public String formatSingle(String val, String[] params) throws DatabaseException
    {
        // 注釈：入力データ数は形式1個以上
        if (params.length < 1)
        {
            throw new DatabaseException(StringUtils2.nameOf(this), "You must set one parameter.");
        }

        // 注釈：1枚目は数値、2枚目(あれば）は数値
        double lval = StringUtils2.toDouble(val, 0d);
        // Both sides parse with a default of 0, so a non-numeric value compares as 0. Example:
        // value "3" with params ["5"] gives "true"; with ["5", "lo", "hi"] it gives "lo"; value
        // "7" with the same params gives "hi".
        double rval = StringUtils2.toDouble(params[0], 0d);

        String trues = params!=null && params.length>1 ? params[1] : "true";
        String falses = params!=null && params.length>2 ? params[2] : "false";

        return lval < rval ? trues : falses;
    }
    
}
