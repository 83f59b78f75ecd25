/*
 * Single-method callback that is handed an item's int position.
 */
package app.listener;

public interface OnItemTapListener {
    void onItemTap(int pos);
}
