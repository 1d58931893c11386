/*
 * Runs one ICY metadata reader at a time for one shared manager. Callers set the stream, listener
 * and user agent through chained setters and then call start, which cancels any earlier Job and
 * launches a new one on its own thread. The Job posts the headers once, then reads audio in
 * icy-metaint sized chunks. After each chunk it parses the metadata block and posts only a title
 * that differs from the last. Cancelling and posting share the Job's lock, so stop drops every
 * pending message together.
 */
package dalrovia.singh.nitnem;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the ICY metadata of a stream on a worker thread. The stream is requested with
 * "Icy-MetaData: 1"; the server then puts a metadata block after every icy-metaint bytes of audio.
 * The icy headers and each new StreamTitle reach the listener through a RetrieverHandler on the
 * thread that calls start(), which must have a Looper.
 */
public class MetadataManager {
    /**
     * Each name is also the Bundle key its values are stored under.
     */
    private static final String[] ICY_HEADERS = {"icy-name", "icy-description", "icy-br", "icy-genre", "ice-audio-info"};
    private static MetadataManager instance;

    private String uri;
    private MetadataListener listener;
    private String userAgent;
    private Job job;

    public static synchronized MetadataManager getInstance() {
        if (instance == null) {
            instance = new MetadataManager();
        }
        return instance;
    }

    /**
     * The setters only store values; a running Job keeps the values it started with until start is
     * called again.
     */
    public MetadataManager setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public MetadataManager setOnNewMetadataListener(MetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public MetadataManager setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Stops a worker still running, then starts a new one for the current settings.
     */
    public void start() {
        // Cancelling first means at most one Job from this manager is posting to a listener.
        stop();
        job = new Job(uri, userAgent, new RetrieverHandler(uri, listener));
        new Thread(job).start();
    }

    /**
     * Nothing reaches the listener after this, not even messages already queued. The worker ends
     * at its next read.
     */
    public void stop() {
        if (job != null) {
            job.cancel();
            job = null;
        }
    }

    /**
     * Returns the StreamTitle of one metadata block, e.g. "StreamTitle='Kirtan';StreamUrl='';"
     * gives "Kirtan", or null when the block has none. The title ends at the first "';", so it may
     * hold quotes; the zero bytes that pad a block are ignored.
     */
    static String parseStreamTitle(String metadata) {
        int start = metadata.indexOf("StreamTitle='");
        if (start < 0) {
            return null;
        }
        start += "StreamTitle='".length();
        int end = metadata.indexOf("';", start);
        if (end < 0) {
            // Without a "';" the title runs to the last quote, so "StreamTitle='A'" followed by
            // padding gives "A". If the only quote is the opening one, end is start - 1 and null
            // is returned.
            end = metadata.lastIndexOf('\'');
        }
        return end < start ? null : metadata.substring(start, end);
    }

    private static ArrayList<String> headerValues(HttpURLConnection connection, String name) {
        ArrayList<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Header names are compared ignoring case; the null key of the status line never
            // matches.
            if (name.equalsIgnoreCase(header.getKey())) {
                values.addAll(header.getValue());
            }
        }
        return values;
    }

    static class Job implements Runnable {
        private final String uri;
        private final String userAgent;
        private final RetrieverHandler handler;
        /**
         * volatile, so the worker sees cancel() without taking the lock in readFully.
         */
        private volatile boolean cancelled;

        Job(String uri, String userAgent, RetrieverHandler handler) {
            this.uri = uri;
            this.userAgent = userAgent;
            this.handler = handler;
        }

        /**
         * Holding the same lock as post means no message can enter the queue after this call has
         * cleared it.
         */
        synchronized void cancel() {
            cancelled = true;
            handler.removeCallbacksAndMessages(null);
        }

        private synchronized void post(Message message) {
            if (!cancelled) {
                handler.sendMessage(message);
            }
        }

        /**
         * Returns false at the end of the stream or once cancelled.
         */
        private boolean readFully(InputStream in, byte[] buffer) throws IOException {
            int done = 0;
            while (done < buffer.length) {
                // A read that is already blocked is not interrupted. The flag is checked only
                // between reads, so a stalled read ends at the 15-second read timeout.
                int n = cancelled ? -1 : in.read(buffer, done, buffer.length - done);
                if (n < 0) {
                    return false;
                }
                // read may return fewer bytes than asked, e.g. 4096 of a 16000-byte interval, so
                // the loop continues until the buffer is full.
                done += n;
            }
            return true;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();

                Bundle data = new Bundle();
                for (String name : ICY_HEADERS) {
                    data.putStringArrayList(name, headerValues(connection, name));
                }
                Message headers = handler.obtainMessage(RetrieverHandler.ACTION_HEADERS);
                headers.setData(data);
                // The headers go out before icy-metaint is checked, so the listener receives them
                // even from a stream that sends no metadata.
                post(headers);

                List<String> metaInt = headerValues(connection, "icy-metaint");
                // A missing header gives 0, and a non-numeric one throws a NumberFormatException
                // that is caught below; in both cases no titles follow.
                int interval = metaInt.isEmpty() ? 0 : Integer.parseInt(metaInt.get(0).trim());
                if (interval <= 0) {
                    return;
                }
                byte[] audio = new byte[interval];
                String lastTitle = null;
                while (readFully(in, audio)) {
                    // The length byte counts the block in units of 16 bytes.
                    int length = in.read();
                    // -1 here is the end of the stream. 0 means this interval carries no metadata,
                    // so reading resumes with the next chunk of audio.
                    if (length < 0) {
                        break;
                    } else if (length == 0) {
                        continue;
                    }
                    // A length byte of 2 gives a 32-byte block; the largest, 255, gives 4080
                    // bytes.
                    byte[] block = new byte[length * 16];
                    if (!readFully(in, block)) {
                        break;
                    }
                    String title = parseStreamTitle(new String(block, StandardCharsets.UTF_8));
                    // lastTitle starts null, so the first title is always posted and repeats of it
                    // are skipped.
                    if (title != null && !title.equals(lastTitle)) {
                        lastTitle = title;
                        post(handler.obtainMessage(RetrieverHandler.ACTION_METADATA, title));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Runs on every exit, including cancellation and errors.
                    connection.disconnect();
                }
            }
        }
    }
}
