package WelveVex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object handed in by the host application by name, through reflection: each
 * method is bound once to a numbered slot and then invoked by its slot.
 */
public class AbstractCommand {

	protected static final Class intClass = int.class;
	protected static final Class stringClass = String.class;
	protected static final Class booleanClass = boolean.class;
	protected static final Class objectClass = Object.class;

	private final Object target;
	private final Method[] methods;

	public AbstractCommand(Object target, int slots) {
		this.target = target;
		this.methods = new Method[slots];
	}

	/**
	 * Binds the public method of the target with the name and parameter types to the slot.
	 */
	public void bindMethod(int slot, String name, Class[] parameterTypes) throws Exception {
		if (target == null) {
			throw new DatabaseException("AbstractCommand", "No object is set to call " + name + " on.");
		}
		Method method = target.getClass().getMethod(name, parameterTypes);
		method.setAccessible(true);
		methods[slot] = method;
	}

	public void registerMethod(int slot, String name, Class[] parameterTypes) throws Exception {
		bindMethod(slot, name, parameterTypes);
	}

	public void register(int slot, String name, Class[] parameterTypes) throws Exception {
		bindMethod(slot, name, parameterTypes);
	}

	/**
	 * Calls the method of the slot with the arguments; an error the method throws is thrown as it
	 * is.
	 */
	public Object invoke(int slot, Object... args) throws Exception {
		Method method = methods[slot];
		if (method == null) {
			throw new DatabaseException("AbstractCommand", "No method is bound to slot " + slot + ".");
		}
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	public Object invokeWithArgs(int slot, Object[] args) throws Exception {
		return invoke(slot, args);
	}

	public Object getTarget() {
		return target;
	}
}
