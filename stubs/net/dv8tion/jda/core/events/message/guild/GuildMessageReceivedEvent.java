// Stand-in for JDA 3's GuildMessageReceivedEvent: a message and its author.
package net.dv8tion.jda.core.events.message.guild;

import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.User;

public class GuildMessageReceivedEvent
{
    private final User author;
    private final Message message;

    /**
     * The author is passed separately here; JDA takes it from the message.
     */
    public GuildMessageReceivedEvent(User author, Message message)
    {
        this.author = author;
        this.message = message;
    }

    public User getAuthor()
    {
        return author;
    }

    public Message getMessage()
    {
        return message;
    }
}
