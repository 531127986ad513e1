package WelveVex;

/**
 * Adds nothing to WebDavFacade, the WebDAV component; it only exposes it under this name.
 */
public class DavResourceAdapter extends WebDavFacade { }
