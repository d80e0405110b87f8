/*
 * Stand-in for androidx.databinding.ViewDataBinding from the data-binding runtime, which no
 * registry serves. A plain stand-in: a binding holds its root view; a binding class that has
 * variables pushes them to its views in executeBindings().
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private boolean mPendingBindings = true;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    /** The form the generated binding classes use; localFieldCount is not needed here. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this((DataBindingComponent) bindingComponent, root);
    }

    public View getRoot() {
        return mRoot;
    }

    /** Marks every binding dirty and applies them. */
    public void invalidateAll() {
        mPendingBindings = true;
        executePendingBindings();
    }

    /** Applies the bindings that changed since the last call. */
    public void executePendingBindings() {
        if (mPendingBindings) {
            mPendingBindings = false;
            executeBindings();
        }
    }

    /** Overridden by binding classes that copy variables into their views. */
    protected void executeBindings() {
    }
}
