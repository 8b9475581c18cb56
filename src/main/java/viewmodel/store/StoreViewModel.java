package viewmodel.store;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import containers.IntKeyArray;

/** A view model holding an integer-keyed array of entries that is emptied when the model is cleared. */
public class StoreViewModel extends ViewModel
{
    public final IntKeyArray store = new IntKeyArray();
    public static final ViewModelProvider.Factory defaultFactory =
            new ViewModelProvider.Factory()
            {
                @Override
                @SuppressWarnings( "unchecked" )
                public <T extends ViewModel> T create( Class<T> modelClass )
                {
                    return (T) new StoreViewModel();
                }
            };

    /**
     * Runs when the model is cleared. Only an empty store gets through without an exception.
     */
    @Override
    public final void onCleared()
    {
        IntKeyArray store = this.store;
        int size = store.size;
        if ( size > 0 )
        {
            // No stored entry has the type that can be released, so any entry fails the cast
            store.values[ 0 ].getClass();
            throw new ClassCastException();
        }
        Object[] values = store.values;
        // Because a non-empty store has already thrown, this loop only runs with size 0.
        for ( int i = 0; i < size; i++ )
        {
            values[ i ] = null;
        }
        store.size = 0;
    }
}
