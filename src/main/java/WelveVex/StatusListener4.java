/*
 * Callbacks for reporting state changes and coded messages.
 */
package WelveVex;

interface StatusListener4 {

    void onState(int state);

    void onMessage(int code, String message);

}
