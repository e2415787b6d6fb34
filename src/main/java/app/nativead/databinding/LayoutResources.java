package app.nativead.databinding;

import norvetec.widgetpreview.R;

/** Layout resource ids of the native ad item views, as aapt gives them. */
public final class LayoutResources {
    /**
     * These repeat the R ids, so other packages and tests can name the item layouts.
     */
    public static final int gnt_big_item_view = R.layout.gnt_big_item_view;
    public static final int gnt_large_item_view = R.layout.gnt_large_item_view;
    public static final int gnt_medium_item_view = R.layout.gnt_medium_item_view;
    public static final int gnt_small_item_view = R.layout.gnt_small_item_view;
    public static final int gnt_tiny_item_view = R.layout.gnt_tiny_item_view;
}
