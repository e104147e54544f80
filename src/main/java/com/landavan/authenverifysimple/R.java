package com.landavan.authenverifysimple;

public final class R {

	public static final class raw {
		public static final int open = 0x7f060002;
		public static final int close=0x7f060000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;

		public static final int AppTheme = 0x7f0a0001;
	}

	public static final class menu {
		public static final int main = 0x7f0b0000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;

		public static final int activity_vertical_margin = 0x7f090001;
	}

	public static final class string {
		public static final int stayMouth = 0X7F0700AB;
		public static final int openMouth = 0X7F0700A9;
		public static final int action_settings = 0x7f070026;

		public static final int app_name = 0x7f07000d;

		public static final int hello_world = 0x7f070025;

		public static final int modify_face_password = 0X7F07004D;

		public static final int fake_modify_face_password = 0X7F07004E;

		public static final int close_input_password_dialog = 0X7F07004F;

		public static final int close_user_login_dialog = 0X7F070050;

		public static final int left = 0X7F070051;

		public static final int right = 0X7F070052;

		public static final int skip = 0X7F070053;

		public static final int next = 0X7F070055;

		public static final int complete = 0X7F070054;

		public static final int regist = 0X7F070056;

		public static final int face_photo = 0X7F070057;

		public static final int face_login_succ = 0X7F070058;

		public static final int face_login_fail = 0X7F070059;

		public static final int face_login_result = 0X7F07005A;

		public static final int face_login_default = 0X7F07005B;

		public static final int loadinfo = 0X7F07005C;

		public static final int short_index = 0X7F070061;

		public static final int short_payment = 0X7F070062;

		public static final int short_safety = 0X7F070063;

		public static final int short_personal = 0X7F070064;

		public static final int title_index = 0X7F07005D;

		public static final int title_payment = 0X7F07005E;

		public static final int title_safety = 0X7F07005F;

		public static final int title_personal = 0X7F070060;

		public static final int home_default = 0X7F070065;

		public static final int identityVerification = 0X7F070066;

		public static final int modifyPhone = 0X7F070067;

		public static final int modifyPassword = 0X7F070068;

		public static final int checkOut = 0X7F070069;

		public static final int unbond = 0X7F07006A;

		public static final int face_pass_on = 0X7F07006B;

		public static final int face_pass_off = 0X7F07006C;

		public static final int face_antifake_on = 0X7F07006D;

		public static final int face_antifake_off = 0X7F07006E;

		public static final int face_capture_img_on = 0X7F07006F;

		public static final int face_capture_img_off = 0X7F070070;


		public static final int face_verification =0x7f070071;

		public static final int face_antifake =0x7f070072;

		public static final int goto_evaluate =0x7f070073;

		public static final int custom_support =0x7f070074;	
		
		public static final int oldPass =0x7f07007d;
		
		public static final int newPass =0x7f07007e;
		
		public static final int newPassAgain =0x7f07007f;
		
		public static final int passwordtip =0x7f07007c;
		
		public static final int checkVersion =0x7f070077;
		
		public static final int versionInfo =0x7f070078;
		
		public static final int isNew =0x7f070079;
		
		public static final int clickCheckVersion=0x7f07007a;
		
		public static final int versionId=0x7f07007b;
		
		public static final int aboutus =0x7f070076;
		
		public static final int aboutus_title =0x7f070075;

		public static final int exitApp =0x7f070082;
		
		public static final int inputRightMessage =0x7f070081;
		
		public static final int modifyPass =0x7f070080;
		
		public static final int scan_text1 =0x7f070083;
		
		public static final int scan_title =0x7f070086;
		
		public static final int scan_text2 =0x7f070084;
		
		public static final int scan_text3 =0x7f070085;

		
		public static final int order =0x7f070096;
		
		public static final int transin =0x7f070097;

		public static final int bankcard = 0X7F070099;
		
		public static final int jianhang = 0X7F07008C;
		
		public static final int zhonghang = 0X7F07008B;

		public static final int nongye = 0X7F07008A;
		
