/*
 * Lists profile attributes together with the connectors and operations that reference them. accept
 * loads every name and value from the "_profile" item. It then runs rsbListOperations with this
 * object as the visitor, so visit can match each record's rsb:source names against the loaded
 * entries. Names with no profile entry are collected in missingAttributes. Entries are written in
 * sorted name order, filtered by mask.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileAttributeLister implements Visitor2, Visitable2
{
    /**
     * A TreeMap keyed by attribute name, so the output comes out in String natural order, which is
     * case-sensitive.
     */
    SortedMap profileAttributes = new TreeMap();
    SortedMap missingAttributes = new TreeMap();

    public ProfileAttributeLister()
    {
    }

    @Override
    public String describe()
    {
        // Declares the inputs (mask defaults to '*', source is 'set' or 'missing') and the
        // repeated connector# and operation# outputs.
        return "<rsb:info desc='Shows the attributes held in the profile.'><ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/><input name=mask desc='The pattern to use to filter profile attributes.' default='*'/><input name=source desc='The profile to be listed.' values='set, missing' default='set'/><output name=name desc='The name of the profile attribute.'/><output name=value desc='The current value of the profile attribute.'/><output name=connector# desc='The connectors that use this profile entry.'/><output name=operation# desc='The operations that use this profile entry.'/></rsb:info>";
    }

    @Override
    public void accept(RecordStore rs) throws DatabaseException
    {
        // Assumes the record store is a ProcedureInvoker; any other implementation throws
        // ClassCastException here.
        ScriptExecutionContext context = ((ProcedureInvoker)rs).getConnection();
        String mask = rs.readString("mask");
        String source = rs.readString("source");

        Appender profile = context.getItem("_profile");
        // Every name is loaded whatever the mask is; the mask is applied only when rows are
        // written.
        Vector attributeNames = profile.getNames("*");

        for (int i = 0; i < attributeNames.size(); i++)
        {
            ProfileEntry pe = new ProfileEntry();
            String attributeName = (String)attributeNames.get(i);
            pe.name = attributeName;
            pe.value = profile.getValue(attributeName);
            profileAttributes.put(attributeName, pe);
        }
        // This must run after the profile is loaded, because visit looks names up in
        // profileAttributes first and files only the unmatched ones under missingAttributes.
        rs.callOperation("rsbListOperations?listsource=true", null, this, null);

        // If they requested the missing attributes instead...
        if (source.equals("missing"))
        {
            // Any source value other than "missing" lists the set attributes. Missing entries keep
            // the default empty value, since they were never read from the profile.
            profileAttributes = new TreeMap(missingAttributes);
        }
        for (Iterator iter = profileAttributes.values().iterator(); iter.hasNext(); )
        {
            ProfileEntry pe = (ProfileEntry)iter.next();
            if (StringUtil.matchesGlobIgnoreCase(pe.name, mask))
            {
                rs.writeString("name", pe.name);
                rs.writeString("value", pe.value);
                // The connector and operation lists are filled in pairs, so index i of each comes
                // from the same record. A name used twice by one operation shows up twice.
                for (int i = 0; i < pe.connectors.size(); i++)
                {
                    rs.writeString("connector#", (String)pe.connectors.get(i));
                }
                for (int i = 0; i < pe.operations.size(); i++)
                {
                    rs.writeString("operation#", (String)pe.operations.get(i));
                }
                // Each flush ends one output row per matching entry.
                rs.flush();
            }
        }
    }

    @Override
    public void visit(Column3 md) throws DatabaseException
    {
        // Handle the op result.
        String sourceList = md.getRaw("rsb:source");
        // Records without rsb:source add nothing.
        if (sourceList != null)
        {
            Vector sourceArray = StringUtil.splitTokens(sourceList, null);
            for (int i = 0; i < sourceArray.size(); i++)
            {
                ProfileEntry pe = null;

                // Find the profile entry object (unknown or existing).
                if ((pe = (ProfileEntry)profileAttributes.get((String)sourceArray.get(i))) == null)
                {
                    // Lookup order is the profile entries, then the missing ones, and only then a
                    // new entry. A name present in the profile therefore never lands in
                    // missingAttributes.
                    if ((pe = (ProfileEntry)missingAttributes.get((String)sourceArray.get(i))) == null)
                    {
                        pe = new ProfileEntry();
                        missingAttributes.put((String)sourceArray.get(i), pe);
                    }
                }

                // Set the connector, operation, etc.
                pe.name = (String)sourceArray.get(i);
                pe.connectors.add(md.getRaw("rsb:connector"));
                pe.operations.add(md.getRaw("rsb:shortname"));
            }
        }
    }

    /**
     * One attribute's name and value, plus the parallel lists of the connectors and operations
     * that reference it.
     */
    class ProfileEntry
    {
        public ArrayList connectors = new ArrayList();
        public ArrayList operations = new ArrayList();
        public String value = "";
        public String name = "";
    }
}
