/*
 * Wraps another Visitable and hands each non-null operation to the subclass's visitDelegate; a
 * null operation is skipped without error, and copy hands back the wrapped delegate.
 */
package WelveVex;

public abstract class DelegatingVisitor<P> implements Visitable<P> {
    Visitable<P> delegate;

    public DelegatingVisitor(Visitable<P> delegate) {
        this.delegate = delegate;
    }

    @Override
    public <R> void accept(Operation2<R, P> t) throws Exception {
        try {
            boolean topLevel =  (t != null);
            if (topLevel) {
                visitDelegate(t);
            }
        } catch (Exception e) {
            throw e;
        }
    }
    
    protected abstract <R> void visitDelegate(Operation2<R, P> t) throws Exception;

    @Override
    public Visitable<P> copy() {
        return delegate;
    }
}
