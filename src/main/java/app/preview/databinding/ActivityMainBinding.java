/*
 * Holds the four views of the activity_main layout, each found by id once when the binding is
 * built from the inflated root. With no layout variables, every binding step does nothing.
 * ViewDataBinding observes no fields, since the constructor passes 0 and onFieldChange always
 * answers false.
 */
package app.preview.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import norvetec.widgetpreview.R;

/**
 * Binding of the activity_main layout, as the data-binding plugin would generate it: the views
 * that MainActivity uses, found once in the inflated layout.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final LinearLayout adViewContainer;
    public final LinearLayout appBarLayout;
    public final FrameLayout container;
    public final Toolbar myToolbar;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // findViewById gives null for an id the inflated layout lacks, and that null stays in the
        // final field.
        adViewContainer = root.findViewById(R.id.adViewContainer);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        container = root.findViewById(R.id.container);
        myToolbar = root.findViewById(R.id.myToolbar);
    }

    /**
     * There is nothing to bind or reset, so hasPendingBindings can always report false.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * Every variable id is refused, since no variables are bound here.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
