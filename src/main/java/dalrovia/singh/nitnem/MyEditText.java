/*
 * A text field that reports it is not a text editor, so the system keyboard does not attach to it.
 */
package dalrovia.singh.nitnem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
