package com.fenbedor.norvibex;

public final class R {

    private R() {
    }

    public static final class color {
        public static int bg_color = 2131099695;
        public static int button_bg_no = 2131099731;
        public static int cache_color_hint = 2131099741;
        public static int calendar_cancel_button_bkg_color = 2131099742;
        public static int cam_overview_center_color = 2131099747;
        public static int cam_overview_text_date = 2131099748;
        public static int cam_overview_text_selected = 2131099749;
        public static int cam_overview_text_unselected = 2131099750;
        public static int colorAccent = 2131099773;
        public static int colorPrimary = 2131099775;
        public static int colorPrimaryDark = 2131099777;
        public static int color_bg = 2131099901;
        public static int color_bg_less_shadow = 2131099902;
        public static int color_black = 2131099903;
        public static int color_blue = 2131099904;
        public static int color_divider = 2131099911;
        public static int color_green = 2131099912;
        public static int color_grey = 2131099913;
        public static int color_grid_bg = 2131099914;
        public static int color_grid_pressed = 2131099915;
        public static int color_info = 2131099916;
        public static int color_less_black = 2131099917;
        public static int color_less_blue = 2131099918;
        public static int color_line = 2131099919;
        public static int color_ptz_blue = 2131099923;
        public static int color_setting_title_bg = 2131099927;
        public static int color_shadow = 2131099928;
        public static int color_top_bg = 2131099929;
        public static int color_white = 2131099930;
        public static int contents_text = 2131099942;
        public static int encode_view = 2131099991;
        public static int grgray = 2131100024;
        public static int header = 2131100025;
        public static int help_button_view = 2131100026;
        public static int help_view = 2131100027;
        public static int list_item_divider_color = 2131100042;
        public static int list_item_subtitle_color = 2131100043;
        public static int list_item_title_color = 2131100044;
        public static int more_subtitle = 2131100623;
        public static int possible_result_points = 2131100685;
        public static int result_image_border = 2131100697;
        public static int result_minor_text = 2131100698;
        public static int result_points = 2131100699;
        public static int result_text = 2131100700;
        public static int result_view = 2131100701;
        public static int sbc_header_text = 2131100704;
        public static int sbc_header_view = 2131100705;
        public static int sbc_layout_view = 2131100706;
        public static int sbc_list_item = 2131100707;
        public static int sbc_page_number_text = 2131100708;
        public static int sbc_snippet_text = 2131100709;
        public static int segmented_text_color_selector = 2131100714;
        public static int share_text = 2131100716;
        public static int share_view = 2131100717;
        public static int slide_menu_delete = 2131100719;
        public static int slide_menu_download = 2131100720;
        public static int status_text = 2131100738;
        public static int status_view = 2131100739;
        public static int subtitle_color = 2131100740;
        public static int transparent = 2131100762;
        public static int viewfinder_frame = 2131100766;
        public static int viewfinder_laser = 2131100767;
        public static int viewfinder_mask = 2131100768;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int blurred_bkg = 2131230946;
        public static int calendar_cancel_bkg = 2131230977;
        public static int calendar_done_bkg = 2131230978;
        public static int circle_bkg = 2131230992;
        public static int divider_item = 2131231108;
        public static int first_segmented_button_bkg = 2131231115;
        public static int heartbeat_bkg = 2131231122;
        public static int ic_launcher = 2131231330;
        public static int ic_mic = 2131231404;
        public static int icon_arrow_left = 2131231500;
        public static int icon_calendar = 2131231502;
        public static int icon_cog = 2131231503;
        public static int icon_delete = 2131231506;
        public static int icon_download = 2131231507;
        public static int icon_edit = 2131231508;
        public static int icon_exit = 2131231510;
        public static int icon_forward = 2131231512;
        public static int icon_list_item_dots = 2131231513;
        public static int icon_live = 2131231514;
        public static int icon_mic = 2131231515;
        public static int icon_mic_black = 2131231516;
        public static int icon_pause = 2131231517;
        public static int icon_play = 2131231518;
        public static int icon_rewind = 2131231519;
        public static int icon_slider = 2131231521;
        public static int icon_slider_calendar = 2131231522;
        public static int icon_snap = 2131231523;
        public static int icon_snapshot = 2131231524;
        public static int icon_volume_off = 2131231525;
        public static int icon_volume_up = 2131231526;
        public static int last_segmented_button_bkg = 2131231647;
        public static int play_selector = 2131231773;
        public static int seekbar_track_calendar = 2131231792;
        public static int seekbar_track_calendar_settings = 2131231793;
        public static int seekbar_track_material = 2131231794;
        public static int segment_background = 2131231795;
        public static int segmented_button_bkg = 2131231796;
        public static int soundwave_button_bkg = 2131231812;
        public static int volume_selector = 2131231847;

