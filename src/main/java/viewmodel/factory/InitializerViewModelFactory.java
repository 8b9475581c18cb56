package viewmodel.factory;

import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory that creates a view model for any class that one of its initializers is set for.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    
    public final ViewModelInitializer[] initializers;
    
    /**
     * Creates a new factory for the specified initializers.
     *
     * @param initializers the initializers for this factory
     */
    public InitializerViewModelFactory(ViewModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }
    
    @Override
    public ViewModel create(Class modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
        ViewModel viewModel = null;
        // The loop does not stop at the first match. Every matching initializer builds a new SavedStateHandlesVM,
        // and the last one is the one returned.
        for ( ViewModelInitializer initializer : this.initializers ) {
            if ( initializer.clazz.equals( modelClass ) ) {
                viewModel = new SavedStateHandlesVM();
            }
        }
        if ( viewModel != null ) {
            return viewModel;
        }
        // This is reached when no initializer's clazz equals modelClass exactly, including when
        // the array is empty.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
