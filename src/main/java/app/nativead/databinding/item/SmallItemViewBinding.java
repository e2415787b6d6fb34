/*
 * Binding for the small native ad item view; construction is handed whole to ItemViewBinding.
 */
package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of the gnt_small_item_view layout. */
public class SmallItemViewBinding extends ItemViewBinding {

    public SmallItemViewBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
