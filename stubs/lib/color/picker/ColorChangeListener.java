// Stand-in for the colour picker library's ColorChangeListener: told each colour the user picks.
package lib.color.picker;

public interface ColorChangeListener {

    void onColorChanged(int color);
}
