package torrotra.selectivesilence;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
