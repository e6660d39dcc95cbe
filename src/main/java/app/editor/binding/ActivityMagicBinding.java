/*
 * Wraps the views of the activity_magic layout, whose root is a ScrollView, in one object of final
 * fields. inflate builds the layout, optionally adds it to a parent, and then hands it to bind.
 * bind looks up 39 children by id in a fixed chain and passes them to the private constructor,
 * which also looks up card_ble itself. A missing child makes bind throw a NullPointerException
 * naming that id, and no binding is returned.
 */
package app.editor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.a402d.rawbtprinter.R;

/**
 * Holds direct references to the views of one inflated layout so callers avoid repeated lookups.
 * Every field is non-null once an instance exists, because bind throws before constructing if any
 * lookup fails.
 */
public final class ActivityMagicBinding
{
    /**
     * This is the same object as scrollContent, because bind passes the root view for both.
     */
    private final ScrollView root;

    /**
     * Set from bind's lookup of R.id.LayoutBluetooth, held there in the local layoutTop. Like
     * every field filled from bind, it is assigned once in the constructor and never changes.
     */
    public final RelativeLayout layoutBluetooth;

    /**
     * From R.id.LayoutCom, held in bind as layoutStart.
     */
    public final LinearLayout layoutCom;

    /**
     * From R.id.LayoutLan, held in bind as layoutEnd.
     */
    public final LinearLayout layoutLan;

    /**
     * From R.id.LayoutUsb, held in bind as layoutBottom.
     */
    public final RelativeLayout layoutUsb;

    /**
     * From R.id.block_connect (cardOne). It is declared here before addPrinter but passed to the
     * constructor after bindTest.
     */
    public final CardView blockConnect;

    /**
     * From R.id.block_save (cardTwo).
     */
    public final CardView blockSave;

    /**
     * From R.id.block_transport (cardThree).
     */
    public final CardView blockTransport;

    /**
     * From R.id.add_printer (buttonPrimary). It is the sixth constructor argument.
     */
    public final AppCompatButton addPrinter;

    /**
     * From R.id.bind_test (buttonSecondary). It is the tenth constructor argument.
     */
    public final AppCompatButton bindTest;

    /**
     * From R.id.add_serial_baud (spinnerFirst). It is the first spinner looked up.
     */
    public final Spinner addSerialBaud;

    /**
     * The constructor's argument order differs from the field order, so match by parameter name
     * when editing.
     */
    public final Spinner bridgeSpinner;

    /**
     * From R.id.add_test_print (textTitle), typed as a TextView rather than a button.
     */
    public final TextView addTestPrint;

    /**
     * From R.id.alias_name (textSubtitle).
     */
    public final TextView aliasName;

    /**
     * From R.id.editHost (inputFirst).
     */
    public final TextInputEditText editHost;

    /**
     * From R.id.editPort (inputSecond).
     */
    public final TextInputEditText editPort;

    /**
     * From R.id.editPrinterDescription (inputThird).
     */
    public final TextInputEditText editPrinterDescription;

    /**
     * From R.id.editPrinterName (inputFourth).
     */
    public final TextInputEditText editPrinterName;

    /**
     * From R.id.header_connection (textSection), which is the last lookup before bind casts the
     * root.
     */
    public final TextView headerConnection;

    /**
     * This is not a child view. It is the root ScrollView itself, so getRoot() and this field
     * return the same instance.
     */
    public final ScrollView scrollContent;

    /**
     * From R.id.profile_card (cardFooter), which is the first lookup after the root cast.
     */
    public final CardView profileCard;

    /**
     * The Bluetooth LE note, shown by Magic only for protocol 6; found by name, not by number.
     */
    public final CardView cardBle;

    /**
     * From R.id.progressBar. It is the only field whose bind local has the same name.
     */
    public final ProgressBar progressBar;

    /**
     * From R.id.radioBle (radioOnOne).
     */
    public final RadioButton radioBle;

    /**
     * From R.id.radioBtClassic (radioOffOne).
     */
    public final RadioButton radioBtClassic;

    /**
     * From R.id.radioGroupBt (groupAlignOne).
     */
    public final RadioGroup radioGroupBt;

    /**
     * From R.id.radioGroupUsb (groupAlignTwo).
     */
    public final RadioGroup radioGroupUsb;

    /**
     * From R.id.radioTypeAidl (radioLeftOne).
     */
    public final RadioButton radioTypeAidl;