        private drawable() {
        }
    }

    public static final class id {
        public static int calendar_button_clear = 2131296452;
        public static int calendar_button_container = 2131296453;
        public static int calendar_button_done = 2131296454;
        public static int calendar_calendar_view = 2131296455;
        public static int calendar_time_container = 2131296456;
        public static int calendar_time_seekbar = 2131296457;
        public static int calendar_time_text = 2131296458;
        public static int cam_container_back = 2131296463;
        public static int cam_container_button_cont = 2131296464;
        public static int cam_container_button_one = 2131296465;
        public static int cam_container_button_snap = 2131296466;
        public static int cam_container_button_two = 2131296467;
        public static int cam_container_end_time = 2131296468;
        public static int cam_container_feed = 2131296469;
        public static int cam_container_ff = 2131296470;
        public static int cam_container_heartbeat_text = 2131296471;
        public static int cam_container_label = 2131296472;
        public static int cam_container_mic_enabled_indicator = 2131296473;
        public static int cam_container_options = 2131296474;
        public static int cam_container_play = 2131296475;
        public static int cam_container_playback_controls = 2131296476;
        public static int cam_container_rewind = 2131296477;
        public static int cam_container_seek_cont = 2131296478;
        public static int cam_container_seekbar = 2131296479;
        public static int cam_container_settings = 2131296480;
        public static int cam_container_start_time = 2131296481;
        public static int cam_container_surface = 2131296482;
        public static int cam_overview_calendar_button = 2131296483;
        public static int cam_overview_camera_feed = 2131296484;
        public static int cam_overview_camera_feed_cont = 2131296485;
        public static int cam_overview_date = 2131296486;
        public static int cam_overview_date_cont = 2131296487;
        public static int cam_overview_location = 2131296488;
        public static int cam_overview_progress = 2131296489;
        public static int cam_overview_tab_layout = 2131296490;
        public static int cam_overview_tab_recycler_view = 2131296491;
        public static int cam_overview_viewpager = 2131296492;
        public static int camera_tab_list_item_dots = 2131296503;
        public static int camera_tab_list_item_image = 2131296504;
        public static int camera_tab_list_item_root = 2131296505;
        public static int camera_tab_list_item_subtitle = 2131296506;
        public static int camera_tab_list_item_title = 2131296507;
        public static int camera_tab_no_item_text = 2131296508;
        public static int camera_tab_progress = 2131296509;
        public static int camera_tab_recycler_view = 2131296510;
        public static int item_event_slide_menu = 2131296859;
        public static int slide_menu_delete = 2131297510;
        public static int slide_menu_download = 2131297511;
        public static int toolbar2 = 2131297621;
        public static int video_dialog_close = 2131297849;
        public static int video_dialog_label = 2131297850;
        public static int video_dialog_pass = 2131297851;
        public static int video_dialog_play_sound = 2131297852;
        public static int video_dialog_progress = 2131297853;
        public static int video_dialog_ssid = 2131297854;
        public static int video_dialog_try_again = 2131297855;
        public static int video_help_four = 2131297856;
        public static int video_help_one = 2131297857;
        public static int video_help_three = 2131297858;
        public static int video_help_title = 2131297859;
        public static int video_help_two = 2131297860;
        public static int video_settings_about = 2131297861;
        public static int video_settings_bright_cont = 2131297862;
        public static int video_settings_brightness_label = 2131297863;
        public static int video_settings_brightness_seekbar = 2131297864;
        public static int video_settings_camera_did = 2131297865;
        public static int video_settings_camera_firmware = 2131297866;
        public static int video_settings_camera_res = 2131297867;
        public static int video_settings_close = 2131297868;
        public static int video_settings_contrast_cont = 2131297869;
        public static int video_settings_contrast_label = 2131297870;
        public static int video_settings_contrast_seekbar = 2131297871;
        public static int video_settings_date_picker = 2131297872;
        public static int video_settings_image_cont = 2131297873;
        public static int video_settings_image_label = 2131297874;
        public static int video_settings_ir_cont = 2131297875;
        public static int video_settings_ir_label = 2131297876;
        public static int video_settings_ir_radio_auto = 2131297877;
        public static int video_settings_ir_radio_off = 2131297878;
        public static int video_settings_ir_radio_on = 2131297879;
        public static int video_settings_ir_segmented_group = 2131297880;
        public static int video_settings_radio_about = 2131297881;
        public static int video_settings_radio_date_time = 2131297882;
        public static int video_settings_radio_fandm = 2131297883;
        public static int video_settings_radio_flip = 2131297884;
        public static int video_settings_radio_image = 2131297885;
        public static int video_settings_radio_mirror = 2131297886;
        public static int video_settings_radio_normal = 2131297887;
        public static int video_settings_radio_reboot = 2131297888;
        public static int video_settings_reboot = 2131297889;
        public static int video_settings_reboot_button = 2131297890;
        public static int video_settings_reboot_label = 2131297891;
        public static int video_settings_sat_cont = 2131297892;
        public static int video_settings_saturation_label = 2131297893;
        public static int video_settings_saturation_seekbar = 2131297894;
        public static int video_settings_segmented_group = 2131297895;
        public static int video_settings_selected = 2131297896;
        public static int video_settings_settings = 2131297897;
        public static int video_settings_time_picker = 2131297898;
        public static int video_settings_titles = 2131297899;
        public static int video_ui_button_cont = 2131297900;
        public static int video_ui_camera_feed = 2131297901;
        public static int video_ui_end_time = 2131297902;
        public static int video_ui_ff = 2131297903;
        public static int video_ui_live = 2131297904;
        public static int video_ui_play = 2131297905;
        public static int video_ui_playback_controls = 2131297906;
        public static int video_ui_rewind = 2131297907;
        public static int video_ui_seek_cont = 2131297908;
        public static int video_ui_seekbar = 2131297909;
        public static int video_ui_snapshot = 2131297910;
        public static int video_ui_start_time = 2131297911;

