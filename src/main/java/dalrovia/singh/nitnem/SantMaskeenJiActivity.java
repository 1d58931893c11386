/*
 * Sets only the blog, title and reader class; listing and opening posts come from
 * MotivationalStoryActivity.
 */
package dalrovia.singh.nitnem;

/**
 * Post list of the Sant Maskeen Ji blog, read in ReadSantMaskeenJiActivity.
 */
public class SantMaskeenJiActivity extends MotivationalStoryActivity {
    public SantMaskeenJiActivity() {
        blogId = "YOUR_BLOG_ID";
        screenTitle = "Sant Maskeen Ji";
        readerClass = ReadSantMaskeenJiActivity.class;
    }
}
