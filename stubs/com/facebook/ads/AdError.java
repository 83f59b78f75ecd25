// Stand-in for Facebook Audience Network's AdError: the type passed to onError.
package com.facebook.ads;

public class AdError {
}
