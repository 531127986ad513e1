package WelveVex;

/**
 * A counted result (see DelegatingStatement) over a result that can be checked for more rows;
 * each check that finds the result ready is counted.
 */
class DelegatingExpression extends DelegatingStatement implements Checkable {
    protected DelegatingExpression(SessionContext connection, ResultSet2 delegate, VersionCheckReporter reporter) {
        super(connection, delegate, reporter);
    }

    @Override
    public boolean checkReady() throws Exception {
        if (!(this.delegate instanceof Checkable) || !((Checkable) this.delegate).checkReady()) {
            return false;
        }
        if (((Checkable) this.delegate).isReady() && this.reporter != null) {
            this.reporter.addCount(this.resultSet, 3, 1);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return this.delegate instanceof Checkable && ((Checkable) this.delegate).isReady();
    }
}
