/*
 * Stand-in for the map kit's Downloader (the kit is served by no registry): the one that sends
 * the map's requests, with the application's API key.
 */
package ru.yandex.yandexmapkit.net;

public class Downloader {

    private static Downloader current;
    private final String apiKey;

    public Downloader(String apiKey) {
        this.apiKey = apiKey;
        current = this;
    }

    /** The downloader made last, or null before one is made. */
    public static Downloader d() {
        return current;
    }

    /** Its API key, added to each request's query. */
    public static String g() {
        return current == null ? null : current.apiKey;
    }
}
