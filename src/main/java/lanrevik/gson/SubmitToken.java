package lanrevik.gson;

/**
 * Gson payload of the submittoken event.
 */
public class SubmitToken
{
    /**
     * Gson fills both fields; each stays null when the JSON omits it.
     */
    private String uuid;
    private String token;

    public String getUuid()
    {
        return uuid;
    }

    public String getToken()
    {
        return token;
    }
}
