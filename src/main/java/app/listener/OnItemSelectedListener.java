/*
 * Callback receiving a chosen item's position; the asset fragments turn it into a sticker.
 */
package app.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int pos);
}
