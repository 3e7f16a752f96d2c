package bell.oauth.discord.main;

/**
 * Enum for different states of the Response class.<br>
 * In case of success, the value must be OK.
 * In case there was an error SendingData to discord, the value must be ERROR.
 */
public enum Response
{
    /**
     * Session.getUserID maps ERROR to -1; only OK lets it go on to read the user.
     */
    OK,
    ERROR;
}
