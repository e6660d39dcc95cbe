/*
 * Shows a static layout with no behaviour. onCreateView inflates it without attaching it to the
 * container. The empty public constructor lets the framework recreate the fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.a402d.rawbtprinter.R;

public class BlankFragment extends Fragment {

    View rootView;

    public BlankFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        return rootView;
    }

}
