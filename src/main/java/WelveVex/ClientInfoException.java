/*
 * SqlError subtype for client-info failures, built with a fixed code of 1 and SQLState 08001. It
 * converts itself into a JDBC SQLClientInfoException carrying an optional map of status for each
 * property.
 */
package WelveVex;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

public class ClientInfoException extends SqlError {
	 private Map<String, ClientInfoStatus> clientInfoStatuses;
	 public ClientInfoException(String errorType, String message) {
	     super(1, "08001", errorType, message, null);
	 }		
	 public ClientInfoException(String errorType, String message, Throwable cause) {
	     super(1, "08001", errorType, message, cause);
	 }  
	 public ClientInfoException(String errorType, String message, 
	 		Map<String, ClientInfoStatus> props, Throwable cause) {
		 super(1, "08001", errorType, message, cause);
		 this.clientInfoStatuses  = props;
	 }  
	 @Override
	 public SQLException toSqlException() {
		 // An empty Hashtable replaces a missing map, so SQLClientInfoException always gets a
		 // non-null map; the new map is kept for later calls.
		 if (null == clientInfoStatuses) clientInfoStatuses = new Hashtable<>();
		 return new SQLClientInfoException(this.getMessage(), getSqlState(), 
				 clientInfoStatuses, getCause());
	 }
}
