package melmetix.system;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
