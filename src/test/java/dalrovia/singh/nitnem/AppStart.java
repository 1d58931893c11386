/*
 * Runs under Robolectric's native graphics mode, so drawing the decor view into a bitmap produces
 * real pixels. The window is given an exact size by hand, the main looper is run so the list binds
 * its rows, and then the rows are read and the screen is drawn.
 */
package dalrovia.singh.nitnem;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host that starts the app (not part of the test run): the stand-in server, then MainActivity;
 * prints the menu entries the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at 1080 by 3200 pixels gives the window a size. Without it, the
        // decor view has no size and nothing would be drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 3200);
        // Running the queued main-looper work lets the RecyclerView create and bind its rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv1);
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        // Only rows that the RecyclerView has laid out are its children, so only entries that fit
        // within the 3200-pixel height are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitleEnglish)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tvDescription)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 3200, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
