/*
 * Lets the user set twelve volume levels, one for each drum piece and one for music, on seek bars
 * from 0 to 100, and keeps them as fractions from 0.0 to 1.0 in SharedPreferences. Each bar's
 * listener divides its progress by 100 and stores the result in a float field. onPause writes all
 * twelve fields to the "Preferencias" file, and onResume reads them back with a default of 1.0 and
 * moves the bars to match. Because onResume runs after onCreate, the stored values replace the
 * starting position that onCreate gives the bars. The screen also hides the system bars through a
 * Runnable posted to a Handler, and hides them again after volume key presses.
 */
package brirora.drumsolohd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import brirora.drumsolo.legend.R;

/**
 * The activity is its own click listener, and onCreate registers it only on the back button, so
 * onClick does not need to check which view was clicked.
 */
public class Volumenes extends AppCompatActivity implements View.OnClickListener {
	/**
	 * onCreate assigns these bars, and onResume dereferences them, which is safe only because the
	 * lifecycle always runs onCreate before onResume.
	 */
	SeekBar kickSeekBar;
	SeekBar snareSeekBar;
	SeekBar tom1SeekBar;
	SeekBar tom2SeekBar;
	SeekBar tom3SeekBar;
	SeekBar closedHihatSeekBar;
	SeekBar openHihatSeekBar;
	SeekBar crashSeekBar;
	SeekBar splashSeekBar;
	SeekBar rideSeekBar;
	SeekBar cowSeekBar;
	SeekBar musicSeekBar;
	Button backButton;
	ClaseAnalytics analytics;
	
