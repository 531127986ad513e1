package WelveVex;

import java.util.List;

/**
 * A catalog of a data source: its name and its extra attributes, a flat list of name/value pairs.
 */
public class Catalog implements ColumnSource
{
    private final String name;
    private final List<String> values;

    public Catalog(String name, List<String> values)
    {
        this.name = name;
        this.values = values;
    }

    /**
     * One catalog for each name, without attributes; null for null.
     */
    public static Catalog[] fromNames(String[] names)
    {
        if (names == null)
            return null;
        Catalog[] catalogs = new Catalog[names.length];
        for (int i = 0; i < names.length; ++i)
            catalogs[i] = new Catalog(names[i], null);
        return catalogs;
    }

    public String getName()
    {
        return this.name;
    }

    @Override
    public String getHeaderValue(String key)
    {
        return HeaderListUtil.getHeaderValue(this.values, key);
    }

    @Override
    public String[] getHeaders()
    {
        return HeaderListUtil.toArray(this.values);
    }
}
