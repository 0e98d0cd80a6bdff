package app.ui;

import androidx.lifecycle.MutableLiveData;

public final class LiveDataCreator {

    /**
     * Every call builds a new instance, seeded with startValue through setValue().
     */
    public static final <T> MutableLiveData<T> createLiveData(T startValue) {
        MutableLiveData<T> liveData = new MutableLiveData<T>();
        liveData.setValue(startValue);
        return liveData;
    }

}
