/*
 * A static helper with no instances; popBackStack removes the top destination from the navigation
 * back stack.
 */
package com.hd.videoplayer;

import androidx.navigation.NavController;

/**
 * Back on the video screen (MainActivity.onBackPressed): returns to the folder screen.
 */
final class PlayerBackHandler {

    private PlayerBackHandler() {
    }

    static void handle(NavController navController) {
        navController.popBackStack();
    }
}
