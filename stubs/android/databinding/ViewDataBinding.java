/*
 * Stand-in for the data-binding runtime, which no registry here serves. It holds only what the
 * generated bindings call: executeBindings() runs the bindings, invalidateAll() marks them all
 * dirty, hasPendingBindings() tells whether any are pending, requestRebind() schedules a run,
 * setVariable(int, Object) sets a variable and onFieldChange(int, int) reports a change of an
 * observed field.
 */
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean rebindPending;

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            executeBindingsOn(ViewDataBinding.this);
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, int fieldId);

    /** Schedules one run of the pending bindings on the main thread. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        mainHandler.post(rebind);
    }

    protected static void executeBindingsOn(ViewDataBinding binding) {
        if (binding.hasPendingBindings()) {
            binding.executeBindings();
        }
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Collects the views of a bound layout into an array: a view whose tag is "binding_N", or
     * "layout/NAME_N" on the root, goes to index N, and any other view whose id is in
     * viewsWithIds goes to the index mapped to that id.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        final Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        final Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String && ((String) tag).matches("(binding|layout/.+)_\\d+")) {
            final String name = (String) tag;
            index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Layouts included by a bound layout; the layouts bound here include none. */
    public static class IncludedLayouts {
    }
}
