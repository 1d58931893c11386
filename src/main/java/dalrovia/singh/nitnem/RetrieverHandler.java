/*
 * Passes stream metadata from messages to a MetadataListener on the handler's thread, and tags
 * each call with the stream URL given at construction. ACTION_HEADERS reads five header-value
 * lists from the message Bundle and hands them to onNewHeaders. ACTION_METADATA hands msg.obj,
 * cast to String, to onNewStreamTitle. The listener is held weakly, so once it has been
 * garbage-collected, messages are dropped instead of keeping it alive.
 */
package dalrovia.singh.nitnem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class RetrieverHandler extends Handler
{
    public static final int ACTION_METADATA = 0;
    public static final int ACTION_HEADERS = 1;

    private WeakReference<MetadataListener> ref;

    private String mUrlString;

    public RetrieverHandler(String urlString,MetadataListener listener)
    {
        this.mUrlString = urlString;
        this.ref = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        MetadataListener listener = this.ref.get();
        if (listener != null)
        {
            switch (msg.what)
            {
                case ACTION_HEADERS:
                    Bundle data = msg.getData();
                    // getStringArrayList returns null for a missing key, so the listener may
                    // receive null for any of these lists.
                    ArrayList<String> icyNameList = data.getStringArrayList("icy-name");
                    ArrayList<String> icyDescList = data.getStringArrayList("icy-description");
                    ArrayList<String> icyBrList = data.getStringArrayList("icy-br");
                    ArrayList<String> icyGenreList = data.getStringArrayList("icy-genre");
                    ArrayList<String> iceAudioInfoList = data.getStringArrayList("ice-audio-info");
                    listener.onNewHeaders(this.mUrlString, icyNameList, icyDescList, icyBrList, icyGenreList, iceAudioInfoList);
                    break;
                case ACTION_METADATA:
                    // obj must be a String or null; a null reaches the listener as a null title.
                    String streamTitle = (String) msg.obj;
                    listener.onNewStreamTitle(this.mUrlString, streamTitle);
                    break;
            }
        }
    }
}
