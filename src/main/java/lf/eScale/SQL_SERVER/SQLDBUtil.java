/*
 * Connects to a SQL Server database through the jTDS JDBC driver using connection settings held in
 * static fields. It calls two stored procedures and one date query, and turns the rows into a JSON
 * array or a single string. setSQLLink must run before any query, because getSQLConnection builds
 * its URL from those fields. Each public query method opens the shared static connection if it is
 * null, runs its call, and then in finally closes and nulls the result set, statement and
 * connection, so every call reconnects. Failures are not thrown: the message goes into strErrMsg
 * and the method returns false, an empty array or an empty string.
 */
package lf.eScale.SQL_SERVER;

import com.blankj.utilcode.util.StringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import lf.eScale.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLDBUtil {
    private static final String TAG = "SQL";
    /**
     * Connection settings, filled only by setSQLLink and read by getSQLConnection; any still unset
     * is concatenated into the URL as the text null.
     */
    private static String CONNECTIP;
    private static String CONNECTPORT;
    private static String CONNECTDBNAME;
    private static String CONNECTUSERNAME;
    private static String CONNECTUSERPSW;
    /**
     * Last error text, read through getErrMsg; setSQLLink resets it to empty, each failure
     * overwrites it, and a later successful call does not clear it.
     */
    private static String strErrMsg;

    /**
     * Handles shared by every query method; each method's finally closes and nulls them, so they
     * only hold values during a call.
     */
    private static Connection SQLConn;
    private static CallableStatement selectSp;
    private static java.sql.ResultSet selectResultSet;

    public static void setSQLLink(String ip, String port, String userName, String userPsw, String dbName) {
        CONNECTIP = ip;
        CONNECTPORT = port;
        CONNECTDBNAME = dbName;

        CONNECTUSERNAME = userName;

        CONNECTUSERPSW = userPsw;
        strErrMsg = "";
    }

    public static String getErrMsg() {
        return strErrMsg;
    }

    public static void setErrMsg(String strErrMsg) {
        SQLDBUtil.strErrMsg = strErrMsg;
    }

    private static Connection getSQLConnection() {
        Connection theConnection = null;

        String connURL = "jdbc:jtds:sqlserver://" + CONNECTIP + ":" + CONNECTPORT + ";databasename=" + CONNECTDBNAME;

        try {
            //1、加载驱动
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            //2、获得数据库连接
            theConnection = DriverManager.getConnection(connURL, CONNECTUSERNAME, CONNECTUSERPSW);
            if (theConnection == null) {
                setErrMsg(StringUtils.getString(R.string.data_link_database_error));
            }
        } catch (ClassNotFoundException e) {
            setErrMsg(e.getMessage());
            e.printStackTrace();
        } catch (SQLException e) {
            setErrMsg(e.getMessage());
            e.printStackTrace();
        }

        return theConnection;
    }

    /**
     * Runs both stored procedures with the same fixed two parameters and discards their rows;
     * returns true only when both executeQuery calls finish without an SQLException, and false
     * when no connection could be opened.
     */
    public static boolean CheckSQLServerLink() {
        boolean retVal = false;
        String[] sqlParam = new String[2];
        sqlParam[0] = "000001";
        sqlParam[1] = "2100-01-01 00:00:00";

        try {
            if (SQLConn == null) {
                SQLConn = getSQLConnection();
            }

            if (SQLConn != null) {

                //item

                selectSp = SQLConn.prepareCall("{call pr_lableitem_interface(?,?) }");

                int i = 0;

                // Binds the array in order to the 1-based placeholders, so the two entries fill
                // the two question marks of the call.
                for (String strTmp : sqlParam) {
                    selectSp.setString(i + 1, strTmp);
                    i++;
                }

                selectSp.executeQuery();

                selectResultSet = selectSp.getResultSet();

                //itemcls

                selectSp = SQLConn.prepareCall("{call pr_labitemcls_interface(?,?) }");

                i = 0;

                for (String strTmp : sqlParam) {
                    selectSp.setString(i + 1, strTmp);
                    i++;
                }

                selectSp.executeQuery();

                selectResultSet = selectSp.getResultSet();

                retVal = true;
            }
        } catch (SQLException e) {
            retVal = false;
            setErrMsg(e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes in the order result set, statement, connection; setting each to null lets the
            // next call see SQLConn == null and open a fresh connection.
            if (selectResultSet != null) {
                try {
                    selectResultSet.close();
                    selectResultSet = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (selectSp != null) {
                try {
                    selectSp.close();
                    selectSp = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (SQLConn != null) {
                try {
                    SQLConn.close();
                    SQLConn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }

    /**
     * Calls the item procedure with the caller's values and returns its rows as JSON objects; on a
     * connection failure or an exception the result is an empty array and the reason is in
     * getErrMsg.
     */
    public static JSONArray GetItemBySQLProc(String[] sqlParam) {
        JSONArray jsArr = new JSONArray();
        try {
            if (SQLConn == null) {
                SQLConn = getSQLConnection();
            }

            if (SQLConn != null) {
                selectSp = SQLConn.prepareCall("{call pr_lableitem_interface(?,?) }");


                // A null array skips binding entirely, leaving both placeholders without values.
                if (sqlParam != null) {
                    int i = 0;
                    for (String strTmp : sqlParam) {
                        selectSp.setString(i + 1, strTmp);
                        i++;
                    }

                }

                selectSp.executeQuery();

                selectResultSet = selectSp.getResultSet();

                // Replaces the empty array only when conversion succeeds; if it throws, the empty
                // array created above is returned.
                jsArr = resultSetToJsonArry(selectResultSet);
            }

        } catch (JSONException | SQLException e) {
            setErrMsg(e.getMessage());
            e.printStackTrace();
        } finally {
            if (selectResultSet != null) {
                try {
                    selectResultSet.close();
                    selectResultSet = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (selectSp != null) {
                try {
                    selectSp.close();
                    selectSp = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (SQLConn != null) {
                try {
                    SQLConn.close();
                    SQLConn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsArr;
    }

    /**
     * Same flow as GetItemBySQLProc, but calls the item class procedure; the two placeholders take
     * the caller's values in array order.
     */
    public static JSONArray GetItemClsBySQLProc(String[] sqlParam) {
        JSONArray jsArr = new JSONArray();
        try {
            if (SQLConn == null) {
                SQLConn = getSQLConnection();
            }

            if (SQLConn != null) {
                selectSp = SQLConn.prepareCall("{call pr_labitemcls_interface(?,?) }");


                if (sqlParam != null) {
                    int i = 0;
                    for (String strTmp : sqlParam) {
                        selectSp.setString(i + 1, strTmp);
                        i++;
                    }
                }

                selectSp.executeQuery();

                selectResultSet = selectSp.getResultSet();

                jsArr = resultSetToJsonArry(selectResultSet);
            }
        } catch (JSONException | SQLException e) {
            setErrMsg(e.getMessage());
            e.printStackTrace();
        } finally {
            if (selectResultSet != null) {
                try {
                    selectResultSet.close();
                    selectResultSet = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (selectSp != null) {
                try {
                    selectSp.close();
                    selectSp = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (SQLConn != null) {
                try {
                    SQLConn.close();
                    SQLConn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsArr;
    }

    /**
     * Asks the server for its current time and returns it as text, or an empty string when no
     * connection could be made or the query failed.
     */
    public static String getHostDateTime() {
        String strRetVal = "";
        try {
            if (SQLConn == null) {
                SQLConn = getSQLConnection();
            }

            if (SQLConn != null) {
                // CONVERT style 120 gives the form yyyy-mm-dd hh:mi:ss, 19 characters, which fits
                // VARCHAR(20).
                PreparedStatement ps = SQLConn.prepareStatement("select CONVERT(VARCHAR(20),getDate(),120)");
                selectResultSet = ps.executeQuery();
                // The query yields one row with one column, so resultSetToString returns exactly
                // that formatted time.
                strRetVal = resultSetToString(selectResultSet);
            }
        } catch (JSONException | SQLException e) {
            setErrMsg(e.getMessage());
            e.printStackTrace();
        } finally {
            if (selectResultSet != null) {
                try {
                    selectResultSet.close();
                    selectResultSet = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (selectSp != null) {
                try {
                    selectSp.close();
                    selectSp = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (SQLConn != null) {
                try {
                    SQLConn.close();
                    SQLConn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return strRetVal;
    }

    /**
     * Builds one JSON object per row, keyed by column label with every value read as a string; for
     * example a row with Code 7 and Name Tea becomes {"Code":"7","Name":"Tea"}. A SQL NULL gives a
     * null string, and putting null into a JSONObject leaves that key out. Two columns with the
     * same label end up as a single key.
     */
    public static JSONArray resultSetToJsonArry(ResultSet rs) throws SQLException, JSONException {
        JSONArray jsonArray = new JSONArray();
        // 获取列数
        ResultSetMetaData metaData = rs.getMetaData();
        // Column indexes in JDBC metadata start at 1, which is why the loop below runs from 1 to
        // columnCount inclusive.
        int columnCount = metaData.getColumnCount();
        // 遍历ResultSet中的每条数据
        while (rs.next()) {
            JSONObject jsonObj = new JSONObject();

            // 遍历每一列
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnLabel(i);
                String value = rs.getString(columnName);
                jsonObj.put(columnName, value);
            }
            jsonArray.put(jsonObj);
        }
        return jsonArray;
    }

    /**
     * ResultSet 转换为 String
     *
     * @param rs ResultSet 游标
     * @return String
     * @throws SQLException
     * @throws JSONException
     */
    public static String resultSetToString(ResultSet rs) throws SQLException, JSONException {
        // Starts empty, so a result set with no rows returns an empty string.
        String strRetVal = "";
        // 获取列数
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        // 遍历ResultSet中的每条数据
        while (rs.next()) {
            // 遍历每一列
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnLabel(i);
                // Each assignment overwrites the previous one, so the result is the last column of
                // the last row; with three rows of two columns, only row three, column two
                // survives.
                strRetVal = rs.getString(columnName);
            }
        }
        return strRetVal;
    }
}
