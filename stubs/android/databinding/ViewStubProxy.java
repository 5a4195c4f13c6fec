/*
 * Stand-in for the data-binding runtime, which no registry here serves: the proxy that a binding
 * keeps for each ViewStub of its layout.
 */
package android.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    /** The binding whose layout holds the stub. */
    public ViewDataBinding containingBinding;
    /** The binding of the stub's inflated layout; null while none is bound, so nothing runs on it. */
    public ViewDataBinding binding;

    public ViewStubProxy(ViewStub viewStub) {
    }
}
