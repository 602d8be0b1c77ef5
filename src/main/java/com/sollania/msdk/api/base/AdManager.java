package com.sollania.msdk.api.base;

import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.NoFillAdController;

/**
 * Entry point of the msdk: hands out the AdController each ad slot loads through.
 */
public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Each caller gets its own controller, so the interaction listener one screen sets does not
     * replace another screen's.
     */
    public AdController getController() {
        return new NoFillAdController();
    }
}
