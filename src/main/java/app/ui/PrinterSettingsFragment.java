/*
 * Builds the printer settings screen: a live list of saved printers, buttons that open other
 * screens, and controls that read and write the shared PrinterSettings object. onCreateView
 * inflates the layout, takes the settings instance, wires every listener and fills the
 * graphics-mode spinner. onResume then reloads the checkbox and switch states from settings and
 * from the system print-service lists, so changes made on other screens show when the user
 * returns. Most handlers catch exceptions and show an error toast instead of crashing.
 */
package app.ui;

import app.printer.list.PrinterListAdapter;

import app.printer.settings.PrinterSettingsViewModel;

import app.printer.settings2.PrinterSettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jalvivia.sdk.dao.PrinterEntity;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.EditPrinterActivity;
import ru.a402d.rawbtprinter.activity.Magic;
import ru.a402d.rawbtprinter.activity.PermissionsActivity;
import ru.a402d.rawbtprinter.activity.SettingExtActivity;
import ru.a402d.rawbtprinter.activity.TemplatesActivity;

public class PrinterSettingsFragment extends Fragment {


    private View rootView;
    /**
     * Set to true by newInstance, then reassigned in onCreateView from the "embedded" argument, so
     * the stored argument is what decides it.
     */
    boolean isEmbedded = false;

    /**
     * Assigned in onCreateView before any listener or the spinner setup uses it; every handler
     * here writes through this one instance.
     */
    private PrinterSettings settings;
    /**
     * Stays null until onCreateView finds the view, and setupSpinner needs it set.
     */
    private Spinner printerSpinner = null;

