/*
 * Runs Discord's OAuth2 authorization code flow: getAuthorizationUrl builds the link a user opens,
 * exchange posts the returned code to oauth2/token and keeps the access token, and getUser sends
 * that token as a bearer header to users/@me and maps the JSON onto User with Gson. The calls must
 * come in that order on one instance, because accessToken is the only state passed from exchange
 * to getUser. Set the redirect URI first, since both requests send it and encode throws on null.
 */
package bell.oauth.discord.main;

import bell.oauth.discord.domain.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Discord OAuth2 client for the authorization code grant. The API lies at the system property
 * discordapi, by default https://discord.com/api.
 */
public class OAuthBuilder
{
    /**
     * Read once per instance when it is built, so the property must be set before construction to
     * take effect.
     */
    private final String API = System.getProperty("discordapi", "https://discord.com/api");
    private final String CLIENT_ID;
    private final String CLIENT_SECRET;

    private String scope = "";
    private String redirectURI;
    private String accessToken;

    public OAuthBuilder(String clientID, String clientSecret)
    {
        CLIENT_ID = clientID;
        CLIENT_SECRET = clientSecret;
    }

    public OAuthBuilder setScopes(String[] scopes)
    {
        // Scopes are joined with spaces, which encode later turns into plus signs: {"identify",
        // "guilds"} becomes identify+guilds in the URL.
        scope = String.join(" ", scopes);
        return this;
    }

    public OAuthBuilder setRedirectURI(String redirectURI)
    {
        this.redirectURI = redirectURI;
        return this;
    }

    /**
     * Returns the URL of Discord's authorize page; state is left out when null.
     */
    public String getAuthorizationUrl(String state)
    {
        String url = API + "/oauth2/authorize?response_type=code&client_id=" + encode(CLIENT_ID) + "&scope=" + encode(scope) + "&redirect_uri=" + encode(redirectURI);

        if(state == null)
            return url;

        return url + "&state=" + encode(state);
    }

    /**
     * Swaps the code for an access token, which getUser then uses. Returns ERROR when the call fails
     * or Discord refuses the code.
     */
    public Response exchange(String code)
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(API + "/oauth2/token").openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String form = "client_id=" + encode(CLIENT_ID) + "&client_secret=" + encode(CLIENT_SECRET) + "&grant_type=authorization_code&code=" + encode(code) + "&redirect_uri=" + encode(redirectURI) + "&scope=" + encode(scope);
            con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));

            // A 4xx or 5xx reply makes getInputStream throw, and a body without access_token gives
            // null and a NullPointerException; both land in the catch below, leaving any earlier
            // token in place.
            accessToken = read(con, JsonObject.class).get("access_token").getAsString();
            return Response.OK;
        }
        catch(Exception e)
        {
            return Response.ERROR;
        }
    }

    public User getUser()
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(API + "/users/@me").openConnection();
            // Without a successful exchange the header reads Bearer null; a refused token makes
            // getInputStream throw, and the exception is rethrown unchecked.
            con.setRequestProperty("Authorization", "Bearer " + accessToken);

            return read(con, User.class);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T read(HttpURLConnection con, Class<T> type) throws IOException
    {
        try(Reader in = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))
        {
            return new Gson().fromJson(in, type);
        }
    }

    private static String encode(String value)
    {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
