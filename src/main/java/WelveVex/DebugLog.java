/*
 * Static logging hook. Each log call prints a line to standard output when enabled is true, and it
 * also passes the raw arguments to the registered listener if there is one.
 */
package WelveVex;

public class DebugLog
{
	private static DebugListener listener;
	private static boolean enabled = false; // change to true to enable logging

	public static void setListener(DebugListener l)
	{
		listener = l;
	}
	
	public static void log(String trackingWhat, Object[] writeToLog)
	{
		// %1$-30s left-aligns the label in 30 columns, so "net" is followed by 27 spaces and then
		// ", [a, b]".
		if (enabled)
			System.out.println(String.format("%1$-30s, %2$s", trackingWhat, formatArray(writeToLog)));
		if (listener != null)
			listener.onLog(trackingWhat, writeToLog);			
	}

	public static String formatArray(Object[] a) 
	{
		if (a == null)
	        return "null";
	    int iMax = a.length - 1;
	    if (iMax == -1)
	        return "[]";

	    StringBuilder b = new StringBuilder();
	    b.append('[');
	    // The loop has no exit test; it returns once the element at iMax has been appended.
	    for (int i = 0; ; i++) {
	        b.append(a[i]);
	        if (i == iMax)
	            return b.append(']').toString();
	        b.append(", ");
	    }
	}

}
