/*
 * Wraps the inflated tiny native ad item root; ItemViewBinding does all the work.
 */
package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of the gnt_tiny_item_view layout. */
public class TinyItemViewBinding extends ItemViewBinding {

    public TinyItemViewBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
