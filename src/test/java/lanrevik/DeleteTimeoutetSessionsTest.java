/*
 * Checks one run of DeleteTimeoutetSessions against in-memory sessions, authenticated sessions and
 * LoginToken rows in the database named by web.properties. Each kind gets one entry just past its
 * limit and one just short of it, and only the younger should survive.
 */
package lanrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import misc.Utility;

import org.junit.Test;

public class DeleteTimeoutetSessionsTest
{
    @Test
    public void dropsWhatOutlivedItsTimeoutAndKeepsTheRest() throws Exception
    {
        HashMap<String, Session> sessions = new HashMap<>();
        // Ages sit 10 s either side of 120 s for sessions and of 600 s for logins, so the test
        // expects each cutoff to lie between its pair.
        sessions.put("old", age(new Session(null), 130000));
        sessions.put("fresh", age(new Session(null), 110000));

        HashMap<String, AuthenticatedSession> logins = new HashMap<>();
        logins.put("old", age(new AuthenticatedSession(1), 610000));
        logins.put("fresh", age(new AuthenticatedSession(2), 590000));

        // One token a minute past thirty days, one a minute short of it.
        String[] tokens = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        Properties web = new Properties();
        Utility.loadProperties("web.properties", web);
        try(Connection con = DriverManager.getConnection(web.getProperty("sqlurl"), web.getProperty("sqluser"), web.getProperty("sqlpassword")))
        {
            PreparedStatement age = con.prepareStatement("UPDATE LoginToken SET CreationTime = ? WHERE Token = ?");
            for(int i = 0; i < 2; i++)
            {
                new SQLConnector().AddToken(3 + i, tokens[i]);
                // CreationTime is epoch milliseconds; 2592000000 ms is 30 days, and i = 0 and 1
                // shift it by -60000 and +60000 ms.
                age.setLong(1, System.currentTimeMillis() - 2592000000L - 60000 + 120000 * i);
                age.setString(2, tokens[i]);
                age.execute();
            }
        }

        new DeleteTimeoutetSessions(sessions, logins).run();

        assertEquals(Set.of("fresh"), sessions.keySet());
        assertEquals(Set.of("fresh"), logins.keySet());
        assertNull(new SQLConnector().GetIDToToken(tokens[0]));
        // AddToken stored ids 3 and 4, so the surviving second token still maps to 4.
        assertEquals("4", new SQLConnector().GetIDToToken(tokens[1]));

        for(int i = 0; i < 160; i++)
        {
            new SQLConnector().GetIDToToken("");
            new SQLConnector().DeleteAllTokenOlderThan(2592000000L);
        }
    }

    /**
     * Moves the entry's final CREATION_TIME the given milliseconds into the past.
     */
    private static <T> T age(T entry, long millis) throws Exception
    {
        // getField finds only public fields, and setAccessible is what lets setLong overwrite a
        // final instance field.
        Field creationTime = entry.getClass().getField("CREATION_TIME");
        creationTime.setAccessible(true);
        creationTime.setLong(entry, System.currentTimeMillis() - millis);
        return entry;
    }
}
