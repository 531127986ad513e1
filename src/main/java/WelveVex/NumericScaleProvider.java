/*
 * Works out a column's numeric scale from a metadata row that has DataType and NumericScale
 * columns, and reports its own result type as an INTEGER conversion.
 */
package WelveVex;

import java.sql.Types;

class NumericScaleProvider extends StreamHandlerAdapter {


    private ConversionInfo cachedInfo;


    @Override
    public Object execute(EvaluationContext statement, ResultSet2 rs) throws Exception {

        int dataType = -1;
        int i;
        int scale = -1;

        // Look the columns up by name, their positions may differ.
        ColumnInfoList hdrs = new ColumnInfoList(rs.getColumns());

        // get DataType
        i = hdrs.indexOfColumn("DataType", null);
        if (i > -1)
        {
            dataType = ((Integer)rs.getValue(i, Types.INTEGER)).intValue();
        }

        // get NumericScale
        i = hdrs.indexOfColumn("NumericScale", null);
        if (i > -1)
        {
            // A missing column leaves scale at -1, which is also the default given to toInt, and
            // either way the result is null.
            scale = StringUtils2.toInt(((String)rs.getValue(i, Types.VARCHAR)), -1);
        }

        //check for catches:
        if (scale > -1)
        {
            // When a scale is present, integer types give 0, decimal and floating types give the
            // scale, and any other type gives null; DECIMAL with "2" returns 2, and INTEGER with
            // "2" returns 0.
            switch (dataType)
            {
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                    // don't allow a scale for non-decimal values.
                    return 0;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    // these support scale
                    return scale;
                default:
                    break;
            }
        }
        return null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConversionInfo prepare( EvaluationContext cursor ) throws Exception
    {
        // The conversion info is built on the first call and reused afterwards, whatever cursor is
        // passed later.
        if ( cachedInfo == null ) {
            int[] vals = JavaTypeMapper.mapTypes( cursor.getSchema(), Types.INTEGER, null, null, null, false);
            cachedInfo = new ConversionInfo(Types.INTEGER, vals[0], vals[1], vals[2]);
        }
        return cachedInfo;
    }
}
