package brirora.drumsolohd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Provides easy sound playback using Android's SoundPool.
 * 
 */
public class SoundManager {    
    
    // Our context
    private Context context;    
    // Number of sounds we want to play simultaneously
    private int SNDLIMIT = 12;
    // Android SoundPool object
    public SoundPool sndPool;    
    
    // Parameters for speed controls
    private float speed = 1.0f;
    private float volume = 1.0f;	
    private float balance = 0.5f;
    // These are calculated based on the volume and balance values
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    // Stream of the last sound started by playNormald, which stopSound stops
    private int streamId = 0;

    
    
    /**
     * Constructor
     * 
     * @param c our context
     */
    public SoundManager(Context c) {
        // Point our context indicated by the passed param
        this.context = c;

        // Create the Android SndPool
        sndPool = new SoundPool(SNDLIMIT, AudioManager.STREAM_MUSIC, 0);
    }
    
    /**
     * Called when the activity is destroyed
     */
    public void Destroy(){
    	// After release the pool cannot load or play, and unloadAll does the same.
    	sndPool.release();
    }
    
    /**
     * Add a sound to the SoundPool
     * 
     * @param snd
     *            sound to load
     */
    public int load(int snd) {
        // Returns the sound id for play calls. SoundPool loads asynchronously, so the id plays
        // nothing until loading completes.
        return sndPool.load(context, snd, 1);
    }
 
   
    /**
     * Plays a sound with the given volume on both speakers
     * 
     * @param s
     *            our sound id
     * @param vol
     *            the volume
     */
    public void playConVolumen(int s, float vol) {
        // Priority 100 and loop 0 play the sound once at the current speed. Left and right both
        // use vol, ignoring balance.
        sndPool.play(s, vol, vol, 100, 0, speed);
    }
/**
 * Plays the sound at 1.5x rate using the current left and right volumes
 * @param s sound id
 */
    public void playHigh(int s) {
        // Rate is fixed at 1.5 whatever setSpeed set, and it uses the balance-derived volumes.
        sndPool.play(s, leftVolume, rightVolume, 1, 0, 1.5f);
    }

    /**
     * Plays the sound once at normal rate with the current left and right volumes
     * @param s sound id
     */
    public void playNormald(int s) {
        streamId = sndPool.play(s, leftVolume, rightVolume, 1, 0, 1.0f);
    }

    /**
     * Stops the sound started by playNormald
     */
    public void stopSound() {
        sndPool.stop(streamId);
    }

    /**
     * Plays the sound silently and looping
     * @param s sound id
     */
    public void playmuted(int s) {
        // Loop -1 repeats forever at zero volume. The stream id is not kept.
        sndPool.play(s, 0, 0, 1, -1, speed);
    }
    
    /**
     * Sets the balance and recalculates the left and right speaker volumes.
     * 
     * @param bal
     *            the left/right balance
     */
    public void setBalance(float bal) {
        // Recomputes the speaker volumes with the current volume so the new balance takes effect.
        balance = bal;
        // Call the setVolume function so our left and right speakers are
        // properly set
        setVolume(volume);
    }
    
    /**
     * Set the playback speed.
     * @param spd playback rate, kept between 0.01 and 2.0
     */
    public void setSpeed(float spd){
    	// Set the speed level
    	speed = spd;
    	// Sanity check
    	if (speed < (float) 0.01) speed = (float) 0.01;
    	// Clamped: 3 becomes 2 and 0 becomes 0.01.
    	if (speed > 2) speed = 2;
    }
    
    
    
    /**
     * Sets the volume
     * 
     * @param vol
     *            the volume (0.0 - 1.0)
     */
    public void setVolume(float vol) {
        // Volume level should be 0.0 - 1.0
        volume = vol;
        // calculate and set the left and right speaker volume from the balance
        if (balance > 0.5f) {
            // Balance runs from 0 (left) to 1 (right): right of the centre the left speaker fades
            rightVolume = volume;
            // Volume 0.8 with balance 0.75 gives left 0.4 and right 0.8.
            leftVolume = volume * 2 * (1 - balance);
        } else {
            // At the default balance 0.5 both speakers play at the volume; left of it the right fades
            leftVolume = volume;
            rightVolume = volume * 2 * balance;
        }
    }
    
    /**
     * Unloads all sounds
     */
    public void unloadAll() {
        // Release the SoundPool resource
        sndPool.release();
    }
}
