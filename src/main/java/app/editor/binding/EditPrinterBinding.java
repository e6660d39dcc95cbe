/*
 * Wraps the view tree of edit_printer: inflate builds the tree and passes it to bind, bind casts
 * its root to ScrollView, and the private constructor looks up each view once, so callers read
 * fields instead of calling findViewById. getRoot returns that same ScrollView.
 */
package app.editor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.a402d.rawbtprinter.R;

/**
 * The views of layout/edit_printer (EditPrinterActivity), each found by the id named like its
 * field.
 */
public final class EditPrinterBinding implements ViewBinding {

    /**
     * Must be a ScrollView, because the cast in bind throws ClassCastException for any other root
     * view.
     */
    private final ScrollView root;

    /**
     * Each field below is set once in the constructor and never changes; findViewById returns null
     * when root holds no view with that id, and the field then stays null.
     */
    public final TextView connecting;
    public final TextView description;
    public final TextView name;
    public final CheckBox currentCheck;
    public final TextView profileClass;
    public final TextView legacyView;
    /**
     * The groups are typed as plain View, so without a cast only View methods such as
     * setVisibility can be called on them.
     */
    public final View codePageGroup;
    public final View sleepGroup;
    public final View dotsGroup;
    public final View densityGroup;
    public final View frameGroup;
    public final Spinner languageSpinner;
    public final View skipGroup;
    public final View lanDelayGroup;
    public final View rulerGroup;
    public final View lanGroup;
    public final Button debugButton;
    public final RadioButton density203;
    public final RadioButton density304;
    public final View dpiGroup;
    public final View testGroup;
    public final Button profileButton;
    public final EditText dotsEdit;
    public final CheckBox frameCheck;
    public final ImageView preview;
    public final Button dotsSaveButton;
    public final Button calcButton;
    public final Button helpButton;

    /**
     * Every lookup searches only the subtree under root.
     */
    private EditPrinterBinding(ScrollView root) {
        this.root = root;
        connecting = root.findViewById(R.id.connecting);
        description = root.findViewById(R.id.description);
        name = root.findViewById(R.id.name);
        currentCheck = root.findViewById(R.id.currentCheck);
        profileClass = root.findViewById(R.id.profileClass);
        legacyView = root.findViewById(R.id.legacyView);
        codePageGroup = root.findViewById(R.id.codePageGroup);
        sleepGroup = root.findViewById(R.id.sleepGroup);
        dotsGroup = root.findViewById(R.id.dotsGroup);
        densityGroup = root.findViewById(R.id.densityGroup);
        frameGroup = root.findViewById(R.id.frameGroup);
        languageSpinner = root.findViewById(R.id.languageSpinner);
        skipGroup = root.findViewById(R.id.skipGroup);
        lanDelayGroup = root.findViewById(R.id.lanDelayGroup);
        rulerGroup = root.findViewById(R.id.rulerGroup);
        lanGroup = root.findViewById(R.id.lanGroup);
        debugButton = root.findViewById(R.id.debugButton);
        density203 = root.findViewById(R.id.density203);
        density304 = root.findViewById(R.id.density304);
        dpiGroup = root.findViewById(R.id.dpiGroup);
        testGroup = root.findViewById(R.id.testGroup);
        profileButton = root.findViewById(R.id.profileButton);
        dotsEdit = root.findViewById(R.id.dotsEdit);
        frameCheck = root.findViewById(R.id.frameCheck);
        preview = root.findViewById(R.id.preview);
        dotsSaveButton = root.findViewById(R.id.dotsSaveButton);
        calcButton = root.findViewById(R.id.calcButton);
        helpButton = root.findViewById(R.id.helpButton);
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }

    public static EditPrinterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EditPrinterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here: parent only supplies the root's layout params, and
        // the addView below does the attaching. With true, inflate would return parent instead of
        // the layout root, and the cast in bind would then fail.
        View view = inflater.inflate(R.layout.edit_printer, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    public static EditPrinterBinding bind(View rootView) {
        // Any view that is not a ScrollView, such as the root of another layout, throws
        // ClassCastException here.
        return new EditPrinterBinding((ScrollView) rootView);
    }
}
