/*
 * Dialect variant that names its own driver class, returns a new instance of itself as its shared
 * dialect, and gives "?" as its null value.
 */
package WelveVex;

class OracleOciDriverInfo extends OracleDialect {
	
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.oracleoci.OracleOciDriver";

	@Override
	public String getDefaultDriverClassName() {
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect getSharedDialect() {
        return new OracleOciDriverInfo();
	}
	
	@Override
	public String getNullValue() {
	    return "?";
	}

}
