/*
 * Turns the root view of one of five native-ad item layouts into its generated binding object, and
 * maps root-view tags back to layout ids. A static block fills two tables once, when the class
 * loads: layoutIds numbers the layouts 1 to 5, and tagLayoutIds links each expected root tag to
 * its layout. getDataBinder looks up that number, checks the view's tag against the single tag its
 * layout must carry, and constructs the binding. Any other id gives null.
 */
package app.nativead.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.common.util.Strings;
import app.nativead.databinding.item.BigItemViewBinding;
import app.nativead.databinding.item.LargeItemViewBinding;
import app.nativead.databinding.item.MediumItemViewBinding;
import app.nativead.databinding.item.SmallItemViewBinding;
import app.nativead.databinding.item.TinyItemViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeAdDataBinderMapper extends DataBinderMapper {
    // Maps a layout resource id to its internal view type.
    public static final SparseIntArray layoutIds = new SparseIntArray(5);
    // Maps the tag of a layout's root view to the layout resource id.
    private static final HashMap<String, Integer> tagLayoutIds = new HashMap<>(5);

    static {
        // View types start at 1 because SparseIntArray.get returns 0 for a missing key, and
        // getDataBinder reads 0 as not mapped.
        layoutIds.put(LayoutResources.gnt_big_item_view, 1);
        layoutIds.put(LayoutResources.gnt_large_item_view, 2);
        layoutIds.put(LayoutResources.gnt_medium_item_view, 3);
        layoutIds.put(LayoutResources.gnt_small_item_view, 4);
        layoutIds.put(LayoutResources.gnt_tiny_item_view, 5);
        // Each key repeats the tag literal that getDataBinder checks for the same layout, so the
        // two copies must stay equal.
        tagLayoutIds.put("layout/gnt_big_item_view_0", LayoutResources.gnt_big_item_view);
        tagLayoutIds.put("layout/gnt_large_item_view_0", LayoutResources.gnt_large_item_view);
        tagLayoutIds.put("layout/gnt_medium_item_view_0", LayoutResources.gnt_medium_item_view);
        tagLayoutIds.put("layout/gnt_small_item_view_0", LayoutResources.gnt_small_item_view);
        tagLayoutIds.put("layout/gnt_tiny_item_view_0", LayoutResources.gnt_tiny_item_view);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList<>(1);
        // A new list is built on every call, and it holds only the base-adapters mapper.
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id that the static block did not put in the table reads as 0, skips every branch and
        // ends in the null return below.
        int viewType = layoutIds.get(layoutId);
        if (viewType > 0) {
            Object tag = view.getTag();
            // A mapped layout whose root has no tag fails here with RuntimeException, before any
            // branch can report the tag as invalid.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (viewType == 1) {
                // Each branch demands the exact tag of its own layout. For example, viewType 1
                // with the tag layout/gnt_small_item_view_0 throws, although that tag passes for
                // viewType 4.
                if (!"layout/gnt_big_item_view_0".equals(tag)) {
                    throw new IllegalArgumentException(Strings.concat("The tag for gnt_big_item_view is invalid. Received: ",
                            tag));
                }
                return new BigItemViewBinding(component, view);
            }
            if (viewType == 2) {
                if (!"layout/gnt_large_item_view_0".equals(tag)) {
                    throw new IllegalArgumentException(Strings.concat("The tag for gnt_large_item_view is invalid. Received: ",
                            tag));
                }
                return new LargeItemViewBinding(component, view);
            }
            if (viewType == 3) {
                if (!"layout/gnt_medium_item_view_0".equals(tag)) {
                    throw new IllegalArgumentException(Strings.concat("The tag for gnt_medium_item_view is invalid. Received: ",
                            tag));
                }
                return new MediumItemViewBinding(component, view);
            }
            if (viewType == 4) {
                if (!"layout/gnt_small_item_view_0".equals(tag)) {
                    throw new IllegalArgumentException(Strings.concat("The tag for gnt_small_item_view is invalid. Received: ",
                            tag));
                }
                return new SmallItemViewBinding(component, view);
            }
            if (viewType == 5) {
                if (!"layout/gnt_tiny_item_view_0".equals(tag)) {
                    throw new IllegalArgumentException(Strings.concat("The tag for gnt_tiny_item_view is invalid. Received: ",
                            tag));
                }
                return new TinyItemViewBinding(component, view);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No mapped layout is built from several root views, so this overload never returns a
        // binding. It only throws, and only when a mapped id comes with an untagged first view.
        // The null and length checks come first so that views[0] is never read from a null or
        // empty array.
        if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    /**
     * Returns 0 when the tag is not the root tag of one of the five mapped layouts.
     */
    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : tagLayoutIds.get(tag);
        // The null check comes before unboxing, so an unknown tag returns 0 instead of throwing
        // NullPointerException.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * None of the mapped layouts declares a variable, so no binding id has a name here.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
