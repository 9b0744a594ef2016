package com.example.myapplication;

import com.quicksdk.apiadapter.jizhigame.ActivityAdapter;

public final class R {

	public final static class layout {
		public static final int activity_main = ActivityAdapter.getResId("activity_main", "layout");
		public static final int qk_game_view_loading = ActivityAdapter.getResId("qk_game_view_loading", "layout");
	}

	public final static class id {
		public static final int btn_pay_1fen = ActivityAdapter.getResId("btn_pay_1fen", "id");
		public static final int btn_pay_1yuan = ActivityAdapter.getResId("btn_pay_1yuan", "id");
		public static final int tv_userInfo = ActivityAdapter.getResId("tv_userInfo", "id");
		public static final int btn_login = ActivityAdapter.getResId("btn_login", "id");
		public static final int btn_logout = ActivityAdapter.getResId("btn_logout", "id");
		public static final int enterGoodsId = ActivityAdapter.getResId("enterGoodsId", "id");
		public static final int btn_payForYou = ActivityAdapter.getResId("btn_payForYou", "id");
		public static final int qk_img_loading = ActivityAdapter.getResId("qk_img_loading", "id");
		public static final int btn_exit = ActivityAdapter.getResId("btn_exit", "id");
		public static final int btn_uprole = ActivityAdapter.getResId("btn_uprole", "id");
	}

	public final static class style {
		public static final int qk_game_style_loading = ActivityAdapter.getResId("qk_game_style_loading", "style");
	}

	public final static class string {
		public static final int app_name = ActivityAdapter.getResId("app_name", "string");
	}

	public final static class drawable {
		public static final int qk_game_load01 = ActivityAdapter.getResId("qk_game_load01", "drawable");
		public static final int qk_game_load02 = ActivityAdapter.getResId("qk_game_load02", "drawable");
		public static final int qk_game_load03 = ActivityAdapter.getResId("qk_game_load03", "drawable");
		public static final int qk_game_load04 = ActivityAdapter.getResId("qk_game_load04", "drawable");
		public static final int qk_game_load05 = ActivityAdapter.getResId("qk_game_load05", "drawable");
		public static final int qk_game_load07 = ActivityAdapter.getResId("qk_game_load07", "drawable");
		public static final int qk_game_load06 = ActivityAdapter.getResId("qk_game_load06", "drawable");
		public static final int qk_game_loading = ActivityAdapter.getResId("qk_game_loading", "drawable");
		public static final int splash_img_0 = ActivityAdapter.getResId("splash_img_0", "drawable");
		public static final int qk_game_loadbg = ActivityAdapter.getResId("qk_game_loadbg", "drawable");
		public static final int qk_game_load08 = ActivityAdapter.getResId("qk_game_load08", "drawable");
		public static final int ic_launcher = ActivityAdapter.getResId("ic_launcher", "drawable");
	}
}
