/*
 * Defines the sys_connection_props metadata table and produces its rows from the property list of
 * a driver platform. initColumns lays out 19 columns at the fixed index constants; fetchColumns
 * reads the platform, IsSessionProperty and Visible values from the query, walks that platform's
 * property cursor, and copies cursor fields into row buffers ordered by the same constants. One
 * mode lists session properties only; the other lists every property, with hidden and visibility
 * filtering and masking of sensitive values.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysConnectionProperties extends ColumnSet2 {
    /**
     * Each constant is both a column position and a slot in every row buffer; they run 0–18
     * without gaps, and columnOffset is derived from the last one.
     */
    public static final int
            nameIndex = 0,
            shortDescriptionIndex = 1,
            typeIndex = 2,
            valuesIndex = 3,
            defaultIndex = 4,
            categoryIndex = 5,
            requiredIndex = 6,
            valueIndex = 7,
            sessionPropertyIndex = 8,
            sensitivityIndex = 9,
            propertyNameIndex = 10,
            ordinalIndex = 11,
            catOrdinalIndex = 12,
            hierarchyIndex = 13,
            visibleIndex = 14,
            etcIndex = 15,
            platformIndex = 16,
            aliasIndex = 17,
            userCredentialIndex = 18
            ;

    public SysConnectionProperties() throws Exception {
        super("sys_connection_props");
    }

    @Override
    public void initColumns() throws Exception {
        // columnOffset is 19 and columnDefs is empty, so the array holds exactly the 19 fixed
        // columns.
        columnOffset = userCredentialIndex + 1;
        columnDefs = new TypeInfo2[]
        {
        };
        columns = new ColumnInfo2[columnOffset + columnDefs.length];
        columns[nameIndex] = createVarchar(nameIndex, "Name", 255);
        columns[shortDescriptionIndex] = createVarchar(shortDescriptionIndex, "ShortDescription", 2000);
        columns[typeIndex] = createVarchar(typeIndex, "Type", 255);
        columns[valuesIndex] = createVarchar(valuesIndex, "Values", 2000);
        columns[defaultIndex] = createVarchar(defaultIndex, "Default", 2000);
        columns[categoryIndex] = createVarchar(categoryIndex, "Category", 255);
        columns[requiredIndex] = createBoolean(requiredIndex, "Required");
        columns[valueIndex] = createVarchar(valueIndex, "Value", 2000);
        columns[sessionPropertyIndex] = createVarchar(sessionPropertyIndex, "IsSessionProperty", 255);
        columns[sensitivityIndex] = createVarchar(sensitivityIndex, "Sensitivity", 255);
        columns[propertyNameIndex] = createVarchar(propertyNameIndex, "PropertyName", 255);
        columns[ordinalIndex] = createInteger(ordinalIndex, "Ordinal");
        columns[catOrdinalIndex] = createInteger(catOrdinalIndex, "CatOrdinal");
        columns[hierarchyIndex] = createVarchar(hierarchyIndex, "Hierarchy", 255);
        columns[visibleIndex] = createBoolean(visibleIndex, "Visible");
        columns[etcIndex] = createVarchar(etcIndex, "ETC", 2000);
        // platform is a pseudo column: fetchColumns reads it from the query as a filter and never
        // fills its slot, so it stays null in every row.
        columns[platformIndex] = createPseudoVarchar(platformIndex, "platform", 20);
        columns[aliasIndex] = createVarchar(aliasIndex, "alias", 2000);
        columns[userCredentialIndex] = createBoolean(userCredentialIndex, "usercredential");
        super.initColumns();
    }

    @Override
    public List<MetadataTable> fetchColumns(
            ConnectionFacade connection,
            Query query,
            ParamList params) throws Exception
    {
        // The connection must be a ConnectionAdapter and its state must be
        // CDataConnection, or these casts fail.
        CDataConnection connProps = ((ConnectionAdapter) connection).getState();
        List<MetadataTable> list = new ArrayList<MetadataTable>();
        // The platform alias comes from the query, defaulting to jdbc, and selects which property
        // list the cursor walks.
        String alias = StringUtils2.orDefault(resolveValue(query, "platform", params), "jdbc");
        // IsSessionProperty chooses the mode, with false passed to toBoolean as the fallback.
        if (StringUtils2.toBoolean(resolveValue(query, "IsSessionProperty", params), false))
        {
            // list only the session properties
            PropertyCursor cursor = DriverConstants.findEntry(alias);
            // An unknown platform gives an empty list rather than an error.
            if (null == cursor) return new ArrayList<MetadataTable>();
            while (cursor.next())
            {
                // Cursor field 13 holds the session flag; cursor field numbers differ from the
                // column constants, so each mapping must be read from the set calls.
                boolean isSessionProperty = StringUtils2.toBoolean(cursor.getField(13), false);
                if (!isSessionProperty) continue; // skip non-session properties
                String key = cursor.getField(0);
                String value = connProps.getProperty(key);
                // setSize fills the vector with nulls up to columns.length; without it set(index)
                // would throw, because a new Vector has capacity but size 0.
                Vector<Object> buffer = new Vector<Object>(columns.length);
                buffer.setSize(columns.length);
                // In this mode Name and PropertyName both hold the cursor key, the value is read
                // unmasked from the connection, and the other columns take fixed text.
                buffer.set(nameIndex, key);
                buffer.set(shortDescriptionIndex, "This is a session property, used to save information about this connection.");
                buffer.set(typeIndex, "String");
                buffer.set(valuesIndex, "");
                buffer.set(defaultIndex, "");
                buffer.set(categoryIndex, "");
                buffer.set(requiredIndex, "false");
                buffer.set(valueIndex, value);
                buffer.set(sessionPropertyIndex, "true");
                buffer.set(sensitivityIndex, null);
                buffer.set(propertyNameIndex, key);
                buffer.set(ordinalIndex, null);
                buffer.set(catOrdinalIndex, null);
                buffer.set(hierarchyIndex, null);
                buffer.set(visibleIndex, "false");
                buffer.set(etcIndex, null);
                buffer.set(aliasIndex, "");
                buffer.set(userCredentialIndex, "false");
                MetadataTable row = new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, buffer, null)), true);
                list.add(row);
            }
        }
        else
        {
            // Visible may list several accepted values; when it is null no visibility filter
            // applies.
            String[] visible = resolveParamValues(query, "Visible", params);
            PropertyCursor cursor = DriverConstants.findEntry(alias);
            if (null == cursor) return new ArrayList<MetadataTable>();
            String[] extra = null;
            // For the apiserver platform the RTK key is exempt from both the hidden filter and the
            // visibility filter.
            if (StringUtils2.equalsIgnoreCase("apiserver", alias))
                extra = new String[] {"RTK"};
            while (cursor.next())
            {
                String key = cursor.getField(0);
                boolean isSessionProperty = StringUtils2.toBoolean(cursor.getField(13), false);
                if (connProps.isHiddenProperty(key) && (null == extra || StringUtils2.indexOfString(extra, key) == -1))
                    continue; // skip hidden values
                String value;
                // Sensitive and password properties show as ***** unless they are session
                // properties, which show their real value.
                if (!isSessionProperty
                        && (connProps.isSensitiveProperty(key) || connProps.isPasswordProperty(key)))
                {
                    value = "*****";
                }
                else
                {
                    value = connProps.getProperty(key);
                }
                if (visible != null)
                {
                    // The property's flag is turned into "true" or "false" and must appear among
                    // the requested values; e.g. Visible=true drops every property whose flag is
                    // not set, unless extra exempts it.
                    if (StringUtils2.indexOfString(visible, cursor.isFlagSet() ? "true" : "false") == -1)
                        if (null == extra || StringUtils2.indexOfString(extra, key) == -1)
                            continue;
                }
                Vector<Object> buffer = new Vector<Object>(columns.length);
                buffer.setSize(columns.length);
                // Here Name comes from cursor field 1 while PropertyName keeps the key from field
                // 0.
                buffer.set(nameIndex, cursor.getField(1));
                buffer.set(shortDescriptionIndex, cursor.getField(5));
                buffer.set(typeIndex, cursor.getField(2));
                buffer.set(valuesIndex, cursor.getField(4));
                buffer.set(defaultIndex, cursor.getField(3));
                buffer.set(categoryIndex, cursor.getField(7));
                buffer.set(requiredIndex, cursor.getField(6));
                buffer.set(valueIndex, value);
                buffer.set(sessionPropertyIndex, cursor.getField(13));
                buffer.set(sensitivityIndex, cursor.getField(9));
                buffer.set(propertyNameIndex, key);
                String tmp = cursor.getField(10);
                // Blank ordinals become null so the integer columns get no value instead of an
                // empty string.
                buffer.set(ordinalIndex, StringUtils2.isBlank(tmp) ? null : tmp);
                tmp = cursor.getField(11);
                buffer.set(catOrdinalIndex, StringUtils2.isBlank(tmp) ? null : tmp);
                buffer.set(hierarchyIndex, cursor.getField(12));
                buffer.set(visibleIndex, cursor.getField(8));
                buffer.set(etcIndex, cursor.getField(14));
                buffer.set(aliasIndex, cursor.getField(15));
                buffer.set(userCredentialIndex, cursor.getField(18));
                MetadataTable row = new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, buffer, null)), true);
                list.add(row);
            }
        }
        return list;
    }
}
