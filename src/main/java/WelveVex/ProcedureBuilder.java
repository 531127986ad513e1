package WelveVex;

/**
 * Writes the param_list of a stored procedure as mysql.proc holds it: each parameter as its
 * mode, name and column type, separated by commas (for example "IN id INT(11),OUT total
 * DECIMAL(10)"). Parameters that are neither IN, OUT nor INOUT (a return value) are left out.
 */
final class ProcedureBuilder
{
	private String name;
	private ProcedureParamInfo[] params = new ProcedureParamInfo[0];

	/**
	 * The procedure the parameters belong to.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public void setParams(ProcedureParamInfo[] params)
	{
		this.params = (params == null) ? new ProcedureParamInfo[0] : params;
	}

	public String buildParamList()
	{
		StringBuilder list = new StringBuilder();
		for (ProcedureParamInfo param : params)
		{
			// parameter mode codes: 1 = IN, 4 = OUT, 2 = INOUT
			String mode;
			if (1 == param.getMode())
				mode = "IN";
			else if (4 == param.getMode())
				mode = "OUT";
			else if (2 == param.getMode())
				mode = "INOUT";
			else
				continue;
			if (list.length() > 0)
				list.append(',');
			list.append(mode).append(' ').append(param.getName()).append(' ')
				.append(MysqlTypes.toColumnDefinition(param.getSqlType(), param.getLength(), true));
		}
		return list.toString();
	}
}
