/*
 * Builds the support screen. Each button either starts an intent directly, for email or the
 * permissions screen, or asks the hosting MainActivity to show support, help, FAQ or an external
 * page.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.activity.MainActivity;
import ru.a402d.rawbtprinter.activity.PermissionsActivity;

public class SupportFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.support, container, false);

        rootView.findViewById(R.id.email_btn).setOnClickListener(v -> {

            // ACTION_SENDTO with a mailto URI matches only email apps; when none is installed,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
            intentEmail.setData(Uri.parse("mailto:support@mail.example"));
            intentEmail.putExtra(Intent.EXTRA_SUBJECT, "JalviVia ESC/POS");
            try {
                startActivity(intentEmail);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(requireActivity(), "NO EMAIL APP", Toast.LENGTH_SHORT).show();
            }

        });

        // These handlers cast requireActivity() to MainActivity, so the fragment works only inside that
        // activity, which decides what each screen shows.
        rootView.findViewById(R.id.contact).setOnClickListener(v -> ((MainActivity) requireActivity()).showSupport());
        rootView.findViewById(R.id.help).setOnClickListener(v -> ((MainActivity) requireActivity()).showHelp());
        rootView.findViewById(R.id.faq).setOnClickListener(v -> ((MainActivity) requireActivity()).showFaqError());

        rootView.findViewById(R.id.permission_btn).setOnClickListener(v -> startActivity(new Intent(requireActivity(), PermissionsActivity.class)));
        // External pages open through MainActivity.openBrowser rather than through an intent built
        // here.
        rootView.findViewById(R.id.youtube_btn).setOnClickListener(v -> ((MainActivity) requireActivity()).openBrowser("https://www.youtube.com/watch?v=AFjY6DX6y0I"));
        rootView.findViewById(R.id.fourpda_btn).setOnClickListener(v -> ((MainActivity) requireActivity()).openBrowser("https://4pda.to/forum/index.php?showtopic=886170"));

        return rootView;
    }
}
