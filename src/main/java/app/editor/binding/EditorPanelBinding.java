package app.editor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.a402d.rawbtprinter.R;

/**
 * Holds direct references to the views of one inflated layout so callers avoid repeated lookups.
 * Every field is non-null once an instance exists, because bind throws before constructing if any
 * lookup fails.
 */
public final class EditorPanelBinding
{
    /**
     * This is the same object as scrollContent, because bind passes the root view for both.
     */
    private final ScrollView root;

    public final RelativeLayout relativeTop;

    public final LinearLayout linearStart;

    public final LinearLayout linearEnd;

    public final RelativeLayout relativeBottom;

    public final CardView cardFirst;

    public final CardView cardSecond;

    public final CardView cardThird;

    public final AppCompatButton buttonPrimary;

    public final AppCompatButton buttonSecondary;

    /**
     * Set from the constructor's spinnerFirst argument, which is the first spinner bind looks up.
     */
    public final Spinner spinnerFont;

    /**
     * Set from spinnerSecond. The constructor's argument order differs from the field order, so
     * match by parameter name when editing.
     */
    public final Spinner spinnerSize;

    public final TextView textLabel;

    public final TextView textSubtitle;

    public final TextInputEditText inputText1;

    public final TextInputEditText inputText2;

    public final TextInputEditText inputText3;

    public final TextInputEditText inputText4;

    public final TextView textSection;

    /**
     * This is not a child view. It is the root ScrollView itself, so getRoot() and this field
     * return the same instance.
     */
    public final ScrollView scrollContent;

    public final CardView cardFooter;

    /**
     * The Bluetooth LE note, shown by Magic only for protocol 6; found by name, not by number.
     */
    public final CardView cardBle;

    public final ProgressBar progressBar;

    public final RadioButton radioOn;

    public final RadioButton radioOff;

    public final RadioGroup groupAlign;

    public final RadioGroup groupStyle;

    public final RadioButton radioLeft;

    public final RadioButton radioCenter;

    public final RadioButton radioRight;

    public final RadioGroup radioGroupExtra;

    public final RadioButton radioOne;

    public final RadioButton radioThree;

    public final RadioButton radioTwo;

    /**
     * Set from spinnerThird. spinnerTwo below is set from spinnerFourth.
     */
    public final Spinner spinnerOne;

    public final Spinner spinnerTwo;

    public final TextView textOne;

    public final TextView textTwo;

    public final TextView textThree;

    public final TextView textFour;

    public final TextView textFive;

    public final TextView textSix;

