package WelveVex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Switches and console output for tracing how queries are planned and pushed to the sources.
 * Every switch is off by default; set one to true to trace that part.
 */
final class DebugFlags
{
	/** Traces the queries pushed to the sources. */
	public static boolean enabled = false;
	/** Traces the correlated and scalar subqueries run. */
	public static boolean debugEnabled = false;
	/** Prints the column criteria found by value propagation. */
	public static boolean debugOutput = false;
	/** Traces the rewrites of WHERE filters. */
	public static boolean verbose = false;
	/** Turns off value propagation between the criteria of joined columns. */
	public static boolean skipCriteriaPropagation = false;

	/**
	 * The start times of the traced steps still running on this thread, innermost first.
	 */
	private static final ThreadLocal<Deque<Long>> started = new ThreadLocal<Deque<Long>>()
	{
		@Override
		protected Deque<Long> initialValue()
		{
			return new ArrayDeque<Long>();
		}
	};

	private DebugFlags()
	{
	}

	/**
	 * Prints a message of the push or subquery trace when either is on.
	 */
	public static void log(String message)
	{
		if (enabled || debugEnabled)
			print(message);
	}

	/**
	 * Prints a message of the WHERE filter trace when it is on.
	 */
	public static void trace(String message)
	{
		if (verbose)
			print(message);
	}

	/**
	 * Opens a traced step with its description; each begin is closed by one end.
	 */
	public static void begin(String description)
	{
		if (!enabled)
			return;
		if (description != null && description.length() > 0)
			print(description);
		started.get().push(System.currentTimeMillis());
	}

	/**
	 * Closes the innermost traced step, printing its time and how it ended.
	 */
	public static void end(Exception error, ResultSet2 result)
	{
		if (!enabled)
			return;
		Deque<Long> steps = started.get();
		// A step begun while tracing was off has no start time, so its end prints nothing.
		if (steps.isEmpty())
			return;
		long elapsed = System.currentTimeMillis() - steps.pop();
		if (error != null)
			print("*** Failed after " + elapsed + "ms: " + error.getMessage());
		else
			print("*** Done in " + elapsed + "ms" + (result == null ? " (no result)" : ""));
	}

	/**
	 * Prints the parameters sent with a pushed query, one name=value pair each, after the prefix.
	 */
	public static void logParameters(ParamList parameters, String prefix)
	{
		if (!enabled || parameters == null || parameters.size() == 0)
			return;
		StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
		for (int i = 0; i < parameters.size(); i++)
		{
			ColumnValue param = parameters.get(i);
			if (i > 0)
				sb.append(", ");
			sb.append(param.getName()).append('=').append(param.getValue());
		}
		print(sb.toString());
	}

	/**
	 * Each line is indented by the number of traced steps still running on this thread.
	 */
	private static void print(String message)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = started.get().size(); i > 0; i--)
			sb.append('\t');
		System.out.println(sb.append(message).toString());
	}
}
