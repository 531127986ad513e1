package WelveVex;

/**
 * A connection to a data source as the engine sees it: the same connection as ConnectionFacade,
 * which holds its metadata (catalogs, tables, procedures, columns, keys, privileges), prepared
 * statements and their execution, and the transaction and connection lifecycle. A connection may
 * sit on a parent it forwards to.
 */
public interface Connection3 extends ConnectionFacade {
}
