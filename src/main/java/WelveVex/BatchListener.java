package WelveVex;

/**
 * The listener of a batch, handed along with each query's result to ResultListener2.onResult.
 * The tree calls no member on it, so it declares none.
 */
public interface BatchListener {
}
