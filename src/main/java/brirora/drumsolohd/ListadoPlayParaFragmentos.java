/*
 * Hosts the tabbed page list in a full-screen window. onCreate hides the system bars, inflates the
 * drawer layout, connects a ViewPager adapter to the tab strip, and copies the ad-free, pro and
 * event-count values from the shared ClaseAnalytics instance into fields. The immersive-sticky
 * flags are posted through the handler after creation, whenever the window regains focus, and
 * after each volume key press.
 */
package brirora.drumsolohd;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import brirora.drumsolo.legend.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Pagina para los fragmentos deslizables
 */
public class ListadoPlayParaFragmentos extends AppCompatActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    DrawerLayout drawerLayout;
    ClaseAnalytics analytics;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();




    /**
     * Defaults only; onCreate overwrites all three from analytics.
     */
    Boolean adFree=false;
    Boolean proVersion=false;
    int eventCount=1;


    /**
     * Must run after setContentView, since both views are looked up in that layout.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab);
        // Tabs are created from the adapter's pages and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        hideSystemBars();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawerlayout);

        // A zero delay still defers the sticky flags until the current message, onCreate, has
        // finished.
        hideSystemBarsDelayed();

        initViewPager();

        drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);

        analytics=ClaseAnalytics.getInstance();
        // The context is set on the shared instance before the three values are read from it.
        analytics.setContext(this);
        adFree=analytics.isAdFree();
        eventCount=analytics.getEventCount();
        proVersion=analytics.isProVersion();

            }

            public boolean onKeyDown(int keyCode, KeyEvent e) {

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                    // Reapplies the flags; the key is still passed to super below, so the volume
                    // changes.
                    handler.postDelayed(hideUiRunnable, 0);
                }

                return super.onKeyDown(keyCode, e);
            }

            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                // Losing focus leaves the flags alone.
                if (hasFocus)
                    hideSystemBarsDelayed();

            }
            private Runnable hideUiRunnable = new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
                }
            };

            /**
             * Like hideSystemBars, it hides the navigation bar too, but uses IMMERSIVE_STICKY
             * instead of IMMERSIVE.
             */
            private static final int UI_OPTIONS =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            void hideSystemBars() {
                Window window = getWindow();

                View decorView = window.getDecorView();

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

            void hideSystemBarsDelayed() {
                handler.postDelayed(hideUiRunnable, 0);
            }

}
