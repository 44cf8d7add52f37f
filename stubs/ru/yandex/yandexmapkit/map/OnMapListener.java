/*
 * Stand-in for the map kit's OnMapListener (the kit is served by no registry): told of each move
 * and zoom of the map by unnamed.MapActionDispatcher.
 */
package ru.yandex.yandexmapkit.map;

import unnamed.MapAction;

public interface OnMapListener {

    void onMapActionEvent(MapAction action);
}
