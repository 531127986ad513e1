import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Run by .ci/run after the package phase, with nothing but target/acme.jdbc.mysql.jar on the
 * class path: the driver connects through DriverManager and the query ends at the license check,
 * not at a class the jar lacks.
 */
public class JarOnItsOwn {
    public static void main(String[] args) throws Exception {
        String url = "jdbc:mysql:Server=" + System.getProperty("mysql.server", "localhost") + ";Port="
                + System.getProperty("mysql.port", "3306") + ";User=root;Password=;Database=test;";
        try (Connection connection = DriverManager.getConnection(url)) {
            connection.createStatement().executeQuery("SELECT 1");
            throw new AssertionError("the query ran without a license");
        } catch (SQLException e) {
            if (e.getMessage() == null || !e.getMessage().contains("license"))
                throw new AssertionError("not the license check's message: " + e.getMessage(), e);
            System.out.println("jar on its own: " + e.getMessage());
        }
    }
}
