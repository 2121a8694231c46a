package com.lanbero.wordguess;

import android.content.Intent;

/**
 * Receives the activity results meant for SMS requests. No part of the game starts one, so no
 * result is acted on.
 */
public class SmsTool {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
