package com.zenbefen.android.core.dialog;

public final class R {
	public static final class anim {
		public static final int anim_popwindow_bounce_hide = 0x7f050018;
		public static final int anim_popwindow_bounce_show = 0x7f050019;
		public static final int dialog_in = 0x7f05002e;
		public static final int dialog_out = 0x7f05002f;
		public static final int error_frame_in = 0x7f050038;
		public static final int error_x_in = 0x7f050039;
		public static final int modal_in = 0x7f05004d;
		public static final int modal_out = 0x7f05004e;
		public static final int push_bottom_in = 0x7f050068;
		public static final int push_bottom_out = 0x7f050069;
		public static final int push_left_in = 0x7f05006a;
		public static final int push_left_out = 0x7f05006b;
		public static final int push_right_in = 0x7f05006c;
		public static final int push_right_out = 0x7f05006d;
		public static final int push_scale_in = 0x7f05006e;
		public static final int push_scale_out = 0x7f05006f;
		public static final int push_up_in = 0x7f050070;
		public static final int success_bow_roate = 0x7f05008a;
		public static final int success_mask_layout = 0x7f05008b;
	}

	public static final class attr {
		public static final int barColor = 0x7f0102da;
		public static final int barSpinCycleTime = 0x7f0102de;
		public static final int barWidth = 0x7f0102e1;
		public static final int circleRadius = 0x7f0102df;
		public static final int fillRadius = 0x7f0102e0;
		public static final int fromDeg = 0x7f0102f2;
		public static final int pivotX = 0x7f0102f4;
		public static final int pivotY = 0x7f0102f5;
		public static final int progressIndeterminate = 0x7f0102d9;
		public static final int rimColor = 0x7f0102db;
		public static final int rimWidth = 0x7f0102dc;
		public static final int spinSpeed = 0x7f0102dd;
		public static final int rollType = 0x7f0102f1;
		public static final int toDeg = 0x7f0102f3;
	}

	public static final class color {
		public static final int app_line_color = 0x7f0c0016;
		public static final int app_main_color = 0x7f0c0019;
		public static final int app_text_delete = 0x7f0c001d;
		public static final int app_text_main = 0x7f0c0020;
		public static final int app_text_tip = 0x7f0c0023;
		public static final int blue_btn_bg_color = 0x7f0c0040;
		public static final int blue_btn_bg_pressed_color = 0x7f0c0041;
		public static final int button_text_color = 0x7f0c0054;
		public static final int error_stroke_color = 0x7f0c00db;
		public static final int float_transparent = 0x7f0c00dc;
		public static final int gray_btn_bg_color = 0x7f0c00ed;
		public static final int gray_btn_bg_pressed_color = 0x7f0c00ee;
		public static final int material_blue_grey_80 = 0x7f0c013f;
		public static final int material_blue_grey_90 = 0x7f0c0141;
		public static final int material_blue_grey_95 = 0x7f0c0143;
		public static final int material_deep_teal_20 = 0x7f0c0145;
		public static final int material_deep_teal_50 = 0x7f0c0147;
		public static final int red_btn_bg_color = 0x7f0c018c;
		public static final int red_btn_bg_pressed_color = 0x7f0c018d;
		public static final int success_stroke_color = 0x7f0c01b1;
		public static final int sweet_dialog_bg_color = 0x7f0c01b2;
		public static final int text_color = 0x7f0c01bd;
		public static final int trans_success_stroke_color = 0x7f0c01c8;
		public static final int transparent = 0x7f0c01c9;
		public static final int warning_stroke_color = 0x7f0c0207;
		public static final int white = 0x7f0c020d;
	}

	public static final class dimen {
		public static final int alert_width = 0x7f0d006b;
		public static final int common_circle_width = 0x7f0d007e;
		public static final int progress_circle_radius = 0x7f0d013a;
	}

	public static final class drawable {
		public static final int blue_button_background = 0x7f0200a5;
		public static final int dialog_background = 0x7f020267;
		public static final int dialog_bottom_bg = 0x7f020268;
		public static final int dialog_delete_cancel = 0x7f02026a;
		public static final int dialog_delete_confirm = 0x7f02026b;
		public static final int dialog_delete_root = 0x7f02026c;
		public static final int dialog_edit_bg = 0x7f02026d;
		public static final int dialog_edit_root = 0x7f02026e;
		public static final int error_center_x = 0x7f020285;
		public static final int error_circle = 0x7f020286;
		public static final int gray_button_background = 0x7f020336;
		public static final int ic_dialog_alert = 0x7f0203bf;
		public static final int red_button_background = 0x7f0206c5;
		public static final int round_background_white = 0x7f0206fc;
		public static final int round_drawable = 0x7f02070f;
		public static final int success_bow = 0x7f0208c9;
		public static final int success_circle = 0x7f0208ca;
		public static final int toast_warm = 0x7f02090b;
		public static final int warning_circle = 0x7f020b42;
		public static final int warning_sigh = 0x7f020b43;
	}

	public static final class id {
		public static final int cancel_button = 0x7f1101d9;
		public static final int cancle = 0x7f110608;
		public static final int center_line = 0x7f1105f5;
		public static final int confirm_button = 0x7f1101da;
		public static final int content_text = 0x7f1101d8;
		public static final int custom_image = 0x7f1101cd;
		public static final int error_frame = 0x7f1101ce;
		public static final int error_x = 0x7f1101cf;
		public static final int dialog_more_with_cancle_container = 0x7f110605;
		public static final int progress = 0x7f11060f;