    /**
     * From R.id.radioTypeBt (radioCenterOne).
     */
    public final RadioButton radioTypeBt;

    /**
     * From R.id.radioTypeLan (radioRightOne).
     */
    public final RadioButton radioTypeLan;

    /**
     * From R.id.radioTypeSelect (groupAlignThird). It is looked up between radioTypeLan and
     * radioTypeUsb.
     */
    public final RadioGroup radioTypeSelect;

    /**
     * From R.id.radioTypeUsb (radioLeftTwo).
     */
    public final RadioButton radioTypeUsb;

    /**
     * From R.id.radioUsbPrinter (radioCenterTwo).
     */
    public final RadioButton radioUsbPrinter;

    /**
     * From R.id.radioUsbSerial (radioRightTwo).
     */
    public final RadioButton radioUsbSerial;

    /**
     * From R.id.spinnerAidl (spinnerThird).
     */
    public final Spinner spinnerAidl;

    /**
     * From R.id.spinnerDriver (spinnerFourth).
     */
    public final Spinner spinnerDriver;

    /**
     * From R.id.textViewDeviceReady (textAlignOne).
     */
    public final TextView textViewDeviceReady;

    /**
     * From R.id.textViewInterface (textAlignTwo).
     */
    public final TextView textViewInterface;

    /**
     * From R.id.textViewInterfaceChoice (textAlignThree).
     */
    public final TextView textViewInterfaceChoice;

    /**
     * From R.id.textViewMac (textAlignFour).
     */
    public final TextView textViewMac;

    /**
     * From R.id.textViewUsbIds (textAlignFive).
     */
    public final TextView textViewUsbIds;

    /**
     * From R.id.textViewUsbName (textAlignSix). It is the last view bind looks up.
     */
    public final TextView textViewUsbName;

    /**
     * Only bind calls this, after every lookup has succeeded. Arguments follow bind's lookup
     * order, not the field order: addPrinter comes before the first spinner, and
     * bindTest sits between aliasName and the cards. Swapping two arguments of the same
     * type would still compile and bind the wrong view to a field.
     */
    private ActivityMagicBinding(ScrollView rootView, RelativeLayout layoutBluetooth, LinearLayout layoutCom, LinearLayout layoutLan, RelativeLayout layoutUsb, AppCompatButton addPrinter, Spinner addSerialBaud, TextView addTestPrint, TextView aliasName, AppCompatButton bindTest, CardView blockConnect, CardView blockSave, CardView blockTransport, Spinner bridgeSpinner, TextInputEditText editHost, TextInputEditText editPort, TextInputEditText editPrinterDescription, TextInputEditText editPrinterName, TextView headerConnection, ScrollView scrollContentTwo, CardView profileCard, ProgressBar progressBar, RadioButton radioBle, RadioButton radioBtClassic, RadioGroup radioGroupBt, RadioGroup radioGroupUsb, RadioButton radioTypeAidl, RadioButton radioTypeBt, RadioButton radioTypeLan, RadioGroup radioTypeSelect, RadioButton radioTypeUsb, RadioButton radioUsbPrinter, RadioButton radioUsbSerial, Spinner spinnerAidl, Spinner spinnerDriver, TextView textViewDeviceReady, TextView textViewInterface, TextView textViewInterfaceChoice, TextView textViewMac, TextView textViewUsbIds, TextView textViewUsbName)
    {
        this.root = rootView;
        this.layoutBluetooth = layoutBluetooth;
        this.layoutCom = layoutCom;
        this.layoutLan = layoutLan;
        this.layoutUsb = layoutUsb;
        this.blockConnect = blockConnect;
        this.blockSave = blockSave;
        this.blockTransport = blockTransport;
        this.addPrinter = addPrinter;
        this.bindTest = bindTest;
        this.addSerialBaud = addSerialBaud;
        this.bridgeSpinner = bridgeSpinner;
        this.addTestPrint = addTestPrint;
        this.aliasName = aliasName;
        this.editHost = editHost;
        this.editPort = editPort;
        this.editPrinterDescription = editPrinterDescription;
        this.editPrinterName = editPrinterName;
        this.headerConnection = headerConnection;
        this.scrollContent = scrollContentTwo;
        this.profileCard = profileCard;
        // Unlike the lookups in bind, this one is not null-checked. If the layout has no card_ble
        // view, cardBle is null and no exception is thrown, so code that uses it must allow for
        // null. findViewById also matches rootView itself, whereas findChildViewById does not.
        this.cardBle = rootView.findViewById(R.id.card_ble);
        this.progressBar = progressBar;
        this.radioBle = radioBle;
        this.radioBtClassic = radioBtClassic;
        this.radioGroupBt = radioGroupBt;
        this.radioGroupUsb = radioGroupUsb;
        this.radioTypeAidl = radioTypeAidl;
        this.radioTypeBt = radioTypeBt;
        this.radioTypeLan = radioTypeLan;
        this.radioTypeSelect = radioTypeSelect;
        this.radioTypeUsb = radioTypeUsb;
        this.radioUsbPrinter = radioUsbPrinter;
        this.radioUsbSerial = radioUsbSerial;
        this.spinnerAidl = spinnerAidl;
        this.spinnerDriver = spinnerDriver;
        this.textViewDeviceReady = textViewDeviceReady;
        this.textViewInterface = textViewInterface;
        this.textViewInterfaceChoice = textViewInterfaceChoice;
        this.textViewMac = textViewMac;
        this.textViewUsbIds = textViewUsbIds;
        // No argument is checked here. The only caller, bind, reaches this constructor after all
        // 39 of its null checks have passed.
        this.textViewUsbName = textViewUsbName;
    }

