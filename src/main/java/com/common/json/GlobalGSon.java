/*
 * Lazily creates one shared Gson on first call; synchronization stops two concurrent first calls
 * from each creating one.
 */
package com.common.json;

import com.google.gson.Gson;

public class GlobalGSon {

    private static Gson instance;

    public synchronized static Gson getInstance() {
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }

    private GlobalGSon() {

    }

}
