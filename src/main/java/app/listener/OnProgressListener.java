/*
 * Single-method callback that is handed an int progress value.
 */
package app.listener;

public interface OnProgressListener {
    void onProgress(int progress);
}
