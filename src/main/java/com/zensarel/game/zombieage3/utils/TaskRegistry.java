/*
 * Holds a single map from int task types to ResultHandler objects. create must run before
 * getInstance returns anything but null, and each create replaces the instance and its map.
 */
package com.zensarel.game.zombieage3.utils;

import java.util.HashMap;

public class TaskRegistry {

    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;
    public static final int TYPE_ELEVEN = 11;
    public static final int TYPE_TWELVE = 12;
    public static final int TYPE_THIRTEEN = 13;
    private static TaskRegistry instance;
    private HashMap<Integer, ResultHandler> handlers;

    private TaskRegistry() {
    }

    public static TaskRegistry getInstance() {
        return instance;
    }

    private boolean initMap() {
        handlers = new HashMap<>();
        return true;
    }

    public static TaskRegistry create() {
        instance = new TaskRegistry();
        instance.initMap();
        return getInstance();
    }

    /**
     * Registering a type that is already present replaces its earlier handler.
     */
    public void register(int type, ResultHandler handler) {
        handlers.put(type, handler);
    }

    /**
     * Returns null for a type with no handler.
     */
    public ResultHandler get(int type) {
        return handlers.get(type);
    }

    public ResultHandler unregister(int type) {
        return handlers.remove(type);
    }
}
