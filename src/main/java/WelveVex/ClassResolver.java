/*
 * Resolves class names by first trying the optional ClassResolver2 with the upper-cased name,
 * wrapping any class it returns in a MethodLookup, and otherwise delegating to the parent
 * TypeLocator with the original name and flags.
 */
package WelveVex;

class ClassResolver implements RecordWriter2 {
	private TypeLocator parent;
	/**
	 * Null when built with the one-argument constructor, which sends every getRecord call straight
	 * to the parent.
	 */
	private ClassResolver2 classLoader; 
	
	public ClassResolver(TypeLocator parent) {
		this.parent = parent;
	}
	
	public ClassResolver(TypeLocator parent, ClassResolver2 classLoader) {
		this.parent = parent;
		this.classLoader = classLoader; 
	}

	@Override
	public void setEntry(String a, String b, String c) throws DatabaseException {
		
	}

	@Override
	public MethodLookup getRecord(String classname, int flags) throws DatabaseException 
	{
		if (classLoader != null) {
			Class cls = classLoader.loadClass(StringUtils2.toUpperCase(classname));
			if (cls != null) {
				MethodLookup result = new MethodLookup();
				result.targetClass = cls;
				return result;
			}
		}
		return parent.findClass(classname,flags);
	}

}
