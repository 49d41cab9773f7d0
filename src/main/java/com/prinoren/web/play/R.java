package com.prinoren.web.play;

public final class R {
	private R() {
		//no instance.
	}
	
	public static final class string {

		public static int tips_play_web = 2131755291;

		public static int tracker_name = 2131755298;

		public static int pay_presenter = 2131755230;

		private string() {
		}
	}
	
	public static final class array {
		public static int sdk_game_lifecycle = 2130903040;

		private array() {
		}
	}
	
	public static final class integer {

		/**
		 * 渠道ID
		 * */
		public static int mgChannelId = 2131361797;
		public static int mgChannelIdSecond = 2131361798;


		/**
		 * 支付渠道ID
		 * */
		public static int pay_channel_id = 2131361800;

		private integer() {
		}
	}
}
