/*
 * Configures the shared list screen with this blog, its title and the reader class that opens a
 * tapped article.
 */
package dalrovia.singh.nitnem;

/**
 * Article list of the Sikh history blog, read as cards in ReadSikhHistoryCardsActivity.
 */
public class SikhArticlesActivity extends MotivationalStoryActivity {
    public SikhArticlesActivity() {
        blogId = "5773493296780810556";
        screenTitle = "Sikh Articles";
        readerClass = ReadSikhHistoryCardsActivity.class;
    }
}
