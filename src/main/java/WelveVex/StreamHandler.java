/*
 * Declares a handler's steps against an evaluation context: prepare, get an invocable, execute,
 * report determinism.
 */
package WelveVex;

public interface StreamHandler {

    Object execute(EvaluationContext context, ResultSet2 content) throws Exception;

    ConversionInfo prepare(EvaluationContext context) throws Exception;

    Invocable getInvocable(EvaluationContext context) throws Exception;

    boolean isDeterministic() throws Exception;
}
