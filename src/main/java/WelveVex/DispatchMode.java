/*
 * Pairs an integer dispatch mode with an optional class; SYNC and ASYNC are shared instances with
 * values 0 and 1 and no class.
 */
package WelveVex;

public class DispatchMode {
	public static final int TYPE_SYNC=00000;
	public static final int TYPE_ASYNC=00001;
	public static DispatchMode SYNC=new DispatchMode(00000, null);
	public static DispatchMode ASYNC=new DispatchMode(00001, null);
	public final int value;
	public final Class type;

	public DispatchMode(int value, Class type) {
		this.value=value;
		this.type=type;
	}

}
