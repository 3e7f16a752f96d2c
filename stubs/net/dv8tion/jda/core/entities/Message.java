// Stand-in for JDA 3's Message: only its text.
package net.dv8tion.jda.core.entities;

public class Message
{
    private final String content;

    public Message(String content)
    {
        this.content = content;
    }

    public String getContentRaw()
    {
        return content;
    }
}
