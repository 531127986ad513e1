/*
 * Finds classes by name and flags, and resolves child locators by name.
 */
package WelveVex;

interface TypeLocator {
    
    TypeLocator resolveChild(String name) throws DatabaseException;

    MethodLookup findClass(String classname, int flags) throws DatabaseException;    

}
