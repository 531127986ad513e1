/*
 * One link in a visitor chain: it normalizes a parsed statement using options from the default
 * connection properties, then hands the statement on to the parent link.
 */
package WelveVex;

final class NormalizingInterceptor extends ChainedVisitor2
{
    public NormalizingInterceptor(final ChainedVisitor2 n) {
        super(n);
    }
    
    @Override
    public ParsedStatement transform(final ParsedStatement code) {
        // The options are re-read from the defaults on every call, so a change applies to the next
        // statement.
        final NormalizationOptionSet ctx = NormalizationOptionSet.parse(ConnectionFactory.defaultProperties.getOption(ConnectorProperty.NormalizationOptions, new String[0]));
        if (ctx != null) {
            try {
                // The call's result is ignored, so the same statement object is passed on.
                code.normalizeWith(ctx, (Criteria)null);
            }
            catch (Exception ex) {
                // A failure is logged and swallowed, so the statement still continues down the
                // chain.
                if (this.context != null) {
                    this.context.log(2, this.catalogName, StringUtil2.formatException(ex));
                }
            }
        }
        if (this.parent != null) {
            return this.parent.transform(code);
        }
        return code;
    }
}
