package com.quasavex.cortexdecoderlibrary;

public final class R {

	public static final class raw {
		public static final int beep = 0x7f070000;
	}
	
	public static final class string {
		public static final int app_name = 0x7f080044;
	}
}
