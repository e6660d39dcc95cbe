/*
 * Shows the home menu: a grid of buttons that each ask the activity to open a screen, plus an
 * about dialog. Whether the extra template and about buttons are visible is checked on a
 * background thread at each resume and applied on the main thread. The grid's vertical position
 * depends on the screen height, and its column count follows orientation changes.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class PrintMenuFragment extends Fragment {

    GridLayout buttonGrid;
    View rootView;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All four extra buttons share one visibility value.
     */
    private void setExtraButtonsVisible(int visibility) {
        rootView.findViewById(R.id.btn_template_edit).setVisibility(visibility);
        rootView.findViewById(R.id.btn_template_send).setVisibility(visibility);
        rootView.findViewById(R.id.btn_template_list).setVisibility(visibility);
        rootView.findViewById(R.id.btn_about).setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs off the main thread, and only the view change is posted back.
        executor.execute(() -> {
            boolean templateExist = RawPrinterApp.isExtrasEnabled();
            handler.post(() -> {
                if (templateExist) setExtraButtonsVisible(View.VISIBLE);
                else setExtraButtonsVisible(View.GONE);
            });

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each child gets fresh layout params, which drops any row and column assignment before
        // the column count changes.
        int child = buttonGrid.getChildCount();
        for (int i = 0; i < child; i++) {
            View view = buttonGrid.getChildAt(i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            view.setLayoutParams(params);
        }
        // 3 columns in landscape, 2 otherwise.
        buttonGrid.setColumnCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        rootView.findViewById(R.id.btn_jalvivia).setOnClickListener(v -> ((MainActivity) requireActivity()).showWebPage());

        rootView.findViewById(R.id.btnDonate).setOnClickListener(v -> ((MainActivity) requireActivity()).showTextEditor());

        rootView.findViewById(R.id.btnLog).setOnClickListener(v -> ((MainActivity) requireActivity()).showTextFile());

        rootView.findViewById(R.id.btnJobs).setOnClickListener(v -> ((MainActivity)requireActivity()).showPdf());

        rootView.findViewById(R.id.btn_template).setOnClickListener(v -> ((MainActivity) requireActivity()).showPreview());

        rootView.findViewById(R.id.btnSettings).setOnClickListener(v -> ((MainActivity) requireActivity()).showConfig());

        rootView.findViewById(R.id.btn_jalvivia).requestFocus();

        Context mContext = requireActivity();

        rootView.findViewById(R.id.btn_about).setOnClickListener(v -> {
            AlertDialog.Builder altDialogBuilder = new AlertDialog.Builder(getActivity());

            altDialogBuilder.setTitle(R.string.copyright_title);
            altDialogBuilder.setMessage(R.string.menu_copyr);

            altDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
            // If opening the license fails, the error is ignored and the dialog simply closes.
            altDialogBuilder.setPositiveButton(getString(R.string.read_btn), (dialogInterface, i) -> {
                try {
                    ((MainActivity) requireActivity()).showLicense();
                } catch (Exception ignore) {
                }
            });


            altDialogBuilder.show();
        });

        buttonGrid = rootView.findViewById(R.id.send);


        // Heights up to 800 px put the grid near the top (bias 0.05) and heights up to 1024 px at
        // 0.4; taller screens keep it centred at 0.5. Example: 960 px gives 0.4.
        int px = mContext.getResources().getDisplayMetrics().heightPixels;
        float bias = 0.5f;

        if (px <= 800) {
            bias = 0.05f;
        } else if (px <= 1024) {
            bias = 0.4f;
        }


        ConstraintLayout.LayoutParams buttonGridParams = (ConstraintLayout.LayoutParams) buttonGrid.getLayoutParams();
        buttonGridParams.verticalBias = bias;
        buttonGrid.setLayoutParams(buttonGridParams);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops accepting new tasks; a check already running still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