        private id() {
        }
    }

    public static final class layout {
        public static int calendar_fragment_layout = 2131492967;
        public static int cam_container_land = 2131492969;
        public static int cam_overview_fragment_layout = 2131492970;
        public static int camera_tab_fragment_layout = 2131492973;
        public static int camera_tab_list_item = 2131492974;
        public static int tab_fragment_layout = 2131493214;
        public static int video_dialog_fragment = 2131493215;
        public static int video_dialog_scan_fragment = 2131493216;
        public static int video_help_fragment = 2131493217;
        public static int video_settings_about_child = 2131493219;
        public static int video_settings_date_time_child = 2131493220;
        public static int video_settings_layout = 2131493221;
        public static int video_settings_layout2 = 2131493222;
        public static int video_settings_reboot_child = 2131493223;
        public static int video_settings_settings_child = 2131493224;
        public static int video_settings_settings_child2 = 2131493225;
        public static int video_ui_layout = 2131493226;

        private layout() {
        }
    }

    public static final class string {
        public static int about = 2131886131;
        public static int about_rec_back = 2131886132;
        public static int action_settings = 2131886283;
        public static int alarm_record = 2131886293;
        public static int auto = 2131886439;
        public static int back = 2131886689;
        public static int brightness = 2131886720;
        public static int camera_did = 2131887089;
        public static int camera_firmware = 2131887099;
        public static int camera_res = 2131887169;
        public static int cancel = 2131887225;
        public static int check_sd_card = 2131887230;
        public static int clear = 2131887233;
        public static int constant = 2131887710;
        public static int constant_rec = 2131887711;
        public static int contrast = 2131887718;
        public static int date_time = 2131887780;
        public static int delete = 2131887783;
        public static int done = 2131887799;
        public static int download = 2131887853;
        public static int event_rec = 2131887878;
        public static int events = 2131887879;
        public static int fandm = 2131887912;
        public static int flip = 2131887927;
        public static int image = 2131888257;
        public static int ir = 2131888262;
        public static int live = 2131888264;
        public static int mirror = 2131888334;
        public static int missing_fields = 2131888335;
        public static int movement_was_detected = 2131888340;
        public static int no_recorded_items = 2131888455;
        public static int normal = 2131888460;
        public static int obtain_rec_day = 2131888493;
        public static int obtain_rec_file = 2131888494;
        public static int off = 2131888495;
        public static int on = 2131888498;
        public static int plan_alarm_record = 2131888819;
        public static int plan_record = 2131888820;
        public static int play_sound = 2131888821;
        public static int playing_sound = 2131888881;
        public static int ptz_takepic_cancel = 2131889083;
        public static int ptz_takepic_ok = 2131889084;
        public static int ptz_takepic_save_fail = 2131889085;
        public static int reboot = 2131889087;
        public static int reboot_msg = 2131889088;
        public static int reboot_now = 2131889089;
        public static int record_date = 2131889092;
        public static int record_files = 2131889093;
        public static int record_type = 2131889094;
        public static int saturation = 2131889129;
        public static int save = 2131889130;
        public static int scanning_wifi = 2131889133;
        public static int sd_card_size_show = 2131889134;
        public static int select_time = 2131889146;
        public static int settings = 2131889168;
        public static int ssid_name_hint = 2131889296;
        public static int start_rec_play = 2131889297;
        public static int stop_rec_play = 2131889300;
        public static int stopvideoing = 2131889301;
        public static int str_con = 2131889349;
        public static int str_did = 2131889350;
        public static int str_discon = 2131889351;
        public static int str_down = 2131889352;
        public static int str_get_recfiles = 2131889353;
        public static int str_left = 2131889354;
        public static int str_play_audio = 2131889355;
        public static int str_play_record = 2131889356;
        public static int str_play_snap = 2131889357;
        public static int str_play_talk = 2131889358;
        public static int str_play_video = 2131889359;
        public static int str_playback_start = 2131889360;
        public static int str_playback_stop = 2131889361;
        public static int str_pwd = 2131889362;
        public static int str_right = 2131889363;
        public static int str_start_search = 2131889364;
        public static int str_stop_audio = 2131889365;
        public static int str_stop_record = 2131889366;
        public static int str_stop_search = 2131889367;
        public static int str_stop_snap = 2131889368;
        public static int str_stop_talk = 2131889369;
        public static int str_stop_video = 2131889370;
        public static int str_up = 2131889371;
        public static int str_user = 2131889372;
        public static int troubleshooting_helper_tip = 2131889802;
        public static int troubleshooting_tip_1 = 2131889803;
        public static int troubleshooting_tip_2 = 2131889804;
        public static int troubleshooting_tip_3 = 2131889805;
        public static int troubleshooting_title = 2131889806;
        public static int try_again = 2131889807;
        public static int videoing = 2131889869;
        public static int wifi_pass_hint = 2131889872;
        public static int yes = 2131889874;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131951625;
        public static int AppTheme = 2131951626;
        public static int CalendarSettings = 2131951912;
        public static int CalenderViewCustom = 2131951913;
        public static int CalenderViewDateCustomText = 2131951914;
        public static int CalenderViewHeaderText = 2131951915;
        public static int CalenderViewWeekCustomText = 2131951916;
        public static int CameraOverviewText = 2131951918;
        public static int TimePickerStyle = 2131952386;
        public static int VideoDialogEditText = 2131952387;
        public static int top_bg_style = 2131952779;

        private style() {
        }
    }
}
