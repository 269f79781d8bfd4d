package com.velmerix.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int pophidden_anim=0x7f040000;
        public static final int popshow_anim=0x7f040001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int check_down=0x7f020001;
        public static final int check_up=0x7f020002;
        public static final int feedback_down=0x7f020003;
        public static final int feedback_up=0x7f020004;
        public static final int flow_setting=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int logo=0x7f020008;
        public static final int more=0x7f020009;
        public static final int official_wx_down=0x7f02000a;
        public static final int official_wx_up=0x7f02000b;
        public static final int pop_check=0x7f02000c;
        public static final int pop_feedback=0x7f02000d;
        public static final int pop_official_wx=0x7f02000e;
        public static final int pop_version=0x7f02000f;
        public static final int setting_down=0x7f020010;
        public static final int setting_up=0x7f020011;
        public static final int share=0x7f020012;
        public static final int ttt=0x7f020013;
        public static final int upmenu=0x7f020014;
        public static final int user=0x7f020015;
        public static final int version_down=0x7f020016;
        public static final int version_up=0x7f020017;
        public static final int wanwel=0x7f020018;
        public static final int welcome=0x7f020019;
        public static final int welcome2=0x7f02001a;
        public static final int welcome3=0x7f02001b;
        public static final int xy_gary_img=0x7f02001c;
    }
    public static final class id {
        public static final int about_back=0x7f080019;
        public static final int about_icon=0x7f08001a;
        public static final int about_icon_bootom=0x7f08001e;
        public static final int about_icon_img=0x7f08001b;
        public static final int about_icon_name=0x7f08001c;
        public static final int about_official=0x7f080023;
        public static final int about_title=0x7f080018;
        public static final int about_version_code=0x7f08001d;
        public static final int about_weibo=0x7f080021;
        public static final int about_weixin=0x7f08001f;
        public static final int about_wxg_bootom=0x7f080020;
        public static final int about_wxg_bootom2=0x7f080022;
        public static final int about_wxg_bootom3=0x7f080024;
        public static final int about_wxg_bootom4=0x7f080026;
        public static final int about_wxg_bootom5=0x7f080028;
        public static final int about_youxiang1=0x7f080025;
        public static final int about_youxiang2=0x7f080027;
        public static final int feedback_btn=0x7f08000d;
        public static final int feedback_c=0x7f08000a;
        public static final int feedback_edit=0x7f080008;
        public static final int feedback_edit_bootm=0x7f080009;
        public static final int feedback_qq_bootom=0x7f08000c;
        public static final int feedback_qq_edit=0x7f08000b;
        public static final int feedback_title=0x7f080006;
        public static final int feedback_top=0x7f080007;
        public static final int login_webview=0x7f080029;
        public static final int main_welcome_rel=0x7f080000;
        public static final int pop_check=0x7f080014;
        public static final int pop_feedback=0x7f080015;
        public static final int pop_official_wx=0x7f080016;
        public static final int pop_version_info=0x7f080017;
        public static final int setting_back=0x7f08000f;
        public static final int setting_code=0x7f080010;
        public static final int setting_logo=0x7f080011;
        public static final int setting_title=0x7f08000e;
        public static final int setting_update_text=0x7f080012;
        public static final int update_progress=0x7f080013;
        public static final int wan_index_webview=0x7f080004;
        public static final int wan_more_btn=0x7f080005;
        public static final int wan_web_rel=0x7f080003;
        public static final int wel_comein=0x7f080002;
        public static final int welcome_img=0x7f080001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int feedback_dialog=0x7f030001;
        public static final int setting_center_activity=0x7f030002;
        public static final int softupdate_progress=0x7f030003;
        public static final int up_menu_pop=0x7f030004;
        public static final int version_info=0x7f030005;
        public static final int wan_about_activity=0x7f030006;
        public static final int wan_login_web=0x7f030007;
        public static final int wan_welcome_activity=0x7f030008;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int soft_update_cancel=0x7f06000a;
        public static final int soft_update_info=0x7f060006;
        public static final int soft_update_later=0x7f060008;
        public static final int soft_update_no=0x7f060004;
        public static final int soft_update_title=0x7f060005;
        public static final int soft_update_updatebtn=0x7f060007;
        public static final int soft_updating=0x7f060009;
        public static final int update=0x7f060003;
        public static final int xy_quit=0x7f06000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int feedback_myDialogTheme=0x7f070002;
        public static final int mypopwindow_anim_style=0x7f070001;
    }
}
