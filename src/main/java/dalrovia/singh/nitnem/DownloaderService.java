/*
 * Downloads an audio file in the background. A start_downloading command opens a raw socket to
 * GlobalApp.domainName1 on port 80, sends a hand-written HTTP GET for /audio/<file_name>, skips
 * the headers and streams the body into a _temp file in the app's external files folder. Progress
 * goes out as downloading broadcasts tagged with path_name, and success as a downloading_completed
 * broadcast carrying position and filename. The shared downloading flag lets an
 * already_downloading command report whether a transfer is in progress.
 */
package dalrovia.singh.nitnem;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class DownloaderService extends Service {

    /**
     * Set by the worker thread and read when answering already_downloading. It is true from the
     * start of a transfer until that transfer completes or fails.
     */
    boolean downloading = false;
    public static final int DOWNLOADING_NOTIFICATION_ID = 789654;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/<fileName>_temp. The canonical-path
     * comparison rejects names that resolve outside that folder, so a name such as ../../x throws
     * IOException instead of returning a path. The failure path uses the same method to find the
     * file it deletes.
     */
    private File tempFile(String fileName) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "files");
        File file = new File(dir, fileName + "_temp");
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        
        // With START_STICKY the system may restart the service with a null intent, and that intent
        // is skipped here.
        if (intent != null) {
            if (intent.getAction().equals("start_downloading")) {
                final String fileName = intent.getStringExtra("file_name");
                final String pathName = intent.getStringExtra("path_name");
                final int position = intent.getIntExtra("position", 0);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Socket socket = null;
                        FileOutputStream fos = null;
                        try {
                            downloading = true;
                            socket = new Socket(GlobalApp.domainName1, 80);
                            PrintWriter out = new PrintWriter(socket.getOutputStream());
                            DataInputStream in = new DataInputStream(socket.getInputStream());
                            // Only spaces are escaped, so a b.mp3 is requested as a%20b.mp3. The
                            // empty println ends the request headers.
                            out.println("GET /audio/" + fileName.replace(" ", "%20") + " HTTP/1.1");
                            out.println("Host: " + GlobalApp.domainName1);
                            out.println();
                            out.flush();
                            // Any status but 200 brings an error page, not the file.
                            if (!in.readLine().contains(" 200"))
                                throw new IOException("Download failed");


                            // The temp file is created only after the status line has passed, so a
                            // rejected request never leaves an empty file behind.
                            File file = tempFile(fileName);
                            fos = new FileOutputStream(file);

                            byte[] buffer = new byte[1000000];
                            String check;
                            int read;
                            long total = 0;
                            long fileSize = 0;

                            // Read HTTP headers up to the blank line, picking up the content length
                            while (true) {
                                // Content-Length: 5000000 tokenizes on whitespace into
                                // Content-Length: and 5000000, and the second token becomes
                                // fileSize. The prefix match is case-sensitive.
                                check = in.readLine();
                                if (check == null || check.equals(""))
                                    break;
                                if (check.startsWith("Content-Length")) {
                                    StringTokenizer st = new StringTokenizer(check);
                                    st.nextToken();
                                    fileSize = Long.parseLong(st.nextToken());
                                }

                            }

                            // Each read takes at most 1,000,000 bytes, and the loop stops once the
                            // running total equals fileSize.
                            long size = 0;
                            do {
                                read = in.read(buffer, 0, 1000000);
                                fos.write(buffer, 0, read);
                                size = total += read;
                                // The percentage uses integer division. 2,500,000 of 10,000,000
                                // gives 25 and is broadcast; 2,600,000 gives 26 and is not.
                                // Several reads can land on the same multiple of five, so
                                // listeners may receive the same percentage more than once.
                                int p = (int) ((total * 100) / fileSize);
                                if (p % 5 == 0) {
                                    Intent downloadingIntent = new Intent("downloading");
                                    downloadingIntent.putExtra("percentage", p);
                                    downloadingIntent.putExtra("path_name", pathName);
                                    sendBroadcast(downloadingIntent);
                                }
                            } while (size != fileSize);
                            // The file keeps its _temp name here; the completion broadcast is what
                            // tells listeners which position and file finished.
                            downloading = false;
                            fos.close();
                            in.close();
                            out.close();
                            Intent downloadingCompleted = new Intent("downloading_completed");
                            downloadingCompleted.putExtra("position", position);
                            downloadingCompleted.putExtra("filename", fileName);
                            sendBroadcast(downloadingCompleted);
                        } catch (Exception e) {
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DOWNLOADING_NOTIFICATION_ID);
                            // On any failure, the notification under DOWNLOADING_NOTIFICATION_ID
                            // has already been cancelled just above. This block then closes the
                            // open stream and socket and deletes the partial temp file, so a later
                            // attempt starts from nothing.
                            try {
                                if (fos != null) fos.close();
                                if (socket != null) socket.close();
                                File filetemp = tempFile(fileName);
                                filetemp.delete();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            downloading = false;
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            } else if (intent.getAction().equals("already_downloading")) {
                // The caller's index is echoed back unchanged, or -1 when absent, together with
                // the current flag, so the receiver can match the answer to its request.
                int downloadingIndex = intent.getIntExtra("download_index", -1);
                sendBroadcast(new Intent("already_downloading").putExtra("already_downloading", downloading).putExtra("download_index", downloadingIndex));
            }
        }
        return START_STICKY;
    }
}
