package pelrevo.smartlife.app.instructions;

/**
 * One tutorial page: title, text and a drawable id, 0 for a page without an image.
 */
public class InstructionPageData {
    private final String title;
    private final String text;
    private final int imageResId;

    public InstructionPageData(String title, String text, int imageResId) {
        this.title = title;
        this.text = text;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getImageResId() {
        return imageResId;
    }
}
