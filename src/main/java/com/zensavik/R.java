package com.zensavik;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131230851;

	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_longfly__scale = 2131492894;

	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131689699;
		public static final int hello_world = 2131689835;

	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 2131755017;
		public static final int AppTheme = 2131755018;

	}

}
