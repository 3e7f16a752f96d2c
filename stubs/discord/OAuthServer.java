/*
 * Stand-in for Discord's OAuth2 API at http://localhost:PORT/api, PORT being the one argument. It has
 * no login form: authorize logs in the user whose id is the query parameter user.
 */
package discord;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthServer
{
    //Map<Code, {UserID, client_id, redirect_uri}>
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();

    //Map<AccessToken, UserID>
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/api/oauth2/authorize", OAuthServer::authorize);
        server.createContext("/api/oauth2/token", OAuthServer::token);
        server.createContext("/api/users/@me", OAuthServer::me);
        server.start();
    }

    private static void authorize(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String user = query.get("user");
        String redirect = query.get("redirect_uri");

        if(user == null || redirect == null)
        {
            send(exchange, 400, "user and redirect_uri are needed");
            return;
        }

        String code = UUID.randomUUID().toString();
        CODES.put(code, new String[]{user, query.get("client_id"), redirect});

        exchange.getResponseHeaders().add("Location", redirect + "?code=" + code);
        send(exchange, 302, "");
    }

    private static void token(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] grant = CODES.remove(form.getOrDefault("code", ""));

        // Unlike Discord, which rejects a wrong client_secret, this never checks it.
        if(grant == null || !Objects.equals(grant[1], form.get("client_id")) || !grant[2].equals(form.get("redirect_uri")))
        {
            send(exchange, 400, "{\"error\": \"invalid_grant\"}");
            return;
        }

        String accessToken = UUID.randomUUID().toString();
        // Tokens are kept for the server's life and never expire, unlike Discord's.
        TOKENS.put(accessToken, grant[0]);

        // Only access_token is returned; Discord's reply also carries token_type, expires_in,
        // refresh_token and scope.
        send(exchange, 200, new Gson().toJson(Map.of("access_token", accessToken)));
    }

    private static void me(HttpExchange exchange) throws IOException
    {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = TOKENS.get(authorization.replaceFirst("^Bearer ", ""));

        // Discord's users/@me sends more fields than the id and username answered here.
        if(user == null)
            send(exchange, 401, "{\"message\": \"401: Unauthorized\"}");
        else
            send(exchange, 200, new Gson().toJson(Map.of("id", user, "username", "user" + user)));
    }

    private static Map<String, String> parse(String text)
    {
        Map<String, String> values = new HashMap<>();

        if(text != null)
            for(String pair : text.split("&"))
            {
                String[] keyValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }

        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
