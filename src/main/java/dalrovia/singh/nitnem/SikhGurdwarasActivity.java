/*
 * Pure configuration of blog, screen title and reader class; all list behaviour is inherited from
 * MotivationalStoryActivity.
 */
package dalrovia.singh.nitnem;

/**
 * Post list of the Sikh Gurdwaras blog, read in DetailSikhGurdwaraActivity.
 */
public class SikhGurdwarasActivity extends MotivationalStoryActivity {
    public SikhGurdwarasActivity() {
        blogId = "BLOG_ID";
        screenTitle = "Sikh Gurdwaras";
        readerClass = DetailSikhGurdwaraActivity.class;
    }
}
