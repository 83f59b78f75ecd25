/*
 * Holds a single static list shared by every caller; nothing here stores it, so it is empty again
 * in a new process.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import java.util.ArrayList;

/**
 * Paths of the pictures saved by the editor in this process, newest last.
 */
public class My_Creation_Activity {
    public static ArrayList<String> savedImagePaths = new ArrayList<>();
}
