/*
 * Binds the editor fragment layout, whose root coordinator includes the bottom panel layout and a
 * scroll view holding the text input. It owns the bottom panel's binding as a contained child.
 * During its own rebind it forwards the attributes and constant variables to that child, then runs
 * the child's bindings at once. Its dirty bits follow the same copy-and-clear pattern as the
 * child, and both invalidation and the pending check cover the child as well.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jalvivia.api.Constant;
import jalvivia.api.attributes.AttributesString;

import ru.a402d.rawbtprinter.BR;
import ru.a402d.rawbtprinter.R;

public class EditorFragmentBinding extends EditorBaseBinding
{

    // bit 1: attributes, bit 2: constant, bit 4: full rebind
    private long dirtyFlags = -1L;
    /**
     * There are three binding slots. Slot 0 is the coordinator root, slot 1 is the included scroll
     * view and slot 2 is the bottom panel's binding.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds = null;
    private final EditorIncludeBinding includedLayout;

    private final EditorBottomBaseBinding bottomBinding;

    private final CoordinatorLayout coordinatorLayout;

    static
    {
        // Declares that the view in slot 0 includes fragment_editor_bottom, and that mapBindings
        // puts that layout's binding into slot 2.
        sIncludes.setIncludes(0, new String[]{"fragment_editor_bottom"}, new int[]{2}, new int[]{R.layout.fragment_editor_bottom});
    }

    public EditorFragmentBinding(DataBindingComponent bindingComponent, View root)
    {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public void setAttributes(AttributesString attrString)
    {
        this.attributes = attrString;

        synchronized (this)
        {
            // Bit 1 is the bit that executeBindings tests with mask 5 to forward attributes to the
            // bottom panel.
            this.dirtyFlags |= 1L;
        }

        notifyPropertyChanged(BR.attributes);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.attributes == variableId) {
            setAttributes((AttributesString) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlagsLocal;
        synchronized (this)
        {
            dirtyFlagsLocal = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Constant constantLocal = this.constant;
        AttributesString attrStringLocal = this.attributes;

        // Bit 1 or bit 4 forwards attributes, and bit 2 or bit 4 forwards the constant. For
        // example, flags of 0x1 give 0x1 & 5 = 1 and 0x1 & 6 = 0, so only setAttributes runs on
        // the child. After invalidateAll, 0x4 passes both masks.
        long dirtyFlagsMasked = dirtyFlagsLocal & 5L;

        if ((dirtyFlagsLocal & 6L) != 0L) {
            this.bottomBinding.setConstant(constantLocal);
        }

        if (dirtyFlagsMasked != 0L) {
            this.bottomBinding.setAttributes(attrStringLocal);
        }

        // Runs the child's pending bindings now, so the panel's views are current before this pass
        // returns.
        ViewDataBinding.executeBindingsOn(this.bottomBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in the bottom panel counts as pending here too.
        if (this.bottomBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 4L;
        }

        // The child is invalidated as well, so its next pass reattaches its listeners and not just
        // its values.
        this.bottomBinding.invalidateAll();
        requestRebind();
    }

    private EditorFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        Object includedView = bindings[1];
        // Slot 1 is bound through EditorIncludeBinding rather than through data binding.
        // includedLayout stays null when the mapped slot is empty.
        this.includedLayout = includedView != null ? EditorIncludeBinding.bind((View) includedView) : null;

        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.bottomBinding = (EditorBottomBaseBinding) bindings[2];
        // Registers the bottom panel's binding as this binding's child.
        setContainedBinding(this.bottomBinding);
        setRootTag(root);
        this.invalidateAll();
    }

}
