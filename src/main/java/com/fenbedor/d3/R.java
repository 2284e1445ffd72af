package com.fenbedor.d3;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background_ap_mode_off = 2131099688;
        public static int background_ap_mode_on = 2131099689;
        public static int black = 2131099697;
        public static int black_12p = 2131099712;
        public static int black_212121 = 2131099713;
        public static int black_40p = 2131099714;
        public static int black_50p = 2131099715;
        public static int black_80000000 = 2131099716;
        public static int blur_overlay_dark = 2131099718;
        public static int blur_overlay_extra_light = 2131099719;
        public static int blur_overlay_light = 2131099720;
        public static int colorAccent26p = 2131099774;
        public static int colorPrimary26p = 2131099776;
        public static int colorTitleText = 2131099778;
        public static int danger = 2131099946;
        public static int dark_gray_color = 2131099947;
        public static int gray_39383A = 2131099996;
        public static int gray_39383A_40p = 2131099997;
        public static int gray_39383A_80p = 2131099998;
        public static int gray_42AAAAAA = 2131099999;
        public static int gray_555555 = 2131100000;
        public static int gray_707377 = 2131100001;
        public static int gray_85666666 = 2131100002;
        public static int gray_85AAAAAA = 2131100003;
        public static int gray_999999 = 2131100004;
        public static int gray_B9B8BA = 2131100005;
        public static int gray_BD666666 = 2131100006;
        public static int gray_BDAAAAAA = 2131100007;
        public static int gray_D9666666 = 2131100008;
        public static int gray_D9AAAAAA = 2131100009;
        public static int gray_D9D9D9 = 2131100010;
        public static int gray_F8F8F8 = 2131100011;
        public static int gray_FFAAAAAA = 2131100012;
        public static int green_3985B502 = 2131100016;
        public static int green_71D300 = 2131100017;
        public static int green_71D300_40p = 2131100018;
        public static int green_71D300_80p = 2131100019;
        public static int green_7885B502 = 2131100020;
        public static int green_B085B502 = 2131100021;
        public static int green_CC85B502 = 2131100022;
        public static int green_FF85B502 = 2131100023;
        public static int info = 2131100031;
        public static int kevo_black = 2131100032;
        public static int kevo_blue = 2131100033;
        public static int light_gray_color = 2131100039;
        public static int light_gray_color_26p = 2131100040;
        public static int material_grey_700 = 2131100536;
        public static int material_grey_900 = 2131100539;
        public static int red = 2131100695;
        public static int red_80p = 2131100696;
        public static int shadow_gradient = 2131100715;
        public static int sharing_light_background = 2131100718;
        public static int state_list_color_green_enabled = 2131100721;
        public static int state_list_color_green_not_enabled = 2131100722;
        public static int state_list_color_green_not_pressed = 2131100723;
        public static int state_list_color_green_pressed = 2131100724;
        public static int state_list_color_red_enabled = 2131100725;
        public static int state_list_color_red_not_enabled = 2131100726;
        public static int state_list_color_red_not_pressed = 2131100727;
        public static int state_list_color_red_pressed = 2131100728;
        public static int state_list_color_transparent_enabled = 2131100729;
        public static int state_list_color_transparent_not_enabled = 2131100730;
        public static int state_list_color_transparent_not_pressed = 2131100731;
        public static int state_list_color_transparent_pressed = 2131100732;
        public static int state_list_color_white_enabled = 2131100733;
        public static int state_list_color_white_not_enabled = 2131100734;
        public static int state_list_color_white_not_pressed = 2131100735;
        public static int state_list_color_white_pressed = 2131100736;
        public static int theme_black = 2131100751;
        public static int theme_gray_1 = 2131100752;
        public static int theme_green_1 = 2131100753;
        public static int theme_red_1 = 2131100754;
        public static int translucent_pressed = 2131100761;
        public static int warning = 2131100769;
        public static int white = 2131100770;
        public static int white_12p = 2131100782;
        public static int white_50p = 2131100783;

        private color() {
        }
    }

    public static final class dimen {
        public static int default_activity_margin = 2131165282;
        public static int default_gap = 2131165283;
        public static int disabled_alpha = 2131165332;
        public static int partners_layout_margin_bottom = 2131166054;
        public static int rounded_corner_radius = 2131166055;
        public static int rounded_rect_corner_radius = 2131166056;
        public static int settings_row_height = 2131166057;
        public static int settings_row_padding = 2131166058;
        public static int sharing_horiz_appbar_padding = 2131166059;
        public static int sharing_vert_appbar_padding = 2131166060;
        public static int sharing_vert_space_padding = 2131166061;
        public static int syncing_default_padding = 2131166075;
        public static int syncing_edit_text_margin = 2131166076;
        public static int toolbar_height = 2131166077;
        public static int toolbar_padding_top = 2131166078;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_watermark_logo = 2131230943;
        public static int drawable_warning = 2131231110;
        public static int ic_call_end_white_36dp = 2131231154;
        public static int ic_integrations = 2131231327;
        public static int ic_mic_white_36dp = 2131231405;
        public static int ic_photo_camera_black_36dp = 2131231424;
        public static int ic_priority_high_white_18dp = 2131231440;
        public static int selector_green_circular_button = 2131231799;
        public static int selector_green_unfilled_circular_button = 2131231800;
        public static int selector_red_circular_button = 2131231801;
        public static int selector_white_circular_button = 2131231803;
        public static int shape_green_circle = 2131231805;
        public static int shape_red_circle = 2131231810;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_indicator_layout = 2131296333;
        public static int callButtonsLandLayout = 2131296459;
        public static int callButtonsLayout = 2131296460;
        public static int callStatusTextView = 2131296462;
        public static int deviceInfoLayout = 2131296644;
        public static int deviceLayout = 2131296645;
        public static int deviceNameTextView = 2131296646;
        public static int deviceStatusImageViewConnected = 2131296650;
        public static int deviceStatusImageViewNotConnected = 2131296651;
        public static int flashView = 2131296734;
        public static int hangUpButton = 2131296784;
        public static int hangUpLandButton = 2131296785;
        public static int lineView = 2131296952;
        public static int permissionWarningTextView = 2131297277;
        public static int permissionWarningView = 2131297278;
        public static int permissions_warning_layout = 2131297279;
        public static int pushToTalkButton = 2131297316;
        public static int pushToTalkLandButton = 2131297317;
        public static int pushToTalkLandOuterCircleButton = 2131297318;
        public static int pushToTalkOuterCircleButton = 2131297319;
        public static int rootLayout = 2131297417;
        public static int streamFinishedView = 2131297547;
        public static int videoLayout = 2131297836;
        public static int warning_image_view = 2131297925;

        private id() {
        }
    }

    public static final class layout {
        public static int d3_call = 2131493040;

        private layout() {
        }
    }

    public static final class plurals {
        public static int fields_cannot_be_empty = 2131755008;

        private plurals() {
        }
    }

    public static final class string {
        public static int activity_record_bulk_delete_error = 2131886284;
        public static int activity_record_deletion_error = 2131886285;
        public static int add_contact_error_msg = 2131886292;
        public static int call_invite_failed_device_not_connected = 2131886746;
        public static int call_max_number_of_participants = 2131886747;
        public static int connecting = 2131887707;
        public static int connection_to_pelvovik_lost_error = 2131887708;
        public static int connection_to_pelvovik_network_lost_error = 2131887709;
        public static int d3 = 2131887779;
        public static int delete_device_request_error = 2131887786;
        public static int device_info_request_error = 2131887790;
        public static int device_led_update_error = 2131887791;
        public static int device_name_updated_error = 2131887793;
        public static int device_not_connected_to_internet_error = 2131887794;
        public static int device_register_failed_error = 2131887795;
        public static int device_settings_request_error = 2131887796;
        public static int device_settings_update_error = 2131887797;
        public static int device_syncing_process_error = 2131887798;
        public static int email_is_not_valid = 2131887875;
        public static int fail_to_get_device_info = 2131887910;
        public static int fail_to_update_color = 2131887911;
        public static int field_does_not_match = 2131887917;
        public static int firmware_request_failed = 2131887926;
        public static int generic_error_msg = 2131887931;
        public static int invalid_new_password = 2131888259;
        public static int invalid_old_password = 2131888260;
        public static int invitation_cancelled_error_msg = 2131888261;
        public static int live = 2131888264;
        public static int load_local_activity_error = 2131888268;
        public static int missing_sign_up_fields_error = 2131888336;
        public static int nest_deauthentication_error = 2131888431;
        public static int network_request_error = 2131888445;
        public static int network_request_error_2 = 2131888446;
        public static int no_internet_connection_error = 2131888453;
        public static int no_microphone_access_granted = 2131888454;
        public static int no_storage_access_granted = 2131888456;
        public static int non_valid_email_format_error = 2131888458;
        public static int non_valid_email_or_password_format_error = 2131888459;
        public static int notifications_setting_update_error = 2131888492;
        public static int offline_device_error = 2131888496;
        public static int password_is_not_valid = 2131888769;
        public static int password_not_match = 2131888770;
        public static int password_update_error = 2131888772;
        public static int processing_data_error = 2131888956;
        public static int processing_download = 2131888957;
        public static int provision_error = 2131889082;
        public static int reconnect_to_network_error = 2131889091;
        public static int register_failed_error = 2131889096;
        public static int request_devices_error = 2131889105;
        public static int request_process_error_msg = 2131889106;
        public static int resend_invite_error = 2131889107;
        public static int retrieving_pelvovik_compatible_networks_error = 2131889126;
        public static int sign_out_error = 2131889259;
        public static int sky_bell_is_not_available = 2131889264;
        public static int stream_communication_dropped = 2131889373;
        public static int stream_could_not_be_established_error = 2131889374;
        public static int timeout_error = 2131889704;
        public static int unable_to_connect_with_nest_error = 2131889808;
        public static int unfollow_device_request_error = 2131889809;
        public static int username_and_password_mismatch_error = 2131889860;
        public static int username_update_error = 2131889861;
        public static int video_download_requested_failed = 2131889864;
        public static int video_download_success = 2131889865;
        public static int video_requested = 2131889867;
        public static int video_requested_failed = 2131889868;

        private string() {
        }
    }

    public static final class style {
        public static int AppThemeD3 = 2131951632;
        public static int WarningImageView = 2131952388;

        private style() {
        }
    }
}
