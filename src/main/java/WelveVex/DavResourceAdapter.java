package WelveVex;

/**
 * Adds nothing to ClientFacade, the WebDAV component; it only exposes it under this name.
 */
public class DavResourceAdapter extends ClientFacade { }
