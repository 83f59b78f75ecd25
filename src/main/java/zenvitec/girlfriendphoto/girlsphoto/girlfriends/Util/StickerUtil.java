/*
 * Declares only a callback interface, with no state or behaviour of its own.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

/**
 * Holds the listener that a StickerView calls when it is touched, before it shows its own controls.
 */
public class StickerUtil {

    public interface ControlHideListener {
        void onHideControls();
    }
}
