/*
 * ViewModel factory that ignores the requested class and returns whatever the stored creator
 * produces, cast to the caller's type.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CreatorViewModelFactory<T> implements ViewModelProvider.Factory {
    private final Function0<T> creator;

    public CreatorViewModelFactory(Function0<? extends T> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.creator = (Function0<T>) creator;
    }

    @Override
    public <T1 extends ViewModel> T1 create(Class<T1> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Each call invokes the creator again; modelClass is only null-checked, never compared
        // with the result.
        return (T1) this.creator.invoke();
    }
}
