/*
 * Lets the player pick one of five drum kits from a horizontally scrolling strip, change a few
 * playback settings, and unlock kits by watching rewarded ads. Kit images are built in code into a
 * container between two spacers. They are sized once the window has focus and centered by swipes,
 * which the gesture detector turns into index steps plus a short demo sound. Unlock flags, the
 * chosen kit and the settings round-trip through the "Preferencias" SharedPreferences: read in
 * onResume, written in onPause and again right after an ad reward. The chosen kit is saved in
 * preferences rather than put in the result intent; only the shop and consent paths add extras.
 */
package brirora.drumsolohd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import brirora.drumsolo.legend.R;
import brirora.lib.selectorinstrumento.SelectorInstrumentosUtilidades;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

public class SelectorBaterias extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener, SoundPool.OnLoadCompleteListener
{


    /**
     * Singleton that supplies the ad-free, pro and event-count values read in onCreate, plus the
     * ad-free value read again in onResume.
     */
    ClaseAnalytics analytics;
    /**
     * Filled from analytics.getEventCount() in onCreate; the shop frame stays visible only while
     * this is 1 and nothing was purchased.
     */
    int shopState=1;
    /**
     * Vertical pixel bounds filled by layoutPacks; onFling uses them to ignore swipes that start
     * over the top settings bar or the bottom button bar.
     */
    int topBarHeight;
    int bottomBarTop;



