/*
 * Declares the base for a form binding that edits one AttributesString. It keeps final references
 * to every view of the form, which callers can reach directly, and a protected attributes field. A
 * subclass fills that field through setAttributes, reads it when it pushes values into the views,
 * and writes user changes back through it. The constructor only stores the view references after
 * the parent setup and does no binding work itself, so the subclass decides when the views are
 * refreshed.
 */
package app.editor.binding;

import android.view.View;
import android.widget.Button;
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

import jalvivia.api.attributes.AttributesString;

public abstract class AttributesFormBinding extends androidx.databinding.ViewDataBinding {

    public final LinearLayout contentLayout;
    public final ConstraintLayout mainLayout;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ImageView logoImage;
    public final ImageView iconImage;
    public final ScrollView scrollContainer;
    public final RadioGroup alignmentGroup;
    public final RadioButton fontNormalButton;
    public final RadioButton fontLargeButton;
    public final RadioButton alignCenterButton;
    public final RadioButton alignLeftButton;
    public final RadioButton alignRightButton;
    public final SeekBar fontSizeSeekBar;
    public final Spinner fontFamilySpinner;
    public final Spinner lineSpacingSpinner;
    public final Spinner marginSpinner;
    public final Spinner charsetSpinner;
    public final ScrollView previewScroll;
    public final ProgressBar loadingIndicator;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView bodyText;
    public final TextView footerText;
    /**
     * Shared with the subclass, which reads it both when filling the views and from its change
     * listeners. It is null until setAttributes is called, and those readers skip their work while
     * it is null.
     */
    protected AttributesString attributes;

    /**
     * Receives each view already located by the caller. The argument order must match the order
     * the subclass passes, since many arguments share a type and a swapped pair would still
     * compile.
     */
    protected AttributesFormBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout contentLayout, ConstraintLayout mainLayout, Button primaryButton,
                                    Button secondaryButton, ImageView logoImage, ImageView iconImage, ScrollView scrollContainer, RadioGroup alignmentGroup,
                                    RadioButton fontNormalButton, RadioButton fontLargeButton, RadioButton alignCenterButton, RadioButton alignLeftButton,
                                    RadioButton alignRightButton, SeekBar fontSizeSeekBar, Spinner fontFamilySpinner, Spinner lineSpacingSpinner,
                                    Spinner marginSpinner, Spinner charsetSpinner, ScrollView previewScroll, ProgressBar loadingIndicator, TextView titleText,
                                    TextView subtitleText, TextView bodyText, TextView footerText) {
        // The parent is set up first, so the root view and binding component exist before any
        // field here is assigned. localFieldCount is the number of observable fields the subclass
        // tracks.
        super(bindingComponent, root, localFieldCount);
        this.contentLayout = contentLayout;
        this.mainLayout = mainLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.logoImage = logoImage;
        this.iconImage = iconImage;
        this.scrollContainer = scrollContainer;
        this.alignmentGroup = alignmentGroup;
        this.fontNormalButton = fontNormalButton;
        this.fontLargeButton = fontLargeButton;
        this.alignCenterButton = alignCenterButton;
        this.alignLeftButton = alignLeftButton;
        this.alignRightButton = alignRightButton;
        this.fontSizeSeekBar = fontSizeSeekBar;
        this.fontFamilySpinner = fontFamilySpinner;
        this.lineSpacingSpinner = lineSpacingSpinner;
        this.marginSpinner = marginSpinner;
        this.charsetSpinner = charsetSpinner;
        this.previewScroll = previewScroll;
        this.loadingIndicator = loadingIndicator;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.footerText = footerText;
    }

    /**
     * Implementations store the new model and schedule a rebind so that the views show its values.
     */
    public abstract void setAttributes(AttributesString attributes);
}
