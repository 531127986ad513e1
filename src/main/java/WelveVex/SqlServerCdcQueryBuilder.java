package WelveVex;

import java.util.ArrayList;

/**
 * Builds a SQL Server change-data-capture query on cdc.<label>_CT that returns each row's start
 * LSN as a varchar position, a deleted flag and the requested columns. Rows with __$operation 3
 * are left out, and the mapping's name and value, when set, bound __$start_lsn as an exclusive
 * lower and an inclusive upper limit.
 */
class SqlServerCdcQueryBuilder extends CdcPositionTracker {

	public SqlServerCdcQueryBuilder(BaseDatabase c) {
		super(c);
	}
		
	@Override
	protected String buildChangeQuery(SettingsBean mapping, ArrayList<String> ncols, ArrayList<String> indexes) {
		
		String origin = buildQualifiedName(null, "cdc", mapping.getLabel() + "_CT");
		final StringBuilder builder = new StringBuilder();
		
		builder.append("select convert(varchar(32), __$start_lsn, 1) as ").append("position").append(", ");
		// Operation 1 becomes deleted = 1; every other kept operation becomes 0.
		builder.append("cast ((CASE __$operation WHEN 1 THEN 1 else 0 END) as BIT) as ").append("_cdatasync_deleted").append(", ");
	
		for (int i = 0; i < ncols.size(); i ++) {
			builder.append(connector.quoteIdentifier(ncols.get(i)));
			if (i != ncols.size() - 1) {
				builder.append(", ");
			}
		}
		
		builder.append(" from ");
		
		// With index columns, ROW_NUMBER partitioned by them and ordered by newest LSN, then
		// command id, keeps only the latest change per key (lastIndex = 1).
		if (indexes != null && indexes.size() > 0) { // we have some index columns
            // form the sub-query
			builder.append("(select *, ROW_NUMBER() over(partition by ");
			for (int j = 0; j < indexes.size(); j ++) {
				builder.append(indexes.get(j));
				if (j != indexes.size() - 1) {
					builder.append(", ");
				}
			}
			 
			builder.append(" order by __$start_lsn desc, __$command_id desc) as lastIndex from ").append(origin);
			builder.append(" where __$operation != 3");
			
			if (!StringUtils2.isNullOrEmpty(mapping.getName())) {
				builder.append(" and __$start_lsn > ").append(mapping.getName());
			}
			
			if (!StringUtils2.isNullOrEmpty(mapping.getValue())) {
				builder.append(" and __$start_lsn <= ").append(mapping.getValue());
			}
			 
			builder.append(") temp where temp.lastIndex = 1");
		} else {
			// Without index columns, every matching change row is returned.
			builder.append(origin);
			builder.append(" where __$operation != 3");
			if (!StringUtils2.isNullOrEmpty(mapping.getName())) {
				builder.append(" and __$start_lsn > ").append(mapping.getName());
			}
			
			if (!StringUtils2.isNullOrEmpty(mapping.getValue())) {
				builder.append(" and __$start_lsn <= ").append(mapping.getValue());
			}
		}
		
		return builder.toString();
	}
}
