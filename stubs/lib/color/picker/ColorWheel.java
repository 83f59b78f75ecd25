// Stand-in for the colour picker library's ColorWheel: holds the wheel styles the dialog offers.
package lib.color.picker;

public class ColorWheel {

    public enum ColorDialogStyle {
        // Swatches set as petals around the chosen colour.
        FLOWER
    }
}
