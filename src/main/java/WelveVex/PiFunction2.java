/*
 * Describes and evaluates a zero-argument PI function. getDescription returns the info markup
 * naming its double output, and format3 returns Math.PI as text.
 */
package WelveVex;

public class PiFunction2 extends FunctionBase implements Function2 {

	public PiFunction2() {
	}

	@Override
	public String getDescription() {
		return "<rsb:info title='PI ( )'"
		    +" desc='Returns the constant value of pi.'>"
		    +"<ns prefix=SqlMath"
		    +"        name=http://www.formatters.example/formatters/string"
		    +" />"
		    +"<output"
		    +" desc='The constant value of pi.'"
		    +" xs:type='double'/>"
		    +"</rsb:info>"
		;
	}

	@Override
	public String format3(final String[] parms) throws DatabaseException {
		// PI accepts no arguments; any argument count other than zero raises a DatabaseException.
		if( parms.length!=0 ) {
			throw ErrorFactory.formatError("LOG","No parameters are accepted.",new Object[]{});
		}
		// String.valueOf gives the shortest text that reads back to the same double,
		// 3.141592653589793.
		return String.valueOf(Math.PI);
	}

}
