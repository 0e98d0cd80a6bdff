package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import d.a0.c.a_2;
import collections.util.h;

public final class CreatorViewModelFactory<T> implements ViewModelProvider.Factory {
    private final a_2<T> creator;

    public CreatorViewModelFactory(a_2<? extends T> creator) {
        h.c(creator, "creator");
        this.creator = (a_2<T>) creator;
    }

    @Override
    public <T1 extends ViewModel> T1 create(Class<T1> modelClass) {
        h.c(modelClass, "modelClass");
        return (T1) this.creator.invoke();
    }
}