    private boolean isPrintServiceEnabled() {

        // Any exception while reading the secure settings counts as not enabled.
        try {
            // up to API 23 the service must be in the enabled list, later it must be absent from the disabled list
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                String services = Settings.Secure.getString(requireActivity().getContentResolver(), "enabled_print_services");
                // The match ignores case and accepts the package name anywhere in the stored
                // string.
                return services != null && services.toLowerCase().contains("ru.a402d.rawbtprinter".toLowerCase());
            } else {
                String services = Settings.Secure.getString(requireActivity().getContentResolver(), "disabled_print_services");
                // A null disabled list means nothing is disabled, so the service counts as
                // enabled.
                return services != null ? !services.toLowerCase().contains("ru.a402d.rawbtprinter".toLowerCase()) : true;
            }
        } catch (Exception e) {
            return false;
        }

    }

    private void setupSpinner(Context context) {
        // The spinner position is used directly as the stored graphics mode, so the list order
        // must match that numbering; a stored mode of 2 selects the third name.
        ArrayList list = settings.getGraphicFilterNames();
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        printerSpinner.setAdapter(adapter);

        printerSpinner.setSelection(settings.getGraphicsModeBmp());
        // The listener writes the selected position back through setGraphicsModeBmp.
        printerSpinner.setOnItemSelectedListener(new PrinterSpinnerListener());
    }


    /**
     * Instances from this factory are embedded, which hides the print-service switch; the public
     * constructor leaves isEmbedded false. The flag is kept in the arguments, so a recreated
     * fragment keeps it.
     */
    public static Fragment newInstance() {
        PrinterSettingsFragment fragment = new PrinterSettingsFragment();
        fragment.isEmbedded = true;
        Bundle args = new Bundle();
        args.putBoolean("embedded", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the edit screen for the tapped printer, passing its id under the "id" extra.
     */
    final PrinterListAdapter.OnEditPrinterListener editPrinterListener = entity -> {
        Intent intent = new Intent(requireActivity(), EditPrinterActivity.class);
        intent.putExtra("id", entity.getId());
        requireActivity().startActivity(intent);
    };

    class PrinterSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try {
                // The recolor and the save share one try block, so if recoloring throws, the
                // stored mode is left unchanged.
                TextView testView = (TextView) parent.getChildAt(0);
                testView.setTextColor(getResources().getColor(R.color.colorBlack));
                settings.setGraphicsModeBmp(position);
            } catch (Exception ignored) {
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Shows a chooser for a VIEW intent on the given URL, or a toast when nothing can open it.
     */
    private void openUrl(String url) {

        Uri uri = Uri.parse(url);

        PackageManager pm = requireActivity().getPackageManager();

        Intent iHelp = new Intent(Intent.ACTION_VIEW).setData(uri);

        Intent chooserIntent = Intent.createChooser(iHelp, getString(R.string.open_with));

        // The check resolves the plain VIEW intent, not the chooser, so the chooser only opens
        // when at least one app can handle the link.
        if (iHelp.resolveActivity(pm) != null) {
            startActivity((chooserIntent));
        } else {
            Toast.makeText(requireActivity(), getString(R.string.str_no_software), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Without an attached activity nothing is inflated and no listener is set.
        if (null == getActivity()) {
            return null;
        }

        settings = PrinterSettings.getInstance();
        // A fragment made with the public constructor has no arguments, so it is treated as not
        // embedded.
        isEmbedded = getArguments() != null && getArguments().getBoolean("embedded");

        rootView = inflater.inflate(R.layout.fragment_printer_settings, container, false);

        final RecyclerView recyclerView = rootView.findViewById(R.id.savedPrinterList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), layoutManager.getOrientation()));
        recyclerView.setHasFixedSize(true);

        final PrinterListAdapter adapter = new PrinterListAdapter(requireActivity());
        adapter.setEditPrinterListener(editPrinterListener);
        recyclerView.setAdapter(adapter);

        // The ViewModel is scoped to the activity, so it outlives this fragment's view and is
        // shared with anything else in that activity asking for the same class.
        PrinterSettingsViewModel printerSettingsViewModel = new ViewModelProvider(requireActivity()).get(PrinterSettingsViewModel.class);
        LiveData<List<PrinterEntity>> products = printerSettingsViewModel.getAllPrinters();
        // The view is the lifecycle owner, so updates stop, and the observer goes, with this
        // fragment's view.
        products.observe(getViewLifecycleOwner(), adapter::submitList);

        rootView.findViewById(R.id.btAddPrinter).setOnClickListener(view -> startActivity((new Intent(requireActivity(), Magic.class))));

        rootView.findViewById(R.id.btSupport).setOnClickListener(view -> Toast.makeText(getActivity(), "Use external app", Toast.LENGTH_SHORT).show());

        rootView.findViewById(R.id.btPerm).setOnClickListener(view -> startActivity((new Intent(requireActivity(), PermissionsActivity.class))));

        rootView.findViewById(R.id.btPrinterSettings).setOnClickListener(view -> {
            final Intent intent = new Intent(getActivity(), SettingExtActivity.class);
            requireActivity().startActivity(intent);
        });

        rootView.findViewById(R.id.btTemplates).setOnClickListener(view -> {
            final Intent intent = new Intent(getActivity(), TemplatesActivity.class);
            requireActivity().startActivity(intent);
        });

        // Embedded instances hide the service switch.
        rootView.findViewById(R.id.btPrintEnable).setVisibility(isEmbedded ? View.GONE : View.VISIBLE);
        // Tapping the switch does not toggle anything itself; it opens the system print settings,
        // and onResume later sets the switch from the real service state.
        rootView.findViewById(R.id.btPrintEnable).setOnClickListener(view -> {

            PackageManager manager = requireActivity().getPackageManager();

            Intent printIntent = new Intent("android.settings.ACTION_PRINT_SETTINGS");
            final int flags = PackageManager.GET_SIGNATURES;

            List<ResolveInfo> apps = manager.queryIntentActivities(printIntent, flags);

            // prefer a print settings screen other than the system one
            try {
                // With a single match, or none, the intent stays implicit.
                if (apps.size() > 1) {
                    for (ResolveInfo res : apps) {
                        ActivityInfo activityInfo = res.activityInfo;
                        // Entries without activity info are skipped.
                        if (activityInfo == null) continue;
                        String packageName = activityInfo.applicationInfo.packageName;
                        if ("com.android.settings".equals(packageName)) continue;

                        // The intent is pinned to the first package that is not the system
                        // settings app, and the loop stops there.
                        printIntent.setPackage(packageName);
                        break;
                    }
                }
            } catch (Exception ignored) {
            }

            try {
                // If no screen can take the intent, the exception is caught and a toast is shown
                // instead.
                startActivity(printIntent);
            } catch (Exception ae) {
                Toast.makeText(requireActivity(), R.string.printerSettings, Toast.LENGTH_SHORT).show();
            }

        });

        // Preview mode and start-print are exclusive: checking one clears the other in settings
        // and on screen, while unchecking leaves the other alone.
        rootView.findViewById(R.id.cbPreviewMode).setOnClickListener(view -> {

            try {
                boolean checked = ((CheckBox) rootView.findViewById(R.id.cbPreviewMode)).isChecked();
                settings.setPreviewMode(checked);
                if (checked) {
                    settings.setStartPrint(false);
                    ((CheckBox) rootView.findViewById(R.id.cbStartPrint)).setChecked(false);
                }
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        // This mirrors the preview handler: checking start-print turns preview mode off.
        rootView.findViewById(R.id.cbStartPrint).setOnClickListener(view -> {

            try {
                boolean checked = ((CheckBox) rootView.findViewById(R.id.cbStartPrint)).isChecked();
                settings.setStartPrint(checked);
                if (checked) {
                    settings.setPreviewMode(false);
                    ((CheckBox) rootView.findViewById(R.id.cbPreviewMode)).setChecked(false);
                }
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        rootView.findViewById(R.id.cbDialogLogo).setOnClickListener(view -> {

            // While the logo option is locked, the box is forced back to checked and the handler
            // returns before anything is saved.
            if (RawPrinterApp.isDialogLogoLocked()) {
                showToast(getString(R.string.appon));
                ((CheckBox) rootView.findViewById(R.id.cbDialogLogo)).setChecked(true);
                return;
            }

            try {
                boolean checked = ((CheckBox) rootView.findViewById(R.id.cbDialogLogo)).isChecked();
                settings.setDialogLogo(checked);
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });


        printerSpinner = rootView.findViewById(R.id.printerModel);

        // This must run after printerSpinner is found and settings is assigned, since setupSpinner
        // uses both.
        setupSpinner(getContext());

        // Opens a fixed video link through openUrl.
        rootView.findViewById(R.id.btVideo).setOnClickListener(view -> openUrl("https://www.youtube.com/watch?v=Cv7L17o-Ecg"));

        SwitchCompat sw = rootView.findViewById(R.id.swGraphSqueeze);

        // The handler reads the switch state after the click and saves it as the graph-squeeze
        // setting.
        sw.setOnClickListener(view -> {

            try {
                boolean flag = ((SwitchCompat) rootView.findViewById(R.id.swGraphSqueeze)).isChecked();
                settings.setGraphSqueeze(flag);
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checks are refreshed on every resume, not only on creation, so edits made in other
        // activities or in system settings appear here.
        refreshSettingsChecks(rootView);
    }

    private void refreshSettingsChecks(View rootView) {

        SwitchCompat swEnableService = rootView.findViewById(R.id.btPrintEnable);
        // The switch shows the result of isPrintServiceEnabled, whatever it showed before.
        swEnableService.setChecked(isPrintServiceEnabled());

        CheckBox cbPreviewMode = rootView.findViewById(R.id.cbPreviewMode);
        cbPreviewMode.setChecked(settings.isPreviewMode());

        CheckBox cbStartPrint = rootView.findViewById(R.id.cbStartPrint);
        cbStartPrint.setChecked(settings.isStartPrint());

        CheckBox cbDialogLogo = rootView.findViewById(R.id.cbDialogLogo);
        cbDialogLogo.setChecked(settings.isDialogLogo());

        SwitchCompat swGraphSqueeze = rootView.findViewById(R.id.swGraphSqueeze);
        swGraphSqueeze.setChecked(settings.isGraphSqueeze());

    }

    /**
     * Used for error and lock messages, shown for the long duration.
     */
    private void showToast(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
    }

}
