package music;

import com.sedmelluq.discord.lavaplayer.player.AudioLoadResultHandler;
import com.sedmelluq.discord.lavaplayer.player.AudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.player.DefaultAudioPlayerManager;
import com.sedmelluq.discord.lavaplayer.source.AudioSourceManagers;
import com.sedmelluq.discord.lavaplayer.tools.FriendlyException;
import com.sedmelluq.discord.lavaplayer.track.AudioPlaylist;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dv8tion.jda.core.entities.VoiceChannel;

/**
 * Singleton that loads tracks with lavaplayer and keeps one BotAudioPlayer for each voice channel
 * the bot plays in.
 */
public class PlayerManager
{
    private static PlayerManager singleton;

    private final AudioPlayerManager AUDIO_PLAYER_MANAGER;

    //Map<VoiceChannelID, BotAudioPlayer>
    private final Map<Long, BotAudioPlayer> playerMap;


    private PlayerManager()
    {
        playerMap = new ConcurrentHashMap<>();

        AUDIO_PLAYER_MANAGER = new DefaultAudioPlayerManager();
        AudioSourceManagers.registerRemoteSources(AUDIO_PLAYER_MANAGER);
        // The local source lets file paths serve as identifiers.
        AudioSourceManagers.registerLocalSource(AUDIO_PLAYER_MANAGER);
    }

    /**
     * Returns the channel's player, or null when the bot plays nothing there.
     */
    public BotAudioPlayer getAudioPlayer(VoiceChannel channel)
    {
        // Keyed by id, so any VoiceChannel object for the same channel finds the player.
        return playerMap.get(channel.getIdLong());
    }

    /**
     * Loads the identifier and queues its track, or each track of its playlist, in the channel's
     * player. Loads for one player finish in the order they were asked for.
     */
    public void play(VoiceChannel channel, String identifier)
    {
        // computeIfAbsent on a ConcurrentHashMap gives one player per channel even when two plays
        // race.
        BotAudioPlayer player = playerMap.computeIfAbsent(channel.getIdLong(), id -> new BotAudioPlayer(AUDIO_PLAYER_MANAGER.createPlayer()));

        // Loading is asynchronous: play returns before the track is queued, and the handler runs
        // on a lavaplayer thread.
        AUDIO_PLAYER_MANAGER.loadItemOrdered(player, identifier, new AudioLoadResultHandler()
        {
            @Override
            public void trackLoaded(AudioTrack track)
            {
                player.queue(track);
            }

            @Override
            public void playlistLoaded(AudioPlaylist playlist)
            {
                // Tracks queue one by one; the first starts only when the player is idle.
                for(AudioTrack track : playlist.getTracks())
                    player.queue(track);
            }

            @Override
            public void noMatches()
            {
                // Misses and failures are only logged; the chat user gets no answer.
                System.err.println("Nothing found for " + identifier);
            }

            @Override
            public void loadFailed(FriendlyException e)
            {
                System.err.println("Could not load " + identifier + ": " + e.getMessage());
            }
        });
    }


    public static PlayerManager getInstance()
    {
        if(singleton != null)
            return singleton;

        return createSingleton();
    }

    private static synchronized PlayerManager createSingleton()
    {
        if(singleton == null)
            singleton = new PlayerManager();

        return singleton;
    }
}