		public static final int dialog_bottom_line = 0x7f1101e3;
		public static final int dialog_cancel_btn = 0x7f1101e2;
		public static final int dialog_cancel = 0x7f1105f4;
		public static final int dialog_confirm = 0x7f1105f6;

		public static final int dialog_delete_cancel = 0x7f1105ef;
		public static final int dialog_delete_confirm = 0x7f1105f0;
		public static final int dialog_img = 0x7f1101df;
		public static final int dialog_more_list = 0x7f110607;
		public static final int dialog_more_list_tv = 0x7f110604;
		public static final int dialog_msg = 0x7f1101e1;
		public static final int dialog_ok_btn = 0x7f1101e4;
		public static final int dialog_tip = 0x7f1105f1;
		public static final int dialog_title_line = 0x7f110606;
		public static final int dialog_title = 0x7f1101e0;
		public static final int dialog_content_clear = 0x7f1105f3;
		public static final int dialog_content_edit = 0x7f1105f2;

		public static final int dialog_content = 0x7f1105ee;
		public static final int loading = 0x7f1101cc;
		public static final int mask_left = 0x7f1101d2;
		public static final int mask_right = 0x7f1101d1;
		public static final int message = 0x7f11013c;
		public static final int progressBar1 = 0x7f110aed;
		public static final int progress_dialog = 0x7f1101d5;
		public static final int progressWheel = 0x7f1101d6;
		public static final int success_frame = 0x7f1101d0;
		public static final int success_tick = 0x7f1101d3;

		public static final int title_text = 0x7f1101d7;
		public static final int warning_frame = 0x7f1101d4;
		public static final int x = 0x7f1100d7;
		public static final int y = 0x7f1100d8;
		public static final int z = 0x7f1100d9;
	}

	public static final class layout {
		public static final int alert_dialog = 0x7f04003b;
		public static final int alert_layout = 0x7f040041;
		public static final int dialog_delete_layout = 0x7f0400f6;
		public static final int dialog_edit_layout = 0x7f0400f7;
		public static final int dialog_more_with_cancle_item = 0x7f0400fd;
		public static final int dialog_more_with_cancle_layout = 0x7f0400fe;
		public static final int progress_layout = 0x7f04029d;

		public static final int dialog_more_empty_item = 0x7f0400fc;
	}

	public static final class string {
		public static final int app_cancel = 0x7f0a002d;
		public static final int app_confirm = 0x7f0a002e;
		public static final int app_clear = 0x7f0a071c;
		public static final int app_name = 0x7f0a0034;
		public static final int app_ok = 0x7f0a0037;
		public static final int app_tip = 0x7f0a003d;
		public static final int dialog_cancel = 0x7f0a0769;
		public static final int dialog_default_title = 0x7f0a076b;
		public static final int dialog_default_uploading = 0x7f0a076c;
		public static final int dialog_ok = 0x7f0a076d;
		public static final int LOADING = 0x7f0a06f5;
	}

	public static final class style {
		public static final int alert_dialog = 0x7f0e0256;
		public static final int dialog_blue_button = 0x7f0e0271;
		public static final int CustomDialogStyle = 0x7f0e0119;
		public static final int MMAlertdialogAnim = 0x7f0e0131;
		public static final int MyDialogStyle = 0x7f0e0140;
		public static final int AnimBottomBounce = 0x7f0e00a6;
		public static final int AnimBottom = 0x7f0e00a5;
		public static final int AnimRight = 0x7f0e00a8;
		public static final int AnimScale = 0x7f0e00a9;
		public static final int CoreDialogAppBaseDialogTheme = 0x7f0e0114;
		public static final int CoreDialogAppBaseTheme = 0x7f0e0115;
		public static final int AppTheme = 0x7f0e0022;
		public static final int CoreDialogMMTheme_DataSheet = 0x7f0e0116;
		public static final int DataSheetAnimation = 0x7f0e011d;
	}

	public static final class styleable {
		public static final int[] ProgressWheel = { 0x7f0102d9, 0x7f0102da, 0x7f0102db,
				0x7f0102dc, 0x7f0102dd, 0x7f0102de, 0x7f0102df, 0x7f0102e0, 0x7f0102e1 };
		public static final int ProgressWheel_barColor = 0x00000001;
		public static final int ProgressWheel_barSpinCycleTime = 0x00000005;
		public static final int ProgressWheel_barWidth = 0x00000008;
		public static final int ProgressWheel_circleRadius = 0x00000006;
		public static final int ProgressWheel_fillRadius = 0x00000007;
		public static final int ProgressWheel_progressIndeterminate = 0x00000000;
		public static final int ProgressWheel_rimColor = 0x00000002;
		public static final int ProgressWheel_rimWidth = 0x00000003;
		public static final int ProgressWheel_spinSpeed = 0x00000004;

		public static final int[] Rotate3dAnimation = { 0x7f0102f1, 0x7f0102f2, 0x7f0102f3,
				0x7f0102f4, 0x7f0102f5 };
		public static final int Rotate3dAnimation_fromDeg = 1;
		public static final int Rotate3dAnimation_pivotX = 3;
		public static final int Rotate3dAnimation_pivotY = 4;
		public static final int Rotate3dAnimation_rollType = 0;
		public static final int Rotate3dAnimation_toDeg = 2;
	}
}
