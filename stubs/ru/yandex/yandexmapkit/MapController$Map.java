/*
 * Stand-in for the map kit's running map (the kit is served by no registry): whether a frame is
 * due, and the queue of map actions that unnamed.MapActionDispatcher hands to the listeners.
 */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.MapAction;
import unnamed.MapActionDispatcher;

public class MapController$Map {

    /** The map is stopped. */
    public volatile boolean f = true;
    /** Lock of the action queue r. */
    public final Object t = new Object();
    /** Lock of the listeners q. */
    public final Object s = new Object();
    public final LinkedList r = new LinkedList();
    /** The OnMapListeners. */
    public final List q = new ArrayList();
    private volatile boolean frameDue;

    /** Says whether a frame is due, and takes it. */
    public boolean h() {
        boolean due = frameDue;
        frameDue = false;
        return due;
    }

    void repaint() {
        frameDue = true;
    }

    /** Queues the action for the listeners while the map runs. */
    void post(MapAction action) {
        synchronized (t) {
            if (!f) {
                r.add(action);
                t.notifyAll();
            }
        }
    }

    void start() {
        synchronized (t) {
            if (!f) {
                return;
            }
            f = false;
        }
        Thread dispatcher = new Thread(new MapActionDispatcher(this), "ymm-actions");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    void stop() {
        synchronized (t) {
            f = true;
            r.clear();
            t.notifyAll();
        }
    }
}
