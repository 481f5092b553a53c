package androidx.databinding;

import com.galmetia.uilibgtc.view.binding.ViewBinder;

/**
 * The app's data-binding component (the data-binding compiler generates this interface): it hands
 * the generated bindings the object that holds the app's binding adapters.
 */
public interface DataBindingComponent {
    ViewBinder getViewBinder();
}
