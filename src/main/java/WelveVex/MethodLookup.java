package WelveVex;

import java.lang.reflect.Method;

/**
 * A class found for an extension or function name; findMethod picks a method of it by name and
 * by the number of arguments, which is what tells overloads apart here.
 */
public class MethodLookup {
	public Class targetClass;

	/**
	 * Returns the public method named name that takes as many parameters as arguments holds (none
	 * for null), or null when the class has no such method.
	 */
	public Method findMethod(String name, String[] arguments) {
		int count = (arguments == null) ? 0 : arguments.length;
		for (Method m : targetClass.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == count) {
				return m;
			}
		}
		return null;
	}
}
