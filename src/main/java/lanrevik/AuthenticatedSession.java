/*
 * Holds a logged-in user's ID and its creation time in milliseconds, which is used to expire it.
 */
package lanrevik;

public class AuthenticatedSession
{
    public final long USER_ID;

    public final long CREATION_TIME;

    public AuthenticatedSession(long userID)
    {
        CREATION_TIME = System.currentTimeMillis();
        USER_ID = userID;
    }
}
