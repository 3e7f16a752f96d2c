/*
 * Stores and looks up login tokens in a LoginToken table through JDBC. Connection settings are
 * read from web.properties once per instance. Each public method builds an SQL string and passes
 * it to one of two private helpers, which open a fresh connection for that single statement, bind
 * any varargs values to its ? placeholders in order, and close the connection afterwards.
 */
package lanrevik;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import misc.Utility;

public class SQLConnector
{
    private Properties webProperties;

    private String url;
    private String user;
    private String password;

    public SQLConnector()
    {
        webProperties = new Properties();
        Utility.loadProperties("web.properties", webProperties);

        url = webProperties.getProperty("sqlurl");
        user = webProperties.getProperty("sqluser");
        password = webProperties.getProperty("sqlpassword");
    }


    public void AddToken(long userID, String token) throws SQLException
    {
        String statement = "INSERT INTO LoginToken(UserID, Token, CreationTime) VALUES (?, ?, ?)";

        // UserID is stored as its decimal string and CreationTime as the current time in
        // milliseconds, the value that DeleteAllTokenOlderThan compares against.
        NonReturnStatement(statement, String.valueOf(userID), token, System.currentTimeMillis());

    }

    public String GetIDToToken(String token) throws SQLException
    {
        String query = "SELECT UserID FROM LoginToken WHERE token=?";

        String[] r = SingleStringReturnQuery(query, token);

        // No matching row gives an empty array, which is reported as null; with several matches
        // only the first row's value is returned.
        if(r.length == 0)
            return null;

        return r[0];
    }

    public void DeleteAllTokenOlderThan(long age) throws SQLException
    {
        // The cutoff is computed here and written into the SQL text; for age 2592000000 (30 days
        // in milliseconds), every token created more than 30 days before now is deleted.
        String statement = "DELETE FROM LoginToken WHERE CreationTime < " + (System.currentTimeMillis() - age);

        NonReturnStatement(statement);
    }


    private void NonReturnStatement(String statement, Object... params) throws SQLException
    {
        try(Connection con = DriverManager.getConnection(url, user, password);
            PreparedStatement pst = con.prepareStatement(statement))
        {
            // bind the values to the ? placeholders
            for(int i = 0; i < params.length; i++)
                pst.setObject(i + 1, params[i]);

            pst.execute();
        }
    }

    private String[] SingleStringReturnQuery(String query, Object... params) throws SQLException
    {
        ArrayList<String> res = new ArrayList<>();

        try(Connection con = DriverManager.getConnection(url, user, password);
            PreparedStatement pst = con.prepareStatement(query))
        {
            // bind the values to the ? placeholders
            for(int i = 0; i < params.length; i++)
                pst.setObject(i + 1, params[i]);

            ResultSet rs = pst.executeQuery();

            // Only the first column of each row is collected, as a string.
            while(rs.next())
                res.add(rs.getString(1));
        }

        String[] resArray = new String[res.size()];

        for(int i = 0; i < res.size(); i++)
            resArray[i] = res.get(i);

        return resArray;
    }


}
