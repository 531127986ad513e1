package cdata.jdbc.mysql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * The logging job through DriverManager: Logfile names the log and Verbosity decides what goes into
 * it, against the server named by the system properties mysql.server and mysql.port.
 */
public class LoggingJobTest {

    private static final String SERVER = System.getProperty("mysql.server", "localhost");
    private static final String PORT = System.getProperty("mysql.port", "3306");

    @Test
    public void theLogFileGetsWhatTheVerbosityLetsThrough() throws Exception {
        File log = File.createTempFile("mysql-job", ".log");
        log.deleteOnExit();
        String url = "jdbc:mysql:Server=" + SERVER + ";Port=" + PORT + ";User=root;Password=;Database=test;Logfile="
                + log.getPath() + ";Verbosity=";
        try (Connection connection = DriverManager.getConnection(url + "3");
                Statement statement = connection.createStatement()) {
            statement.executeQuery("SELECT 1");
            fail("the query ran without a license");
        } catch (SQLException expected) {
        }
        String detailed = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(detailed, detailed.contains("[Handshake] Handshake OK.") && detailed.contains("Opened MySQL connection")
                && detailed.contains("Error validating license"));

        // The same file at Verbosity=1 gets the connection's summary and nothing above level 1.
        try (Connection connection = DriverManager.getConnection(url + "1")) {
        }
        String brief = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring(detailed.length());
        assertTrue(brief, brief.contains("Opened MySQL connection"));
        assertFalse(brief, brief.matches("(?s).*\t[2-5]\t.*"));
    }

    @Test
    public void aFullLogRollsIntoAFileThatIsKept() throws Exception {
        File folder = Files.createTempDirectory("mysql-roll").toFile();
        folder.deleteOnExit();
        File log = new File(folder, "job.log");
        try (Connection connection = DriverManager.getConnection("jdbc:mysql:Server=" + SERVER + ";Port=" + PORT
                + ";User=root;Password=;Database=test;Logfile=" + log.getPath() + ";Verbosity=1;MaxLogFileSize=600")) {
        }
        StringBuilder all = new StringBuilder();
        for (File file : folder.listFiles()) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            file.deleteOnExit();
        }
        assertTrue(all.toString(), folder.listFiles().length > 1 && all.indexOf("Opened MySQL connection") >= 0
                && all.indexOf("Java Version") >= 0);
    }
}
