/*
 * Writes each error and message to the database log as an entry named "error", and any other event
 * under its own name. The entry's source is the options name, or "" when that name is null.
 */
package WelveVex;

public class ErrorLogger implements EventListener7 {
    private ScriptExecutionContext context;

    public ErrorLogger(ScriptExecutionContext context) {
        this.context = context;
    }

    @Override
    public void onError(Exception exception) {
        onEvent("error", exception.getMessage());
    }

    @Override
    public void onMessage(String message) {
        onEvent("error", message);
    }

    @Override
    public void onEvent(String name, String message) {
        context.database.writeEntry(context.options.name == null ? "" : context.options.name, name, message);
    }
}
