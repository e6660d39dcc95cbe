/*
 * Holds fixed int constants grouped into nested holder classes named array, drawable, raw and
 * string. Code refers to each value by class and field name, for example
 * AppResources.string.connected. The outer and nested classes cannot be instantiated, so the
 * constants are only reachable statically.
 */
package jalvivia.sdk;

/**
 * The class is final with a private constructor, so it can be neither subclassed nor instantiated.
 */
public final class AppResources {

    /**
     * The private constructor blocks instantiation, so the class serves only as a namespace.
     */
    private AppResources() {
    }

    /**
     * Each nested holder mirrors this pattern, being a static final class with a private
     * constructor. This keeps every group a constant namespace only.
     */
    public static final class array {

        private array() {
        }

        /**
         * Because each field is a static final int set from a constant expression, Java copies its
         * value into the code that reads it. Changing a value therefore needs callers recompiled
         * as well.
         */
        public static final int baud_rates = 2130903043;
    }

    /**
     * Each prefix has four constants with consecutive values, for example ascii_ab to ascii_br run
     * from 2131230841 to 2131230844. No two fields share a value, so a lookup by one never selects
     * another.
     */
    public static final class drawable {

        private drawable() {
        }

        public static final int ascii_ab = 2131230841;
        public static final int ascii_ar = 2131230842;
        public static final int ascii_bb = 2131230843;
        public static final int ascii_br = 2131230844;
        public static final int cp1251_ab = 2131230896;
        public static final int cp1251_ar = 2131230897;
        public static final int cp1251_bb = 2131230898;
        public static final int cp1251_br = 2131230899;
        public static final int cp1252_ab = 2131230900;
        public static final int cp1252_ar = 2131230901;
        public static final int cp1252_bb = 2131230902;
        public static final int cp1252_br = 2131230903;
        public static final int cp1253_ab = 2131230904;
        public static final int cp1253_ar = 2131230905;
        public static final int cp1253_bb = 2131230906;
        public static final int cp1253_br = 2131230907;
        public static final int cp1257_ab = 2131230908;
        public static final int cp1257_ar = 2131230909;
        public static final int cp1257_bb = 2131230910;
        public static final int cp1257_br = 2131230911;
        /**
         * The cp437 block starts one value after cp1257_br, so the sequence from cp1251 to cp866
         * is unbroken in this group.
         */
        public static final int cp437_ab = 2131230912;
        public static final int cp437_ar = 2131230913;
        public static final int cp437_bb = 2131230914;
        public static final int cp437_br = 2131230915;
        public static final int cp737_ab = 2131230916;
        public static final int cp737_ar = 2131230917;
        public static final int cp737_bb = 2131230918;
        public static final int cp737_br = 2131230919;
        public static final int cp775_ab = 2131230920;
        public static final int cp775_ar = 2131230921;
        public static final int cp775_bb = 2131230922;
        public static final int cp775_br = 2131230923;
        public static final int cp850_ab = 2131230924;
        public static final int cp850_ar = 2131230925;
        public static final int cp850_bb = 2131230926;
        public static final int cp850_br = 2131230927;
        public static final int cp852_ab = 2131230928;
        public static final int cp852_ar = 2131230929;
        public static final int cp852_bb = 2131230930;
        public static final int cp852_br = 2131230931;
        public static final int cp858_ab = 2131230932;
        public static final int cp858_ar = 2131230933;
        public static final int cp858_bb = 2131230934;
        public static final int cp858_br = 2131230935;
        public static final int cp860_ab = 2131230936;
        public static final int cp860_ar = 2131230937;
        public static final int cp860_bb = 2131230938;
        public static final int cp860_br = 2131230939;
        public static final int cp863_ab = 2131230940;
        public static final int cp863_ar = 2131230941;
        public static final int cp863_bb = 2131230942;
        public static final int cp863_br = 2131230943;
        public static final int cp865_ab = 2131230944;
        public static final int cp865_ar = 2131230945;
        public static final int cp865_bb = 2131230946;
        public static final int cp865_br = 2131230947;
        public static final int cp866_ab = 2131230948;
        public static final int cp866_ar = 2131230949;
        public static final int cp866_bb = 2131230950;
        public static final int cp866_br = 2131230951;

    }

    /**
     * Five constants with consecutive values, from cp_to_page at 2131820546 to default_cp at
     * 2131820550.
     */
    public static final class raw {

        private raw() {
        }

        public static final int cp_to_page = 2131820546;

        public static final int cp_to_page_pt210 = 2131820547;

        public static final int cp_to_page_virtual = 2131820548;

        public static final int cp_to_star = 2131820549;

        public static final int default_cp = 2131820550;

    }

    /**
     * The string group has the most members. Its values increase with the field order but are not
     * consecutive, so a new field cannot be given a value by adding one to its neighbour.
     */
    public static final class string {

        private string() {}

        /**
         * The three Error fields have consecutive values, from ErrorOverFileSize at 2131886082 to
         * ErrorOverPages at 2131886084.
         */
        public static final int ErrorOverFileSize = 2131886082;

        public static final int ErrorOverImages = 2131886083;

        public static final int ErrorOverPages = 2131886084;

        public static final int all_done = 2131886141;

        /**
         * The com_driver fields run consecutively from 2131886209 to 2131886213.
         */
        public static final int com_driver_cdc = 2131886209;

        public static final int com_driver_ch34 = 2131886210;

        public static final int com_driver_cp21 = 2131886211;

        public static final int com_driver_ftdi = 2131886212;

        public static final int com_driver_prolific = 2131886213;

        public static final int connected = 2131886241;

        public static final int connecting_to_socket = 2131886242;

        public static final int device_not_found = 2131886277;

        public static final int device_not_paired = 2131886278;

        /**
         * The error_ fields increase in step, but error_no_bluetooth at 2131886312 skips one value
         * after error_connect.
         */
        public static final int error_bluetooth_not_avaible = 2131886307;

        public static final int error_bluetooth_off = 2131886308;

        public static final int error_check_connect = 2131886309;

        public static final int error_connect = 2131886310;

        public static final int error_no_bluetooth = 2131886312;

        public static final int error_no_data = 2131886313;

        public static final int error_no_otg = 2131886314;

        public static final int error_not_found = 2131886315;

        public static final int error_output = 2131886316;

        public static final int error_read = 2131886317;

        public static final int error_wrong_data = 2131886318;

        public static final int letter50 = 2131886532;

        /**
         * namePrinter_connected and namePrinter_disconnected are consecutive, at 2131886665 and
         * 2131886666.
         */
        public static final int namePrinter_connected = 2131886665;

        public static final int namePrinter_disconnected = 2131886666;

        public static final int new_task = 2131886673;

        public static final int next_task = 2131886674;

        public static final int no_data_to_print = 2131886676;

        public static final int out_of_memory = 2131886695;

        public static final int output_error = 2131886696;

        public static final int pairing_required_for_connect = 2131886697;

        public static final int printer_not_connected = 2131886735;

        public static final int rawb_not_installed = 2131886742;

        public static final int jalvivia_connect_error = 2131886744;

        public static final int jalvivia_permission_not_granted = 2131886745;

        public static final int jalvivia_please_wait = 2131886746;

        public static final int request_bt_on = 2131886753;

        public static final int start_print_job = 2131886807;

        public static final int transport_is_null = 2131886823;

        public static final int wait_task = 2131886845;

        /**
         * wrong_intent_action holds the highest value in this group; all fields stay distinct, so
         * each name selects exactly one value.
         */
        public static final int wrong_intent_action = 2131886853;

    }
}
