package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.f_2;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class ActionFragment extends f_2 {

    View rootView;

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_action, container, false);

        // Assumes o1() is a MainActivity; any other type makes the cast throw on click.
        rootView.findViewById(R.id.helpClick).setOnClickListener(v -> {
            ((MainActivity) o1()).showHelp();
        });

        return rootView;
    }
}