    /**
     * Consumes every touch it gets, so the scroller and the bars never scroll or react on their
     * own. dispatchTouchEvent still forwards each event to the gesture detector, so swipes keep
     * working, and the strip moves only through centerOnView.
     */
    private class TouchBlocker implements View.OnTouchListener
    {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return true;
            }

    }

    ImageView packAImage, packBImage, packCImage, packDImage, packEImage, leftSpacer, rightSpacer;
    HorizontalScrollView scroller;
    LinearLayout drumsContainer, bottomBar;
    FrameLayout topBar, shopFrame;
    ToggleButton leftHandedToggle, reverbToggle, vibrationToggle, doublePedalToggle;
    Button shopButton, volumesButton, backButton;
    ViewGroup.LayoutParams packLayoutParams;
    /**
     * Kit views by index 0..4 in strip order; the same index picks the soundIds entry, and indices
     * 1..4 match pack1Active..pack4Active.
     */
    ImageView[] packViews;
    ProgressBar loadingBar;

    /**
     * Boxed flags, so each must be assigned in onCreate or onResume before onPause unboxes it into
     * the preference editor.
     */
    Boolean pack1Active, pack2Active, pack3Active, pack4Active, reverbOn, vibrationOn, leftHandedOn, doublePedalOn;
    Boolean hasVoted=false;

    /**
     * Number of kits; sizes soundIds and packViews and bounds currentPack in onFling.
     */
    int packCount=5;
    /**
     * Index of the kit now centered; flings move it, and it is reset to savedPack when focus
     * returns.
     */
    private int currentPack=0;
    /**
     * Kit stored as "packguardado"; set on selection or on an ad reward, and read back in
     * onResume.
     */
    int savedPack=0;
    int screenWidth;

    SoundManager soundManager;

    private final Object lock=new Object();
    Boolean purchased=false;
    Boolean proVersion=false;

    int[] soundIds;

    private GestureDetectorCompat gestureDetector;

    /**
     * Created with the activity, so runnables posted to it, such as hideUiRunnable, run on the UI
     * thread.
     */
    private Handler handler=new Handler();
    //***********ADMOB********************
    RewardedAd rewardedAd;
    Boolean adLoading=false;
    Boolean adShowing=false;
    Boolean firstLaunch=true;
	String rewardedAdUnitId="ca-app-pub-0000000000000000/0000000000";

	String testAdUnitId= "ca-app-pub-3940256099942544/5224354917";
	String placeholderKey="AAA";
	/**
	 * Index of the kit an ad is requested for; it is round-tripped through the "quienPideAnuncio"
	 * preference so the reward callback sees the value stored at tap time.
	 */
	int requestingPack=0;
	

    
    public SelectorBaterias()
	{
        // packCount already holds 5 here because field initializers run before the constructor
        // body, so there is one sound id slot per kit.
        soundIds=new int[packCount];
	}
    
   
    /**
     * Scrolls so the middle of v lines up with the middle of the screen: the target x is v's left
     * edge, minus half the screen width, plus half of v's width. With a 1200 px screen, left 900
     * and width 300, that is 900-600+150=450, which puts the view's center (1050) at 450+600.
     */
    private void centerOnView(View v)
    {
    	DisplayMetrics metrics = new DisplayMetrics();

    	Display display = getWindowManager().getDefaultDisplay();
    	display.getMetrics(metrics);
    	int screenWidth = metrics.widthPixels;
    	int centerPosition=v.getLeft()-screenWidth/2+v.getWidth()/2;
    	scroller.smoothScrollTo(centerPosition,0);
    }
  
    
    /**
     * Makes every kit 90% of the container height, with 5% of it as top margin and a third of the
     * kit size as the right gap. For a height of 200 that gives 180 px kits, a 10 px top margin
     * and a 60 px gap. Each spacer gets (screenWidth-packSize)/2, e.g. (1200-180)/2=510, so the
     * first and last kits can still reach the screen center. Needs measured views, which is why it
     * runs from onWindowFocusChanged.
     */
    void layoutPacks()
    {
    	Display display =  getWindowManager().getDefaultDisplay();
    	Point dp = new Point();
    	display.getRealSize(dp);
    	screenWidth = dp.x;
    	int bottomBarHeight= drumsContainer.getHeight();
    	
    	int packSize=(int)(0.9f*bottomBarHeight);
    	
    	// One params object is edited and shared by all five kit views, so they always match in
    	// size and margins; the cast relies on the container having given them margin-capable
    	// params.
    	packLayoutParams = packAImage.getLayoutParams();  
        packLayoutParams.width = packSize;  
        packLayoutParams.height = packSize;  
        ((ViewGroup.MarginLayoutParams)packLayoutParams).setMargins(0,(int)(0.05f*bottomBarHeight),packSize/3,0);  
    	
    	
    	packAImage.setLayoutParams(packLayoutParams);
    	packBImage.setLayoutParams(packLayoutParams);
    	packCImage.setLayoutParams(packLayoutParams);
    	packDImage.setLayoutParams(packLayoutParams);
    	packEImage.setLayoutParams(packLayoutParams);
    	
    	ViewGroup.LayoutParams spacerParams=leftSpacer.getLayoutParams();
    	spacerParams.height=packSize;
    	spacerParams.width=(screenWidth-packSize)/2;
    	leftSpacer.setLayoutParams(spacerParams);
    	rightSpacer.setLayoutParams(spacerParams);

    	// Stored here for onFling's swipe filtering.
    	bottomBarTop=bottomBar.getTop();
    	topBarHeight=topBar.getHeight();
    }
    
