/*
 * Holds integer identifiers in nested holder classes, one class per kind of entry, which code
 * reaches by field name, for example AppResources.Strings.app_name. None of these classes can be
 * instantiated, so every field is read statically. The fields are static but not final, so the
 * compiler does not inline them into callers: each read loads the current value, and any
 * assignment changes what later readers see. Within each nested class every value shares one upper
 * hexadecimal prefix, and no two classes share a prefix, so the same field name in two classes
 * yields different numbers.
 */
package app.resources;

/**
 * Final, with a private constructor, so it acts only as a namespace for the nested classes below.
 */
public final class AppResources {
    /**
     * Private and empty, so no code outside this class can create an instance.
     */
    private AppResources() {

    }

    /**
     * Every value here starts with 0x7f05.
     */
    public static final class Colors {
        /**
         * Same pattern as the outer class: each nested holder has an empty private constructor, so
         * none of them can be instantiated from outside.
         */
        private Colors() {

        }

        /**
         * The first four fields take consecutive values, 0x7f050000 to 0x7f050003, in the order
         * they are declared.
         */
        public static int AccentColor = 0x7f050000;
        public static int ButtonTextColor = 0x7f050001;
        public static int PopupColor = 0x7f050002;
        public static int PopupTextColor = 0x7f050003;
        /**
         * This value jumps from the previous field's 0x7f050003 to 0x7f050071, so a value cannot
         * be derived by adding one to its neighbor.
         */
        public static int ic_launcher_background = 0x7f050071;
    }

    /**
     * Every value here starts with 0x7f07.
     */
    public static final class Drawables {
        private Drawables() {

        }

        /**
         * banner, at 0x7f070094, lies well below the other four, which run consecutively from
         * ic_launcher at 0x7f0700cf to ic_notification at 0x7f0700d2.
         */
        public static int banner = 0x7f070094;
        public static int ic_launcher = 0x7f0700cf;
        public static int ic_launcher_foreground = 0x7f0700d0;
        public static int ic_launcher_round = 0x7f0700d1;
        public static int ic_notification = 0x7f0700d2;
    }

    /**
     * Every value here starts with 0x7f06; TitleSize is the lowest, and the two margin entries are
     * consecutive, 0x7f06004f and 0x7f060050.
     */
    public static final class Dimens {
        private Dimens() {

        }

        public static int TitleSize = 0x7f060000;
        public static int activity_horizontal_margin = 0x7f06004f;
        public static int activity_vertical_margin = 0x7f060050;
    }

    /**
     * The largest group; every value starts with 0x7f0e, and fields are declared in ascending
     * value order but with gaps, so a field's position in the list does not give its value.
     */
    public static final class Strings {
        private Strings() {

        }