    /**
     * Returns the ScrollView given to bind, which is the view to attach to a parent or set as
     * content.
     */
    public ScrollView getRoot()
    {
        // No lookup happens here, and the same instance comes back on every call.
        return this.root;
    }

    // Inflates the layout without attaching it to a parent
    public static ActivityMagicBinding inflate(LayoutInflater inflater)
    {
        // With a null parent the inflater has no parent to build layout params from, so the
        // layout's root layout_* attributes are ignored.
        return inflate(
                inflater,
                null,
                false
        );
    }

    /**
     * Inflates against parentView for layout params but attaches by hand afterwards. When
     * attachToRoot is true, parentView must not be null, because addView is called on it.
     */
    public static ActivityMagicBinding inflate(LayoutInflater inflater, ViewGroup parentView, boolean attachToRoot)
    {
        // Always passes false. With true, inflate would return the parent instead of the inflated
        // view, and bind would then search the wrong root.
        View view = inflater.inflate(R.layout.activity_magic, parentView, false);

        // With false, the returned view has no parent and the caller must add it. parentView may
        // then be null.
        if (attachToRoot)
        {
            // addView without params keeps the LayoutParams that inflate generated from
            // parentView, so the layout's root layout_* attributes still apply inside this parent.
            parentView.addView(view);
        }

        // bind runs after the attach, so a missing view throws with the view already added to
        // parentView.
        return bind(view);
    }

    /**
     * Looks up every required child by id and wraps them. Each lookup is nested inside the
     * previous null check, so the first missing view ends the chain and no instance is built.
     */
    public static ActivityMagicBinding bind(View rootView)
    {
        // Always holds the id of the latest lookup, so after a failure it identifies the view that
        // was missing.
        int id;

        // Example: if LayoutBluetooth is present but LayoutCom is not, id holds R.id.LayoutCom
        // when control falls out of the chain. The thrown message then ends in id/LayoutCom.
        id = R.id.LayoutBluetooth;
        // findChildViewById searches only below rootView, so the root itself never matches. If
        // rootView is not a ViewGroup, every lookup yields null and bind throws on this first id.
        RelativeLayout layoutTop = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);

