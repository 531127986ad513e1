/*
 * Filters the XML event stream of XmlElementSource while tracking namespace declarations. emit
 * pushes a NamespaceFrame on event type 1 and pops it on type 2, so elements holds one frame per
 * open element, and the resolve methods search it from the innermost frame outward. The paths
 * given to setFilterList become PathMatchers, which are updated on every pushed frame. The first
 * match stores its path text in prefixBuffer until the matched frame is popped. Through init, mode
 * then decides whether events inside or outside that matched subtree are passed on.
 */
package WelveVex;

import java.util.Vector;

class NamespaceScope extends XmlElementSource
{
    /**
     * Stack of NamespaceFrame objects with the innermost last; while an event is handled, the
     * current element's own frame is on top.
     */
    private Vector elements = new Vector();
    private Vector filters = new Vector();
    /**
     * Holds the matched filter's path text while inside a matched element; the frame that set it
     * is marked changed, so popping that frame clears it.
     */
    private TextBuffer prefixBuffer = new TextBuffer();
    /**
     * With filters set, 0 passes only events inside a matched subtree, 1 passes only those
     * outside, and 2 or any other value passes everything. With no filters, everything passes.
     */
    private int mode;

    public NamespaceScope(Object src, Object dst)
    {
        super(src, dst);
        try
        {
            // Going through the overridden resetParser also sets mode to 0.
            resetParser();
        }
        catch (SqlException e1)
        {}
    }

    /** The input XML text of the processor, as getPendingText. */
    public String getInputText()
    {
        return getPendingText();
    }

    public void setInputText(String text)
    {
        setPendingText(text);
    }

    /**
     * Splits on commas and parses each path into a PathMatcher; the previous filters are dropped
     * first.
     */
    public void setFilterList(String paths)
    {
        StringList list = new StringList();
        tokenize(paths, ",", list);
        filters.clear();

        for (int i = 0; i < list.size(); i++)
        {
            PathMatcher po = new PathMatcher();
            po.parse(list.get(i));
            filters.add(po);
        }
    }

    public void setMode(int value)
    {
        mode = value;
    }

    public int getDepth()
    {
        return elements.size();
    }

    public String resolveUri(String tagWithPrefix)
    {
        scratch.clear();
        if (elements.size() > 0)
            currentScope().resolveName(tagWithPrefix, scratch);

        return scratch.getValue();
    }

    public String matchElement(String alias, boolean isEndTag)
    {
        scratch.clear();

        // For a start tag the innermost frame belongs to the element being opened, so the search
        // begins one level up; an end tag includes its own frame. When nothing is found, the
        // cleared scratch value is returned.
        int iStart = isEndTag ? elements.size() - 1 : elements.size() - 2;

        for (int i = iStart; i >= 0; i--)
        {
            NamespaceFrame ns = (NamespaceFrame) elements.get(i);
            if (ns.resolveAlias(alias, scratch))
                return scratch.getValue();
        }

        return scratch.getValue();
    }

    /**
     * level must be below getDepth(), otherwise Vector.get throws ArrayIndexOutOfBoundsException.
     */
    public String findUriFrom(String prefix, int level)
    {
        scratch.clear();

        for (int i = level; i >= 0; i--)
        {
            NamespaceFrame ns = (NamespaceFrame) elements.get(i);
            if (ns.resolveAlias(prefix, scratch))
                return scratch.getValue();
        }

        return scratch.getValue();
    }

    public void applyNamespaces(StringList list)
    {
        // Skips the innermost frame and visits the remaining frames from the innermost outward.
        int iStart = elements.size() - 2;

        for (int i = iStart; i >= 0; i--)
            ((NamespaceFrame) elements.get(i)).copyAliasesIf(list, true);
    }

    public NamespaceFrame currentScope()
    {
        if (elements.size() == 0)
            return null;
        return (NamespaceFrame) elements.lastElement();
    }

    public NamespaceFrame scopeAt(int i)
    {
        if (elements.size() == 0)
            return null;
        // Returns null only when no element is open; an out-of-range index still throws.
        return (NamespaceFrame) elements.get(i);
    }

