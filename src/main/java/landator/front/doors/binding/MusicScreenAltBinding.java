/*
 * Binds a music screen laid out inside a drawer by mapping ten views once in the constructor and
 * exposing them as final fields, with two of them wrapped in ViewStubProxy. It observes no fields
 * and stores no variables, so its only binding work is passing executeBindings on to whichever
 * stub bindings exist. The dirtyFlags field, guarded by synchronizing on this, ties the methods
 * together: invalidateAll sets it and requests a rebind, hasPendingBindings reads it, and
 * executeBindings clears it.
 */
package landator.front.doors.binding;

import android.databinding.ViewStubProxy;
import android.view.View;

import landator.front.doors.R;

public final class MusicScreenAltBinding extends android.databinding.ViewDataBinding {

    /**
     * With no included layouts, mapBindings walks only this layout's own views.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices 0 and 1 are not listed here; the constructor reads them as the root drawer and
        // the coordinator layout.
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        // This id lands at index 8, which the constructor stores in the bannerAdContainer field.
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }
    // views
    public final ViewStubProxy appBarStub;
    public final android.widget.ImageView backgroundImage;
    public final android.widget.FrameLayout bannerAdContainer;
    public final android.view.View bannerDivider;
    public final android.view.View bannerScrim;
    public final android.support.v4.widget.Space bannerScrimStart;
    public final android.widget.LinearLayout contentAdLayout;
    public final android.support.v4.widget.DrawerLayout rootDrawer;
    public final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    public final ViewStubProxy musicControlsStub;

    public MusicScreenAltBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, consistent with onFieldChange(int, int) always returning
        // false.
        super(bindingComponent, root, 0);
        // The array holds 10 slots, one for each view field, and each index must agree with
        // sViewsWithIds and the cast below, or a ClassCastException is thrown.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBarStub = new ViewStubProxy((android.view.ViewStub) bindings[3]);
        // Links the proxy back to this binding as its containing binding.
        this.appBarStub.containingBinding = this;
        this.backgroundImage = (android.widget.ImageView) bindings[2];
        this.bannerAdContainer = (android.widget.FrameLayout) bindings[8];
        this.bannerDivider = (android.view.View) bindings[7];
        this.bannerScrim = (android.view.View) bindings[6];
        this.bannerScrimStart = (android.support.v4.widget.Space) bindings[5];
        this.contentAdLayout = (android.widget.LinearLayout) bindings[9];
        this.rootDrawer = (android.support.v4.widget.DrawerLayout) bindings[0];
        // The tag is set back to null once the view has been mapped.
        this.rootDrawer.setTag(null);
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((android.view.ViewStub) bindings[4]);
        this.musicControlsStub.containingBinding = this;
        // Stores this binding on the root view so it can be fetched from the view later.
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Begins with all bits set, so hasPendingBindings() is already true before invalidateAll() in
     * the constructor lowers the flags to 1.
     */
    private long dirtyFlags = -1;
    @Override
    protected final void executeBindings() {
        synchronized(this) {
            // Reset inside the lock before stub bindings run, so an invalidateAll() call arriving
            // during them keeps hasPendingBindings() true.
            this.dirtyFlags = 0;
        }
        // A stub whose binding is null is passed over.
        if (this.appBarStub.binding != null) {
            // Runs the nested binding's pending work as part of this pass.
            executeBindingsOn(this.appBarStub.binding);
        }
        if (this.musicControlsStub.binding != null) {
            executeBindingsOn(this.musicControlsStub.binding);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag this class ever sets.
            this.dirtyFlags = 0x1L;
        }
        // Called after the lock is released.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Returns true for any variableId and stores nothing, so no variable is ever rejected.
        return true;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, int fieldId) {
        // Returning false means no observed change ever marks this binding dirty.
        return false;
    }    
 }
