package au.jallemex.app;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "au.example.app";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 734;
	public static final String VERSION_NAME = "1.13.10";
	public static final String TOKEN_SERVICE_URL = "https://admin.example/webservice/twilio-access-token";
	public static final boolean playCustomRingback = false;
}
