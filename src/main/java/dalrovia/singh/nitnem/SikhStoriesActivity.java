/*
 * The same list screen as its siblings, except that each tapped story opens in
 * ReadSikhStoryActivity itself.
 */
package dalrovia.singh.nitnem;

/**
 * Story list of the Sikh stories blog, read in ReadSikhStoryActivity.
 */
public class SikhStoriesActivity extends MotivationalStoryActivity {
    public SikhStoriesActivity() {
        blogId = "3888010892077515360";
        screenTitle = "Sikh Stories";
        readerClass = ReadSikhStoryActivity.class;
    }
}
