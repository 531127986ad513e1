package WelveVex;

// Exception that carries a SQL State code and a full error message.
public class DatabaseException extends Exception
	{
		private String sqlState;
		private String fullMessage;
		private static final long serialVersionUID = 1L;
		
		// Constructor that builds an Exception from a SQL State code and an error message.
		public DatabaseException(String sqlState, String message)
		{
			super(message);
			this.sqlState = sqlState;
			// A null state becomes an empty prefix, e.g. "42S02 -- msg" or " -- msg".
			this.fullMessage = (sqlState == null ? "" : sqlState) + " -- " + message;
		}

		// Constructor that builds an Exception from a SQL State code, an error message, and an error cause.
		public DatabaseException(String sqlState, String message, Throwable cause)
		{
			super(message, cause);
			this.sqlState = sqlState;
			this.fullMessage = (sqlState == null ? "" : sqlState) + " -- " + message;
		}
		
		// Constructor that builds an Exception from a SQL State code, an error message, and a full error message.
		public DatabaseException(String sqlState, String message, String fullMessage)
		{
			super(message);
			this.sqlState = sqlState;
			// The full message is used as given and may differ from getMessage.
			this.fullMessage = fullMessage;
		}
		
		// Returns the full error message from this Exception
		public String getFullMessage()
		{
			return this.fullMessage;
		}
		
		// Sets the full error message for this Exception.
		public void setFullMessage(String fullMessage)
		{
			this.fullMessage = fullMessage;
		}
		
		// Returns the SQL State code associated with this Exception.        
        public String getSqlState()
        {
        	return this.sqlState;
        }
	
        // Returns the code given at construction, the same value as getSqlState.
        public String getErrorCode()
        {
        	return this.sqlState;
        }
	}
