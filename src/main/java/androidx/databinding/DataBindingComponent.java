package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler writes per app; no binding adapter
 * of this app needs an instance, so it declares none.
 */
public interface DataBindingComponent {
}