    public boolean matchesNamespace(String nsAttr, String nullValue, String uri)
    {
        TextBuffer sbAttr = new TextBuffer();
        TextBuffer sbUri = new TextBuffer();
        TextBuffer sbTemp = new TextBuffer();
        // The attribute name becomes xmlns:prefix when the first part from splitQName is
        // non-empty, and plain xmlns otherwise. The result also requires the second part to equal
        // nullValue, and the URI found for that attribute across every open frame to match uri.
        splitQName(nsAttr, sbTemp, sbUri);

        if (sbTemp.length() > 0)
        {
            sbAttr.set("xmlns:");
            sbAttr.append(sbTemp.getValue());
        }
        else
            sbAttr.set("xmlns");

        return sbUri.equals(nullValue) && matches(matchElement(sbAttr.getValue(), true), uri);
    }

    @Override
    public void resetParser()
    {
        super.resetParser();
        mode = 0;
    }

    /**
     * Turns every attribute of the current element into an alias, either prefix:name or just name,
     * paired with the attribute's value.
     */
    private void collectNamespaces(StringList aliases, StringList uris)
    {
        int n = attributes.size();

        for (int i = 0; i < n; i++)
        {
            TextBuffer sbAlias = new TextBuffer();
            QualifiedAttribute attr = (QualifiedAttribute) attributes.get(i);
            String prefix = attr.getPrefix();
            String name = attr.getLocalName();
            String uri = attr.getValue();

            sbAlias.set(prefix);
            if (sbAlias.length() > 0)
                sbAlias.append(":");
            sbAlias.append(name);

            aliases.add(sbAlias.getValue());
            uris.add(uri);
        }
    }

    private void declareNamespaces(NamespaceFrame frame, String elementText)
    {
        StringList aliases = new StringList();
        StringList uris = new StringList();
        frame.setText(elementText);
        collectNamespaces(aliases, uris);

        for (int i = 0; i < aliases.size(); i++)
        {
            String alias = aliases.get(i);
            String uri = uris.get(i);

            // Aliases accepted by matchesPrefix with xmlns become namespace aliases; other
            // attributes are stored as names.
            if (matchesPrefix(alias, "xmlns") )
                frame.addAlias(alias, uri);
            else
                frame.addName(alias, uri);
        }
    }

    private boolean applyFilters(NamespaceFrame frame)
    {
        // Every matcher sees every pushed frame together with its parent, and this happens before
        // the early return below.
        for (int i = 0; i < filters.size(); i++)
        {
            NamespaceFrame parent = (elements.size() < 2) ? null : (NamespaceFrame) elements.get(elements.size() - 2);
            PathMatcher m = (PathMatcher) filters.get(i);
            m.updateState(parent, frame);
        }

        // While a match is active, a nested match cannot replace it, so the outer path text stays
        // until its element closes.
        if (prefixBuffer.length() > 0)
            return false;

        // The first matcher in list order wins.
        for (int i = 0; i < filters.size(); i++)
        {
            PathMatcher m = (PathMatcher) filters.get(i);
            if (m.matches(frame))
            {
                prefixBuffer.set(m.getPathText());
                return true;
            }
        }

        return false;
    }

    /**
     * True means the event is suppressed.
     */
    private boolean init()
    {
        if (filters.size() > 0)
        {
            switch (mode)
            {
                case 0:
                    return prefixBuffer.length() == 0;
                case 2:
                    return false;
                case 1:
                    return prefixBuffer.length() > 0;
            }
        }
        return false;
    }

    @Override
    protected void emit(int eventType, String localName, String prefix, String uri, String value)
    {
        if (eventType == 1)
        {
            NamespaceFrame frame = new NamespaceFrame();
            elements.add(frame);

            NamespaceFrame scope = currentScope();

            declareNamespaces(scope, value);
            // Filters run before init, so in mode 0 the matching start tag is already passed on.
            if (applyFilters(scope))
                scope.setChanged(true);

            if (!init())
                emitEvent(eventType, localName, prefix, uri, value);
        }
        else if (eventType == 2)
        {
            // init is tested before the frame is popped, so the closing tag of a matched element
            // still counts as inside the match.
            if (!init())
                emitEvent(eventType, localName, prefix, uri, value);

            NamespaceFrame frame = currentScope();
            if (frame.isChanged())
                prefixBuffer.clear();

            elements.removeElementAt(elements.size() - 1);
        }
        else
        {
            if (!init())
                emitEvent(eventType, localName, prefix, uri, value);
        }
    }
}
