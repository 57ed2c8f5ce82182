/*
 * Keeps one shared instance holding ad-free and pro flags, a third flag, an event counter starting
 * at 1 and a context, all read and written through package-level accessors.
 */
package brirora.drumsolohd;

import android.content.Context;

// Singleton class
public class ClaseAnalytics {
    /**
     * Created when the class loads; getInstance returns this same object on every call.
     */
    private static final ClaseAnalytics INSTANCE = new ClaseAnalytics();
    Context context;
    Boolean adFree = false;
     Boolean proVersion = false;
     Boolean thirdFlag = false;
     int eventCount = 1;

    public  ClaseAnalytics() { }


    int getEventCount(){
        return eventCount;
    }

    Boolean isAdFree(){
        return adFree;
    }

    Boolean isProVersion(){
        return proVersion;
    }

    public static ClaseAnalytics getInstance() {
        return INSTANCE;
    }

    void setContext(Context c) {
        context = c;
    }

    void setThirdFlag(Boolean value) {
        thirdFlag = value;
    }

    void setAdFree(Boolean value) {
        adFree = value;
    }


    void setEventCount(int value){
        eventCount = value;
    }

    void setProVersion(Boolean value) {
        proVersion = value;
    }

}