    /**
     * Only bind calls this, after every lookup has succeeded. Arguments follow bind's lookup
     * order, not the field order: buttonPrimary comes before the first spinner, and
     * buttonSecondary sits between textSubtitle and the cards. Swapping two arguments of the same
     * type would still compile and bind the wrong view to a field.
     */
    private EditorPanelBinding(ScrollView rootView, RelativeLayout layoutTop, LinearLayout layoutStart, LinearLayout layoutEnd, RelativeLayout layoutBottom, AppCompatButton buttonPrimary, Spinner spinnerFirst, TextView textTitle, TextView textSubtitle, AppCompatButton buttonSecondary, CardView cardOne, CardView cardTwo, CardView cardThree, Spinner spinnerSecond, TextInputEditText inputFirst, TextInputEditText inputSecond, TextInputEditText inputThird, TextInputEditText inputFourth, TextView textSection, ScrollView scrollContentTwo, CardView cardFooter, ProgressBar progressBar, RadioButton radioOnOne, RadioButton radioOffOne, RadioGroup groupAlignOne, RadioGroup groupAlignTwo, RadioButton radioLeftOne, RadioButton radioCenterOne, RadioButton radioRightOne, RadioGroup groupAlignThird, RadioButton radioLeftTwo, RadioButton radioCenterTwo, RadioButton radioRightTwo, Spinner spinnerThird, Spinner spinnerFourth, TextView textAlignOne, TextView textAlignTwo, TextView textAlignThree, TextView textAlignFour, TextView textAlignFive, TextView textAlignSix)
    {
        this.root = rootView;
        this.relativeTop = layoutTop;
        this.linearStart = layoutStart;
        this.linearEnd = layoutEnd;
        this.relativeBottom = layoutBottom;
        this.cardFirst = cardOne;
        this.cardSecond = cardTwo;
        this.cardThird = cardThree;
        this.buttonPrimary = buttonPrimary;
        this.buttonSecondary = buttonSecondary;
        this.spinnerFont = spinnerFirst;
        this.spinnerSize = spinnerSecond;
        this.textLabel = textTitle;
        this.textSubtitle = textSubtitle;
        this.inputText1 = inputFirst;
        this.inputText2 = inputSecond;
        this.inputText3 = inputThird;
        this.inputText4 = inputFourth;
        this.textSection = textSection;
        this.scrollContent = scrollContentTwo;
        this.cardFooter = cardFooter;
        this.cardBle = rootView.findViewById(R.id.card_ble);
        this.progressBar = progressBar;
        this.radioOn = radioOnOne;
        this.radioOff = radioOffOne;
        this.groupAlign = groupAlignOne;
        this.groupStyle = groupAlignTwo;
        this.radioLeft = radioLeftOne;
        this.radioCenter = radioCenterOne;
        this.radioRight = radioRightOne;
        this.radioGroupExtra = groupAlignThird;
        this.radioOne = radioLeftTwo;
        this.radioThree = radioCenterTwo;
        this.radioTwo = radioRightTwo;
        this.spinnerOne = spinnerThird;
        this.spinnerTwo = spinnerFourth;
        this.textOne = textAlignOne;
        this.textTwo = textAlignTwo;
        this.textThree = textAlignThree;
        this.textFour = textAlignFour;
        this.textFive = textAlignFive;
        this.textSix = textAlignSix;
    }

    /**
     * Returns the ScrollView given to bind, which is the view to attach to a parent or set as
     * content.
     */
    public ScrollView getRoot()
    {
        return this.root;
    }

    // Inflates the layout without attaching it to a parent
    public static EditorPanelBinding inflate(LayoutInflater inflater)
    {
        // With a null parent the inflater has no parent to build layout params from, so the
        // layout's root layout_* attributes are ignored.
        return inflate(
                inflater,
                null,
                false
        );
    }

    /**
     * Inflates against parentView for layout params but attaches by hand afterwards. When
     * attachToRoot is true, parentView must not be null, because addView is called on it.
     */
    public static EditorPanelBinding inflate(LayoutInflater inflater, ViewGroup parentView, boolean attachToRoot)
    {
        // Always passes false. With true, inflate would return the parent instead of the inflated
        // view, and bind would then search the wrong root.
        View view = inflater.inflate(2131492899, parentView, false);

        if (attachToRoot)
        {
            parentView.addView(view);
        }

        // bind runs after the attach, so a missing view throws with the view already added to
        // parentView.
        return bind(view);
    }

    /**
     * Looks up every required child by id and wraps them. Each lookup is nested inside the
     * previous null check, so the first missing view ends the chain and no instance is built.
     */
    public static EditorPanelBinding bind(View rootView)
    {
        // Always holds the id of the latest lookup, so after a failure it identifies the view that
        // was missing.
        int id;

        id = 2131296266;
        // findChildViewById searches only below rootView, so the root itself never matches. If
        // rootView is not a ViewGroup, every lookup yields null and bind throws on this first id.
        RelativeLayout layoutTop = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);

