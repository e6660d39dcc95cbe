/*
 * Connects the text-attribute form to an AttributesString in both directions. executeBindings
 * copies bold, underline, double width, double height and the alignment string from the model into
 * four checkboxes and three radio buttons, while the checkbox listeners and click callbacks write
 * user changes back into the same model. A long bit set, mDirtyFlags, guarded by
 * synchronized(this), records what must be redone: setAttributes and invalidateAll set bits and
 * request a rebind, and executeBindings takes the bits and clears them. Listeners are attached
 * only in the pass that follows invalidateAll, which the constructor calls last.
 */
package app.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import callback.IndexedClickListener;

import jalvivia.api.attributes.AttributesString;

import ru.a402d.rawbtprinter.BR;
import ru.a402d.rawbtprinter.R;

/**
 * Binding-класс, сгенерированный data-binding фреймворком Android.
 */
public class AttributesFormBindingImpl extends AttributesFormBinding implements IndexedClickListener.ClickCallback {

    /**
     * No included layouts are used, so mapBindings receives null here.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view id to its slot in the 29-element array filled by mapBindings. Slots 0
     * to 7 are not in this table; the constructor reads them for the root, the checkboxes and the
     * alignment buttons.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainLayout, 8);
        sViewsWithIds.put(R.id.iconImage, 9);
        sViewsWithIds.put(R.id.titleText, 10);
        sViewsWithIds.put(R.id.subtitleText, 11);
        sViewsWithIds.put(R.id.scrollContainer, 12);
        sViewsWithIds.put(R.id.bodyText, 13);
        sViewsWithIds.put(R.id.logoImage, 14);
        sViewsWithIds.put(R.id.secondaryButton, 15);
        sViewsWithIds.put(R.id.primaryButton, 16);
        sViewsWithIds.put(R.id.contentLayout, 17);
        sViewsWithIds.put(R.id.footerText, 18);
        sViewsWithIds.put(R.id.loadingIndicator, 19);
        sViewsWithIds.put(R.id.normalFontButton, 20);
        sViewsWithIds.put(R.id.advancedFontButton,21);
        sViewsWithIds.put(R.id.previewScroll, 22);
        sViewsWithIds.put(R.id.fontFamilySpinner, 23);
        sViewsWithIds.put(R.id.fontSizeSeekBar, 24);
        sViewsWithIds.put(R.id.alignment_group, 25);
        sViewsWithIds.put(R.id.alignButton_center, 26);
        sViewsWithIds.put(R.id.alignButton_left, 27);
        sViewsWithIds.put(R.id.alignButton_right, 28);
    }
    // views
    private final CoordinatorLayout coordinatorLayout;
    /**
     * These four checkboxes exist only in this subclass. executeBindings and the inverse listeners
     * below tie them to the model's boolean flags.
     */
    private final CheckBox cbxDoubleWidth;
    private final CheckBox cbxDoubleHeight;
    private final CheckBox cbxBold;
    private final CheckBox cbxUnderline;
    // listeners
    private final View.OnClickListener mCallback2; // RadioButton рендера по центру

    private final View.OnClickListener mCallback1; // RadioButton рендера по левом краю