//********************************ADMOB********************************************
    public void PonTiempoUltimoAnuncio()
	{
			// Records the time of the latest rewarded ad under "tiempo_anuncio"; commit writes
			// synchronously.
			long tiempoActual=System.currentTimeMillis();
			SharedPreferences preferencias=getSharedPreferences("Preferencias",MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putLong("tiempo_anuncio", tiempoActual);
			editor.commit();
		
	}

	public void cargaAnuncioAdMob()
	{


		// On success, stores the ad and attaches its fullscreen callback. On failure, clears
		// rewardedAd, so a later tap shows the "no ad yet" toast.
		AdRequest adRequest = new AdRequest.Builder().build();

		RewardedAd.load(this, rewardedAdUnitId,
				adRequest, new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {

						rewardedAd = ad;
						iniciaListernerRewarded();

					}


					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {

						rewardedAd = null;

					}
				});
	}
	/**
	 * Lets the views handle the event first, then feeds it to the gesture detector and returns the
	 * detector's answer, so flings are seen even over views whose TouchBlocker consumed the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		super.dispatchTouchEvent(event);//Convierte el evento en un gesto
	    return gestureDetector.onTouchEvent(event);
	}

	public  void iniciaListernerRewarded()//Hay que asignar un listener cada vez que cargamos un anuncio
	{
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdShowedFullScreenContent() {

					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// The shown ad is used up. If the reward handler set "haGanadoPremio",
						// this toasts success, clears the flag and stamps the ad time; in every
						// case it starts loading the next ad.
						rewardedAd=null;

						SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
						boolean haGanadoPremio = preferencias.getBoolean("haGanadoPremio", false);
						if (haGanadoPremio) {
							Toast.makeText(SelectorBaterias.this, R.string.reward_achieved, Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor editor = preferencias.edit();
							editor.putBoolean("haGanadoPremio", false);
							editor.commit();
							PonTiempoUltimoAnuncio();//AQUI SE PONE EL TIEMPO EN QUE SE SHOWEO EL ANUNCIO

						}
						cargaAnuncioAdMob();

					}
				});
	}

	/**
	 * Shows the rewarded ad for the kit stored in "quienPideAnuncio". When
	 * LivedrumsActivity.claveDialogoPersonalizado is non-empty and the user is under GDPR without
	 * ad consent, it asks about consent instead. "Yes" finishes with that key as a true extra for
	 * the caller; "no" just closes the dialog.
	 */
	public void muestraSiProcedRewardedAdmob()
	{
	if(!(LivedrumsActivity.claveDialogoPersonalizado.compareTo("")==0)){
		if(SelectorInstrumentosUtilidades.isGDPR(this)) {
			if (SelectorInstrumentosUtilidades.canShowAds(this) == false) {
				//Sin consentimiento se muestra el dialogo de forma personalizada
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.lib_selectorinstrumento_consentimiento_necesario));
				builder.setPositiveButton(getResources().getString(R.string.lib_selectorinstrumento_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent returnIntent = new Intent();
						returnIntent.putExtra(LivedrumsActivity.claveDialogoPersonalizado, true);
						setResult(RESULT_OK, returnIntent);
						finish();
						overridePendingTransition(0, 0);
					}
				});

				builder.setNegativeButton(getResources().getString(R.string.lib_selectorinstrumento_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});
				builder.show();
				// Stops here so no ad is shown without consent.
				return;

			}
		}
	}


	if (rewardedAd != null) {
		Activity activityContext = this;
		rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				//EN EL EVENTO NOS ENTERAMOS DE QUE GANO EL PREMIO.
				//*********************Recogemos el parametro. Primero leemos el valor actual en memoria**********************
				SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
				// The index is read from preferences, not from the field. For example, a tap on
				// the third kit stored 2, so pack2Active turns on, packCImage shows its "on" image
				// and savedPack becomes 2.
				requestingPack = preferencias.getInt("quienPideAnuncio", 0);
				if (requestingPack == 1) {
					pack1Active = true;
					packBImage.setImageResource(R.drawable.pack_b_on);
					savedPack=1;
				} else if (requestingPack == 2) {
					pack2Active = true;
					packCImage.setImageResource(R.drawable.pack_c_on);
					savedPack=2;
				} else if (requestingPack == 3) {
					pack3Active = true;
					packDImage.setImageResource(R.drawable.pack_d_on);
					savedPack=3;
				} else if (requestingPack == 4) {
					pack4Active = true;
					packEImage.setImageResource(R.drawable.pack_e_on);
					savedPack=4;
				}

				// Persists the unlocks, the cleared request and "haGanadoPremio" at once rather
				// than waiting for onPause, so the dismiss callback can detect the reward.
				requestingPack = 0;
				SharedPreferences preferencias2 = getSharedPreferences("Preferencias", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferencias2.edit();
				editor.putInt("packguardado", savedPack);
				editor.putBoolean("pack1activo", pack1Active);
				editor.putBoolean("pack2activo", pack2Active);
				editor.putBoolean("pack3activo", pack3Active);
				editor.putBoolean("pack4activo", pack4Active);
				editor.putInt("quienPideAnuncio", requestingPack);
				editor.putBoolean("haGanadoPremio", true);
				editor.commit();

			}
		});
	} else {
		
		// Reached when no ad has loaded yet or the last one was already shown.
		Toast.makeText(this, R.string.aun_no_hay_anuncio,
				Toast.LENGTH_SHORT).show();

	}
}
	//***********************FIN ADMOB******************************************
	
    @Override
	public void onBackPressed() {
    	// Returns RESULT_OK with no extras; the chosen kit is written to preferences by onPause,
    	// not put in this intent.
    	Intent returnIntent = new Intent();
    	setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    
    
    @Override
    public void onClick(View v)
    {
        if(v==packAImage)
        {
        	// The first kit is never locked: selecting it saves index 0 and finishes.
        	savedPack=0;
        	
        	finish();
            overridePendingTransition(0, 0);
        }
        else if(v==reverbToggle)
        {
        	// Toggle taps only update the fields; onPause writes them to preferences.
        	reverbOn=reverbToggle.isChecked();
        }
        else if(v==vibrationToggle)
        {
        	vibrationOn=vibrationToggle.isChecked();
        	
        }
        else if(v==leftHandedToggle)
        {
        	leftHandedOn=leftHandedToggle.isChecked();
        }
        else if(v==doublePedalToggle)
        {
        	doublePedalOn=doublePedalToggle.isChecked();
        	
        }
        else if(v==volumesButton)
        {
        	startActivity(new Intent(this, Volumenes.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(v==shopButton)
    	{
        	Intent returnIntent = new Intent();
        	
        	// Passes the shop request back to the caller through the "pulsado_vip" extra.
        	returnIntent.putExtra("pulsado_vip", true);
        	setResult(RESULT_OK, returnIntent);
        	finish();
            overridePendingTransition(0, 0);
            
    	}
        else if(v==backButton)
        {
            onBackPressed();
            overridePendingTransition(0, 0);
        }
        
        // Starts at 1 because packAImage is handled above. An unlocked kit saves its index and
        // finishes. A locked one stores its index under "quienPideAnuncio" and enters the ad flow;
        // e.g. tapping packDImage while pack3Active is false stores 3.
        for(int i=1;i<packViews.length;i++)
        {
        	if(v==packViews[i]) {
				Boolean packSelected_ = false;
                switch (i) {
                case 1:
                    if (pack1Active) {
                        packSelected_ = true;
                        savedPack = i;
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                case 2:
                    if (pack2Active) {
                        packSelected_ = true;
                        savedPack = i;
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                case 3:
                    if (pack3Active) {
                        packSelected_ = true;
                        savedPack = i;
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                case 4:
                    if (pack4Active) {
                        packSelected_ = true;
						savedPack=i;
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                default:
                    break;
                }			
				// Returns after a selection so an activity that is finishing does not also start
				// the ad flow.
				if(packSelected_) {return;}
				requestingPack=i;
				SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferencias.edit();
				editor.putInt("quienPideAnuncio", requestingPack);
				editor.commit();
				muestraSiProcedRewardedAdmob();
			}


        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Immersive flags are applied before inflation and posted again after it.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectorbaterias);
        hideUiDelayed();
        
        SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
        analytics = ClaseAnalytics.getInstance();
        analytics.setContext(this);
        purchased = analytics.isAdFree();
        shopState = analytics.getEventCount();
        proVersion = analytics.isProVersion();
        
        scroller = (HorizontalScrollView) findViewById(R.id.scroller);
        scroller.fullScroll(View.FOCUS_RIGHT);
        scroller.setOnTouchListener(new TouchBlocker());
        drumsContainer = (LinearLayout) findViewById(R.id.contenedorDrums);
        bottomBar = (LinearLayout) findViewById(R.id.barraBotonesInferior);
        bottomBar.setOnTouchListener(new TouchBlocker());
        topBar = (FrameLayout) findViewById(R.id.barraSuperiorSettings);
        topBar.setOnTouchListener(new TouchBlocker());
        
        createPackViews();
        gestureDetector = new GestureDetectorCompat(this, this);
        
        // Paying or pro users get every kit unlocked and no ad is loaded; others keep the unlocks
        // stored in preferences.
        if(!purchased && !proVersion)
        {
            pack1Active=preferencias.getBoolean("pack1activo", false);
            pack2Active=preferencias.getBoolean("pack2activo", false);
            pack3Active=preferencias.getBoolean("pack3activo", false);
            pack4Active=preferencias.getBoolean("pack4activo", false);
        }
        else
        {
            pack1Active=true;
            pack2Active=true;
            pack3Active=true;
            pack4Active=true;
        }
        
        if(!purchased && !proVersion)
        {
            cargaAnuncioAdMob();
            // En las primeras ejecuciones se avisa de que los packs se desbloquean viendo anuncios
            if(preferencias.getInt("ejecuciones", 0) < 4)
            {
                Toast.makeText(getApplicationContext(), R.string.unlockElementosWatchingAds, Toast.LENGTH_SHORT).show();
            }
        }
        
        leftHandedToggle = (ToggleButton) findViewById(R.id.toggleZurdos);
        reverbToggle = (ToggleButton) findViewById(R.id.toggleReverb);
        vibrationToggle = (ToggleButton) findViewById(R.id.toggleVibracion);
        doublePedalToggle = (ToggleButton) findViewById(R.id.togglePedalDoble);
        shopButton = (Button) findViewById(R.id.botonShopping);
        volumesButton = (Button) findViewById(R.id.volumesButton);
        backButton = (Button) findViewById(R.id.backSelectorBaterias);
        leftHandedToggle.setOnClickListener(this);
        reverbToggle.setOnClickListener(this);
        vibrationToggle.setOnClickListener(this);
        doublePedalToggle.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        volumesButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        shopFrame = (FrameLayout) findViewById(R.id.frameCompras);
        // The shop frame is hidden once purchased, or whenever the event count is anything other
        // than 1.
        if(purchased || shopState != 1)
        {
            shopFrame.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Releases the sound pool created by loadSounds, if loading was started.
        if (soundManager != null) {
        	soundManager.Destroy();
		}
    	super.onDestroy();
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
    	return false;
    }
    /**
     * Ignores flings that start below the top of the bottom bar or above the bottom of the top
     * bar. A horizontal move of more than 100 px steps currentPack by one, clamped to
     * 0..packCount-1: dragging from x=600 to x=400 moves from kit 2 to kit 3, while a 60 px move
     * keeps the kit. Every accepted fling, even one without a step, re-centers the kit and plays
     * its demo sound 100 ms later on the UI thread.
     */
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        if(e1.getY()>bottomBarTop)
        {
        	return true;
        }
        if(e1.getY()<topBarHeight) {
            return true;
        }
        
        if (e1.getX() - e2.getX() > 100){  //Swipe to left
             if(currentPack<packCount-1) {currentPack++;}}
        else if (e2.getX() - e1.getX() > 100){  //Swipe to right
             if(currentPack>0) {currentPack--;}}

        Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// One task a timer: cancelling ends its thread
				timer.cancel();
				runOnUiThread(new Runnable(){

					@Override
					public void run() 
					{
				        centerOnView(packViews[currentPack]);
				        // Skips the sound while no manager has been created yet by the loading
				        // thread started in onResume.
				        if(soundManager!=null) {
				        	soundManager.playConVolumen(soundIds[currentPack],1);
				        }

					}});
         	}}, 100  );
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// On volume keys, re-applies the sticky immersive flags, then lets the default handling
    	// change the volume.
    	if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
    		handler.postDelayed(hideUiRunnable, 0);}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        // Acts only for the sample whose id equals packCount-4, i.e. 1 with five kits. It then
        // hides the spinner on the UI thread and clears the FLAG_NOT_TOUCHABLE set in onResume, so
        // the screen takes touches again.
        if(sampleId==packCount-4)
        {
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    
    
    @Override
	public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onPause()
    {
    	// Persists the chosen kit, unlock flags and settings under the keys that onResume and the
    	// reward handler read. finish() from onClick also passes through here, so a selection is
    	// written on the way out.
    	SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferencias.edit();
    	editor.putInt("packguardado", savedPack);
    	editor.putBoolean("pack1activo", pack1Active);
    	editor.putBoolean("pack2activo", pack2Active);
    	editor.putBoolean("pack3activo", pack3Active);
    	editor.putBoolean("pack4activo", pack4Active);
        editor.putBoolean("reverbguardado",reverbOn);
        editor.putBoolean("vibracionguardado",vibrationOn);
        editor.putBoolean("configuracion_zurdo",leftHandedOn);
        editor.putBoolean("pedal_doble",doublePedalOn);
        editor.putBoolean("havotado",hasVoted);
        editor.commit();

    	super.onPause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
    	savedPack=preferencias.getInt("packguardado", 0);
		// purchased is re-read from analytics on each resume; proVersion keeps the value read in
		// onCreate.
		purchased=analytics.isAdFree();
		
		if(purchased||proVersion)
		{
	    	pack1Active=true;
	    	pack2Active=true;
	    	pack3Active=true;
	    	pack4Active=true;
		}
		else
		{
			pack1Active=preferencias.getBoolean("pack1activo", false);
	        pack2Active=preferencias.getBoolean("pack2activo", false);
	        pack3Active=preferencias.getBoolean("pack3activo", false);
	        pack4Active=preferencias.getBoolean("pack4activo", false);

		}
		
		// Switches only unlocked kits to their "on" image; locked ones keep the "off" image set in
		// createPackViews.
		if(pack1Active)
		{
			packBImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_b_on));
		}
		if(pack2Active)
		{
			packCImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_c_on));
		}
		if(pack3Active)
		{
			packDImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_d_on));
		}
		if(pack4Active)
		{
			packEImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_e_on));
		}
        reverbOn=preferencias.getBoolean("reverbguardado", false);
        vibrationOn=preferencias.getBoolean("vibracionguardado", false);
        leftHandedOn=preferencias.getBoolean("configuracion_zurdo", false);
        doublePedalOn=preferencias.getBoolean("pedal_doble", false);
        reverbToggle.setChecked(reverbOn);
        vibrationToggle.setChecked(vibrationOn);
        leftHandedToggle.setChecked(leftHandedOn);
        doublePedalToggle.setChecked(doublePedalOn);

        
        // Loads sounds once per instance. The posted UI block makes the window untouchable and
        // adds a centered 100x100 spinner, while loadSounds runs on the background thread;
        // onLoadComplete undoes both.
        if(soundManager==null) {
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            RelativeLayout relativeLayoutProgress = (RelativeLayout) findViewById(R.id.espacio_util);
                            loadingBar = new ProgressBar(SelectorBaterias.this,null, android.R.attr.progressBarStyleLarge);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayoutProgress.addView(loadingBar, params);
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                    });
                    loadSounds();
                }
            }).start();
        }
    	
    
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
    	return false;
    }
    @Override
	public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	
    	
    	
    	return false;
		
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        this.gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }
    
    
    /**
     * Once focus returns the views have sizes, so the kits are laid out here. 100 ms later the
     * strip is centered on the saved kit and currentPack follows it, so the next swipe steps from
     * there.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
          hideSystemUi();
          layoutPacks();
         
          Timer timer = new Timer();
          timer.schedule(new TimerTask()
          {
                  @Override
                  public void run()
                  {
                          // One task a timer: cancelling ends its thread
                          timer.cancel();
                          runOnUiThread(new Runnable()
                          {
               
                          @Override
                          public void run() 
                          {
                          	hideUiDelayed();
                          	
                      		centerOnView(packViews[savedPack]);
                      		currentPack=savedPack;
                          	
                          }});
                  }}, 100  );
      }
    }
    
   
    
    /**
     * Replaces any earlier manager and queues the five demo samples in strip order, so soundIds[i]
     * matches packViews[i]; completion arrives through onLoadComplete.
     */
    void loadSounds()
    {
    	try
		{
    	if(soundManager!=null) {soundManager.Destroy();}
    	
    	soundManager = new SoundManager(getApplicationContext());
        soundManager.sndPool.setOnLoadCompleteListener(this);
        
        soundIds[0]=soundManager.load(R.raw.ademoclassic);
        soundIds[1]=soundManager.load(R.raw.ademometal);
        soundIds[2]=soundManager.load(R.raw.ademomodern);
        soundIds[3]=soundManager.load(R.raw.ademojazz);
        soundIds[4]=soundManager.load(R.raw.ademosynth);
        
		} catch (Exception e) {
		}
    }
    
    /**
     * Fills drumsContainer with the left spacer, kits A to E and the right spacer, in that order;
     * layoutPacks sizes them later. Kit A starts with its "on" image and the rest with "off" until
     * onResume switches unlocked ones. It must run after drumsContainer is found and before
     * layoutPacks or onClick use these fields.
     */
    void createPackViews()
    {
    	
    	packLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	packAImage= new ImageView(this);
    	packBImage= new ImageView(this);
    	packCImage= new ImageView(this);
    	packDImage= new ImageView(this);
    	packEImage= new ImageView(this);
    	
    	leftSpacer= new ImageView(this);
    	rightSpacer= new ImageView(this);
    	
    	leftSpacer.setLayoutParams(packLayoutParams);
    	drumsContainer.addView(leftSpacer);
    	
    	packAImage.setOnClickListener(this);
    	packAImage.setLayoutParams(packLayoutParams);
    	packAImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_a_on));
    	drumsContainer.addView(packAImage);
    	
    	packBImage.setOnClickListener(this);
    	packBImage.setLayoutParams(packLayoutParams);
    	packBImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_b_off));
    	drumsContainer.addView(packBImage);
    	
    	packCImage.setOnClickListener(this);
    	packCImage.setLayoutParams(packLayoutParams);
    	packCImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_c_off));
    	drumsContainer.addView(packCImage);
    	
    	packDImage.setOnClickListener(this);
    	packDImage.setLayoutParams(packLayoutParams);
    	packDImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_d_off));
    	drumsContainer.addView(packDImage);
    	
    	packEImage.setOnClickListener(this);
    	packEImage.setLayoutParams(packLayoutParams);
    	packEImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_e_off));
    	drumsContainer.addView(packEImage);
    	
    	rightSpacer.setLayoutParams(packLayoutParams);
    	drumsContainer.addView(rightSpacer);
    	
    	packViews=new ImageView[packCount];
    	packViews[0]=packAImage;
    	packViews[1]=packBImage;
    	packViews[2]=packCImage;
    	packViews[3]=packDImage;
    	packViews[4]=packEImage;

        
    }


    /**
     * Sets non-sticky immersive full-screen flags that hide the status and navigation bars and lay
     * content out behind them.
     */
    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // flag para iniciar el modo inmersivo
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
    
    /**
     * Posts hideUiRunnable with no delay, so the flags apply on a later pass of the UI thread's
     * queue, after the current callback returns.
     */
    void hideUiDelayed() {
        handler.postDelayed(hideUiRunnable, 0);

    }
    
    /**
     * Hides the same bars as hideSystemUi but with IMMERSIVE_STICKY, under which bars revealed by
     * an edge swipe hide again on their own.
     */
    private Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    
    
}
