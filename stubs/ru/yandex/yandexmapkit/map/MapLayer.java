/*
 * Stand-in for the map kit's MapLayer (the kit is served by no registry): one layer of the
 * startup config's map_layers, as unnamed.MapConfigParser reads it.
 */
package ru.yandex.yandexmapkit.map;

public class MapLayer {

    public final String request;
    public final int id;
    public final String name;
    public final int version;
    public final boolean service;
    public final int sizeInPixels;
    public final boolean allowsNightMode;

    public MapLayer(String request, int id, String name, int version, boolean service, int sizeInPixels,
            boolean allowsNightMode) {
        this.request = request;
        this.id = id;
        this.name = name;
        this.version = version;
        this.service = service;
        this.sizeInPixels = sizeInPixels;
        this.allowsNightMode = allowsNightMode;
    }
}
