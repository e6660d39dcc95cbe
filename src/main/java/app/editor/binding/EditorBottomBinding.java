/*
 * Binds the bottom editor panel to an AttributesString. A rebind copies the bold, underline,
 * double-width, double-height and alignment values into four checkboxes and three radio buttons.
 * Listeners write the user's changes back into the same object. Setters and invalidateAll set bits
 * in dirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock and uses them to decide which views to refresh. Checkbox changes come back through the
 * InverseBindingListener fields, and radio clicks come back through IndexedClickListener into
 * onClick.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import callback.IndexedClickListener;
import jalvivia.api.Constant;
import jalvivia.api.attributes.AttributesString;

import ru.a402d.rawbtprinter.BR;
import ru.a402d.rawbtprinter.R;

public class EditorBottomBinding extends EditorBottomBaseBinding implements IndexedClickListener.ClickCallback {
    /**
     * The panel includes no other binding layouts, so mapBindings receives null for includes.
     */
    private static final IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots 8 to 17 of the bindings array that mapBindings fills. The constructor
     * casts each of those slots to its widget type.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * The bold, double-height and underline boxes are held only here. The double-width box is
     * public in the base class.
     */
    private final CheckBox checkBold;

    private final CheckBox checkDoubleHeight;

    private final CheckBox checkUnderline;

    // bit 1: constant, bit 2: attributes, bit 4: full rebind
    private long dirtyFlags;

    /**
     * Acts as a two-way write-back once setListeners attaches it. When checkBold's checked state
     * changes, it copies the new state into attributes. If attributes is null, the change stays on
     * the box only. The three listeners below follow the same pattern for their own box and
     * setter.
     */
    private InverseBindingListener boldListener = new InverseBindingListener () {

        @Override
        public void onChange () {
            boolean isChecked = EditorBottomBinding.this.checkBold.isChecked();
            AttributesString attrString = EditorBottomBinding.this.attributes;

            if (attrString != null) {
                attrString.setBold(isChecked);
            }
        }
    };
    private InverseBindingListener doubleHeightListener = new InverseBindingListener () {

        @Override
        public void onChange () {
            boolean isChecked = EditorBottomBinding.this.checkDoubleHeight.isChecked();
            AttributesString attrString = EditorBottomBinding.this.attributes;

            if (attrString != null) {
                attrString.setDoubleHeight(isChecked);
            }
        }
    };
    private InverseBindingListener doubleWidthListener = new InverseBindingListener () {
        @Override
        public void onChange () {
            boolean isChecked = EditorBottomBinding.this.checkBoxDoubleWidth.isChecked();
            AttributesString attrString = EditorBottomBinding.this.attributes;
            if (attrString != null) {
                attrString.setDoubleWidth(isChecked);
            }
        }
    };
    private InverseBindingListener underlineListener = new InverseBindingListener() {

        @Override
        public void onChange () {
            boolean isChecked = EditorBottomBinding.this.checkUnderline.isChecked();

            AttributesString attrString = EditorBottomBinding.this.attributes;

            if (attrString != null) {
                attrString.setUnderline(isChecked);
            }
        }
    };

    /**
     * Built in the constructor with indexes 1, 2 and 3, which onClick maps to left, center and
     * right.
     */
    private final View.OnClickListener alignCenterListener;

    private final View.OnClickListener alignLeftListener;

    private final View.OnClickListener alignRightListener;

    static {
        // Slots 0 to 7 are not listed here. The constructor reads them directly: 0 is the root, 1
        // to 3 are the radios and 4 to 7 are the checkboxes.
        sViewsWithIds.put(R.id.imagePreview, 8);
        sViewsWithIds.put(R.id.advanced_row, 9);
        sViewsWithIds.put(R.id.bar_print, 10);
        sViewsWithIds.put(R.id.bar_open, 11);
        sViewsWithIds.put(R.id.spinnerFont, 12);
        sViewsWithIds.put(R.id.textPreview, 13);
        sViewsWithIds.put(R.id.seekBarFontSize, 14);
        sViewsWithIds.put(R.id.spinnerQuantity, 15);
        sViewsWithIds.put(R.id.spinnerTemplate, 16);
        sViewsWithIds.put(R.id.spinnerPrinter, 17);
    }

    public EditorBottomBinding(final DataBindingComponent bindingComponent, final View root) {
        // 18 is the size of the bindings array, one above the highest slot, 17.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private EditorBottomBinding(final DataBindingComponent bindingComponent, final View root, Object[] bindings) {
        // Index mapping: 11 is barOpen and 10 is barPrint, and 12, 17, 15 and 16 are
        // spinnerFont, spinnerPrinter, spinnerQuantity and spinnerTemplate. A changed index must be kept in
        // step with sViewsWithIds.
        super(bindingComponent, root, 0, (LinearLayout)bindings[9], (ConstraintLayout)bindings[0], (Button)bindings[11], (Button)bindings[10], (CheckBox)bindings[4], (ImageView)bindings[8], (RadioButton)bindings[2], (RadioButton)bindings[1], (RadioButton)bindings[3], (SeekBar)bindings[14], (Spinner)bindings[12], (Spinner)bindings[17], (Spinner)bindings[15], (Spinner)bindings[16], (TextView)bindings[13]);
        // -1 marks every bit dirty while the fields are being set. invalidateAll at the end
        // narrows the flags to the full-rebind bit 0x4.
        this.dirtyFlags = -1L;
        this.constraintRoot.setTag(null);
        this.checkBoxDoubleWidth.setTag(null);
        this.checkDoubleHeight = (CheckBox)bindings[5];
        this.checkDoubleHeight.setTag(null);
        this.checkBold = (CheckBox)bindings[6];
        this.checkBold.setTag(null);
        this.checkUnderline = (CheckBox)bindings[7];
        this.checkUnderline.setTag(null);
        this.radioCenter.setTag(null);
        this.radioLeft.setTag(null);
        this.radioRight.setTag(null);
        this.setRootTag(root);
        // Each index given here must match a case in onClick, or that radio's click does nothing.
        this.alignRightListener = new IndexedClickListener(this, 3);
        this.alignLeftListener = new IndexedClickListener(this, 1);
        this.alignCenterListener = new IndexedClickListener(this, 2);
        // Schedules the first full pass, which both sets the checked states and attaches the
        // listeners.
        this.invalidateAll();
    }

    @Override
    public void setAttributes(AttributesString attrString) {
        this.attributes = attrString;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(BR.attributes);
        super.requestRebind();
    }

    @Override
    public void setConstant(Constant constant) {
        this.constant = constant;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR.constant);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.attributes == variableId) {
            setAttributes((AttributesString) variable);
        } else if (BR.constant == variableId) {
            setConstant((Constant) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }

    @Override
    public final void onClick(final int index, final View view) {
        switch (index) {
            case 1: {
                final AttributesString attributes = this.attributes;
                if (attributes != null) {
                    attributes.setAlignment("left");
                    break;
                }
                break;
            }
            case 2: {
                final AttributesString attributes2 = this.attributes;
                if (attributes2 != null) {
                    attributes2.setAlignment("center");
                    break;
                }
                break;
            }
            case 3: {
                final AttributesString attributes3 = this.attributes;
                if (attributes3 != null) {
                    attributes3.setAlignment("right");
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        final AttributesString attributes = this.attributes;
        long dirtyFlagsMasked = dirtyFlags & 0x6L;
        boolean doubleWidth = false;
        boolean underline = false;
        boolean bold = false;
        boolean doubleHeight = false;
        boolean equals = false;
        boolean equals2 = false;
        boolean equals3 = false;
        String s = null;
        // A known alignment breaks out of this block with exactly one radio flag true. A null
        // attributes, a null alignment or a clean pass falls through and sets all three flags
        // false. An unrecognised string such as "justify" also leaves all three false.
        readAlignment: {
            if (dirtyFlagsMasked != 0x0L) {
                if (attributes != null) {
                    doubleWidth = attributes.isDoubleWidth();
                    underline = attributes.isUnderline();
                    s = attributes.getAlignment();
                    bold = attributes.isBold();
                    doubleHeight = attributes.isDoubleHeight();
                }
                else {
                    s = null;
                }
                if (s != null) {
                    equals = s.equals("left");
                    equals2 = s.equals("right");
                    equals3 = s.equals("center");
                    break readAlignment;
                }
            }
            equals3 = (equals2 = (equals = false));
        }
        // CompoundButtonBindingAdapter.setChecked skips boxes that already have the requested
        // state. This keeps the inverse listeners from firing just to write back the same value.
        if ((dirtyFlags & 0x6L) != 0x0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkBoxDoubleWidth, doubleWidth);
            CompoundButtonBindingAdapter.setChecked(this.checkDoubleHeight, doubleHeight);
            CompoundButtonBindingAdapter.setChecked(this.checkBold, bold);
            CompoundButtonBindingAdapter.setChecked(this.checkUnderline, underline);
            CompoundButtonBindingAdapter.setChecked(this.radioCenter, equals3);
            CompoundButtonBindingAdapter.setChecked(this.radioLeft, equals);
            CompoundButtonBindingAdapter.setChecked(this.radioRight, equals2);
        }
        // Listeners are attached only on a full rebind. The null argument means no plain
        // OnCheckedChangeListener is added, only the inverse listener.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            CompoundButtonBindingAdapter.setListeners(this.checkBoxDoubleWidth, null, this.doubleWidthListener);
            CompoundButtonBindingAdapter.setListeners(this.checkDoubleHeight, null, this.doubleHeightListener);
            CompoundButtonBindingAdapter.setListeners(this.checkBold, null, this.boldListener);
            CompoundButtonBindingAdapter.setListeners(this.checkUnderline, null, this.underlineListener);
            this.radioCenter.setOnClickListener(this.alignCenterListener);
            this.radioLeft.setOnClickListener(this.alignLeftListener);
            this.radioRight.setOnClickListener(this.alignRightListener);
        }
    }

    @Override
    public boolean hasPendingBindings()  {
        synchronized (this) {
            return this.dirtyFlags != 0x0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
