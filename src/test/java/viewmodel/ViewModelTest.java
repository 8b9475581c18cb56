/*
 * Plain JUnit tests, with no Robolectric, of the viewmodel package. They check that the
 * initializer factory creates only the classes it was given and names the missing class otherwise,
 * that MutableCreationExtras copies its source's map, and that StoreViewModel comes from its
 * default factory and behaves as expected when its store is cleared.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

import viewmodel.factory.InitializerViewModelFactory;
import viewmodel.factory.MutableCreationExtras;
import viewmodel.factory.ViewModelInitializer;
import viewmodel.store.StoreViewModel;

public class ViewModelTest {
    /**
     * A ViewModel that no initializer names, used to trigger the factory's error.
     */
    static class Other extends ViewModel {
    }

    @Test
    public void initializerFactoryMakesOnlyTheClassesItNames() {
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(),
                new InitializerViewModelFactory(new ViewModelInitializer(SavedStateHandlesVM.class)));
        assertTrue(provider.get(SavedStateHandlesVM.class) instanceof SavedStateHandlesVM);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> provider.get(Other.class));
        // The exact message is pinned, including the class's binary name as given by getName().
        assertEquals("No initializer set for given class " + Other.class.getName(), e.getMessage());
    }

    @Test
    public void mutableExtrasCopyWhatTheyAreGiven() {
        MutableCreationExtras empty = new MutableCreationExtras(0);
        assertTrue(empty.map.isEmpty());
        empty.map.put("key", "value");
        // The copy takes a snapshot, so entries put into the source afterwards do not appear in
        // it.
        MutableCreationExtras copy = new MutableCreationExtras(empty);
        empty.map.put("later", "ignored");
        assertEquals(1, copy.map.size());
        assertEquals("value", copy.map.get("key"));
    }

    @Test
    public void storeViewModelComesFromItsFactoryAndClearsEmpty() {
        ViewModelStore store = new ViewModelStore();
        StoreViewModel model = new ViewModelProvider(store, StoreViewModel.defaultFactory).get(StoreViewModel.class);
        store.clear();
        // Clearing the ViewModelStore leaves an empty store with size 0.
        assertEquals(0, model.store.size);

        ViewModelStore full = new ViewModelStore();
        StoreViewModel holding = new ViewModelProvider(full, StoreViewModel.defaultFactory).get(StoreViewModel.class);
        // The entry is placed directly in the backing array with the size set by hand, and
        // clearing the store then throws ClassCastException.
        holding.store.values[0] = "entry";
        holding.store.size = 1;
        assertThrows(ClassCastException.class, full::clear);
    }
}
