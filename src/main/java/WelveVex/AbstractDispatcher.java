package WelveVex;

/**
 * Dispatches a visited node either to the container handler or to the
 * general node handler.
 */
public abstract class AbstractDispatcher<R, P> implements Operation2<R, P> {

    /**
     * init runs from this constructor, before subclass fields are initialised, so init must not
     * rely on them.
     */
    protected AbstractDispatcher(P parameter) {
        this.setup(parameter);
    }
    /**
     * Retrieve the result of the transformation
     *
     * @return An R object - the result of the transformation
     */
    public abstract R getResult();
    private R runVisitable(Visitable<P> node, P parameter) throws Exception {
        try {
            return this.executeVisitable(node, parameter);
        } catch (Exception e) {
            throw e;
        }
    }
    private R runContainer(AbstractContainer<P> container, P parameter) throws Exception {
        try {
            return this.executeContainer(container, parameter);
        } catch (Exception e) {
            throw e;
        }
    }
    protected abstract R executeVisitable(Visitable<P> node, P parameter) throws Exception;
    protected abstract R executeContainer(AbstractContainer<P> container, P parameter) throws Exception;
    /**
     * Transform a node of the transformation AST
     *
     * @param node           The node currently visited
     * @param parameter      The parameter passed to the handler
     * @return An R object produced by the transformation
     * @throws Exception
     */
    @Override
    public R execute(Visitable<P> node, P parameter) throws Exception {
        // A node without a copy is handled as a container.
        if(node.copy() == null)
            return runContainer((AbstractContainer<P>)node, parameter);
        // Always true for a non-null node, so the null return is reached only if copy() is
        // non-null and node is not Visitable.
        if(node instanceof Visitable)
            return runVisitable(node, parameter);

        return null;
    }
    private void setup(P stRoot) {
        this.init(stRoot);
    }
    /**
     * Some default initialization code.
     */
    protected abstract void init(P stRoot);

}
