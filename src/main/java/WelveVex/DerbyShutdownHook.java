package WelveVex;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Derby关闭钩子：JVM关闭时关闭嵌入式Derby引擎，使数据库文件被正确关闭。
 */
class DerbyShutdownHook extends Thread {
    public static final DerbyShutdownHook INSTANCE = new DerbyShutdownHook();

    private DerbyShutdownHook() {
        super("DerbyShutdownHook");
    }

    @Override
    public void run() {
        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Derby报告引擎已关闭时也抛出SQLException (XJ015)
        }
    }
}
