/*
 * Abstract data-binding base for the editor's bottom panel. It exposes each panel widget as a
 * public final field, set once from the constructor arguments. It holds the attributes and
 * constant variables that a subclass copies into those widgets. Subclasses must supply both
 * setters.
 */
package app.editor.binding;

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
import androidx.databinding.ViewDataBinding;

import jalvivia.api.Constant;
import jalvivia.api.attributes.AttributesString;

public abstract class EditorBottomBaseBinding extends ViewDataBinding
{

    public final LinearLayout advancedRow;

    public final ConstraintLayout constraintRoot;

    public final Button barOpen;

    public final Button barPrint;

    public final CheckBox checkBoxDoubleWidth;

    public final ImageView imagePreview;

    public final RadioButton radioCenter;

    public final RadioButton radioLeft;

    public final RadioButton radioRight;

    public final SeekBar fontSizeSeekBar;

    public final Spinner spinnerFont;

    public final Spinner spinnerPrinter;

    public final Spinner spinnerQuantity;

    public final Spinner spinnerTemplate;

    public final TextView textPreview;

    /**
     * Read by the subclass's executeBindings. It is null until setAttributes is called.
     */
    protected AttributesString attributes;

    protected Constant constant;

    /**
     * The subclass passes each widget as a cast slot of the bindings array that mapBindings fills.
     * The fields are final, so this is the only place the view references are set.
     */
    protected EditorBottomBaseBinding
    (
            Object bindingComponent,
            View root,
            int localFieldCount,
            LinearLayout advancedRow,
            ConstraintLayout constraintRoot,
            Button barOpen,
            Button barPrint,
            CheckBox checkBoxDoubleWidth,
            ImageView imagePreview,
            RadioButton radioCenter,
            RadioButton radioLeft,
            RadioButton radioRight,
            SeekBar fontSizeSeekBar,
            Spinner spinnerFont,
            Spinner spinnerPrinter,
            Spinner spinnerQuantity,
            Spinner spinnerTemplate,
            TextView textPreview
    ) {
        // localFieldCount is the number of observable fields the binding tracks. The subclass
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        this.advancedRow = advancedRow;
        this.constraintRoot = constraintRoot;
        this.barOpen = barOpen;
        this.barPrint = barPrint;
        this.checkBoxDoubleWidth = checkBoxDoubleWidth;
        this.imagePreview = imagePreview;
        this.radioCenter = radioCenter;
        this.radioLeft = radioLeft;
        this.radioRight = radioRight;
        this.fontSizeSeekBar = fontSizeSeekBar;
        this.spinnerFont = spinnerFont;
        this.spinnerPrinter = spinnerPrinter;
        this.spinnerQuantity = spinnerQuantity;
        this.spinnerTemplate = spinnerTemplate;
        this.textPreview = textPreview;
    }

    /**
     * The implementation in this package stores the value, marks it dirty and requests a rebind. A
     * null value unchecks every bound box and radio on the next pass.
     */
    public abstract void setAttributes(AttributesString attrString);

    /**
     * The implementation stores the value and flags it, but its executeBindings updates no view
     * from the constant.
     */
    public abstract void setConstant(Constant constant);
}
