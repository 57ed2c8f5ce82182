/*
 * PlaybackTask posts this to the UI thread once every hit has been replayed, and it resets the
 * activity's controls to their idle state.
 */
package brirora.drumsolohd;

import android.view.View;

class PlaybackEndRunnable implements Runnable {
    final PlaybackTask playbackTask;


    PlaybackEndRunnable(PlaybackTask task_){

        playbackTask=task_;
    }
    public void run() {
        playbackTask.activity.speedGroup.setVisibility(View.INVISIBLE);
        playbackTask.activity.isBackingPlaying = false;
        playbackTask.activity.playButton.setChecked(false);
        playbackTask.activity.recordButton.setEnabled(true);
        playbackTask.activity.playbackData.Borra();
        playbackTask.activity.muestraSiProcedeInterstitial();
        // Stopped replays never post this, so they never bump it.
        playbackTask.activity.lastHitIndex++;

    }
}
