package WelveVex;

/**
 * Finds a class by its fully qualified name with the class loader of the driver.
 */
final class ClassFinder {

    private ClassFinder() {
    }

    /**
     * The class of the given name, or null when there is none.
     */
    public static Class findClass(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            return Class.forName(className, true, ClassFinder.class.getClassLoader());
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }
}
