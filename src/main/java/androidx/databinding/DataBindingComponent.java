package androidx.databinding;

/**
 * What the data-binding plugin generates when the app declares no binding adapters that need an
 * instance: an empty component, which DataBindingUtil and ViewDataBinding refer to.
 */
public interface DataBindingComponent {
}