		public static final int jiaotong = 0X7F07008D;

		public static final int zhaoshang = 0X7F07008E;

		public static final int pufa = 0X7F07008F;
		
		public static final int minsheng = 0X7F070090;
		
		public static final int zhongxin = 0X7F070091;

		public static final int zhifubao = 0X7F070092;

		public static final int kuaiqian = 0X7F070094;
		
		public static final int caifutong = 0X7F070093;
		
		public static final int yuan = 0X7F07009c;
		
		public static final int zanzhu = 0X7F07009d;
		
		public static final int pay_tips = 0X7F07009e;	

		public static final int pay_dialog_tips = 0X7F0700a3;
		
		public static final int jine = 0X7F07009b;
		
		public static final int pay_process = 0X7F0700a5;
		
		public static final int pay_success = 0X7F0700a6;
		
		public static final int pay_fail = 0X7F0700a7;

		public static final int input_money = 0X7F07009a;

		public static final int pay_face = 0X7F07009f;

		public static final int paypassword = 0X7F0700a0;

		public static final int paypasswordTitle = 0X7F0700a1;
		
		public static final int paypassword_tips = 0X7F0700a2;

		public static final int facepassword = 0X7F0700a4;

		public static final int doing = 0X7F070088;

		
		public static final int cancel = 0x7f070027;

		public static final int confirm = 0x7f070028;

		public static final int main_title = 0x7f070029;

		public static final int main_input_number = 0x7f07002b;

		public static final int main_face_rec = 0x7f07002a;

		public static final int main_face_camera = 0x7f07002c;

		public static final int main_face_register = 0x7f07002e;

		public static final int main_info_commit = 0x7f07002d;

		public static final int main_face_info_name = 0x7f070034;

		public static final int main_face_info_birth = 0x7f070035;

		public static final int main_face_info_id = 0x7f070036;

		public static final int main_face_info_extra = 0x7f070037;

		public static final int main_register_upload_pic = 0x7f070038;

		public static final int history_record = 0x7f070039;

		public static final int history_record_del_tip = 0x7f07003a;

		public static final int face_modify_title =0x7f0700b4;

		public static final int face_modify_verify_succ =0x7f0700b5;

		public static final int face_modify_verify_fail =0x7f0700b6;

		public static final int face_modify_succ =0x7f0700b7;

		public static final int face_modify_title_result =0x7f0700b9;


		public static final int face_modify_title_process =0x7f0700b8;

		public static final int msg_refresh_last_update = 0x7f07003c;

		public static final int msg_refresh_down = 0x7f07003d;

		public static final int msg_refresh_release = 0x7f07003e;

		public static final int msg_refresh_doing = 0x7f07003f;

		public static final int msg_load_doing = 0x7f070040;

		public static final int msg_load_more = 0x7f070041;

		public static final int msg_no_more_data = 0x7f070042;

		public static final int msg_pull_up_load_doing = 0x7f070043;

		public static final int msg_release_load_more = 0x7f070044;

		public static final int username_login = 0x7f070048;

		public static final int mobile_detail = 0x7f070049;

		public static final int input_phone = 0x7f07004b;

		public static final int input_face_password =0x7f07004c;

		public static final int input_password_title = 0x7f07004a;

		public static final int regist_title = 0x7f070047;

		public static final int write_username = 0x7f070046;

		public static final int write_password = 0x7f070045;

		public static final int birthday_format = 0x7f07003b;

		
		public static final int main_app_more_fun = 0X7F07002f;



		public static final int main_app_setting = 0X7F070030;

		public static final int main_rec_success = 0X7F070032;

		public static final int main_rec_error = 0X7F070033;

		public static final int main_input_camera = 0X7F070031;


		public static final int set_face = 0X7F0700ba;


		public static final int person_info_title = 0X7F0700bc;

		public static final int face_detect_fail = 0X7F0700bd;


		public static final int logined_city = 0X7F0700bb;


		public static final int system_error = 0X7F0700bf;



		public static final int blink = 0X7F0700ac;


		public static final int order_finish = 0X7F0700ad;


