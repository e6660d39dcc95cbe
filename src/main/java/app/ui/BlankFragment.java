package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.f_2;

import ru.a402d.rawbtprinter.R;

/**
 * Shows only the fragment_blank layout, keeps no state and attaches no listeners.
 */
public class BlankFragment extends f_2 {

    View rootView;

    public BlankFragment() {
    }

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        return rootView;
    }

}
