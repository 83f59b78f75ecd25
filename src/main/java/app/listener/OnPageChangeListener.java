/*
 * Single-method callback that is handed an int page value.
 */
package app.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page);
}
