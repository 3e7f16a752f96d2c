/*
 * Holds a snapshot of a music player's playlist, play mode and player state in a plain form that
 * Gson turns into the JSON sent for the player event.
 */
package lanrevik.gson;

import com.sedmelluq.discord.lavaplayer.track.AudioTrack;

import music.BotAudioPlayer;

public class BotPlayer
{
    private Track[] playlist;
    private String playmode;
    private String audioPlayerState;

    public Track[] getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Track[] playlist)
    {
        this.playlist = playlist;
    }

    public String getPlaymode()
    {
        return playmode;
    }

    public void setPlaymode(String playmode)
    {
        this.playmode = playmode;
    }

    public String getAudioPlayerState()
    {
        return audioPlayerState;
    }

    public void setAudioPlayerState(String audioPlayerState)
    {
        this.audioPlayerState = audioPlayerState;
    }

    public BotPlayer(BotAudioPlayer player)
    {
        // Each AudioTrack becomes a Track at the same index, so the playlist keeps its order and
        // length; an empty playlist gives an empty array.
        generatePlaylist(player.getPlaylist());

        // Mode and state are stored as their toString text, so the JSON carries them as strings.
        playmode = player.getPlaymode().toString();
        audioPlayerState = player.getAudioPlayerState().toString();
    }

    private void generatePlaylist(AudioTrack[] playlist)
    {
        this.playlist = new Track[playlist.length];
        for(int i = 0; i < playlist.length; i++)
            this.playlist[i] = new Track(playlist[i]);
    }
}
