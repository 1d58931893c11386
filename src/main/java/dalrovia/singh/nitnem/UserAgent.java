/*
 * Holds one constant string, and the private constructor keeps the class from being instantiated.
 */
package dalrovia.singh.nitnem;

/**
 * User-Agent values for MetadataManager. Some stream servers send icy metadata only to players
 * they know.
 */
public final class UserAgent {
    public static final String WINDOWS_MEDIA_PLAYER = "Windows-Media-Player/12.0.7601.17514";

    private UserAgent() {
    }
}
