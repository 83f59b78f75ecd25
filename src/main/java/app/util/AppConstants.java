package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.CustomTypefaceSpan;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.FontLoader;

/**
 * Static app settings, plus helpers for fonts and shared preferences.
 */
public class AppConstants {

    //Replace with your app name
    public static String appName = "Girl Friend Photo Editor";
    //Replace with your app title
    public static String appTitle = "Girl Friend Photo Editor";
    public static boolean promoEnabled = true;


    //Replace with your app url on playstore
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.photoeditor&hl=en";

    //Replace with your server gcm store url
    public static String gcmStoreUrl = "http://push.example/service/storeGCM/example_developer";

    //Replace with your developer play store url
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";

    //Replace with your app blog url
    public static String blogUrl = "https://blog.example/";

    //Replace with your app id on server
    public static int appId = 0;

    /**
     * Static fields shared across the app. Each holds its last assigned value for as long as the
     * process lives.
     */
    public static String pushToken;
    public static Bitmap cachedBitmap;
    public static String savedImagePath;

    /**
     * Reads the font from the asset root, not from the fonts folder that createStyledTitle uses.
     * Every call creates a new Typeface.
     */
    public static Typeface loadJosefinFont(Context context){
        return Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
    }

    /**
     * The span covers the whole title, from 0 to title.length().
     */
    public static SpannableString createStyledTitle(Activity activity,String title){
        SpannableString styledTitle = new SpannableString(title);
        Typeface typeface = FontLoader.loadTypeface(activity.getAssets(), "fonts/avenirLTStd-Light.ttf");
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        styledTitle.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledTitle;
    }

    /**
     * All the pref helpers here use one file named after the package, opened in private mode. apply()
     * writes the change in the background.
     */
    public static void savePrefInt(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public static void savePrefBoolean(Context context, String key, boolean value){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getPrefBoolean(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        return pref.getBoolean(key,false);
    }

    /**
     * A missing key reads as 1, not 0.
     */
    public static int getPrefInt(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        return pref.getInt(key,1);
    }
}
