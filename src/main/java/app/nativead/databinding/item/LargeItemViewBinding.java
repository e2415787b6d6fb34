/*
 * Wraps the inflated large native ad item root and passes both arguments straight to
 * ItemViewBinding.
 */
package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of the gnt_large_item_view layout. */
public class LargeItemViewBinding extends ItemViewBinding {

    public LargeItemViewBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
