package WelveVex;

public interface OAuthStageHandler {
    /**
     * Calculate a new state.
     * @param oauth oauth settings
     * @param state oAuth state
     * @throws DatabaseException error
     */
    void calculateState(OAuthSettings2 oauth,
        OAuthState state) throws DatabaseException;
}
