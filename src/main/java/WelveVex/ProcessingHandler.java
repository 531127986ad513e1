package WelveVex;

/**
 * Processes a context with an {@link AzureAdAuthProvider}.
 */
public class ProcessingHandler extends ContextProcessorBase implements Visitable2 {
    @Override
    public void accept(RecordStore context) throws DatabaseException {
        // A new provider is created for each context processed.
        super.process(context, new AzureAdAuthProvider());
    }
}
