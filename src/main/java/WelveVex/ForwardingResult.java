/*
 * Wraps a delegate statement and passes readiness checks, parameter definitions and value lookups
 * on to it, but only when the delegate implements Checkable or ParameterSource. Otherwise it
 * answers false, an empty array or null. Each forwarded resolve or fetch, and each successful
 * readiness check whose delegate then reports ready, adds one to the reporter's count for the
 * result set when a reporter is present.
 */
package WelveVex;

class ForwardingResult extends DelegatingStatement implements Checkable, ParameterSource {
    protected ForwardingResult(SessionContext provider, ResultSet2 resultSet, VersionCheckReporter versionChecker) {
        super(provider, resultSet, versionChecker);
    }

    @Override
    public boolean checkReady() throws Exception {
        // A delegate that is not Checkable, or whose own check fails, gives false without touching
        // the reporter.
        if (!(this.delegate instanceof Checkable) || !((Checkable) this.delegate).checkReady()) {
            return false;
        }
        // The count is added only when the delegate also reports ready after its successful check.
        if (((Checkable) this.delegate).isReady() && this.reporter != null) {
            this.reporter.addCount(this.resultSet, 3, 1);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        if (this.delegate instanceof Checkable) {
            return ((Checkable) this.delegate).isReady();
        }
        return false;
    }

    @Override
    public ColumnDescriptor[] getParameterDefs() {
        if (this.delegate instanceof ParameterSource) {
            return ((ParameterSource) this.delegate).getParameterDefs();
        }
        return new ColumnDescriptor[0];
    }

    @Override
    public Object resolve(String name, int type) throws Exception {
        if (this.delegate instanceof ParameterSource) {
            if (this.reporter != null) {
                this.reporter.addCount(this.resultSet, 3, 1);
            }
            return ((ParameterSource) this.delegate).resolve(name, type);
        }
        return null;
    }

    @Override
    public Object fetch(int num) throws Exception {
        if (this.delegate instanceof ParameterSource) {
            if (this.reporter != null) {
                this.reporter.addCount(this.resultSet, 3, 1);
            }
            return ((ParameterSource) this.delegate).fetch(num);
        }
        return null;
    }
}
