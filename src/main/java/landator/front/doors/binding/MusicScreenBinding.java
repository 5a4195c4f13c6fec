/*
 * Binds a drawer-rooted music screen by mapping ten views once in the constructor and keeping them
 * as final fields, with the app bar and music controls held in ViewStubProxy wrappers. No fields
 * are observed and no variables are stored, so executeBindings only forwards to stub bindings that
 * have been created. The synchronized dirtyFlags field connects invalidateAll, which sets it and
 * requests a rebind, hasPendingBindings, which tests it, and executeBindings, which resets it.
 */
package landator.front.doors.binding;

import android.databinding.ViewStubProxy;
import android.view.View;

import landator.front.doors.R;

public final class MusicScreenBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts, so only this layout's own views are mapped.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 and 1 have no entry here; the constructor takes them as the root drawer and the
        // coordinator layout.
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        // Index 8 is read into the bannerAdContainer field, not a field named after this id.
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

    public MusicScreenBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Declares zero observed local fields, matching onFieldChange(int, int), which returns false
        // for any field.
        super(bindingComponent, root, 0);
        // 10 is the array size, matching the ten view fields; an index that disagrees with
        // sViewsWithIds or the cast below makes the cast throw a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBarStub = new ViewStubProxy((android.view.ViewStub) bindings[3]);
        // Gives the proxy a reference back to this binding as its container.
        this.appBarStub.containingBinding = this;
        this.backgroundImage = (android.widget.ImageView) bindings[2];
        this.bannerAdContainer = (android.widget.FrameLayout) bindings[8];
        this.bannerDivider = (android.view.View) bindings[7];
        this.bannerScrim = (android.view.View) bindings[6];
        this.bannerScrimStart = (android.support.v4.widget.Space) bindings[5];
        this.contentAdLayout = (android.widget.LinearLayout) bindings[9];
        this.rootDrawer = (android.support.v4.widget.DrawerLayout) bindings[0];
        // After mapping, the view's tag is reset to null.
        this.rootDrawer.setTag(null);
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((android.view.ViewStub) bindings[4]);
        this.musicControlsStub.containingBinding = this;
        // Stores this binding on the root so it can be retrieved from the view.
        setRootTag(root);
        // Sets the flags to 1 and schedules the first binding pass.
        invalidateAll();
    }
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before the
     * constructor's call to invalidateAll() narrows the flags to 1.
     */
    private long dirtyFlags = -1;
    @Override
    protected final void executeBindings() {
        synchronized(this) {
            // Cleared under the lock before the stubs run, so an invalidateAll() call made
            // meanwhile leaves hasPendingBindings() returning true.
            this.dirtyFlags = 0;
        }
        // Each stub is skipped while its binding is null.
        if (this.appBarStub.binding != null) {
            // Carries out the stub binding's own pending work within this pass.
            executeBindingsOn(this.appBarStub.binding);
        }
        if (this.musicControlsStub.binding != null) {
            executeBindingsOn(this.musicControlsStub.binding);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 1 is the only flag value used here.
            this.dirtyFlags = 0x1L;
        }
        // Invoked outside the synchronized block.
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

        // Reports success for every variableId while storing nothing.
        return true;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, int fieldId) {
        // Always false, so a field change never triggers a rebind.
        return false;
    }    
 }
