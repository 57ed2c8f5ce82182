package brirora.drumsolohd;

import android.app.Application;

/**
 * The manifest's application: it creates the app-open ad manager, which follows the activities
 * and the app coming to the foreground.
 */
public class MyApplication extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
