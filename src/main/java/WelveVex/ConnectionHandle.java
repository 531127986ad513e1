package WelveVex;

/**
 * Marker type: it adds no members to CdcReader.
 */
public interface ConnectionHandle extends CdcReader {
}
