package viewmodel.factory;

import androidx.lifecycle.K_2;
import androidx.lifecycle.N_2;
import androidx.lifecycle.Q_2;

import checks.ParamChecks;

/**
 * Factory that creates a view model for any class that one of its initializers is set for.
 */
public final class InitializerViewModelFactory implements Q_2 {
    
    public final ViewModelInitializer[] initializers;
    
    /**
     * Creates a new factory for the specified initializers.
     *
     * @param initializers the initializers for this factory
     */
    public InitializerViewModelFactory(ViewModelInitializer... initializers) {
        ParamChecks.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }
    
    @Override
    public N_2 a(Class modelClass, MutableCreationExtras extras) {
        N_2 viewModel = null;
        // The loop does not stop at the first match. Every matching initializer builds a new K_2,
        // and the last one is the one returned.
        for ( ViewModelInitializer initializer : this.initializers ) {
            if ( initializer.clazz.equals( modelClass ) ) {
                viewModel = new K_2();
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
