package WelveVex;

/**
 * Adds nothing to DavBaseBlob; it only exposes it under this public name.
 */
public class DavResourceAdapter extends DavBaseBlob { }
