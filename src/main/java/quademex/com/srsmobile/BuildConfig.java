package quademex.com.srsmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
