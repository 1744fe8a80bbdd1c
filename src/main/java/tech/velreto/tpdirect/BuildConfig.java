package tech.velreto.tpdirect;

/**
 * The SDK's build flags. When isDevelop is true the SDK talks to its development hosts (TPDUrls)
 * and writes its debug log (SDKLog).
 */
public final class BuildConfig {
    public static final boolean isDevelop = false;
}
