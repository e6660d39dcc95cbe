/*
 * Drives the donation and license screen. It inflates the layout, shows the user's registration
 * state and the list of known printers, loads prices for four donation items from the billing
 * client, and starts a purchase when a donate button is tapped. Billing callbacks and a
 * single-thread executor run off the main thread and hand every view change back through
 * mainHandler. The SKU detail fields are written by the price query and read by the click
 * handlers, which do nothing until the matching price has arrived. A refresh, whether from swipe,
 * button or menu, re-queries prices, re-checks the license and redraws the status views.
 */
package app.ui;

import adapters.PrinterListAdapter;

import app.printer.settings2.PrinterSettings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class DonationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Posts work to the main thread; view updates from the billing callbacks and the executor go
     * through it.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private View rootView;
    private ListView printerList;
    private PrinterListAdapter printerAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * A single worker thread, so printer-list updates and purchase launches run one at a time in
     * the order they are submitted.
     */
    final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    // Donation SKU details
    volatile SkuDetails monthDetails = null;
    /**
     * These are volatile because the billing callback sets them while click handlers and the
     * executor read them on other threads.
     */
    volatile SkuDetails quarterDetails = null;
    volatile SkuDetails yearDetails = null;
    volatile SkuDetails lifetimeDetails = null;

    private void queryProductDetails() {
        // Does nothing when billing is off or the client's isReady() check fails. The fields then stay
        // null and the donate buttons stay inert.
        if (!RawPrinterApp.billingEnabled) return;
        if (!RawPrinterApp.billingClient.isReady()) return;

        DonationFragment self = this;
        // These product ids must match the case labels in the callback switch below; any id
        // outside these four is ignored there.
        List<String> skuList = new ArrayList<>();
        skuList.add("month");
        skuList.add("quarter");
        skuList.add("year");
        skuList.add("lifetime");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries the items as one-time in-app products, not as subscriptions.
        params.setSkusList(skuList).setType("inapp");

        RawPrinterApp.billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            // Response code 0 is the library's OK code. Any other code, a null list, or a list
            // that does not hold exactly four entries counts as failure, so finding three of the
            // four prices still hides the donation header and sets none of the fields in this
            // call.
            if (billingResult.getResponseCode() != 0
                    || skuDetailsList == null
                    || skuDetailsList.size() != 4) {
                mainHandler.post(() -> {
                    // The try covers failures such as requireActivity throwing when the fragment
                    // is no longer attached by the time the post runs.
                    try {
                        rootView.findViewById(R.id.donationCardHeader).setVisibility(View.GONE);
                        Toast.makeText(self.requireActivity(), getString(R.string.err_str_connect_to_market), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                return;
            }

            // Each matched item is stored first and its price text is then posted to the main
            // thread. Each lambda captures the details object of its own loop pass, so every
            // button gets its own price.
            for (SkuDetails details : skuDetailsList) {
                switch (details.getSku()) {
                    case "month":
                        monthDetails = details;
                        mainHandler.post(() -> ((TextView) rootView.findViewById(R.id.button_donate_month)).setText(details.getPrice()));
                        break;
                    case "quarter":
                        quarterDetails = details;
                        mainHandler.post(() -> ((TextView) rootView.findViewById(R.id.button_donate_quarter)).setText(details.getPrice()));
                        break;
                    case "year":
                        yearDetails = details;
                        mainHandler.post(() -> ((TextView) rootView.findViewById(R.id.button_donate_year)).setText(details.getPrice()));
                        break;
                    case "lifetime":
                        lifetimeDetails = details;
                        mainHandler.post(() -> ((TextView) rootView.findViewById(R.id.button_donate_lifetime)).setText(details.getPrice()));
                        break;
                }
            }
        });
    }

    private void updatePrinterList() {
        // The null check runs on the executor, and all view work is posted back to the main
        // thread.
        backgroundExecutor.execute(() -> {
            if (RawPrinterApp.printers == null) return;

            mainHandler.post(() -> {
                try {
                    ViewGroup.LayoutParams params = printerList.getLayoutParams();
                    int size = RawPrinterApp.printers.size();
                    // Sizes the list to show every row without scrolling, converting 68 dp per
                    // printer to pixels. For example, 3 printers at 480 dpi give 3 * 68 * 480 /
                    // 160 = 612 px. Multiplying before the integer division avoids losing
                    // precision early.
                    params.height = size * 68
                            * getResources().getDisplayMetrics().densityDpi / 160;
                    printerList.setLayoutParams(params);
                    printerAdapter.setPrinters(RawPrinterApp.printers);
                    printerAdapter.notifyDataSetChanged();

                    // With no printers and no permanent license, the list is hidden and the
                    // donation header is shown, but only when billing is enabled. Otherwise the
                    // header is hidden and the list is shown.
                    if (size <= 0 && !RawPrinterApp.permanentLicense) {
                        rootView.findViewById(R.id.donationCardHeader).setVisibility(
                                RawPrinterApp.billingEnabled ? View.VISIBLE : View.GONE);
                        printerList.setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.donationCardHeader).setVisibility(View.GONE);
                        printerList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                }
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 to 3 are the items added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 1:
                onRefresh();
                break;
            case 2:
                // Open-source licenses
                ((MainActivity) activity).showUrl("file:///android_asset/open_source_licenses.html");
                break;
            case 3:
                // Privacy policy
                ((MainActivity) activity).showUrl("file:///android_asset/privacy_policy.html");
                break;
        }
        // Returns the superclass result for every item, whether it was handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on here and switched off only in the callback posted after
        // checkLicense reports back, together with the status redraw.
        refreshLayout.setRefreshing(true);
        queryProductDetails();
        DonationFragment self = this;
        RawPrinterApp.checkLicense(() -> self.mainHandler.post(() -> {
            self.updateStatusViews();
            self.refreshLayout.setRefreshing(false);
        }));
    }

    public void updateStatusViews() {
        // An unregistered user sees the store-connection error text when billing is off and the
        // thank-you text when it is on.
        if (RawPrinterApp.isUnregistered()) {
            if (!RawPrinterApp.billingEnabled) {
                // With a counter of 26 or more the close and restore buttons are shown, and with
                // 25 or less they are hidden. The same rule is written once with > and once with
                // <=.
                rootView.findViewById(R.id.button_donate_close).setVisibility(
                        PrinterSettings.getInstance().getCounter() > 25 ? View.VISIBLE : View.GONE);

                rootView.findViewById(R.id.button_donate_restore).setVisibility(
                        PrinterSettings.getInstance().getCounter() <= 25 ? View.GONE : View.VISIBLE);

                ((TextView) rootView.findViewById(R.id.labelMain)).setText(R.string.err_str_connect_to_market);
                ((TextView) rootView.findViewById(R.id.label)).setText(R.string.unregistered_user);
            } else {
                ((TextView) rootView.findViewById(R.id.labelMain)).setText(R.string.donation_thanks_title);
                ((TextView) rootView.findViewById(R.id.label)).setText(R.string.donation_thanks);
            }
        } else {
            // This hides the close button for registered users, but the non-permanent branch below
            // may show it again based on the counter.
            rootView.findViewById(R.id.button_donate_close).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.labelMain)).setText(R.string.registered_user);

            // A permanent license shows a fixed thank-you text with no expiry date. Otherwise the
            // value from getRegistrationExpiry is shown as a short date and time in the device
            // locale.
            if (RawPrinterApp.permanentLicense) {
                ((TextView) rootView.findViewById(R.id.label))
                        .setText("Спасибо автору можно сказать на 4pda");
            } else {
                rootView.findViewById(R.id.button_donate_close).setVisibility(
                        PrinterSettings.getInstance().getCounter() > 25 ? View.VISIBLE : View.GONE);

                rootView.findViewById(R.id.button_donate_restore).setVisibility(
                        PrinterSettings.getInstance().getCounter() > 25 ? View.VISIBLE : View.GONE);

                DateFormat df = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.label)).setText(String.format(
                        getString(R.string.registration_valid_until), df.format(RawPrinterApp.getRegistrationExpiry())));
            }
        }

        // Always ends by refreshing the printer list, which also decides whether the donation
        // header and the list are visible.
        updatePrinterList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 1 to 3 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 1, getString(R.string.menu_refresh));
        // This item passes a resource id while the others pass resolved strings; both forms of add
        // produce the same title.
        menu.add(0, 2, 2, R.string.menu_licenses);
        menu.add(0, 3, 3, getString(R.string.menu_privacy_policy));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu so that the refresh, licenses and privacy items appear.
        setHasOptionsMenu(true);
        // Kept for the purchase flow and the menu actions, which cast it to MainActivity.
        activity = requireActivity();

        rootView = inflater.inflate(R.layout.fragment_donate, container, false);

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        printerList = rootView.findViewById(R.id.printerList);
        printerAdapter = new PrinterListAdapter(requireActivity());
        printerList.setAdapter(printerAdapter);

        // The status is drawn at once from the current state, then drawn again after checkLicense
        // calls back on the main thread.
        queryProductDetails();
        updateStatusViews();

        DonationFragment self = this;
        RawPrinterApp.checkLicense(() -> self.mainHandler.post(() -> self.updateStatusViews()));

        rootView.findViewById(R.id.button_refresh).setOnClickListener(v -> self.onRefresh());

        // Lifetime donation
        rootView.findViewById(R.id.donate_lifetime).setOnClickListener(v -> {
            // Does nothing until the price query has filled lifetimeDetails; launchBillingFlow
            // then runs on the worker thread. Response code 7 is the library's item-already-owned
            // code, and it triggers a refresh to pick up the existing purchase.
            if (lifetimeDetails == null) return;
            self.backgroundExecutor.execute(() -> {
                com.android.billingclient.api.BillingFlowParams params = com.android.billingclient.api.BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(lifetimeDetails)
                        .build();

                if (RawPrinterApp.billingClient.launchBillingFlow(activity, params).getResponseCode() == 7) {
                    onRefresh();
                }
            });
        });

        // Yearly donation
        rootView.findViewById(R.id.donate_year).setOnClickListener(v -> {
            // Same flow as the lifetime button, for the yearly item.
            if (yearDetails == null) return;
            self.backgroundExecutor.execute(() -> {
                com.android.billingclient.api.BillingFlowParams params = com.android.billingclient.api.BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(yearDetails)
                        .build();

                if (RawPrinterApp.billingClient.launchBillingFlow(activity, params).getResponseCode() == 7) {
                    onRefresh();
                }
            });
        });

        // Monthly donation
        rootView.findViewById(R.id.donate_month).setOnClickListener(v -> {
            // Same flow as the lifetime button, for the monthly item.
            if (monthDetails == null) return;
            self.backgroundExecutor.execute(() -> {
                com.android.billingclient.api.BillingFlowParams params = com.android.billingclient.api.BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(monthDetails)
                        .build();

                if (RawPrinterApp.billingClient.launchBillingFlow(activity, params).getResponseCode() == 7) {
                    onRefresh();
                }
            });
        });

        // Quarterly donation
        rootView.findViewById(R.id.donate_quarter).setOnClickListener(v -> {
            // Same flow as the lifetime button, for the quarterly item.
            if (quarterDetails == null) return;
            self.backgroundExecutor.execute(() -> {
                com.android.billingclient.api.BillingFlowParams params = com.android.billingclient.api.BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(quarterDetails)
                        .build();

                if (RawPrinterApp.billingClient.launchBillingFlow(activity, params).getResponseCode() == 7) {
                    onRefresh();
                }
            });
        });

        rootView.findViewById(R.id.button_support)
                .setOnClickListener(e -> ((MainActivity) requireActivity()).showSupport());

        // Resets the usage counter to 0, so the next status redraw hides the close and restore
        // buttons, then returns to the main screen.
        rootView.findViewById(R.id.button_donate_close).setOnClickListener(v -> {
            PrinterSettings.getInstance().setCounter(0);
            ((MainActivity) requireActivity()).showMain();
        });

        ((TextView) rootView.findViewById(R.id.footer))
                .setText(String.format(getString(R.string.app_version_and_developer), "7.1.2"));

        return rootView;
    }
}
