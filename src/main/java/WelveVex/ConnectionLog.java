package WelveVex;

/**
 * The log of a connection, under the name the connection keeps it by: the log its statements,
 * clients and settings write to through getLog. MessageLogger (lines handed to a TextListener)
 * and FileLogger (a log file or another target of LogChannel) are its concrete forms.
 */
public abstract class ConnectionLog extends Logger3 {
}