        public static int accept_popup_invite = 0x7f0e001c;
        /**
         * Achievement entries come in sets of three per name, with suffixes _i, _ii and _iii
         * holding consecutive values; for example beatem_up runs 0x7f0e001d, 0x7f0e001e,
         * 0x7f0e001f, and the next set, boom_boom_boom, starts one higher at 0x7f0e0020.
         */
        public static int achievement_beatem_up_i = 0x7f0e001d;
        public static int achievement_beatem_up_ii = 0x7f0e001e;
        public static int achievement_beatem_up_iii = 0x7f0e001f;
        public static int achievement_boom_boom_boom_i = 0x7f0e0020;
        public static int achievement_boom_boom_boom_ii = 0x7f0e0021;
        public static int achievement_boom_boom_boom_iii = 0x7f0e0022;
        public static int achievement_brother_in_arms_i = 0x7f0e0023;
        public static int achievement_brother_in_arms_ii = 0x7f0e0024;
        public static int achievement_brother_in_arms_iii = 0x7f0e0025;
        public static int achievement_defender_i = 0x7f0e0026;
        public static int achievement_defender_ii = 0x7f0e0027;
        public static int achievement_defender_iii = 0x7f0e0028;
        public static int achievement_die_hard_i = 0x7f0e0029;
        public static int achievement_die_hard_ii = 0x7f0e002a;
        public static int achievement_die_hard_iii = 0x7f0e002b;
        public static int achievement_double_tap_i = 0x7f0e002c;
        public static int achievement_double_tap_ii = 0x7f0e002d;
        public static int achievement_double_tap_iii = 0x7f0e002e;
        public static int achievement_freezing_cold_i = 0x7f0e002f;
        public static int achievement_freezing_cold_ii = 0x7f0e0030;
        public static int achievement_freezing_cold_iii = 0x7f0e0031;
        public static int achievement_ghost_rider_i = 0x7f0e0032;
        public static int achievement_ghost_rider_ii = 0x7f0e0033;
        public static int achievement_ghost_rider_iii = 0x7f0e0034;
        public static int achievement_gunslinger_i = 0x7f0e0035;
        public static int achievement_gunslinger_ii = 0x7f0e0036;
        public static int achievement_gunslinger_iii = 0x7f0e0037;
        public static int achievement_hot_as_hell_i = 0x7f0e0038;
        public static int achievement_hot_as_hell_ii = 0x7f0e0039;
        public static int achievement_hot_as_hell_iii = 0x7f0e003a;
        public static int achievement_i_gambler_i = 0x7f0e003b;
        public static int achievement_i_gambler_ii = 0x7f0e003c;
        public static int achievement_i_gambler_iii = 0x7f0e003d;
        public static int achievement_im_untouchable_i = 0x7f0e003e;
        public static int achievement_im_untouchable_ii = 0x7f0e003f;
        public static int achievement_im_untouchable_iii = 0x7f0e0040;
        public static int achievement_monster_kill_i = 0x7f0e0041;
        public static int achievement_monster_kill_ii = 0x7f0e0042;
        public static int achievement_monster_kill_iii = 0x7f0e0043;
        public static int achievement_one_shot_one_kill_i = 0x7f0e0044;
        public static int achievement_one_shot_one_kill_ii = 0x7f0e0045;
        public static int achievement_one_shot_one_kill_iii = 0x7f0e0046;
        public static int achievement_path_of_glory_i = 0x7f0e0047;
        public static int achievement_path_of_glory_ii = 0x7f0e0048;
        public static int achievement_path_of_glory_iii = 0x7f0e0049;
        public static int achievement_rifleman_i = 0x7f0e004a;
        public static int achievement_rifleman_ii = 0x7f0e004b;
        public static int achievement_rifleman_iii = 0x7f0e004c;
        public static int achievement_shooter_i = 0x7f0e004d;
        public static int achievement_shooter_ii = 0x7f0e004e;
        public static int achievement_shooter_iii = 0x7f0e004f;
        public static int achievement_the_helper_i = 0x7f0e0050;
        public static int achievement_the_helper_ii = 0x7f0e0051;
        public static int achievement_the_helper_iii = 0x7f0e0052;
        public static int achievement_tough_guy_i = 0x7f0e0053;
        public static int achievement_tough_guy_ii = 0x7f0e0054;
        public static int achievement_tough_guy_iii = 0x7f0e0055;
        public static int achievement_trigger_man_i = 0x7f0e0056;
        public static int achievement_trigger_man_ii = 0x7f0e0057;
        public static int achievement_trigger_man_iii = 0x7f0e0058;
        public static int achievement_veteran_i = 0x7f0e0059;
        public static int achievement_veteran_ii = 0x7f0e005a;
        public static int achievement_veteran_iii = 0x7f0e005b;
        public static int achievement_weapon_specialist_i = 0x7f0e005c;
        public static int achievement_weapon_specialist_ii = 0x7f0e005d;
        public static int achievement_weapon_specialist_iii = 0x7f0e005e;
        public static int achievement_whos_the_boss_i = 0x7f0e005f;
        public static int achievement_whos_the_boss_ii = 0x7f0e0060;
        public static int achievement_whos_the_boss_iii = 0x7f0e0061;
        public static int achievement_zombie_chow_i = 0x7f0e0062;
        public static int achievement_zombie_chow_ii = 0x7f0e0063;
        public static int achievement_zombie_chow_iii = 0x7f0e0064;
        public static int achievement_zombie_hunger_i = 0x7f0e0065;
        public static int achievement_zombie_hunger_ii = 0x7f0e0066;
        public static int achievement_zombie_hunger_iii = 0x7f0e0067;
        /**
         * Ids also declares an action_settings field, but with 0x7f080039 rather than 0x7f0e0068,
         * so the two are not interchangeable despite the matching name.
         */
        public static int action_settings = 0x7f0e0068;
        public static int admob_app_id = 0x7f0e0069;
        public static int ads_banner_removed = 0x7f0e006a;
        /**
         * app_id is two above ads_banner_removed (0x7f0e006c against 0x7f0e006a), another case
         * where neighboring fields do not differ by one.
         */
        public static int app_id = 0x7f0e006c;
        public static int app_name = 0x7f0e006d;
        public static int daily_hunt = 0x7f0e00ae;
        public static int daily_hunt_reward = 0x7f0e00af;
        public static int default_web_client_id = 0x7f0e00b0;
        public static int facebook_app_id = 0x7f0e00cc;
        public static int fb_login_protocol_scheme = 0x7f0e00d0;
        public static int firebase_database_url = 0x7f0e00d1;
        public static int first_purchase_reward = 0x7f0e00d2;
        public static int gamehelper_app_misconfigured = 0x7f0e00d3;
        public static int gamehelper_license_failed = 0x7f0e00d4;
        public static int gamehelper_sign_in_failed = 0x7f0e00d5;
        public static int gamehelper_unknown_error = 0x7f0e00d6;
        public static int gcm_defaultSenderId = 0x7f0e00d7;
        public static int giftcode_failed = 0x7f0e00d8;
        public static int giftcode_no_internet = 0x7f0e00d9;
        public static int giftcode_open = 0x7f0e00da;
        public static int giftcode_outtry = 0x7f0e00db;
        public static int giftcode_server_busy = 0x7f0e00dc;
        public static int giftcode_successed = 0x7f0e00dd;
        public static int giftcode_wait = 0x7f0e00de;
        public static int google_api_key = 0x7f0e00df;
        public static int google_app_id = 0x7f0e00e0;
        public static int google_crash_reporting_api_key = 0x7f0e00e1;
        public static int google_storage_bucket = 0x7f0e00e2;
        public static int hello_world = 0x7f0e00e3;
        public static int inv_popup_text = 0x7f0e00e4;
        /**
         * The three leaderboard entries are consecutive, 0x7f0e00e5 to 0x7f0e00e7; the next field,
         * option_a_game_by, jumps to 0x7f0e012c.
         */
        public static int leaderboard_dead_racing = 0x7f0e00e5;
        public static int leaderboard_lone_survivor = 0x7f0e00e6;
        public static int leaderboard_zombie_slayer = 0x7f0e00e7;
        public static int option_a_game_by = 0x7f0e012c;
        public static int option_about = 0x7f0e012d;
        public static int option_hd_graphic = 0x7f0e012e;
        public static int option_music = 0x7f0e012f;
        public static int option_setings = 0x7f0e0130;
        public static int option_sound = 0x7f0e0131;
        public static int option_visit_us = 0x7f0e0132;
        public static int option_weather = 0x7f0e0133;
        public static int package_name = 0x7f0e0134;
        public static int parkage_worth1 = 0x7f0e0135;
        public static int parkage_worth2 = 0x7f0e0136;
        public static int project_id = 0x7f0e0137;
        /**
         * From here the values jump from 0x7f0e0141 to 0x7f0e01e0, the widest gap between
         * neighboring fields in this class.
         */
        public static int the_game_need_tobe_restarted = 0x7f0e0141;
        /**
         * The turn_off and turn_on pair hold consecutive values, 0x7f0e01e0 and 0x7f0e01e1, and
         * are the highest values in this class.
         */
        public static int turn_off_hd_graphic = 0x7f0e01e0;
        public static int turn_on_hd_graphic = 0x7f0e01e1;
    }

