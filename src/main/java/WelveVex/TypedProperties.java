/*
 * Holds option values keyed by NormalizationKind and reads them back through typed getters. A
 * getter falls back to a default when the key is missing or the stored value has another type; for
 * example, an Integer read with getString gives the default.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class TypedProperties
{
    private Hashtable<NormalizationKind, Object> values = new Hashtable<>();

    public TypedProperties put(NormalizationKind key, Object value)
    {
        // Keeps the first value written for a key: put(k, 1).put(k, 2) leaves getInt(k) at 1. To
        // replace a value, call clear first or use putAll.
        putIfAbsent(key, value);
        return this;
    }

    public String getString(NormalizationKind key)
    {
        return getString(key, "");
    }

    public String getString(NormalizationKind key, String defaultValue)
    {
        Object v = lookup(key);
        if (v instanceof String) { return (String) v; }
        return defaultValue;
    }

    public String[] getStringArray(NormalizationKind key)
    {
        return getStringArray(key, new String[] {});
    }

    public String[] getStringArray(NormalizationKind key, String[] defaultValue)
    {
        Object v = lookup(key);
        if (v instanceof String[]) { return (String[]) v; }
        return defaultValue;
    }

    public boolean getBoolean(NormalizationKind key)
    {
        return getBoolean(key, false);
    }

    public boolean getBoolean(NormalizationKind key, boolean defaultValue)
    {
        Object v = lookup(key);
        if (v instanceof Boolean) { return (Boolean) v; }
        return defaultValue;
    }

    public int getInt(NormalizationKind key)
    {
        // A missing or non-Integer value gives -1, so a stored -1 cannot be told apart from an
        // absent one.
        return getInt(key, -1);
    }

    public int getInt(NormalizationKind key, int defaultValue)
    {
        Object v = lookup(key);
        if (v instanceof Integer) { return (Integer) v; }
        return defaultValue;
    }

    public NormalizationOptionSet builder()
    {
        return new NormalizationOptionSet(this);
    }

    public void clear()
    {
        values.clear();
    }

    public void putAll(TypedProperties p)
    {
        Enumeration<NormalizationKind> keys = p.values.keys();
        while (keys.hasMoreElements())
        {
            NormalizationKind key = keys.nextElement();
            // Unlike put, this overwrites keys that are already present.
            values.put(key, p.values.get(key));
        }
    }

    private void putIfAbsent(NormalizationKind key, Object value)
    {
        if (!values.containsKey(key))
        {
            values.put(key, value);
        }
    }

    private Object lookup(NormalizationKind key)
    {
        // Hashtable rejects null keys, so a null key throws NullPointerException here and in put.
        if (values.containsKey(key))
        {
            return values.get(key);
        }
        else
        {
            return null;
        }
    }
}
