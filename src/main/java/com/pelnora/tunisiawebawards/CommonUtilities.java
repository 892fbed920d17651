package com.pelnora.tunisiawebawards;

import android.content.Context;
import android.content.Intent;

/**
 * Contains all configuration variables requires by your app
 * 
 * */
public final class CommonUtilities {
 
    // give your server registration url here
    static final String SERVER_URL = "http://www.contest.example/gcm/register.php";
 
    // Google Project Number
    static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Tag used on log messages.
     * */
    static final String TAG = "TWA";
 
    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
    static final String EXTRA_MESSAGE = "message";
 
 
    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
