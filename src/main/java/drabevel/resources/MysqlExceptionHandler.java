package drabevel.resources;

import java.sql.SQLException;

public class MysqlExceptionHandler {

    public static String getMessage(SQLException e) {
        if ("23000".equals(e.getSQLState())) {
            return "Duplicate Entry for Primary Key or Unique Key";
        } else {
            return "Unknown";
        }
    }

    public static boolean isDuplicateKey(SQLException e) {
        return "23000".equals(e.getSQLState());
    }
}
