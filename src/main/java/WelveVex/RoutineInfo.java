package WelveVex;

/**
 * Holds one routine's name and id together with its parameter descriptors and result data.
 */
final class RoutineInfo {
    public final String name;
    public final long id;
    public ResultHolder2 info;
    /**
     * Both parameter arrays start empty rather than null; results and types start as null.
     */
    public FieldDescriptor[] inParams = new FieldDescriptor[0];
    public FieldDescriptor[] outParams = new FieldDescriptor[0];
    public Object[] results;
    public int[] types;

    public RoutineInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
