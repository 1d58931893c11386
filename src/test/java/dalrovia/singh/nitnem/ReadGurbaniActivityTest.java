/*
 * Checks that both index screens, the Raag list and the Shabad list, load five entries from the
 * test server. Tapping an entry must open ReadGurbaniActivity on that Ang, with the title, info
 * line and Gurmukhi, Punjabi and English lines the server gives, and an Ang the server lacks must
 * toast and close. read() takes the intent a screen started, checks that it targets the reader,
 * and waits until lines arrive or the reader finishes.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadGurbaniActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    ReadGurbaniActivity read(Intent intent) throws Exception {
        // Fails early if the tap started some other screen.
        assertEquals(ReadGurbaniActivity.class.getName(), intent.getComponent().getClassName());
        ReadGurbaniActivity reader = Robolectric.buildActivity(ReadGurbaniActivity.class, intent).setup().get();
        // Either outcome ends the wait, so the failure test returns instead of timing out.
        TestSupport.waitUntil(() -> reader.lines.size() > 0 || reader.isFinishing());
        return reader;
    }

    @Test
    public void raaganKaListOpensTheAngsLines() throws Exception {
        ActivityController<TatkraRaaganKaActivity> screen = Robolectric.buildActivity(TatkraRaaganKaActivity.class, TestSupport.tapMainMenu("Tatkra Raagan Ka"));
        // the loader ends before the UI thread runs, which alone fills the list
        TestSupport.joinWorkers(screen::create);
        TatkraRaaganKaActivity list = screen.get();
        ListView lv = list.findViewById(R.id.lv1);
        // No rows yet right after create: the worker has finished, but its result is still queued
        // for the UI thread.
        assertEquals(0, lv.getAdapter().getCount());
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 5);
        // Row 1 shows the title in tv1 and the Ang number in tv2.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("so dru", text(row, R.id.tv1));
        assertEquals("8", text(row, R.id.tv2));
        lv.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ReadGurbaniActivity reader = read(intent);
        assertEquals("so dru", reader.getSupportActionBar().getTitle().toString());
        assertEquals("AMg 8 (sRI gurU gRMQ swihb jI)", text(reader.getWindow().getDecorView(), R.id.tvinfo));
        ListView lines = reader.findViewById(R.id.lvFullShabad);
        assertEquals(2, lines.getAdapter().getCount());
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("so dru kyhw so Gru kyhw ijqu bih srb smwly ]", text(first, R.id.tvGurmukhi));
        assertEquals("auh dr qy Gr ikho ijhw hY", text(first, R.id.tvPunjabi));
        assertEquals("What is that door, what is that home, where You sit and care for all?", text(first, R.id.tvEnglish));
    }

    @Test
    public void shabdanKaListOpensTheAngsLines() throws Exception {
        TatkraShabdanKaActivity list = TestSupport.openFromMain("Tatkra Shabdan Ka");
        RecyclerView rv = list.findViewById(R.id.rv1);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        // A holder is created and bound by hand to reach position 4's views and click handler.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, 4);
        assertEquals("moqI q mMdr aUsrih", text(holder.itemView, R.id.tv1));
        assertEquals("14", text(holder.itemView, R.id.tv2));
        // The click listener sits on ll1 inside the row, not on the row itself.
        holder.itemView.findViewById(R.id.ll1).performClick();
        ReadGurbaniActivity reader = read(shadowOf(list).getNextStartedActivity());
        assertEquals("If I had a palace built of pearls, inlaid with jewels", reader.lines.get(0).english);
    }

    @Test
    public void unknownAngToastsAndCloses() throws Exception {
        // These extras name an Ang the test server has no lines for, so the reader shows the
        // network toast and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadGurbaniActivity.class)
                .putExtra("ch", 'G').putExtra("page_no", 2).putExtra("extra", "x");
        ReadGurbaniActivity reader = read(intent);
        assertTrue(reader.isFinishing());
        assertEquals("Network Problem, Try Again", ShadowToast.getTextOfLatestToast());
    }
}