	/**
	 * The volume fields start at 1.0, the same default onResume uses for missing keys. Listeners
	 * and onResume overwrite them, and onPause saves them.
	 */
	float kickVolume = 1.0f;
	float snareVolume = 1.0f;
	float tom1Volume = 1.0f;
	float tom2Volume = 1.0f;
	float tom3Volume = 1.0f;
	float closedHihatVolume = 1.0f;
	float openHihatVolume = 1.0f;
	float crashVolume = 1.0f;
	float splashVolume = 1.0f;
	float rideVolume = 1.0f;
	float cowVolume = 1.0f;
	float musicVolume = 1.0f;

//   Handler en el que se "postea" el bloque que oculta el UI
    private Handler handler = new Handler();
//    Bloque que oculta el UI (modo inmersivo sticky)
    private Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {

            // This runnable sets IMMERSIVE_STICKY, unlike hideSystemUi, which sets IMMERSIVE. With
            // the sticky flag, bars revealed by a swipe hide again on their own.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

	/**
	 * Every bar starts at 80 out of 100 in onCreate. Each listener is attached only after this
	 * setProgress call, so the 80 does not reach the volume fields, and they stay at 1.0 until
	 * onResume runs.
	 */
	public int PonLaBarraDesdeRitmo() {
		return 80;
	}

	
    @Override
   public void onBackPressed(){
      super.onBackPressed();  // optional depending on your needs
      // Cancels the transition animation after super has finished the activity.
      overridePendingTransition(0, 0);
   }

   @Override
   public void onClick(View vista) {
	   	// Any click on the back button closes the screen with no exit animation, in the same way
	   	// as onBackPressed.
	   	this.finish();
		overridePendingTransition(0, 0);
	}
	
   @Override
   public void onCreate (Bundle savedInstanceState){
       // Hiding runs before super.onCreate and uses the non-sticky flag. The posted runnable from
       // scheduleHideUi later applies the sticky flags.
       hideSystemUi();
	   super.onCreate(savedInstanceState);
       // Hands this activity to the analytics singleton as its context.
       analytics = ClaseAnalytics.getInstance();
       analytics.setContext(Volumenes.this);
	   setContentView(R.layout.volumenes);
       // The hide is queued rather than run inline, so it happens after onCreate returns and the
       // layout is set.
       scheduleHideUi();
	   // Each bar repeats the same steps in a fixed order: find it, set the range to 0..100, set
	   // the starting value, then attach the listener. Attaching the listener last is what keeps
	   // the starting value out of the field.
	   kickSeekBar = (SeekBar) findViewById(R.id.seekBombo);
	   kickSeekBar.setMax(100);
	   kickSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   kickSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override
				   public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   // The listener reads the bar itself instead of the progress argument, which
					   // holds the same value. For example, progress 45 becomes 0.45f. fromUser is
					   // ignored, so onResume's setProgress calls also land here whenever the
					   // value changes.
					   kickVolume = kickSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   snareSeekBar = (SeekBar) findViewById(R.id.seekSnare);
	   snareSeekBar.setMax(100);
	   snareSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   snareSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override
				   public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
					 							 boolean fromUser) {
					   snareVolume = snareSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   // tom1 to tom3 are saved in onPause under the keys ending H, M and L, in that order.
	   tom1SeekBar = (SeekBar) findViewById(R.id.seekTom1);
	   tom1SeekBar.setMax(100);
	   tom1SeekBar.setProgress(PonLaBarraDesdeRitmo());
	   tom1SeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override
				   public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
					 							 boolean fromUser) {
					   tom1Volume = tom1SeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   tom2SeekBar = (SeekBar) findViewById(R.id.seekTom2);
	   tom2SeekBar.setMax(100);
	   tom2SeekBar.setProgress(PonLaBarraDesdeRitmo());
	   tom2SeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   tom2Volume = tom2SeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   tom3SeekBar = (SeekBar) findViewById(R.id.seekTom3);
	   tom3SeekBar.setMax(100);
	   tom3SeekBar.setProgress(PonLaBarraDesdeRitmo());
	   tom3SeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   tom3Volume = tom3SeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   // The closed and open hi-hat bars are saved under the keys ending C and O.
	   closedHihatSeekBar = (SeekBar) findViewById(R.id.seekCharlieCerrado);
	   closedHihatSeekBar.setMax(100);
	   closedHihatSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   closedHihatSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   closedHihatVolume = closedHihatSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   openHihatSeekBar = (SeekBar) findViewById(R.id.seekCharlieAbierto);
	   openHihatSeekBar.setMax(100);
	   openHihatSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   openHihatSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   openHihatVolume = openHihatSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   crashSeekBar = (SeekBar) findViewById(R.id.seekCrash);
	   crashSeekBar.setMax(100);
	   crashSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   crashSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   crashVolume = crashSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   splashSeekBar = (SeekBar) findViewById(R.id.seekSplash);
	   splashSeekBar.setMax(100);
	   splashSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   splashSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   splashVolume = splashSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   rideSeekBar = (SeekBar) findViewById(R.id.seekRide);
	   rideSeekBar.setMax(100);
	   rideSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   rideSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   rideVolume = rideSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   cowSeekBar = (SeekBar) findViewById(R.id.seekCow);
	   cowSeekBar.setMax(100);
	   cowSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   cowSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   cowVolume = cowSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	   // The music bar follows the same 0..100 to 0.0..1.0 scheme as the drum bars and is saved
	   // under its own key.
	   musicSeekBar = (SeekBar) findViewById(R.id.seekMusic);
	   musicSeekBar.setMax(100);
	   musicSeekBar.setProgress(PonLaBarraDesdeRitmo());
	   musicSeekBar.setOnSeekBarChangeListener(
			   new SeekBar.OnSeekBarChangeListener() {
				   @Override public void onStartTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override public void onStopTrackingTouch(SeekBar seekBar) {
				   }
	
				   @Override
				   public void onProgressChanged(SeekBar seekBar, int progress, 
												 boolean fromUser) {
					   musicVolume = musicSeekBar.getProgress()/100f;
	   			}
	   		}
	   );

	// The generic findViewById infers the Button type here, so no cast is needed, unlike the seek
	// bars.
	backButton = findViewById(R.id.backVolumes);     
    backButton.setOnClickListener(this); 
	   
   }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys can bring the system bars back, so each press queues the sticky hide again.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A zero delay still queues the runnable on the handler's looper instead of running it
            // now. Several presses queue several runs, and each run sets the same flags.
            handler.postDelayed(hideUiRunnable, 0);
        }
        // Passing every key to super keeps the normal behaviour, including the system volume
        // change.
        return super.onKeyDown(keyCode, event);
    }

	@Override 
   protected void onPause() {
	   // The file name and the twelve key strings must match exactly between onPause and onResume.
	   // Otherwise onResume falls back to 1.0 for any key it cannot find.
	   SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
//	   Se pone prefs en modo Edición
	   SharedPreferences.Editor editor = prefs.edit();
//	   Se guardan los volúmenes de cada instrumento y de la música
	   editor.putFloat("volumenKick", kickVolume);
	   editor.putFloat("volumenSnare", snareVolume);
	   editor.putFloat("volumenTomH", tom1Volume);
	   editor.putFloat("volumenTomM", tom2Volume);
	   editor.putFloat("volumenTomL", tom3Volume);
	   editor.putFloat("volumenHihatC", closedHihatVolume);
	   editor.putFloat("volumenHihatO", openHihatVolume);
	   editor.putFloat("volumenCrash", crashVolume);
	   editor.putFloat("volumenSplash", splashVolume);
	   editor.putFloat("volumenRide", rideVolume);
	   editor.putFloat("volumenCow", cowVolume);
	   editor.putFloat("volumeMusica", musicVolume);

//	   Confirma los cambios
	   editor.commit();

	   // The values are saved before super.onPause. commit writes synchronously and returns a
	   // success flag, which is ignored here.
	   super.onPause();
   }

	@Override 
   protected void onResume() {
		// Runs after onCreate on every return to the screen, so the saved values override the
		// starting value of 80.
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
//		Recupera los datos
		kickVolume = prefs.getFloat("volumenKick", 1.0f);
		snareVolume = prefs.getFloat("volumenSnare", 1.0f);
		tom1Volume = prefs.getFloat("volumenTomH", 1.0f);
		tom2Volume = prefs.getFloat("volumenTomM", 1.0f);
		tom3Volume = prefs.getFloat("volumenTomL", 1.0f);
		closedHihatVolume = prefs.getFloat("volumenHihatC", 1.0f);
		openHihatVolume = prefs.getFloat("volumenHihatO", 1.0f);
		crashVolume = prefs.getFloat("volumenCrash", 1.0f);
		splashVolume = prefs.getFloat("volumenSplash", 1.0f);
		rideVolume = prefs.getFloat("volumenRide", 1.0f);
		cowVolume = prefs.getFloat("volumenCow", 1.0f);
		musicVolume = prefs.getFloat("volumeMusica", 1.0f);
		// The cast truncates. For example, a stored 0.805 gives 80.5, and the bar is set to 80. If
		// this changes the bar's value, the listener then sets the field to 0.80.
		kickSeekBar.setProgress((int) (kickVolume*100));
		snareSeekBar.setProgress((int) (snareVolume*100));
		tom1SeekBar.setProgress((int) (tom1Volume*100));
		tom2SeekBar.setProgress((int) (tom2Volume*100));
		tom3SeekBar.setProgress((int) (tom3Volume*100));
		closedHihatSeekBar.setProgress((int) (closedHihatVolume*100));
		openHihatSeekBar.setProgress((int) (openHihatVolume*100));
		crashSeekBar.setProgress((int) (crashVolume*100));
		splashSeekBar.setProgress((int) (splashVolume*100));
		rideSeekBar.setProgress((int) (rideVolume*100));
		cowSeekBar.setProgress((int) (cowVolume*100));
		musicSeekBar.setProgress((int) (musicVolume*100));
   }

    // Oculta barras del sistema en modo inmersivo
    void hideSystemUi() {
        // Hides the status and navigation bars and lays content out behind them. With the plain
        // IMMERSIVE flag, bars revealed by a swipe stay visible until the sticky runnable runs
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Queues hideUiRunnable on the main-thread handler with zero delay. The Handler was created
     * with no Looper argument during activity construction, so it uses that thread's looper.
     */
    void scheduleHideUi() {
        handler.postDelayed(hideUiRunnable, 0);
    }

}
