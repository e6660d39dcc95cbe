/*
 * Holds the views of a scroll view that wraps the text input. bind looks the input up by id and
 * keeps both views.
 */
package app.editor.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.a402d.rawbtprinter.R;

public final class EditorIncludeBinding
{
    private final ScrollView root;

    public final TextInputEditText textInput;

    public final ScrollView scrollView;

    private EditorIncludeBinding(ScrollView rootView, TextInputEditText textInputEdit, ScrollView scrollViewTwo)
    {
        this.root = rootView;
        this.textInput = textInputEdit;
        this.scrollView = scrollViewTwo;
    }

    public static EditorIncludeBinding bind(View view)
    {
        int id;

        // Throws NullPointerException naming the resource when no input_text child is found. The
        // ScrollView cast below throws ClassCastException if the given view is not a ScrollView.
        id = R.id.input_text;
        TextInputEditText textInputOne = (TextInputEditText) ViewBindings.findChildViewById(view, id);

        if (textInputOne == null)
        {
            String msg = view.getResources().getResourceName(id);

            throw new NullPointerException("Missing required view with ID: ".concat(msg));
        }

        ScrollView scrollViewOne = (ScrollView) view;

        // root and scrollView receive the same view object.
        return new EditorIncludeBinding
        (
                (ScrollView) view,
                textInputOne,
                scrollViewOne
        );
    }
}
