/*
 * Turns a JNDI Reference back into a data source. It reads the class-name and URL addresses
 * written by MySQLDataSource.getReference, then creates either a plain or a pooled data source
 * with that URL. A missing, empty or unknown value ends in an SQLException rather than a partial
 * object.
 */
package cdata.jdbc.mysql;

import WelveVex.SqlErrors;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Creates MySQLDataSource instances from JNDI references.
 */
public class MySQLDataSourceObjectFactory implements ObjectFactory {

	public static final String DATA_SOURCE 				= MySQLDataSource.class.getName();
	public static final String POOLED_DATA_SOURCE		= MySQLConnectionPoolDataSource.class.getName();

	/**
	 * Creates a MySQLDataSource or MySQLConnectionPoolDataSource instance.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		Reference ref = (Reference) obj;
		// Class Name
		RefAddr ref_class_name = ref.get(MySQLDataSource.REF_NAME_CLASS);
		if (null != ref_class_name && null != ref_class_name.getContent()) {
			// URL ( Connection string )
			RefAddr ref_url = ref.get(MySQLDataSource.REF_NAME_URL);
			// The URL is checked before the class name is matched, so a reference with a known
			// class but an empty URL still fails.
			if( null == ref_url || null == ref_url.getContent() || ((String) ref_url.getContent()).length() == 0 ) {
				throw SqlErrors.createSqlException("Invalid url connection string of DataSource Reference.");
			}
			String class_name = (String) ref_class_name.getContent();
			// Names are matched exactly, so any class name other than these two is rejected.
			if( DATA_SOURCE.equals(class_name) ) {
				return new MySQLDataSource( (String) ref_url.getContent() );
			} else if( POOLED_DATA_SOURCE.equals(class_name) ) {
				return new MySQLConnectionPoolDataSource( (String) ref_url.getContent() );
			} else {
				throw SqlErrors.createSqlException("Invalid MySQLDataSource Reference.");
			}
		} else {
			throw SqlErrors.createSqlException("Invalid class name of the DataSource Reference.");
		}
	}
}
