package brirora.drumsolohd;

import android.content.Context;

// Singleton class
public class ClaseAnalytics {
    /**
     * Created eagerly, once per class load. The public constructor still allows separate
     * instances.
     */
    private static final ClaseAnalytics INSTANCE = new ClaseAnalytics();
    Context context;
    Boolean firstFlag = false;
     Boolean secondFlag = false;
     Boolean thirdFlag = false;
     /**
      * The event count starts at 1 and is read and written through getEventCount and
      * setEventCount.
      */
     int thirdFlag2 = 1;

    public  ClaseAnalytics() { }


    int getEventCount(){
        return thirdFlag2;
    }

    Boolean getFirstFlag(){
        return firstFlag;
    }

    Boolean getSecondFlag(){
        return secondFlag;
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

    void setFirstFlag(Boolean value) {
        firstFlag = value;
    }


    void setEventCount(int value){
        thirdFlag2 = value;
    }

    void setSecondFlag(Boolean value) {
        secondFlag = value;
    }

}
