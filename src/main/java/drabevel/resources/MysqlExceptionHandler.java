package drabevel.resources;

import java.sql.SQLException;

public class MysqlExceptionHandler {

    public static String getMessage(SQLException e) {
        if (isDuplicateKey(e)) {
            return "Duplicate Entry for Primary Key or Unique Key";
        } else {
            return "Unknown";
        }
    }

    public static boolean isDuplicateKey(SQLException e) {
        // 23000 is any integrity constraint; 1062 is the duplicate entry among them
        return "23000".equals(e.getSQLState()) && e.getErrorCode() == 1062;
    }
}