    /**
     * Every value here starts with 0x7f08; the three values lie far apart, 0x7f080039, 0x7f08006c
     * and 0x7f0800a5, so none can be computed from another.
     */
    public static final class Ids {
        private Ids() {

        }

        public static int action_settings = 0x7f080039;
        public static int button_accept_popup_invitation = 0x7f08006c;
        public static int incoming_invitation_text = 0x7f0800a5;
    }

    /**
     * Every value here starts with 0x7f0b; the two entries, 0x7f0b001c and 0x7f0b002c, are sixteen
     * apart.
     */
    public static final class Layouts {
        private Layouts() {

        }

        public static int activity_main = 0x7f0b001c;
        public static int invitaion_popup = 0x7f0b002c;
    }

    /**
     * A single entry at 0x7f0c0002; its prefix 0x7f0c appears in no other nested class.
     */
    public static final class Menus {
        private Menus() {

        }

        public static int main = 0x7f0c0002;
    }

    /**
     * Every value here starts with 0x7f0f; AppBaseTheme and AppTheme are consecutive, and the six
     * fields from GameButton to LLScreen run consecutively from 0x7f0f00a7 to 0x7f0f00ac in
     * declaration order.
     */
    public static final class Styles {
        private Styles() {

        }

        public static int AppBaseTheme = 0x7f0f0005;
        public static int AppTheme = 0x7f0f0006;
        public static int GameButton = 0x7f0f00a7;
        public static int GameScreen = 0x7f0f00a8;
        public static int InvPopup = 0x7f0f00a9;
        public static int InvPopupButton = 0x7f0f00aa;
        public static int InvPopupText = 0x7f0f00ab;
        public static int LLScreen = 0x7f0f00ac;
    }

    /**
     * A single entry whose value starts with 0x7f11, the highest prefix among the nested classes.
     */
    public static final class Xml {
        private Xml() {

        }

        public static int network_security_config = 0x7f110002;
    }
}
