package brirora.drumsolohd;

class PlaybackStartRunnable implements Runnable {
    final PlaybackTask playbackTask;


    PlaybackStartRunnable(PlaybackTask task_){

        playbackTask=task_;
    }
    /**
     * Runs on the UI thread. It sets isBackingPlaying, which the playback thread checks after each
     * hit, and locks recording while playing.
     */
    public void run() {

        // a replay stopped before this ran stays stopped
        if (!playbackTask.activity.isBackingPlaying) return;
        playbackTask.activity.isBackingPlaying = true;
        // disable some things
        playbackTask.activity.recordButton.setEnabled(false);
        // set the button to show it is playing
        playbackTask.activity.playButton.setChecked(true);

        playbackTask.activity.animateHit(playbackTask.notes.get(0));

                        }
                }
