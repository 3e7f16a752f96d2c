package bot;

import java.util.Properties;

import javax.security.auth.login.LoginException;

import misc.Utility;

import music.PlayerManager;

import net.dv8tion.jda.core.AccountType;
import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.JDABuilder;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.VoiceChannel;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

/**
 * Singleton that logs the bot in to Discord with the bottoken of bot.properties and takes its chat
 * commands.
 */
public class BotManager extends ListenerAdapter
{
    private static BotManager singleton;

    private JDA jda;

    private Properties botProperties;


    private BotManager()
    {
        botProperties = new Properties();
        // A missing file is only printed, leaving bottoken null.
        Utility.loadProperties("bot.properties", botProperties);

        try
        {
            // buildBlocking returns after login, so jda is ready once the constructor ends; on
            // failure the trace is printed and jda stays null.
            jda = new JDABuilder(AccountType.BOT).setToken(botProperties.getProperty("bottoken")).addEventListener(this).buildBlocking();
        }
        catch (LoginException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the voice channel in which the user sits, or null.
     */
    public VoiceChannel getVoiceChannel(long userID)
    {
        // The first channel that lists the user wins.
        for(VoiceChannel channel : jda.getVoiceChannels())
            for(Member member : channel.getMembers())
                if(member.getUser().getIdLong() == userID)
                    return channel;

        return null;
    }

    /**
     * !play TRACK from a user in a voice channel queues the track in that channel's player.
     */
    @Override
    public void onGuildMessageReceived(GuildMessageReceivedEvent event)
    {
        String message = event.getMessage().getContentRaw();

        // The space belongs to the prefix: a bare "!play" is ignored, and "!play song.wav" passes
        // "song.wav" on.
        if(!message.startsWith("!play "))
            return;

        VoiceChannel channel = getVoiceChannel(event.getAuthor().getIdLong());

        // Authors outside voice get no reply.
        if(channel != null)
            PlayerManager.getInstance().play(channel, message.substring("!play ".length()));
    }


    public static BotManager getInstance()
    {
        if(singleton != null)
            return singleton;

        return createSingleton();
    }

    private static synchronized BotManager createSingleton()
    {
        // Checked again under the lock so two first callers build only one manager.
        if(singleton == null)
            singleton = new BotManager();

        return singleton;
    }
}