        if (layoutTop != null)
        {
            id = 2131296267;
            LinearLayout layoutStart = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

            if (layoutStart != null)
            {
                id = 2131296268;
                LinearLayout layoutEnd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                if (layoutEnd != null)
                {
                    id = 2131296269;
                    RelativeLayout layoutBottom = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);

                    if (layoutBottom != null)
                    {
                        id = 2131296342;
                        // Lookups run in ascending id order. When several views are missing, the
                        // message therefore always names the one with the lowest id.
                        AppCompatButton buttonPrimary = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);

                        if (buttonPrimary != null)
                        {
                            id = 2131296369;
                            Spinner spinnerFirst = (Spinner) ViewBindings.findChildViewById(rootView, id);

                            if (spinnerFirst != null)
                            {
                                id = 2131296374;
                                TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (textTitle != null)
                                {
                                    id = 2131296386;
                                    TextView textSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);

                                    if (textSubtitle != null)
                                    {
                                        id = 2131296426;
                                        AppCompatButton buttonSecondary = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);

                                        if (buttonSecondary != null)
                                        {
                                            id = 2131296461;
                                            CardView cardOne = (CardView) ViewBindings.findChildViewById(rootView, id);

                                            if (cardOne != null)
                                            {
                                                id = 2131296466;
                                                CardView cardTwo = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                if (cardTwo != null)
                                                {
                                                    id = 2131296468;
                                                    CardView cardThree = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                    if (cardThree != null)
                                                    {
                                                        id = 2131296511;
                                                        Spinner spinnerSecond = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                        if (spinnerSecond != null)
                                                        {
                                                            id = 2131296590;
                                                            TextInputEditText inputFirst = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                            if (inputFirst != null)
                                                            {
                                                                id = 2131296591;
                                                                TextInputEditText inputSecond = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                if (inputSecond != null)
                                                                {
                                                                    id = 2131296593;
                                                                    TextInputEditText inputThird = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                    if (inputThird != null)
                                                                    {
                                                                        id = 2131296594;
                                                                        TextInputEditText inputFourth = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                        if (inputFourth != null)
                                                                        {
                                                                            id = 2131296655;
                                                                            TextView textSection = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                            if (textSection != null)
                                                                            {
                                                                                // The root doubles as scrollContent. This cast
                                                                                // throws ClassCastException if rootView is not a
                                                                                // ScrollView, but it only runs after the first
                                                                                // eighteen lookups have succeeded.
                                                                                ScrollView scrollContentTwo = (ScrollView) rootView;
                                                                                id = 2131296867;
                                                                                CardView cardFooter = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                                                if (cardFooter != null)
                                                                                {
                                                                                    id = 2131296897;
                                                                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);

                                                                                    if (progressBar != null)
                                                                                    {
                                                                                        id = 2131296901;
                                                                                        RadioButton radioOnOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                        if (radioOnOne != null)
                                                                                        {
                                                                                            id = 2131296902;
                                                                                            RadioButton radioOffOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                            if (radioOffOne != null)
                                                                                            {
                                                                                                id = 2131296905;
                                                                                                // Groups and buttons are each found by their own id.
                                                                                                // Nothing here checks that a button is inside any
                                                                                                // particular group.
                                                                                                RadioGroup groupAlignOne = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                if (groupAlignOne != null)
                                                                                                {
                                                                                                    id = 2131296907;
                                                                                                    RadioGroup groupAlignTwo = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                    if (groupAlignTwo != null)
                                                                                                    {
                                                                                                        id = 2131296913;
                                                                                                        RadioButton radioLeftOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                        if (radioLeftOne != null)
                                                                                                        {
                                                                                                            id = 2131296914;
                                                                                                            RadioButton radioCenterOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                            if (radioCenterOne != null)
                                                                                                            {
                                                                                                                id = 2131296915;
                                                                                                                RadioButton radioRightOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                if (radioRightOne != null)
                                                                                                                {
                                                                                                                    id = 2131296916;
                                                                                                                    RadioGroup groupAlignThird = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                                    if (groupAlignThird != null)
                                                                                                                    {
                                                                                                                        id = 2131296917;
                                                                                                                        RadioButton radioLeftTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                        if (radioLeftTwo != null)
                                                                                                                        {
                                                                                                                            id = 2131296918;
                                                                                                                            RadioButton radioCenterTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                            if (radioCenterTwo != null)
                                                                                                                            {
                                                                                                                                id = 2131296919;
                                                                                                                                RadioButton radioRightTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                if (radioRightTwo != null)
                                                                                                                                {
                                                                                                                                    id = 2131297011;
                                                                                                                                    Spinner spinnerThird = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                    if (spinnerThird != null)
                                                                                                                                    {
                                                                                                                                        id = 2131297020;
                                                                                                                                        Spinner spinnerFourth = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                        if (spinnerFourth != null)
                                                                                                                                        {
                                                                                                                                            id = 2131297128;
                                                                                                                                            TextView textAlignOne = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                            if (textAlignOne != null)
                                                                                                                                            {
                                                                                                                                                id = 2131297159;
                                                                                                                                                TextView textAlignTwo = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                if (textAlignTwo != null)
                                                                                                                                                {
                                                                                                                                                    id = 2131297160;
                                                                                                                                                    TextView textAlignThree = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                    if (textAlignThree != null)
                                                                                                                                                    {
                                                                                                                                                        id = 2131297168;
                                                                                                                                                        TextView textAlignFour = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                        if (textAlignFour != null)
                                                                                                                                                        {
                                                                                                                                                            id = 2131297170;
                                                                                                                                                            TextView textAlignFive = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                            if (textAlignFive != null)
                                                                                                                                                            {
                                                                                                                                                                id = 2131297175;
                                                                                                                                                                TextView textAlignSix = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                                if (textAlignSix != null)
                                                                                                                                                                {
                                                                                                                                                                    // Reached only when all 39 lookups succeeded. The
                                                                                                                                                                    // same rootView is cast again for the root field.
                                                                                                                                                                    return new EditorPanelBinding(
                                                                                                                                                                            (ScrollView) rootView,
                                                                                                                                                                            layoutTop,
                                                                                                                                                                            layoutStart,
                                                                                                                                                                            layoutEnd,
                                                                                                                                                                            layoutBottom,
                                                                                                                                                                            buttonPrimary,
                                                                                                                                                                            spinnerFirst,
                                                                                                                                                                            textTitle,
                                                                                                                                                                            textSubtitle,
                                                                                                                                                                            buttonSecondary,
                                                                                                                                                                            cardOne,
                                                                                                                                                                            cardTwo,
                                                                                                                                                                            cardThree,
                                                                                                                                                                            spinnerSecond,
                                                                                                                                                                            inputFirst,
                                                                                                                                                                            inputSecond,
                                                                                                                                                                            inputThird,
                                                                                                                                                                            inputFourth,
                                                                                                                                                                            textSection,
                                                                                                                                                                            scrollContentTwo,
                                                                                                                                                                            cardFooter,
                                                                                                                                                                            progressBar,
                                                                                                                                                                            radioOnOne,
                                                                                                                                                                            radioOffOne,
                                                                                                                                                                            groupAlignOne,
                                                                                                                                                                            groupAlignTwo,
                                                                                                                                                                            radioLeftOne,
                                                                                                                                                                            radioCenterOne,
                                                                                                                                                                            radioRightOne,
                                                                                                                                                                            groupAlignThird,
                                                                                                                                                                            radioLeftTwo,
                                                                                                                                                                            radioCenterTwo,
                                                                                                                                                                            radioRightTwo,
                                                                                                                                                                            spinnerThird,
                                                                                                                                                                            spinnerFourth,
                                                                                                                                                                            textAlignOne,
                                                                                                                                                                            textAlignTwo,
                                                                                                                                                                            textAlignThree,
                                                                                                                                                                            textAlignFour,
                                                                                                                                                                            textAlignFive,
                                                                                                                                                                            textAlignSix
                                                                                                                                                                    );
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached from any failed check. The message uses the resource name of the id from the
        // last attempted lookup.
        String msg = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, not as a layout-specific exception
        // type.
        throw (new NullPointerException("Missing required view with ID: ".concat(msg)));
    }

}
