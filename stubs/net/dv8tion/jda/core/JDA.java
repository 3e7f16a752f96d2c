/*
 * Stand-in for JDA 3's JDA and the Discord server behind it: one guild whose voice channels and
 * listeners live here. join CHANNEL USER puts the user in that channel and out of any other, leave
 * USER takes it out of voice, say USER TEXT sends TEXT from that user to every listener.
 */
package net.dv8tion.jda.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.entities.VoiceChannel;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

public class JDA
{
    static final List<ListenerAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Channels are static here, shared by every JDA object, unlike JDA, where each instance keeps
     * its own.
     */
    private static final Map<Long, VoiceChannel> CHANNELS = new ConcurrentHashMap<>();

    public List<VoiceChannel> getVoiceChannels()
    {
        return new ArrayList<>(CHANNELS.values());
    }

    public static synchronized void handle(String line)
    {
        String[] words = line.trim().split(" ", 3);
        long user = Long.parseLong(words[words[0].equals("join") ? 2 : 1]);

        switch(words[0])
        {
            case "join":
                leave(user);
                CHANNELS.computeIfAbsent(Long.parseLong(words[1]), VoiceChannel::new).getMembers().add(new Member(new User(user)));
                break;
            case "leave":
                leave(user);
                break;
            case "say":
                GuildMessageReceivedEvent event = new GuildMessageReceivedEvent(new User(user), new Message(words[2]));
                for(ListenerAdapter listener : LISTENERS)
                    listener.onGuildMessageReceived(event);
                break;
            default:
                throw new IllegalArgumentException(line);
        }
    }

    private static void leave(long user)
    {
        for(VoiceChannel channel : CHANNELS.values())
            channel.getMembers().removeIf(member -> member.getUser().getIdLong() == user);
    }
}
