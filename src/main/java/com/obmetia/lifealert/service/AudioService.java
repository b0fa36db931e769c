package com.obmetia.lifealert.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obmetia.lifealert.view.activity.R;

/**
 * Audio service.
 * Used to play/pause the media player and change the user's volume.
 *
 */
public class AudioService {
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private int userVolumeToBeRestored;

    /**
     * Created lazily and not synchronized, so it should be used from a single thread.
     */
    public static AudioService instance;
    private int soundID;

    private AudioService() {
    	
    	// The default sound, used until changeSoundIDAndStartPlayer supplies another.
    	soundID = R.raw.help_me;
    }

    public static AudioService getInstance() {
        if (instance == null) {
            instance = new AudioService();
        }
        return instance;
    }

    /**
     * Stores the new sound, releases any existing player, and builds a new one. The player is
     * prepared but not started until yell is called.
     */
    public void changeSoundIDAndStartPlayer(int newID, Context context) {
    	soundID = newID;
    	if (mediaPlayer != null){
    		closeMediaPlayer();
    	}
    	initMediaPlayer(context);
    }
    
    /**
     * There are two phases on this method.
     * In the first phase a new mediaPlayer is created with the last saved sound id
     * In the second phase, the phone's audio manager is found to be able to handle the phone's volume
     * @param context
     */
    private void initMediaPlayer(Context context) {
        //Phase one
        MediaPlayer mediaPlayer = MediaPlayer.create(context, this.soundID);
        //creating looping for when the player isActive
        mediaPlayer.setLooping(true);
        // The player loops, so it keeps playing until stopYelling or closeMediaPlayer is called.
        setMediaPlayer(mediaPlayer);

        //Phase two
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setAudioManager(audioManager);
    }

    /**
     * After this, yell, stopYelling and isYelling do nothing until a new player is created.
     */
    public void closeMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayer = null;
        }
    }

    /**
     * The volume saved here is the value stopYelling restores. Calling yell twice without
     * stopYelling would save the maximum volume as the one to restore.
     */
    public void yell() {
        if (mediaPlayer != null) {
        	//store user's current volume to be reverted later, then max out the volume
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setUserVolumeToBeRestored(volume);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            mediaPlayer.start();
        }
    }

    /**
     * Pausing and seeking to 0 lets the next yell start from the beginning without recreating the
     * player.
     */
    public void stopYelling() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
            		getUserVolumeToBeRestored(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        }
    }

    /**
     * Reports false when no player exists.
     */
    public boolean isYelling() {
        boolean isYelling = false;
        if (mediaPlayer != null) {
            isYelling = mediaPlayer.isPlaying();
        }

        return isYelling;
    }

    private void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    private void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    private void setUserVolumeToBeRestored(int userVolume){
    	this.userVolumeToBeRestored = userVolume;
    }

    private int getUserVolumeToBeRestored(){
    	return this.userVolumeToBeRestored;
    }
}
