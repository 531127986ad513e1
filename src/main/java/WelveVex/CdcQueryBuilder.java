/*
 * Builds the SQL Server change-data-capture query that reads a table's change rows between two log
 * sequence numbers, and wraps the resulting stream in an EndMarkerResultSet. Each change row
 * yields its LSN as a position string, the update key columns, an active flag that is false for
 * deletes, and the commit time.
 */
package WelveVex;

import java.util.ArrayList;

class CdcQueryBuilder extends CdcPositionTracker {
    public CdcQueryBuilder(BaseDatabase connector) {
        super(connector);
    }

    @Override
    public ResultSet2 openStream(CdcReader conn, ParamList params) throws Exception {
        ResultSet2 stream = super.openStream(conn, params);
        return new EndMarkerResultSet(stream);
    }

    @Override
    protected String buildChangeQuery(SettingsBean settings, ArrayList<String> updateKeys, ArrayList<String> cachedPks) {
        // The change table is cdc.<label>_CT, the capture-instance table named after the settings
        // label.
        String table = buildQualifiedName(null, "cdc", settings.getLabel() + "_CT");
        StringBuilder result = new StringBuilder();
        // Style 1 of convert renders the binary LSN as a 0x-prefixed hexadecimal string.
        result.append("select convert(varchar(32), __$start_lsn, 1) as ").append("position")
                .append(", ");

        for (int i = 0; i < updateKeys.size(); i++) {
            result.append(connector.quoteIdentifier(updateKeys.get(i)));
            if (i != updateKeys.size() - 1) {
                result.append(", ");
            }
        }
        result.append(", ");
        // Operation 1 is a delete in SQL Server CDC, so deleted rows get 0 and inserts and updates
        // get 1.
        result.append("cast ((CASE __$operation WHEN 1 THEN 0 else 1 END) as BIT) as ")
                .append("_cdatasync_active").append(", ");
        // The LSN's commit time is given the database server's current time-zone offset.
        result.append("TODATETIMEOFFSET(sys.fn_cdc_map_lsn_to_time([__$start_lsn]), DATEPART(TZOFFSET, SYSDATETIMEOFFSET())) as ")
                .append("_cdatasync_start");
        result.append(" from ");

        // With cached key columns, rows are numbered per key from the newest change down and only
        // row 1 is kept, so each key appears once with its latest change.
        if(cachedPks != null && cachedPks.size() > 0) {
            result.append("(select *, ROW_NUMBER() over(partition by ");
            for (int i = 0; i < cachedPks.size(); i++) {
                result.append(cachedPks.get(i));
                if (i != cachedPks.size() - 1) {
                    result.append(", ");
                }
            }
            // Command id breaks ties between changes that share one start LSN.
            result.append(" order by __$start_lsn desc, __$command_id desc) as lastIndex");

            result.append(" from ").append(table);
            result.append(" join cdc.lsn_time_mapping on ");
            result.append(table).append(".[__$start_lsn]");
            result.append(" = ");
            result.append("cdc.lsn_time_mapping.start_lsn");
            // Operation 3 is the before-image of an update, so only the after-image of each update
            // is read.
            result.append(" where __$operation != 3");
            // getName is an exclusive lower LSN bound and getValue an inclusive upper bound; each
            // is appended as literal SQL text and skipped when empty.
            if (!StringUtil2.isNullOrEmpty(settings.getName())) {
                result.append(" and __$start_lsn > ");
                result.append(settings.getName());
            }
            if (!StringUtil2.isNullOrEmpty(settings.getValue())) {
                result.append(" and __$start_lsn <= ");
                result.append(settings.getValue());
            }
            result.append(") temp where temp.lastIndex = 1");
        }
        else{
            result.append(table);
            result.append(" join cdc.lsn_time_mapping on ");
            result.append(table).append(".[__$start_lsn]");
            result.append(" = ");
            result.append("cdc.lsn_time_mapping.start_lsn ");
            result.append("where __$operation != 3");

            if (!StringUtil2.isNullOrEmpty(settings.getName())) {
                result.append(" and __$start_lsn > ");
                result.append(settings.getName());
            }
            if (!StringUtil2.isNullOrEmpty(settings.getValue())) {
                result.append(" and __$start_lsn <= ");
                result.append(settings.getValue());
            }
        }
        return result.toString();
    }
}