    private final View.OnClickListener mCallback3; // RadioButton рендера по правом краю
    /**
     * Runs when the double-width checkbox changes state and copies isChecked into the current
     * model; with no model set, the change is dropped. The next three listeners follow the same
     * pattern for double height, bold and underline.
     */
    private androidx.databinding.InverseBindingListener cbxDoubleWidthandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean cbxDoubleWidthDataIsDoubleWidth = cbxDoubleWidth.isChecked();
            // Reading the field once into a local keeps a single reference for both the null check
            // and the call, even if setAttributes replaces the model in between.
            AttributesString attributesIsDoubleWidth = attributes;
            if (attributesIsDoubleWidth != null) {
                attributesIsDoubleWidth.setDoubleWidth(cbxDoubleWidthDataIsDoubleWidth);
            }
        }
    };
    private androidx.databinding.InverseBindingListener cbxDoubleHeightandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean cbxDoubleHeightDataIsDoubleHeight = cbxDoubleHeight.isChecked();
            AttributesString attributesIsDoubleHeight = attributes;
            if (attributesIsDoubleHeight != null) {
                attributesIsDoubleHeight.setDoubleHeight(cbxDoubleHeightDataIsDoubleHeight);
            }
        }
    };
    private androidx.databinding.InverseBindingListener cbxBoldandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean cbxBoldDataIsBold = cbxBold.isChecked();
            AttributesString attributesIsBold = attributes;
            if (attributesIsBold != null) {
                attributesIsBold.setBold(cbxBoldDataIsBold);
            }
        }
    };
    private androidx.databinding.InverseBindingListener cbxUnderlineandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean cbxUnderlineDataIsUnderline = cbxUnderline.isChecked();
            AttributesString attributesIsUnderline = attributes;
            if (attributesIsUnderline != null) {
                attributesIsUnderline.setUnderline(cbxUnderlineDataIsUnderline);
            }
        }
    };
    // Флаги: 0b10 - изменились attributes, 0b100 - нужна полная перепривязка
    private long mDirtyFlags = -1L;

    /**
     * The array size 29 must cover every slot index used in sViewsWithIds and in the constructor,
     * which go up to 28.
     */
    public AttributesFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    private AttributesFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are registered because no observable model fields are watched, which
        // is why onFieldChange never has one to handle.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[19]
                , (ConstraintLayout) bindings[17]
                , (Button) bindings[20]
                , (Button) bindings[21]
                , (ImageView) bindings[9]
                , (ImageView) bindings[18]
                , (ScrollView) bindings[8]
                , (RadioGroup) bindings[14]
                , (RadioButton) bindings[16]
                , (RadioButton) bindings[15]
                , (RadioButton) bindings[2]
                , (RadioButton) bindings[1]
                , (RadioButton) bindings[3]
                , (SeekBar) bindings[24]
                , (Spinner) bindings[22]
                , (Spinner) bindings[27]
                , (Spinner) bindings[25]
                , (Spinner) bindings[26]
                , (ScrollView) bindings[12]
                , (ProgressBar) bindings[28]
                , (TextView) bindings[23]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[13]);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.cbxDoubleWidth = (CheckBox) bindings[4];
        this.cbxDoubleWidth.setTag(null);
        this.cbxDoubleHeight = (CheckBox) bindings[5];
        this.cbxDoubleHeight.setTag(null);
        this.cbxBold = (CheckBox) bindings[6];
        this.cbxBold.setTag(null);
        this.cbxUnderline = (CheckBox) bindings[7];
        this.cbxUnderline.setTag(null);
        this.alignCenterButton.setTag(null);
        this.alignLeftButton.setTag(null);
        this.alignRightButton.setTag(null);
        // Tags the root with this binding so the binding can later be looked up from the view.
        setRootTag(root);
        // The second argument is the sourceId that onClick switches on, so changing it here
        // requires a matching change to the case there.
        this.mCallback2 = new IndexedClickListener(this, 2);
        this.mCallback1 = new IndexedClickListener(this, 1);
        this.mCallback3 = new IndexedClickListener(this, 3);
        // Must run last. It sets the full-rebind bit, so the first executeBindings both fills the
        // views and attaches the listeners created above.
        invalidateAll();
    }

    @Override
    public void setAttributes(AttributesString attributes) {
        // The field is written outside the lock and only the flag update is synchronized. This
        // matches executeBindings, which reads the flags under the lock and the field after it.
        this.attributes = attributes;
        synchronized (this) {
            // Bit 0b10 alone makes the next executeBindings refresh the view values but not
            // reattach the listeners.
            mDirtyFlags |= 0b10;
        }
        // Observers of this binding learn that the variable changed. requestRebind then schedules
        // executeBindings instead of running it now.
        notifyPropertyChanged(BR.attributes);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Handles only BR.attributes; returning false for any other id tells the caller that the
        // variable is not part of this layout. A value of a type other than AttributesString makes
        // the cast throw ClassCastException.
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

    /**
     * Обработчик нажатий на кнопки выравнивания
     * @param sourceId - номер обработчика (1 - влево, 2 - по центру, 3 - вправо)
     * @param comp - компонент, где событие произошло
     */
    @Override
    public final void onClick(int sourceId, View comp) {
        // Only the model's alignment string changes here, and a null model ignores the click. No
        // dirty bit is set, so the radio buttons are not re-checked from the model until a later
        // rebind. A sourceId outside 1 to 3 matches no case and does nothing.
        switch (sourceId) {
            case 1: {
                AttributesString attributes1 = attributes;
                if (attributes1 != null) {
                    attributes1.setAlignment("left");
                }
                break;
            }
            case 2: {
                AttributesString attributes2 = attributes;
                if (attributes2 != null) {
                    attributes2.setAlignment("center");
                }
                break;
            }
            case 3: {
                AttributesString attributes3 = attributes;
                if (attributes3 != null) {
                    attributes3.setAlignment("right");
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Snapshots the flags and clears them under the lock. A setAttributes call that arrives
        // during this pass sets a fresh bit and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when there is no model: with attributes null, every checkbox and
        // alignment button ends up unchecked.
        boolean doubleWidth = false;
        boolean doubleHeight = false;
        boolean bold = false;
        boolean underline = false;
        String alignment = null;
        boolean alignmentEqualsAlignmentCenter = false;
        boolean alignmentEqualsAlignmentLeft = false;
        boolean alignmentEqualsAlignmentRight = false;
        AttributesString attributes = this.attributes;
        // Mask 0b110 matches either a model change (0b10) or a full rebind (0b100); the initial
        // value of -1 matches as well.
        if ((dirtyFlags & 0b110) != 0) {
            if (attributes != null) {
                doubleWidth = attributes.isDoubleWidth();
                bold = attributes.isBold();
                doubleHeight = attributes.isDoubleHeight();
                underline = attributes.isUnderline();
                alignment = attributes.getAlignment();
            }
            // The comparison is exact and case-sensitive. For example, "center" checks only the
            // center button, while "Center" or any other unknown value leaves all three unchecked.
            if (alignment != null) {
                alignmentEqualsAlignmentLeft = alignment.equals("left");
                alignmentEqualsAlignmentRight = alignment.equals("right");
                alignmentEqualsAlignmentCenter = alignment.equals("center");
            }
        }
        // On the first pass the values are written before the listeners are attached below, so
        // that initial fill does not echo back into the model.
        if ((dirtyFlags & 0b110) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.cbxDoubleWidth, doubleWidth);
            CompoundButtonBindingAdapter.setChecked(this.cbxDoubleHeight, doubleHeight);
            CompoundButtonBindingAdapter.setChecked(this.cbxBold, bold);
            CompoundButtonBindingAdapter.setChecked(this.cbxUnderline, underline);
            CompoundButtonBindingAdapter.setChecked(this.alignCenterButton, alignmentEqualsAlignmentCenter);
            CompoundButtonBindingAdapter.setChecked(this.alignLeftButton, alignmentEqualsAlignmentLeft);
            CompoundButtonBindingAdapter.setChecked(this.alignRightButton, alignmentEqualsAlignmentRight);
        }
        // Listeners are attached only on a full rebind, not on each attributes change, so they are
        // set once after invalidateAll().
        if ((dirtyFlags & 0b100) != 0) {
            // Passing null as the first argument adds no plain checked-change listener; only the
            // inverse listener, which writes back to the model, is installed.
            CompoundButtonBindingAdapter.setListeners(this.cbxDoubleWidth, null, cbxDoubleWidthandroidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.cbxDoubleHeight, null, cbxDoubleHeightandroidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.cbxBold, null, cbxBoldandroidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.cbxUnderline, null, cbxUnderlineandroidCheckedAttrChanged);
            this.alignCenterButton.setOnClickListener(mCallback2);
            this.alignLeftButton.setOnClickListener(mCallback1);
            this.alignRightButton.setOnClickListener(mCallback3);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any flag bit is set, including the initial all-ones value
        // before invalidateAll() runs.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // This overwrites the flags rather than ORing them, which drops a pending 0b10 bit. The
        // 0b100 mask in executeBindings() covers everything 0b10 would.
        synchronized (this) {
            mDirtyFlags = 0b100;
        }
        requestRebind();
    }

}
