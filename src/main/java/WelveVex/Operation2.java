/*
 * A callback that runs against a Visitable target with an argument of the same type parameter,
 * returns R and may throw checked exceptions.
 */
package WelveVex;

public interface Operation2<R, P> {
	R execute(Visitable<P> target, P argument) throws Exception;
}
