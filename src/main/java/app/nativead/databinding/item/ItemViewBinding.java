package app.nativead.databinding.item;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding plugin generates for a native ad item layout that declares no variables and
 * no bound views: a binding around the inflated root with nothing to execute.
 */
abstract class ItemViewBinding extends ViewDataBinding {

    ItemViewBinding(DataBindingComponent component, View root) {
        // 0 local fields: the layout has nothing observable to track.
        super(component, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever bound, so nothing can be pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells callers that this layout knows no variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
