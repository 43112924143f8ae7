package com.zalnetix.virginholidays.fetcher;

public final class R {
	public R() {
	}

	public static final class drawable {
		public drawable() {
		}

		public static final int ic_launcher = 2130837684;
	}

	public static final class string {
		public string() {
		}

		public static final int app_name = 2131165244;
	}
}
