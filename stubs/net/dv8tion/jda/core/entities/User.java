// Stand-in for JDA 3's User: only its id.
package net.dv8tion.jda.core.entities;

public class User
{
    private final long id;

    public User(long id)
    {
        this.id = id;
    }

    public long getIdLong()
    {
        return id;
    }
}
