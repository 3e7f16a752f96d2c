/*
 * Timer job that drops expired entries from two session maps and then deletes old login tokens
 * from the database. It works on the map objects passed in, so removals show up directly in the
 * caller's maps, and every age check uses one timestamp taken at the start of the run.
 */
package lanrevik;

import java.sql.SQLException;
import java.util.Map;
import java.util.TimerTask;

public class DeleteTimeoutetSessions extends TimerTask
{


    private final Map<String, Session> SESSION_MAP;
    private final Map<String, AuthenticatedSession> AUTH_SESSION_MAP;

    public DeleteTimeoutetSessions(Map<String,Session> SESSION_MAP, Map<String, AuthenticatedSession> AUTH_SESSION_MAP)
    {
        this.SESSION_MAP = SESSION_MAP;
        this.AUTH_SESSION_MAP = AUTH_SESSION_MAP;
    }

    @Override
    public void run()
    {
        // Catching every exception, database errors included, keeps run from throwing, which would
        // cancel the java.util.Timer running this task.
        try
        {
            task();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void task() throws SQLException
    {
        long currentTime = System.currentTimeMillis();
        long timeoutSession = 120000;
        long timeoutAuthSession = 600000;




        // Looping over a key snapshot allows removal mid-loop; at currentTime 1,000,000 a session
        // created at 870,000 is before the 880,000 cutoff (two minutes) and is removed.
        for(Object obj : SESSION_MAP.keySet().toArray())
        {
            String s = (String)obj;
            Session ses = SESSION_MAP.get(s);
            if(ses.CREATION_TIME < currentTime - timeoutSession)
                SESSION_MAP.remove(s);
        }
        for(Object obj : AUTH_SESSION_MAP.keySet().toArray())
        {
            String s = (String)obj;
            AuthenticatedSession a = AUTH_SESSION_MAP.get(s);
            if(a.CREATION_TIME < currentTime - timeoutAuthSession)
                AUTH_SESSION_MAP.remove(s);
        }

        //DeleteToken from Database older than one month
        SQLConnector connector = new SQLConnector();
        connector.DeleteAllTokenOlderThan(2592000000L);
    }
}
