/*
 * Runs the Socket.IO server through which web clients log in with Discord and query the music bot,
 * and holds the shared login state. A client first asks for a session ID and fetches that
 * session's authorization URL, then later submits the session ID with a token. The resolved user
 * ID is then saved as a login token in the database and cached per socket connection. The auth and
 * player events resolve the user from that cache or else from the database. A timer task expires
 * both maps and old database tokens every minute.
 */
package lanrevik;

import bot.BotManager;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import misc.Utility;

import music.BotAudioPlayer;
import music.PlayerManager;

import net.dv8tion.jda.core.entities.VoiceChannel;

import lanrevik.gson.BotPlayer;
import lanrevik.gson.SubmitToken;

public class WebManager
{
    private static WebManager singleton;

    private Timer timeoutDelete;

    //Map<SessionID, Session>
    private final Map<String, Session> sessionMap;

    //Map<ClientSessionID, AuthenticatedSession>
    private final Map<String, AuthenticatedSession> authSessionMap;

    private final SocketIOServer SERVER;

    private Properties webProperties;


    private WebManager()
    {
        // Concurrent maps are needed because the cleanup timer's thread removes entries while the
        // event handlers add and read them.
        authSessionMap = new ConcurrentHashMap<>();
        sessionMap = new ConcurrentHashMap<>();

        webProperties = new Properties();
        Utility.loadProperties("web.properties", webProperties);

        Configuration config = new Configuration();
        config.setHostname(webProperties.getProperty("socketiohost"));
        // The port property is parsed as an integer, so a missing or non-numeric value makes
        // construction fail with an exception.
        config.setPort(Integer.valueOf(webProperties.getProperty("socketioport")));

        SERVER = new SocketIOServer(config);
        addListener();

        SERVER.start();







        // A daemon timer, so this thread alone does not keep the JVM running.
        timeoutDelete = new Timer(true);




        TimerTask delete = new DeleteTimeoutetSessions(sessionMap, authSessionMap);

        // The task first runs immediately and then every 60000 ms (one minute), well under the
        // two- and ten-minute timeouts it enforces.
        timeoutDelete.scheduleAtFixedRate(delete, 0, 60000);
    }

    private void addListener()
    {
        SERVER.addEventListener("auth", String.class, new DataListener<String>()
        {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackRequest)
            {
                // The data is a session UUID, which is consulted only if this socket connection
                // has no cached login.
                long userID = auth(data, client);

                if (userID == -1)
                    client.sendEvent("errorauth", "Wrong Credentials");
                else
                    client.sendEvent("successauth", userID);
            }
        });
        SERVER.addEventListener("getsession", String.class, new DataListener<String>()
        {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackRequest)
            {
                // The random UUID is both the session key and the token stored in the database
                // once the login succeeds.
                String uuid = UUID.randomUUID().toString();

                sessionMap.put(uuid, new Session(client));

                client.sendEvent("uuid", uuid);
            }
        });
        SERVER.addEventListener("getauthurl", String.class, new DataListener<String>()
        {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackRequest)
            {
                Session session = sessionMap.get(data);

                if(session == null)
                    client.sendEvent("error", "No Session found");
                else
                    client.sendEvent("authurl", session.getAuthURL());
            }
        });
        SERVER.addEventListener("submittoken", String.class, new DataListener<String>()
        {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackRequest)
            {
                Gson gson = new Gson();
                // Expects JSON carrying the session's uuid and the token to exchange.
                SubmitToken token = gson.fromJson(data, SubmitToken.class);

                Session session = sessionMap.get(token.getUuid());

                if(session == null)
                {
                    client.sendEvent("error", "No Session found");
                    return;
                }


                session.setToken(token.getToken());
                long userID = session.getUserID();

                if(userID == -1)
                {
                    client.sendEvent("error", "Error Retrieving UserID");
                    return;
                }

                try
                {
                    // The session UUID, not the submitted token, is stored as the login token, so
                    // a later auth event can send the UUID to resolve the user. The in-memory
                    // entry is keyed by the socket that opened the session, which may differ from
                    // the one submitting.
                    new SQLConnector().AddToken(userID, token.getUuid());
                    authSessionMap.put(session.getClient().getSessionId().toString(), new AuthenticatedSession(userID));
                }
                catch (SQLException e)
                {
                    // When the insert fails, nothing is cached, so neither socket becomes logged
                    // in.
                    client.sendEvent("error", "Error Saving userID; Probably Duplicate Uuid");
                    return;
                }

                String id = String.valueOf(userID);

                // The submitting client gets the user ID, and the client that opened the session
                // is told that its login succeeded.
                client.sendEvent("userid", id);
                session.getClient().sendEvent("successauth", id);
            }
        });
        SERVER.addEventListener("player", String.class, new DataListener<String>()
        {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackRequest)
            {
                long userID = auth(data, client);

                if(userID == -1)
                {
                    client.sendEvent("error", "You are not Authenticated");
                    return;
                }


                // Each lookup stage can fail on its own, and each failure sends its own error and
                // stops.
                VoiceChannel channel = BotManager.getInstance().getVoiceChannel(userID);

                if(channel == null)
                {
                    client.sendEvent("error", "You are in no Voicechannel");
                    return;
                }

                BotAudioPlayer player = PlayerManager.getInstance().getAudioPlayer(channel);

                if(player == null)
                {
                    client.sendEvent("error", "There is no Bot in your Voicechannel");
                    return;
                }

                client.sendEvent("player", new Gson().toJson(new BotPlayer(player)));
            }
        });
    }




    /**
     * Resolves a user ID for a socket. The per-connection cache wins; otherwise the uuid is looked
     * up as a login token in the database. Returns -1 when the token is unknown or the query
     * fails.
     */
    private long auth(String uuid, SocketIOClient client)
    {

        //UserID is already there
        if(client != null)
        {
            AuthenticatedSession session = authSessionMap.get(client.getSessionId().toString());
            if (session != null)
                return session.USER_ID;
        }





        String userID;


        try
        {
            userID = new SQLConnector().GetIDToToken(uuid);

            if(userID == null)
                return -1;

            //Caches UserID
            long userIDLong = Long.valueOf(userID);

            // Cached under the connection's session ID, so later events from the same socket skip
            // the database.
            if(client != null)
                authSessionMap.put(client.getSessionId().toString(), new AuthenticatedSession(userIDLong));

            return userIDLong;
        }
        catch (SQLException e)
        {
            return -1;
        }
    }



    private void timeoutDeleteSessions()
    {

    }


    public static WebManager getInstance()
    {
        // Unsynchronized fast path once created; createSingleton rechecks under its lock, so two
        // first callers do not build two servers.
        if(singleton != null)
            return singleton;

        return createSingleton();
    }

    private static synchronized WebManager createSingleton()
    {
        if(singleton == null)
            singleton = new WebManager();

        return singleton;
    }

    public static void main(String[] args)
    {
        WebManager.getInstance();
        BotManager.getInstance();
        try
        {
            // Keeps the main thread alive for about 24.8 days (Integer.MAX_VALUE ms).
            Thread.sleep(Integer.MAX_VALUE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
