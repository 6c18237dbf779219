package android.databinding;

/**
 * The component that gives binding classes the instances of non-static binding adapters. The app's
 * binding adapters are all static, so it asks for none.
 */
public interface DataBindingComponent {
}
