package WelveVex;

/**
 * The common type of the callback sets that receive parsed metadata and protocol results.
 */
public interface MetaDataSink {
}
