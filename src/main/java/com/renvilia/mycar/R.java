package com.renvilia.mycar;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int colorAccent = 2131034159;
        public static int colorBlack = 2131034160;
        public static int colorLight = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
    }
    public static final class dimen {
        private dimen() {}
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int main_radius = 2131100195;
        public static int second_radius = 2131100446;
    }
    public static final class drawable {
        private drawable() {}
        public static int add = 2131165304;
        public static int alert = 2131165305;
        public static int back = 2131165308;
        public static int button_bg = 2131165317;
        public static int button_bg_normal = 2131165318;
        public static int button_bg_pressed = 2131165319;
        public static int button_bg_selector = 2131165320;
        public static int button_default = 2131165321;
        public static int button_selected = 2131165322;
        public static int car = 2131165323;
        public static int car_black = 2131165324;
        public static int car_orange = 2131165325;
        public static int circular_button = 2131165326;
        public static int circular_progress_bar = 2131165327;
        public static int circular_shape = 2131165328;
        public static int dashboard = 2131165329;
        public static int dashboard_item_circle_default = 2131165330;
        public static int dashboard_item_default = 2131165331;
        public static int delete = 2131165332;
        public static int edittext_bg = 2131165338;
        public static int eight = 2131165339;
        public static int enter_black = 2131165340;
        public static int enter_orange = 2131165341;
        public static int entr = 2131165342;
        public static int five = 2131165343;
        public static int four = 2131165344;
        public static int header_bg = 2131165345;
        public static int ic_launcher = 2131165356;
        public static int ic_launcher_background = 2131165357;
        public static int ic_launcher_foreground = 2131165358;
        public static int item_black_bg = 2131165368;
        public static int item_orange_bg = 2131165369;
        public static int menu = 2131165391;
        public static int nine = 2131165430;
        public static int no_connection = 2131165431;
        public static int one = 2131165445;
        public static int other = 2131165446;
        public static int others = 2131165447;
        public static int rename = 2131165448;
        public static int search = 2131165449;
        public static int seven = 2131165450;
        public static int six = 2131165451;
        public static int three = 2131165453;
        public static int two = 2131165456;
    }
    public static final class id {
        private id() {}
        public static int FrameLayout = 2131230725;
        public static int car_dashboard_1 = 2131230826;
        public static int car_dashboard_2 = 2131230827;
        public static int car_dashboard_3 = 2131230828;
        public static int car_dashboard_4 = 2131230829;
        public static int car_dashboard_assurance = 2131230830;
        public static int car_dashboard_bougie = 2131230831;
        public static int car_dashboard_control = 2131230832;
        public static int car_dashboard_freinage = 2131230833;
        public static int car_dashboard_froid = 2131230834;
        public static int car_dashboard_gpl = 2131230835;
        public static int car_dashboard_huile = 2131230836;
        public static int car_dashboard_kit = 2131230837;
        public static int car_dashboard_suspension = 2131230838;
        public static int car_delete = 2131230839;
        public static int car_detail_backstep = 2131230840;
        public static int car_detail_day_end = 2131230841;
        public static int car_detail_day_number = 2131230842;
        public static int car_detail_day_text = 2131230843;
        public static int car_detail_delete = 2131230844;
        public static int car_detail_edit = 2131230845;
        public static int car_detail_header = 2131230846;
        public static int car_detail_immatriculation = 2131230847;
        public static int car_detail_km = 2131230848;
        public static int car_detail_marque = 2131230849;
        public static int car_detail_title = 2131230850;
        public static int car_edit = 2131230851;
        public static int car_form_add = 2131230852;
        public static int car_form_cancel = 2131230853;
        public static int car_form_immatriculation = 2131230854;
        public static int car_form_marque = 2131230855;
        public static int item_car_immatriculation = 2131230983;
        public static int item_car_name = 2131230984;
        public static int item_details_days = 2131230985;
        public static int item_details_progress = 2131230986;
        public static int item_enter = 2131230987;
        public static int item_form_add = 2131230988;
        public static int item_form_cancel = 2131230989;
        public static int item_form_full_year = 2131230990;
        public static int item_form_half_year = 2131230991;
        public static int item_form_radioGroup = 2131230992;
        public static int item_form_startdate = 2131230993;
        public static int item_form_two_year = 2131230994;
        public static int item_image = 2131230995;
        public static int item_layout = 2131230996;
        public static int km = 2131231000;
        public static int landing_frame = 2131231002;
        public static int login_button = 2131231012;
        public static int login_email = 2131231013;
        public static int login_password = 2131231014;
        public static int login_signup = 2131231015;
        public static int main = 2131231017;
        public static int main_activity_empty_text = 2131231018;
        public static int main_add_car = 2131231019;
        public static int main_header = 2131231020;
        public static int main_recyclerView = 2131231021;
        public static int progress_bar = 2131231134;
        public static int signup_button = 2131231177;
        public static int signup_confirmPassword = 2131231178;
        public static int signup_email = 2131231179;
        public static int signup_firstName = 2131231180;
        public static int signup_lastName = 2131231181;
        public static int signup_password = 2131231182;
        public static int signup_phone = 2131231183;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int car_activity = 2131427357;
        public static int car_dashboard = 2131427358;
        public static int car_info_form = 2131427359;
        public static int car_item = 2131427360;
        public static int item_details = 2131427379;
        public static int item_form = 2131427380;
        public static int landing = 2131427381;
        public static int landing_activity = 2131427382;
        public static int login = 2131427383;
        public static int main_activity = 2131427389;
        public static int no_connection = 2131427436;
        public static int signup = 2131427446;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }
    public static final class style {
        private style() {}
        public static int Base_Theme_Markbti = 2131755097;
        public static int Theme_Markbti = 2131755560;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
