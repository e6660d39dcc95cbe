/*
 * Inflates the action screen and wires its help button to the hosting MainActivity's showHelp();
 * the inflated view is also kept in rootView.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class ActionFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_action, container, false);

        // Assumes requireActivity() is a MainActivity; any other type makes the cast throw on click.
        rootView.findViewById(R.id.helpClick).setOnClickListener(v -> {
            ((MainActivity) requireActivity()).showHelp();
        });

        return rootView;
    }
}