        // layoutTop becomes field layoutBluetooth. The cast above runs before this check, so a
        // view with this id but of another type throws ClassCastException rather than the
        // missing-view exception.
        if (layoutTop != null)
        {
            // layoutStart fills layoutCom. Its cast needs a LinearLayout, while LayoutBluetooth
            // and LayoutUsb must be RelativeLayouts.
            id = R.id.LayoutCom;
            LinearLayout layoutStart = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

            if (layoutStart != null)
            {
                // layoutEnd fills layoutLan. It is the second LinearLayout cast, so changing this
                // element's type in the layout breaks bind.
                id = R.id.LayoutLan;
                LinearLayout layoutEnd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                if (layoutEnd != null)
                {
                    // layoutBottom fills layoutUsb and is the last of the four Layout lookups.
                    id = R.id.LayoutUsb;
                    RelativeLayout layoutBottom = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);

                    if (layoutBottom != null)
                    {
                        // buttonPrimary fills addPrinter. It must be an AppCompatButton, not just
                        // any Button, for the cast to pass.
                        id = R.id.add_printer;
                        // Lookups run in ascending id order. When several views are missing, the
                        // message therefore always names the one with the lowest id.
                        AppCompatButton buttonPrimary = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);

                        if (buttonPrimary != null)
                        {
                            // spinnerFirst fills addSerialBaud, the seventh constructor argument.
                            // The other three spinners come later as spinnerSecond to
                            // spinnerFourth.
                            id = R.id.add_serial_baud;
                            Spinner spinnerFirst = (Spinner) ViewBindings.findChildViewById(rootView, id);

                            if (spinnerFirst != null)
                            {
                                // textTitle fills addTestPrint. Its element only needs to be a
                                // TextView or a subclass of it.
                                id = R.id.add_test_print;
                                TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (textTitle != null)
                                {
                                    // textSubtitle fills aliasName, the ninth constructor
                                    // argument.
                                    id = R.id.alias_name;
                                    TextView textSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);

                                    if (textSubtitle != null)
                                    {
                                        // buttonSecondary fills bindTest, the second
                                        // AppCompatButton. Both buttons must be that exact class
                                        // or a subclass.
                                        id = R.id.bind_test;
                                        AppCompatButton buttonSecondary = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);

                                        if (buttonSecondary != null)
                                        {
                                            // cardOne, cardTwo and cardThree fill blockConnect,
                                            // blockSave and blockTransport in that order, and all
                                            // three must be CardViews.
                                            id = R.id.block_connect;
                                            CardView cardOne = (CardView) ViewBindings.findChildViewById(rootView, id);

                                            if (cardOne != null)
                                            {
                                                // If block_connect exists but block_save does not,
                                                // the chain stops here and the message ends in
                                                // id/block_save.
                                                id = R.id.block_save;
                                                CardView cardTwo = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                if (cardTwo != null)
                                                {
                                                    // cardThree fills blockTransport, the thirteenth
                                                    // constructor argument.
                                                    id = R.id.block_transport;
                                                    CardView cardThree = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                    if (cardThree != null)
                                                    {
                                                        // spinnerSecond fills bridgeSpinner, which the
                                                        // constructor takes as its fourteenth argument,
                                                        // right after the three cards.
                                                        id = R.id.bridge_spinner;
                                                        Spinner spinnerSecond = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                        if (spinnerSecond != null)
                                                        {
                                                            // inputFirst to inputFourth fill editHost, editPort,
                                                            // editPrinterDescription and editPrinterName. Each
                                                            // is cast to the Material TextInputEditText, so a
                                                            // plain EditText with these ids fails the cast.
                                                            id = R.id.editHost;
                                                            TextInputEditText inputFirst = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                            if (inputFirst != null)
                                                            {
                                                                // inputSecond fills editPort.
                                                                id = R.id.editPort;
                                                                TextInputEditText inputSecond = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                if (inputSecond != null)
                                                                {
                                                                    // inputThird fills editPrinterDescription.
                                                                    id = R.id.editPrinterDescription;
                                                                    TextInputEditText inputThird = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                    if (inputThird != null)
                                                                    {
                                                                        // inputFourth fills editPrinterName and is the last
                                                                        // of the four text inputs.
                                                                        id = R.id.editPrinterName;
                                                                        TextInputEditText inputFourth = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                                                        if (inputFourth != null)
                                                                        {
                                                                            // textSection fills headerConnection. It is the
                                                                            // eighteenth lookup and the last one before the root
                                                                            // is cast.
                                                                            id = R.id.header_connection;
                                                                            TextView textSection = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                            if (textSection != null)
                                                                            {
                                                                                // The root doubles as scrollContent. This cast
                                                                                // throws ClassCastException if rootView is not a
                                                                                // ScrollView, but it only runs after the first
                                                                                // eighteen lookups have succeeded.
                                                                                ScrollView scrollContentTwo = (ScrollView) rootView;
                                                                                // cardFooter fills profileCard. It is looked up
                                                                                // after the root cast, so its missing-view message
                                                                                // can appear only when the root is a ScrollView.
                                                                                id = R.id.profile_card;
                                                                                CardView cardFooter = (CardView) ViewBindings.findChildViewById(rootView, id);

                                                                                if (cardFooter != null)
                                                                                {
                                                                                    // This local keeps the field's own name,
                                                                                    // progressBar, and is passed right after cardFooter.
                                                                                    id = R.id.progressBar;
                                                                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);

                                                                                    if (progressBar != null)
                                                                                    {
                                                                                        // radioOnOne fills radioBle, and radioOffOne fills
                                                                                        // radioBtClassic. Both must be RadioButtons.
                                                                                        id = R.id.radioBle;
                                                                                        RadioButton radioOnOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                        if (radioOnOne != null)
                                                                                        {
                                                                                            // If radioBle exists but radioBtClassic does not,
                                                                                            // the message ends in id/radioBtClassic.
                                                                                            id = R.id.radioBtClassic;
                                                                                            RadioButton radioOffOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                            if (radioOffOne != null)
                                                                                            {
                                                                                                // groupAlignOne fills radioGroupBt. It is cast to
                                                                                                // RadioGroup, not to a plain LinearLayout.
                                                                                                id = R.id.radioGroupBt;
                                                                                                // Groups and buttons are each found by their own id.
                                                                                                // Nothing here checks that a button is inside any
                                                                                                // particular group.
                                                                                                RadioGroup groupAlignOne = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                if (groupAlignOne != null)
                                                                                                {
                                                                                                    // groupAlignTwo fills radioGroupUsb, the last group
                                                                                                    // looked up before the type buttons.
                                                                                                    id = R.id.radioGroupUsb;
                                                                                                    RadioGroup groupAlignTwo = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                    if (groupAlignTwo != null)
                                                                                                    {
                                                                                                        // radioLeftOne, radioCenterOne and radioRightOne
                                                                                                        // fill radioTypeAidl, radioTypeBt and radioTypeLan
                                                                                                        // in that order.
                                                                                                        id = R.id.radioTypeAidl;
                                                                                                        RadioButton radioLeftOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                        if (radioLeftOne != null)
                                                                                                        {
                                                                                                            // radioCenterOne fills radioTypeBt.
                                                                                                            id = R.id.radioTypeBt;
                                                                                                            RadioButton radioCenterOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                            if (radioCenterOne != null)
                                                                                                            {
                                                                                                                // radioRightOne fills radioTypeLan. radioTypeUsb is
                                                                                                                // looked up only after the group radioTypeSelect.
                                                                                                                id = R.id.radioTypeLan;
                                                                                                                RadioButton radioRightOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                if (radioRightOne != null)
                                                                                                                {
                                                                                                                    // groupAlignThird fills radioTypeSelect. It sits
                                                                                                                    // between radioTypeLan and radioTypeUsb both here
                                                                                                                    // and in the constructor's arguments.
                                                                                                                    id = R.id.radioTypeSelect;
                                                                                                                    RadioGroup groupAlignThird = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

                                                                                                                    if (groupAlignThird != null)
                                                                                                                    {
                                                                                                                        // radioLeftTwo fills radioTypeUsb.
                                                                                                                        id = R.id.radioTypeUsb;
                                                                                                                        RadioButton radioLeftTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                        if (radioLeftTwo != null)
                                                                                                                        {
                                                                                                                            // radioCenterTwo and radioRightTwo fill
                                                                                                                            // radioUsbPrinter and radioUsbSerial.
                                                                                                                            id = R.id.radioUsbPrinter;
                                                                                                                            RadioButton radioCenterTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                            if (radioCenterTwo != null)
                                                                                                                            {
                                                                                                                                // radioRightTwo fills radioUsbSerial, the last
                                                                                                                                // RadioButton looked up.
                                                                                                                                id = R.id.radioUsbSerial;
                                                                                                                                RadioButton radioRightTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                if (radioRightTwo != null)
                                                                                                                                {
                                                                                                                                    // spinnerThird fills spinnerAidl, and spinnerFourth
                                                                                                                                    // fills spinnerDriver.
                                                                                                                                    id = R.id.spinnerAidl;
                                                                                                                                    Spinner spinnerThird = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                    if (spinnerThird != null)
                                                                                                                                    {
                                                                                                                                        // spinnerFourth fills spinnerDriver, the fourth and
                                                                                                                                        // last spinner.
                                                                                                                                        id = R.id.spinnerDriver;
                                                                                                                                        Spinner spinnerFourth = (Spinner) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                        if (spinnerFourth != null)
                                                                                                                                        {
                                                                                                                                            // textAlignOne to textAlignSix fill
                                                                                                                                            // textViewDeviceReady, textViewInterface,
                                                                                                                                            // textViewInterfaceChoice, textViewMac,
                                                                                                                                            // textViewUsbIds and textViewUsbName, in that order.
                                                                                                                                            id = R.id.textViewDeviceReady;
                                                                                                                                            TextView textAlignOne = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                            if (textAlignOne != null)
                                                                                                                                            {
                                                                                                                                                // textAlignTwo fills textViewInterface.
                                                                                                                                                id = R.id.textViewInterface;
                                                                                                                                                TextView textAlignTwo = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                if (textAlignTwo != null)
                                                                                                                                                {
                                                                                                                                                    // textAlignThree fills textViewInterfaceChoice.
                                                                                                                                                    id = R.id.textViewInterfaceChoice;
                                                                                                                                                    TextView textAlignThree = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                    if (textAlignThree != null)
                                                                                                                                                    {
                                                                                                                                                        // When textViewMac is the first missing view, the
                                                                                                                                                        // chain stops here and the message ends in
                                                                                                                                                        // id/textViewMac.
                                                                                                                                                        id = R.id.textViewMac;
                                                                                                                                                        TextView textAlignFour = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                        if (textAlignFour != null)
                                                                                                                                                        {
                                                                                                                                                            // textAlignFive fills textViewUsbIds.
                                                                                                                                                            id = R.id.textViewUsbIds;
                                                                                                                                                            TextView textAlignFive = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                            if (textAlignFive != null)
                                                                                                                                                            {
                                                                                                                                                                // This is the last lookup. If only textViewUsbName
                                                                                                                                                                // is missing, every earlier lookup has already run
                                                                                                                                                                // and the error names textViewUsbName.
                                                                                                                                                                id = R.id.textViewUsbName;
                                                                                                                                                                TextView textAlignSix = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                                                                                                // Passing this check is the only way out of bind
                                                                                                                                                                // without an exception.
                                                                                                                                                                if (textAlignSix != null)
                                                                                                                                                                {
                                                                                                                                                                    // Reached only when all 39 lookups succeeded. The
                                                                                                                                                                    // same rootView is cast again for the root field.
                                                                                                                                                                    return new ActivityMagicBinding(
                                                                                                                                                                            (ScrollView) rootView,
                                                                                                                                                                            layoutTop,
                                                                                                                                                                            layoutStart,
                                                                                                                                                                            layoutEnd,
                                                                                                                                                                            layoutBottom,
                                                                                                                                                                            buttonPrimary,
                                                                                                                                                                            spinnerFirst,
                                                                                                                                                                            textTitle,
                                                                                                                                                                            textSubtitle,
                                                                                                                                                                            buttonSecondary,
                                                                                                                                                                            cardOne,
                                                                                                                                                                            cardTwo,
                                                                                                                                                                            cardThree,
                                                                                                                                                                            spinnerSecond,
                                                                                                                                                                            inputFirst,
                                                                                                                                                                            inputSecond,
                                                                                                                                                                            inputThird,
                                                                                                                                                                            inputFourth,
                                                                                                                                                                            textSection,
                                                                                                                                                                            scrollContentTwo,
                                                                                                                                                                            cardFooter,
                                                                                                                                                                            progressBar,
                                                                                                                                                                            radioOnOne,
                                                                                                                                                                            radioOffOne,
                                                                                                                                                                            groupAlignOne,
                                                                                                                                                                            groupAlignTwo,
                                                                                                                                                                            radioLeftOne,
                                                                                                                                                                            radioCenterOne,
                                                                                                                                                                            radioRightOne,
                                                                                                                                                                            groupAlignThird,
                                                                                                                                                                            radioLeftTwo,
                                                                                                                                                                            radioCenterTwo,
                                                                                                                                                                            radioRightTwo,
                                                                                                                                                                            spinnerThird,
                                                                                                                                                                            spinnerFourth,
                                                                                                                                                                            textAlignOne,
                                                                                                                                                                            textAlignTwo,
                                                                                                                                                                            textAlignThree,
                                                                                                                                                                            textAlignFour,
                                                                                                                                                                            textAlignFive,
                                                                                                                                                                            textAlignSix
                                                                                                                                                                    );
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached from any failed check. The message uses the resource name of the id from the
        // last attempted lookup.
        String msg = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, not as a layout-specific exception
        // type.
        throw (new NullPointerException("Missing required view with ID: ".concat(msg)));
    }

}
