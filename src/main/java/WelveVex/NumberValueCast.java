package WelveVex;

import java.util.Locale;

class NumberValueCast implements ValueCast
{
    @Override
    public Object convert(Object aObject, TableTransferSettings aMetadata) throws Exception
    {
        Object tObject;
        if (aObject == null)
        {
            return (null);
        }
        try
        {
            // Sets the locale on a shared static template before formatting, holding its lock so
            // concurrent calls cannot change each other's locale.
            synchronized (ValueConverter2.template)
            {
                ValueConverter2.template.setLocale(new Locale(aMetadata.localeName));
                tObject = ValueConverter2.template.formatValue(aObject);
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException("NumberValueCast", e.getMessage());
        }
        return (tObject);
    }
}
