package WelveVex;

/**
 * Forwards the Box provider's listed items to a {@link FileTransferClient}; transfer events and
 * items are withheld while the provider resolves a path (it then lists folders for itself).
 */
class BoxAdapter extends DelegatingHandler implements ElementListener
{
    private VirtualDirectory provider;

    public BoxAdapter(FileTransferClient delegate)
    {
        super(delegate);
    }

    public void setProvider(VirtualDirectory provider)
    {
        this.provider = provider;
    }

    @Override
    protected boolean isSuppressed()
    {
        return provider != null && provider.loading;
    }

    /**
     * A listed item: type 1 is a folder; the modified time is passed on as its time.
     */
    @Override
    public void onElement(String fieldName, String compositeName, String componentName, int elementFormat, String fieldKey,
        String fieldValue, long minLength, String serviceCode, String referencedTable, String definition, boolean mandatory,
        String codeList)
    {
        if (delegate != null && !isSuppressed())
        {
            delegate.reportEntry(compositeName, elementFormat == 1, minLength, fieldValue, "");
        }
    }

    /**
     * Metadata items are not entries; they are ignored here.
     */
    @Override
    public void onSegment(String segmentName, String segmentAlias, int minOccurrences, String description, String segmentCode,
        String footerSegmentName)
    {
    }
}
