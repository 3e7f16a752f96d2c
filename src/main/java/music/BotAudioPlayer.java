/*
 * Keeps a playlist whose head is the track the lavaplayer player plays, and registers itself as
 * the player's listener so each track end removes the ended track and starts the next. The methods
 * touching the list are synchronized because queue and onTrackEnd can be called from different
 * threads.
 */
package music;

import com.sedmelluq.discord.lavaplayer.player.AudioPlayer;
import com.sedmelluq.discord.lavaplayer.player.event.AudioEventAdapter;
import com.sedmelluq.discord.lavaplayer.track.AudioTrack;
import com.sedmelluq.discord.lavaplayer.track.AudioTrackEndReason;

import java.util.ArrayList;

/**
 * The player of one voice channel: a lavaplayer AudioPlayer and its playlist, the playing track
 * first.
 */
public class BotAudioPlayer extends AudioEventAdapter
{
    public enum Playmode
    {
        NORMAL
    }

    public enum AudioPlayerState
    {
        PLAYING,
        STOPPED
    }

    private final AudioPlayer PLAYER;

    private final ArrayList<AudioTrack> playlist;


    public BotAudioPlayer(AudioPlayer player)
    {
        playlist = new ArrayList<>();
        PLAYER = player;
        PLAYER.addListener(this);
    }

    /**
     * Adds the track to the playlist and starts the head when nothing plays.
     */
    public synchronized void queue(AudioTrack track)
    {
        playlist.add(track);

        // Only an idle player is started, so a track added while another plays waits its turn in
        // the list.
        if(PLAYER.getPlayingTrack() == null)
            PLAYER.playTrack(playlist.get(0));
    }

    @Override
    public synchronized void onTrackEnd(AudioPlayer player, AudioTrack track, AudioTrackEndReason endReason)
    {
        playlist.remove(track);

        if(!playlist.isEmpty())
            player.playTrack(playlist.get(0));
    }

    public synchronized AudioTrack[] getPlaylist()
    {
        // Returns a copy, so callers cannot change the list.
        return playlist.toArray(new AudioTrack[0]);
    }

    public Playmode getPlaymode()
    {
        return Playmode.NORMAL;
    }

    public AudioPlayerState getAudioPlayerState()
    {
        if(PLAYER.getPlayingTrack() == null)
            return AudioPlayerState.STOPPED;

        return AudioPlayerState.PLAYING;
    }
}
