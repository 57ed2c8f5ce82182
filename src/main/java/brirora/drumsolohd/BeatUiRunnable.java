/*
 * PlaybackTask posts one of these to the UI thread for each replayed hit after the first, carrying
 * that hit's index.
 */
package brirora.drumsolohd;

class BeatUiRunnable implements Runnable {

   final PlaybackTask playbackTask;
   final int hitIndex;

    BeatUiRunnable(PlaybackTask task_, int hit_) {
        playbackTask = task_;
        hitIndex=hit_;
    }

    public void run() {

        // Only slot 0 of each array is checked; the vibration below runs regardless.
        if (playbackTask.activity.drumImages[0] == null ||
                playbackTask.activity.buttonAnimations[0] == null) {
            // something happened and drum is not created
        } else {
            playbackTask.activity.animateHit(hitIndex);

        }


        playbackTask.activity.Vibracion(hitIndex);
    }
}
