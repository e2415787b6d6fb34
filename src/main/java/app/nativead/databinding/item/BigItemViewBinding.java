/*
 * Wraps the inflated big native ad item layout; all binding behaviour comes from ItemViewBinding.
 */
package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of the gnt_big_item_view layout. */
public class BigItemViewBinding extends ItemViewBinding {

    public BigItemViewBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