		public static final int order_prepare = 0X7F0700ae;


		public static final int order_video_start = 0X7F0700af;


		public static final int order_mouth_open = 0X7F0700b0;


		public static final int order_mouth_close = 0X7F0700b1;


		public static final int order_video_second = 0X7F0700b2;


		public static final int order_head_shake = 0X7F0700b3;


		public static final int picture_error = 0X7F0700c0;


		public static final int closeMouth = 0X7F0700aa;


		public static final int bund_fail = 0X7F0700d9;


		public static final int bund_succ = 0X7F0700da;
		
		
		public static final int username_shouldnot_be_null = 0X7F0700c8;


		public static final int password_shouldnot_be_null = 0X7F0700c9;


		public static final int network_error = 0X7F0700c6;


		public static final int socket_timeout =0X7F0700c5;


		public static final int antifake_pass =0X7F0700c1;


		public static final int antifake_unpass =0X7F0700c2;


		public static final int faceverify_pass =0X7F0700c3;


		public static final int faceverify_unpass =0X7F0700c4;


		public static final int fakebody =0X7F0700c7;


		public static final int image_process = 0X7F0700cc;


		public static final int set_facepass =0X7F0700ca;


		public static final int tishi =0X7F0700cb;


		public static final int regist_succ =0X7F0700cd;


		public static final int regist_fail_alreadyregisted =0X7F0700ce;


		public static final int regist_fail_uploaderror =0X7F0700d2;


		public static final int regist_fail_facedetectfail =0X7F0700d0;


		public static final int regist_fail_unknownerror =0X7F0700d1;


		public static final int regist_fail_networkerror =0X7F0700cf;


		public static final int bank = 0X7F070098;


		public static final int information = 0X7F070095;


		public static final int inconsistent_result = 0X7F0700db;


		public static final int submiting = 0X7F0700dc;


		public static final int password_error = 0X7F0700dd;


		public static final int password_modify_succ =0X7F0700de;


		public static final int user_unregist =0X7F0700be;


		public static final int phone_already_registed = 0X7F0700d6;

		public static final int login_succ = 0X7F0700d5;

		public static final int illegal_user =0X7F0700d8;

		public static final int user_not_exist = 0X7F0700d3;

		public static final int userinfo_error = 0X7F0700d4;

		public static final int set_alivedfacepass = 0X7F0700d7;

		public static final int pay_title =0X7F070087;

		public static final int gongshang =0X7F070089;


		public static final int modifyfail_unknown_user =0X7F0700df;


		public static final int modifyfail_face_detect_fail = 0X7F0700e1;


		public static final int modifyfail_networkerror = 0X7F0700e0;


		public static final int modifyfail_engine_error =0X7F0700e2;


		public static final int modifyfail_dataprocess_error = 0X7F0700e3;


		public static final int modifyfail_unknown_error =0X7F0700e4;


		public static final int modifyfail_uploadInfo_error = 0X7F0700e5;


		public static final int needIMSI = 0X7F0700e7;


		public static final int unverified =0X7F0700e6;


		public static final int lowQualityPic=0x7f0700eb;

		public static final int floatWindowDefault=0x7f0700a8;
		 
		public static final int faceVerifyTips=0x7f0700e9;
		
		public static final int antifakeTips=0x7f0700e8;
		
		 
		public static final int lowQuality=0x7f0700ea;
		
	}

	public static final class color {

		public static final int white = 0x7f050001;

		public static final int black = 0x7f050002;

		public static final int gray = 0x7f050003;

		public static final int red = 0x7f050004;

		public static final int gold = 0x7f050005;
		 
		public static final int yellow=0x7f050006; 
		
		public static final int green=0x7f050007;

		public static final int blue=0x7f050008;
		
		public static final int purple=0x7f05000a;

		public static final int pink=0x7f05000b;
		
		public static final int orange=0x7f05000c;
		
		public static final int lemonyellow=0x7f05000d;
		
		public static final int graywhite=0x7f05000e;
		
		public static final int grayslate=0x7f05000f;
		
