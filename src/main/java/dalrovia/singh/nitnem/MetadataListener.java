package dalrovia.singh.nitnem;

import java.util.List;

/**
 * Receives what MetadataManager reads from a stream. Both calls carry the stream's URL and arrive
 * on the thread that started the manager.
 */
public interface MetadataListener {

    /**
     * The icy headers of the stream's response, in RetrieverHandler's order. A header the server
     * did not send gives an empty list.
     */
    void onNewHeaders(String url, List<String> icyName, List<String> icyDescription, List<String> icyBr,
                      List<String> icyGenre, List<String> iceAudioInfo);

    /**
     * Called for the first StreamTitle and each time it changes.
     */
    void onNewStreamTitle(String url, String streamTitle);
}
