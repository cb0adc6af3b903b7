/*
 * Holds one tip for the overlay canvas: the view being pointed at, the view that describes it, and
 * optionally an alternate icon resource and an arrow color. The two Path fields are left null by
 * every constructor and are filled only through their setters.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.graphics.Path;
import android.view.View;

public class ViewTip {
    private View view;
    private View description;
    private Path path;
    private Path triangle;
    /**
     * Stays 0 when the constructor used takes no icon resource.
     */
    private int instructionIcon;
    /**
     * Null unless given; stored as a color string such as "#2effc0".
     */
    private String arrowColor;

    public ViewTip(View view, View description) {
        this.view = view;
        this.description = description;
    }

    public ViewTip(View view, View description, String arrowColor) {
        this.view = view;
        this.description = description;
        this.arrowColor = arrowColor;
    }

    public ViewTip(View view, View description, int alternateIconResource) {
        this.view = view;
        this.description = description;
        this.instructionIcon = alternateIconResource;
    }

    /**
     * Sets the same fields as the other constructors; the order of the assignments has no effect.
     */
    public ViewTip(View view, View description, int alternateIconResource, String arrowColor) {
        this.arrowColor = arrowColor;
        this.view = view;
        this.description = description;
        this.instructionIcon = alternateIconResource;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getDescription() {
        return description;
    }

    public void setDescription(View description) {
        this.description = description;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getTriangle() {
        return triangle;
    }

    public void setTriangle(Path triangle) {
        this.triangle = triangle;
    }

    public int getInstructionIcon() {
        return instructionIcon;
    }

    public void setInstructionIcon(int instructionIcon) {
        this.instructionIcon = instructionIcon;
    }

    public String getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(String arrowColor) {
        this.arrowColor = arrowColor;
    }
}
