/*
 * Only the blog id differs from ReadSikhStoryActivity; every step of fetching and showing a post
 * is inherited.
 */
package dalrovia.singh.nitnem;

/**
 * ReadSikhStoryActivity reading from the motivational stories blog.
 */
public class ReadMotivationalStoryActivity extends ReadSikhStoryActivity {
    public ReadMotivationalStoryActivity() {
        blogId = "2220160392913253289";
    }
}
