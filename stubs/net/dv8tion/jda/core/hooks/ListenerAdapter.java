// Stand-in for JDA 3's ListenerAdapter: only the event the project listens to.
package net.dv8tion.jda.core.hooks;

import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;

public abstract class ListenerAdapter
{
    public void onGuildMessageReceived(GuildMessageReceivedEvent event)
    {
    }
}
