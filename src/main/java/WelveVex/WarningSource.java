package WelveVex;

import java.util.List;

/**
 * Source of warnings that can be read and cleared.
 */
public interface WarningSource {
    /**
     * Returns the warnings collected so far.
     */
    public List<JwtException> getWarnings();

    public void clearWarnings();
}
