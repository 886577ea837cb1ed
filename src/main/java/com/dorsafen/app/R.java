package com.dorsafen.app;

public final class R {

	public static final class attr {}

	public static final class color {

		public static final int black = 0x7f040007;

		public static final int geolocation_permissions_prompt_background = 0x7f040008;

		public static final int password_edit = 0x7f040003;

		public static final int password_text = 0x7f040002;

		public static final int ssl_text_label = 0x7f040004;

		public static final int ssl_text_value = 0x7f040005;

		public static final int username_edit = 0x7f040001;

		public static final int username_text = 0x7f040000;

		public static final int white = 0x7f040006;
	}

	public static final class drawable {

		public static final int default_video_poster = 0x7f020000;

		public static final int icon = 0x7f020001;

		public static final int logo = 0x7f020002;
	}

	public static final class id {

		public static final int adwhirl_layout = 0x7f070008;

		public static final int buttonLogin = 0x7f070010;

		public static final int buttonSignup = 0x7f070011;

		public static final int check = 0x7f070000;

		public static final int close = 0x7f070001;

		public static final int editTextEmail = 0x7f07000e;

		public static final int editTextPassword = 0x7f07000f;

		public static final int editTextPasswordRe = 0x7f070013;

		public static final int editTextUsername = 0x7f070012;

		public static final int error_console = 0x7f070003;

		public static final int fullscreen_custom_content = 0x7f070002;

		public static final int html5WebViewContainer = 0x7f070009;

		public static final int icon = 0x7f070014;

		public static final int imageView1 = 0x7f07000c;

		public static final int layout = 0x7f070007;

		public static final int logoPicture = 0x7f070006;

		public static final int logoPopup = 0x7f070005;

		public static final int main_content = 0x7f070004;

		public static final int make_new = 0x7f07000a;

		public static final int pic_old = 0x7f07000b;

		public static final int progress_indicator = 0x7f070016;

		public static final int textView1 = 0x7f07000d;

		public static final int title = 0x7f070015;
	}

	public static final class layout {

		public static final int check_screen = 0x7f030000;

		public static final int custom_screen = 0x7f030001;

		public static final int logo_popup = 0x7f030002;

		public static final int navigator = 0x7f030003;

		public static final int pic_dialog = 0x7f030004;

		public static final int sign_in = 0x7f030005;

		public static final int sign_up = 0x7f030006;

		public static final int tabindicator = 0x7f030007;

		public static final int video_loading_progress = 0x7f030008;
	}

	public static final class string {

		public static final int adwirl_key = 0x7f050003;

		public static final int app_name = 0x7f050000;

		public static final int btn_back_to_login = 0x7f050007;

		public static final int btn_cancel = 0x7f050009;

		public static final int btn_login = 0x7f050005;

		public static final int btn_ok = 0x7f050008;

		public static final int btn_signup = 0x7f050006;

		public static final int email = 0x7f05000c;

		public static final int lang = 0x7f050002;

		public static final int loading_video = 0x7f050001;

		public static final int member_login = 0x7f050004;

		public static final int password = 0x7f05000a;

		public static final int password_re = 0x7f05000b;

		public static final int username = 0x7f05000d;
	}

	public static final class style {

		public static final int CustomTheme = 0x7f060000;

		public static final int android_WebTextView = 0x7f060001;
	}
}
