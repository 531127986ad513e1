/*
 * Declares listing names and resolving an input string, which may throw.
 */
package WelveVex;

import java.util.List;

public interface NameCatalog {
    List<String> listNames();
    String resolveName(String input) throws Exception;
}
