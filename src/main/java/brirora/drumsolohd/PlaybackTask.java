package brirora.drumsolohd;

import java.util.ArrayList;

/**
 * Replays a recording on a background thread. notes holds hit indexes and times holds timestamps
 * at the same positions. An empty notes list throws at get(0).
 */
class PlaybackTask implements Runnable
    {

     final ArrayList<Integer> notes;
     final LivedrumsActivity activity;
     final ArrayList<Long> times;
    PlaybackTask(LivedrumsActivity act_, ArrayList<Integer> notas_, ArrayList<Long> tiempos_)
            {
            activity=act_;
            notes=notas_;
            times=tiempos_;
            }

    @Override
    public void run(){
        int i;

        boolean stop;

        try {
            // Waits one second before the first hit.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        stop = false;
        // stopped during the lead-in: nothing plays
        if (activity.isBackingPlaying == false) return;
        // The body runs once: after a full pass i equals notes.size(), and a stop returns early.
        while (stop == false)
        {
            // play the sample file
            activity.tocaInstrumento(notes.get(0));

            activity.runOnUiThread(new PlaybackStartRunnable(this));

            activity.Vibracion(notes.get(0));
            for (i=1;i< notes.size(); i++){
                try {

                    // The gap between recorded hits is scaled by playbackSpeed: a 500 ms gap at
                    // speed 2 sleeps 1000 ms. Gaps of zero or less play the hit at once.
                    long duracion=times.get(i) - times.get(i-1);
                    if (duracion>0) //para ver si no le esta diciendo que durmio por un tiempo negativo aun
                        Thread.sleep((long) (duracion * activity.playbackSpeed));

                    // play the sample file
                    activity.tocaInstrumento(notes.get(i));
                    activity.runOnUiThread(new BeatUiRunnable(this, notes.get(i)));
                         } catch (InterruptedException e) {
                           e.printStackTrace();
                    }

                    // playback was stopped: leave without running the end handler
                    if (activity.isBackingPlaying == false) return;
                        }

            if (i==notes.size()) stop=true;
                }

            // Only reached when playback ran to the end, not after a stop.
            activity.runOnUiThread(new PlaybackEndRunnable(this));


        }
    }
