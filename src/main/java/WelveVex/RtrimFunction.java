/*
 * SQL RTRIM: checks the argument count against the base class limits, converts the first argument
 * to a string and returns StringUtils2.rtrim of it.
 */
package WelveVex;

import java.sql.Types;

public class RtrimFunction extends BaseFunction {
	
	public RtrimFunction() {
		super("RTRIM", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object invoke(FunctionCallContext context, Object[] argV) throws Exception
	{
		checkArgumentCount(argV);
		
		Object strt = BaseObject.convertToString(argV[0], (String)null);
		return StringUtils2.rtrim(strt);
	}

}