		public static final int lightblue=0x7f050010;
		
		public static final int fragment_pager=0x7f050009; 
		
		public static final int transparent=0x7f050011;    
		
		public static final int list_item_background=0x7f050012;
		
		public static final int list_item_background_pris=0x7f050013;
		
		public static final int setting_bg=0x7f050014;
		
		public static final int setting_bg_pris=0x7f050015;
		
		public static final int setting_more_list_item=0x7f050016;
		
		public static final int setting_more_list_item_pris=0x7f050017;
		
		public static final int up_load_pic=0x7f050018;
		
		public static final int up_load_pic_pris=0x7f050019;

		public static final int login_backgroud=0x7f05001a;
		
		public static final int textbutton=0x7f05001b;

		public static final int background=0x7f05001c;

		public static final int home_background=0x7f05001d;

		public static final int result_view=0x7f05001e;

		public static final int viewfinder_mask=0x7f05001f;

		public static final int pay_succ=0x7f050021;
		
		public static final int possible_result_points=0x7f050020;
		
		public static final int pay_success=0x7f050022;
		
		public static final int pay_fail=0x7f050023;
		
		public static final int stay=0x7f050024;
		
		public static final int btn_press=0x7f050025;
		
		public static final int btn_up=0x7f050026;

	}

	public static final class id {
		public static final int rl_noticeTitle = 0x7F080055;

		public static final int iv_notice = 0x7F080035;

		public static final int btn_re = 0x7F080036;

		public static final int btn_double = 0x7F080037;

		public static final int btn_confirm = 0x7F080038;

		public static final int top_tips = 0x7F080059;

		public static final int viewfinder_view = 0x7F080030;

		public static final int action_settings = 0x7f080076;
		
		public static final int bottom_tips = 0x7F080054;
		
		public static final int login_title = 0x7F080058;
		
		public static final int second_title = 0x7F080057;
		
		public static final int start = 0x7F080034;

		public static final int include1 = 0x7F080032;
		
		public static final int include2 = 0x7F080033;
		
		public static final int include3 = 0x7F080031;
		
		public static final int ll_back = 0X7F080056;
		
		public static final int surface =0X7F08002F;
		
		public static final int btn_experience =0X7F080015;
		
	}
	public static final class layout {
		public static final int activity_main = 0x7f03000a;
		
		public static final int include_bottom_layout = 0x7f03000e;
		
		public static final int include_common_second_layout = 0x7f03000f;
		
		public static final int include_title_login_layout = 0x7f030010;
			
		public static final int include_top_layout = 0x7f030011;
		
		public static final int activity_capture=0x7f030008;
		public static final int acitivity_test_layout=0x7f030005;
		
		public static final int activity_index_page=0x7f030009;

	}
	
	public static final class drawable {
		public static final int face_fail = 0x7F02001F;

		public static final int live_fail = 0x7F02002C;

		public static final int notice_suc = 0x7F02003B;

		public static final int ic_launcher = 0x7f020023;

		public static final int notice = 0x7F020039;

		public static final int photo_img = 0x7F020044;

		public static final int teach = 0x7F020061;

		public static final int order_background= 0x7F020042;

		public static final int light = 0x7F02002A;

		public static final int dj = 0X7F02001C;



		public static final int notice_fail = 0X7F02003A;


		public static final int check_none = 0X7F02001B;


		public static final int succinfo = 0X7F020054;


		public static final int failinfo = 0X7F020020;


		public static final int check_more = 0X7F02001A;


		public static final int experience_down = 0X7F02001E;


		public static final int btn_re = 0X7F02000D;


		public static final int btn_double = 0X7F02000C;

		public static final int btn_select = 0X7F02000E;

		public static final int btn_confirm = 0X7F02000B;


		public static final int icon_app = 0X7F020024;


		public static final int launch_step5 = 0X7F020028;


		public static final int ic_face_find_2 = 0X7F020022;



		public static final int scan_background=0x7f02004b;

		public static final int mr=0x7f020036;


		public static final int smssdk_back_arrow=0x7f020050;
	}
	
	
	}
