/*
 * Represents one pending Discord OAuth login for a socket client. On construction it reads the
 * OAuth client settings from web.properties, configures an OAuthBuilder with the identify scope
 * and the callback, and computes the authorization URL once. setToken must supply the value the
 * client submits before getUserID passes it to the builder's exchange and reads the user's ID.
 */
package lanrevik;

import bell.oauth.discord.domain.User;
import bell.oauth.discord.main.OAuthBuilder;
import bell.oauth.discord.main.Response;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.Properties;

import misc.Utility;

public class Session
{

    private final String CLIENT_ID;
    private final String CLIENT_SECRET;
    private final String[] CLIENT_SCOPE = {"identify"};
    private final String CLIENT_CALLBACK;

    private Properties webProperties;


    public final long CREATION_TIME;

    private SocketIOClient client;
    private OAuthBuilder builder;
    private String authURL;

    private String token;

    public Session(SocketIOClient socketIOClient)
    {
        // The periodic cleanup compares this time against a two-minute timeout to drop the
        // session.
        CREATION_TIME = System.currentTimeMillis();

        webProperties = new Properties();
        Utility.loadProperties("web.properties", webProperties);

        CLIENT_ID = webProperties.getProperty("oauthclientid");
        CLIENT_SECRET = webProperties.getProperty("oauthclientsecret");
        CLIENT_CALLBACK = webProperties.getProperty("oauthclientcallback");

        client = socketIOClient;

        builder = new OAuthBuilder(CLIENT_ID, CLIENT_SECRET)
                .setScopes(CLIENT_SCOPE)
                .setRedirectURI(CLIENT_CALLBACK);

        authURL = builder.getAuthorizationUrl(null);
    }

    public String getAuthURL()
    {
        return authURL;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public SocketIOClient getClient()
    {
        return client;
    }

    public long getUserID()
    {
        Response response = builder.exchange(token);

        // A failed exchange returns -1, the value WebManager treats as no user.
        if(response == Response.ERROR)
            return -1;

        User user = builder.getUser();
        return Long.valueOf(user.getId());
    }
}
