// Stand-in for the colour picker library's ColorDialogOkListener: told the chosen colour when the
// dialog's positive button is pressed.
package lib.color.picker.builder;

import android.content.DialogInterface;

public interface ColorDialogOkListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
