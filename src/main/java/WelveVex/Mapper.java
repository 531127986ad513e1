package WelveVex;

/**
 * delegate method object
 */
public interface Mapper<T>{
    /**
     * delegate method
     * @param conn the connection
     */
    public T apply(Connection2 conn);
}
