/*
 * Maps the activity_main layout to ActivityMainBinding in three steps. The layout id must match
 * first, then the root view must carry the layout's generated tag, and getLayoutId maps that tag
 * back to the id. Any other id or tag gives null or 0, which lets a merged mapper move on to its
 * next mapper.
 */
package app.preview;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.preview.databinding.ActivityMainBinding;
import norvetec.widgetpreview.R;

/**
 * Turns the activity_main layout id plus its inflated root view into ActivityMainBinding, as the
 * data-binding plugin would generate it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String ACTIVITY_MAIN_TAG = "layout/activity_main_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_main) {
            return null;
        }
        Object tag = view.getTag();
        // A missing tag throws a plain RuntimeException, while a wrong tag throws
        // IllegalArgumentException naming the tag it received.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (!ACTIVITY_MAIN_TAG.equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        return new ActivityMainBinding(component, view);
    }

    /**
     * No layout is bound from several root views here, so the array form gives null for every id.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return ACTIVITY_MAIN_TAG.equals(tag) ? R.layout.activity_main : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
