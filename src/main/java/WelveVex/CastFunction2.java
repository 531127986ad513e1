/*
 * Evaluates the arguments of a CAST call into a ConversionInfo for the target type. The second
 * argument is read as a type name and matched case-insensitively against a fixed list of aliases,
 * each picking a numeric type code. The optional third and fourth arguments become length,
 * precision or scale, depending on the type. These are passed as strings to JavaTypeMapper, whose
 * three results complete the ConversionInfo cached in the instance.
 */
package WelveVex;

import java.util.List;

final class CastFunction2 extends FormulaFunction
{
 /**
  * Filled on the first prepare call and returned unchanged afterwards, so the type arguments are
  * evaluated only once per instance.
  */
 private ConversionInfo conversionInfo;
 public CastFunction2(FunctionExpression func, List<StreamHandler> args)
 {
  super(func, "CAST", args);
 }
 @Override
 public ConversionInfo prepare(EvaluationContext context) throws Exception
 {
  if (this.conversionInfo == null)
  {
   int numarg = argCount();
   Object sizeArg = null;
   Object scaleArg = null;
   // With four or more arguments both the size and the scale are evaluated; with exactly three
   // only the size is, and scaleArg stays null.
   if (numarg >= 4)
   {
    sizeArg = argNode(2).execute(context, null);
    scaleArg = argNode(3).execute(context, null);
   }
   else if (numarg >= 3)
    sizeArg = argNode(2).execute(context, null);
   if (numarg >= 2)
   {
    // The type name must evaluate to a String; any other value fails the cast.
    String typename = (String)argNode(1).execute(context, null);
    Object length = null;
    Object precision = null;
    Object scale = null;
    int sqlType;
    if (StringUtils2.equalsIgnoreCase(typename, "varchar") || StringUtils2.equalsIgnoreCase(typename, "string") || StringUtils2.equalsIgnoreCase(typename, "nvarchar") || StringUtils2.equalsIgnoreCase(typename, "nchar") || StringUtils2.equalsIgnoreCase(typename, "char"))
    {
     sqlType = 12;
     length = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "tinyint"))
    {
     sqlType = -6;
     precision = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "short") || StringUtils2.equalsIgnoreCase(typename, "smallint"))
    {
     sqlType = 5;
     precision = sizeArg;
    }
    else if (StringUtils2.startsWith(StringUtils2.stripSuffix(typename), "int", true))
    {
     sqlType = 4;
     precision = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "long") || StringUtils2.equalsIgnoreCase(typename, "bigint"))
    {
     sqlType = -5;
     precision = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "real"))
    {
     sqlType = 6;
     precision = sizeArg;
     scale = scaleArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "double") || StringUtils2.equalsIgnoreCase(typename, "float"))
    {
     sqlType = 8;
     precision = sizeArg;
     scale = scaleArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "decimal") || StringUtils2.equalsIgnoreCase(typename, "numeric") || StringUtils2.equalsIgnoreCase(typename, "number"))
    {
     sqlType = 3;
     precision = sizeArg;
     scale = scaleArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "bool") || StringUtils2.equalsIgnoreCase(typename, "boolean"))
    {
     sqlType = 16;
    }
    else if (StringUtils2.startsWith(StringUtils2.stripSuffix(typename), "datetime", true) || StringUtils2.equalsIgnoreCase(typename, "timestamp"))
    {
     sqlType = 93;
     scale = sizeArg;
    }
    else if (StringUtils2.startsWith(StringUtils2.stripSuffix(typename), "date", true))
    {
     sqlType = 91;
     scale = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "time"))
    {
     sqlType = 92;
     scale = sizeArg;
    }
    else if (StringUtils2.equalsIgnoreCase(typename, "guid") || StringUtils2.equalsIgnoreCase(typename, "uuid"))
    {
     sqlType = 66647;
     length = sizeArg;
    }
    else
    {
     if (StringUtils2.equalsIgnoreCase(typename, "binary") || StringUtils2.equalsIgnoreCase(typename, "varbinary") || StringUtils2.equalsIgnoreCase(typename, "longvarbinary"))
      throw Messages3.createError("sql:function", "{0} is not supported as a target type for CAST.", new Object[] {
       typename
      });
     throw Messages3.createError("sql:function", "Unknown datatype: {0}.", new Object[] {
      typename
     });
    }
    // Example: CAST(x, 'decimal', 10, 2) gives code 3 with precision "10", scale "2" and no
    // length; unused parts are passed as null.
    int[] pairs = JavaTypeMapper.mapTypes(context.getSettings(), sqlType, length == null ? null : ("" + length), precision == null ? null : ("" + precision), scale == null ? null : ("" + scale), false);
    this.conversionInfo = new ConversionInfo(sqlType, pairs[0], pairs[1], pairs[2]);
   }
   // Reached with conversionInfo still null only when fewer than two arguments were given.
   if (this.conversionInfo == null)
    throw Messages3.createError("Formula", "Invalid CASE expression.", new Object[0]);
  }
  return this.conversionInfo;
 }
}
