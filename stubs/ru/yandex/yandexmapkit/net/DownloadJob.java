/*
 * Stand-in for the map kit's DownloadJob (the kit is served by no registry): one HTTP request
 * that unnamed.DownloadWorker sends, and its reply.
 */
package ru.yandex.yandexmapkit.net;

public class DownloadJob {

    /** The kind; Integer.MIN_VALUE holds the other jobs back until it is done. */
    public int a;
    public String b;
    /** 1 sends d as a POST body. */
    public int c;
    public byte[] d;
    /** The reply's HTTP status and body. */
    public int e;
    public byte[] f;
    /** The tries that failed; the worker drops the job at 4. */
    public int h;
    /** When the job is due, and the wait before a retry, in milliseconds. */
    public long j;
    public long k = 1000;

    public DownloadJob(int kind, String url) {
        a = kind;
        b = url;
    }

    /** Whether an equal job may stay queued beside this one. */
    public boolean a() {
        return false;
    }

    /** Takes the reply: done on 200, otherwise one more failed try. */
    public boolean b() {
        if (e == 200) {
            return true;
        }
        h++;
        return false;
    }

    /** 1 puts the job at the front of the queue. */
    public int getPriority() {
        return 0;
    }
}
