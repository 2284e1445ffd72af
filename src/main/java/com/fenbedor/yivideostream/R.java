package com.fenbedor.yivideostream;

public final class R {
    private R() {}

    public static final class anim {

        private anim() {}

        public static int main_tab_anim=0x7f010027;

        public static int main_tab_view_anim=0x7f010028;
    }

    public static final class color {

        private color() {}

        public static int main_tab_text_color=0x7f06032a;

        public static int main_tab_text_selector=0x7f06032b;

        public static int tab_line_color=0x7f06044b;

        public static int tab_select_color=0x7f06044c;
    }

    public static final class drawable {

        private drawable() {}

        public static int ic_add_camera_green=0x7f080194;

        public static int ic_launcher_background=0x7f080263;

        public static int ic_launcher_foreground=0x7f080264;

        public static int ic_main_tab_camera=0x7f08028e;

        public static int ic_main_tab_camera_checked=0x7f08028f;

        public static int ic_main_tab_camera_normal=0x7f080290;

        public static int ic_main_tab_cloud=0x7f080291;

        public static int ic_main_tab_cloud_checked=0x7f080292;

        public static int ic_main_tab_cloud_normal=0x7f080293;

        public static int ic_main_tab_discover=0x7f080294;

        public static int ic_main_tab_discover_dot=0x7f080295;

        public static int ic_main_tab_discover_point=0x7f080296;

        public static int ic_main_tab_live_point=0x7f080297;

        public static int ic_main_tab_live_point_checked=0x7f080298;

        public static int ic_main_tab_live_point_normal=0x7f080299;

        public static int ic_main_tab_message=0x7f08029a;

        public static int ic_main_tab_message_checked=0x7f08029b;

        public static int ic_main_tab_message_normal=0x7f08029c;

        public static int ic_main_tab_message_point=0x7f08029d;

        public static int ic_main_tab_message_point_checked=0x7f08029e;

        public static int ic_main_tab_message_point_normal=0x7f08029f;

        public static int ic_main_tab_my=0x7f0802a0;

        public static int ic_main_tab_my_checked=0x7f0802a1;

        public static int ic_main_tab_my_normal=0x7f0802a2;

        public static int ic_main_tab_my_point=0x7f0802a3;

        public static int ic_main_tab_my_point_checked=0x7f0802a4;

        public static int ic_main_tab_my_point_normal=0x7f0802a5;

        public static int ic_main_tab_store=0x7f0802a6;

        public static int ic_main_tab_store_checked=0x7f0802a7;

        public static int ic_main_tab_store_normal=0x7f0802a8;

        public static int main_tab_cloud=0x7f0803bf;

        public static int main_tab_cloud_checked=0x7f0803c0;

        public static int main_tab_discover=0x7f0803c1;

        public static int main_tab_discover_checked=0x7f0803c2;

        public static int main_tab_discover_checked_point=0x7f0803c3;

        public static int main_tab_discover_point=0x7f0803c4;

        public static int main_tab_live=0x7f0803c5;

        public static int main_tab_live_checked=0x7f0803c6;

        public static int main_tab_my=0x7f0803c7;

        public static int main_tab_my_checked=0x7f0803c8;
    }

    public static final class id {

        private id() {}

        public static int alert=0x7f09005c;

        public static int container=0x7f09013f;

        public static int ivAddCameraBlue=0x7f09025e;

        public static int list=0x7f0902bd;

        public static int login1=0x7f090350;

        public static int login2=0x7f090351;

        public static int login3=0x7f090352;
    }

    public static final class layout {

        private layout() {}

        public static int activity_alert=0x7f0c001c;

        public static int activity_demo=0x7f0c0041;

        public static int activity_login=0x7f0c004d;

        public static int activity_main=0x7f0c004e;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher=0x7f0f0000;

        public static int ic_launcher_round=0x7f0f0003;
    }

    public static final class string {

        private string() {}

        public static int app_name2=0x7f120164;
    }

    public static final class style {

        private style() {}

        public static int main_tab=0x7f130484;
    }

    public static final class xml {

        private xml() {}

        public static int network_security_config=0x7f150002;
    }
}
