/*
 * Works out, once per instance, the result type of a MOD formula from the types of its two
 * operands, and caches the matching conversion info.
 */
package WelveVex;

import java.util.List;

final class ModFunction extends FormulaFunction
{

    private ConversionInfo result;


    public ModFunction(FunctionExpression call, List<StreamHandler> args)
    {
        super(call, "MOD", args);
    }


    @Override
    public ConversionInfo prepare(EvaluationContext context)
        throws Exception
    {
        // The result is cached after the first call. Later calls return it without preparing the
        // arguments again, whatever context they pass.
        if(result == null)
        {
            int ltype = argNode(0).prepare(context).type;
            int rtype = argNode(1).prepare(context).type;
            int type = -99;
            // Types 8, 6 and -5 win, in that order, if either side has them, while 5 and 4 need
            // both sides equal. For example, 4 with 6 gives 6, but 5 with 4 matches nothing and
            // throws.
            if(ltype == 8 || rtype == 8)
                type = 8;
            else
            if(ltype == 6 || rtype == 6)
                type = 6;
            else
            if(ltype == -5 || rtype == -5)
                type = -5;
            else
            if(ltype == 5 && rtype == 5)
                type = 5;
            else
            if(ltype == 4 && rtype == 4)
                type = 4;
            if(type == -99)
                throw Messages3.create("Formula", "Invalid MOD expression.", new Object[0]);
            int format[] = JavaTypeMapper.resolveTypes(context.getSettings(), type, null, null, null, false);
            result = new ConversionInfo(type, format[0], format[1], format[2]);
        }
        return result;
    }
}
