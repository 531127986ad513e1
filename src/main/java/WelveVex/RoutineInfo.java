package WelveVex;

/**
 * Holds a routine's id and name with its parameters and results; parameter arrays start empty,
 * never null.
 */
final class RoutineInfo {
    public final String name;
    public final long id;
    public ResultHolder2 info;
    public Row2[] inParams = new Row2[0];
    public Row2[] outParams = new Row2[0];
    public Object[] results;

    public RoutineInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
