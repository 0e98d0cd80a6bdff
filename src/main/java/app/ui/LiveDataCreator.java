package app.ui;

import androidx.lifecycle.n;

public final class LiveDataCreator {

    /**
     * Every call builds a new instance, seeded with startValue through h().
     */
    public static final <T> n<T> createLiveData(T startValue) {
        n<T> liveData = new n<T>();
        liveData.h(startValue);
        return liveData;
    }

}
