/*
 * Holds an app's name, url and title, set once by the constructor; there are no setters, so the
 * values never change after that.
 */
package app.model;

/**
 * Data structure for holding app information.
 */
public class AppInfo {
    private String name;
    private String url;
    private String title;

    public AppInfo(String name, String url, String title) {
        this.name = name;
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
