/*
 * Contract for an element that takes an Operation2 whose result type is chosen per call and whose
 * parameter type P is fixed, and that can copy itself.
 */
package WelveVex;

public interface Visitable<P>
{
	<R> void accept(Operation2<R, P> operation) throws Exception;

	Visitable<P> copy();
}
