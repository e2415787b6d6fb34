/*
 * Binding for the medium native ad item view; ItemViewBinding supplies its empty binding steps.
 */
package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of the gnt_medium_item_view layout. */
public class MediumItemViewBinding extends ItemViewBinding {

    public MediumItemViewBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
