package bell.oauth.discord.domain;

/**
 * A Discord user as users/@me sends it.
 */
public class User
{
    /**
     * Gson fills this by reflection from the id field; it stays null when the field is absent.
     */
    private String id;

    public String getId()
    {
        return id;
    }
}
