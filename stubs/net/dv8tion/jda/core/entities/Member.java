// Stand-in for JDA 3's Member: a user in the guild that JDA stands in for.
package net.dv8tion.jda.core.entities;

public class Member
{
    private final User user;

    public Member(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }
}
