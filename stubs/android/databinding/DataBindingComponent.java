/*
 * Stand-in for the data-binding runtime, which no registry here serves: the component type that
 * bindings are handed. The layouts bound here use no binding adapters, so it declares none.
 */
package android.databinding;

public interface DataBindingComponent {
}
