/*
 * Shared static settings: build-time constants, run-time flags for connection handling, and fixed
 * timing values.
 */
package kr.dravevel.moleskinenote;

public class Configuration {

    /**
     * DEBUG and USE_CRASH_REPORT are final, so they are fixed at build time; the flags below can
     * change at run time.
     */
    public static final boolean DEBUG = false;
    public final static boolean USE_CRASH_REPORT = false;
	/**
	 * Relative path with no leading slash.
	 */
	public static final String DEFAULT_PATH = "dravevel/temp";
    
	/////////////////////////////////////////////////////////////////////////
	// system setting values
	/////////////////////////////////////////////////////////////////////////

	public	static	boolean DEVELOPER_MODE = false;
	public	static	boolean NCODE_CHECKER_MODE = false;
	public	static	boolean DISCONNECT_DIALOG_SHOW = true;
	public	static	boolean CONNECTION_TOAST_SHOW = false;

	public	static	int			CONNECT_TRY_COUNT = 0;				// 연결 시도 횟수
	public	static	boolean		CONNECTION_FORCE_RETRY = false;
	
	/////////////////////////////////////////////////////////////////////////   

	public static final int SPLASH_DURATION  = 200;

	public static final int BACK_HOME_DELAY  = 2000;
}
