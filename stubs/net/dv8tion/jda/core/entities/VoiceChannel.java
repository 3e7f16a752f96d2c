// Stand-in for JDA 3's VoiceChannel: a channel of the guild that JDA stands in for.
package net.dv8tion.jda.core.entities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceChannel
{
    private final long id;
    private final List<Member> members = new CopyOnWriteArrayList<>();

    public VoiceChannel(long id)
    {
        this.id = id;
    }

    public long getIdLong()
    {
        return id;
    }

    public List<Member> getMembers()
    {
        return members;
    }
}
