/*
 * Inflates a help screen with two buttons that open Google Play support pages, one about refunds
 * and one about purchases, in the main activity's browser, passing the current locale's language
 * as the page language.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jalvivia.sdk.PrinterEncoding;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class HelpFragment extends Fragment {

    /**
     * Holds the inflated root so onCreateView can return it once both listeners are attached.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.help_fragment, container, false);

        v.findViewById(R.id.btnRefund).setOnClickListener((view)->{
            // The language is read when the button is clicked, not when the view is built.
            String lang =  PrinterEncoding.getCurrentLocale(getContext()).getLanguage();
            ((MainActivity)requireActivity()).openBrowser("https://support.google.com/googleplay/answer/1267137?co=GENIE.Platform%3DAndroid&hl=" + lang  );

        });

        v.findViewById(R.id.btnBuy).setOnClickListener((view)->{
            String lang =  PrinterEncoding.getCurrentLocale(getContext()).getLanguage();
            ((MainActivity)requireActivity()).openBrowser("https://support.google.com/googleplay/answer/2479637?hl=" + lang  );
        });
        return v;

    }
}
