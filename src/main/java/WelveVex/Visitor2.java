package WelveVex;

/**
 * Callback applied to each Column3; a visit may abort the walk with DatabaseException.
 */
public interface Visitor2 {
    void visit(Column3 column3) throws DatabaseException;
}
