/*
 * Runs queued download jobs one at a time on a single background thread. enqueue starts that
 * thread on demand, and the thread ends once the queue stays empty. The queue list holds the data
 * and also serves as the lock: enqueue, cancelAll and getThread notify on it to wake the worker,
 * and run waits on it between jobs. A job becomes eligible once its j time is in the past; enqueue
 * sets j to 0, and a failed job has j pushed forward so it is retried later.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;

public final class DownloadWorker implements Runnable
{
    /**
     * Set by stop or cancelAll and never cleared in this class, so once set, enqueue ignores every
     * later job.
     */
    private boolean cancelled;

    /**
     * Jobs in service order, with priority 1 jobs at the front; it is also the monitor for every
     * wait and notify.
     */
    private final ArrayList queue;

    /**
     * Null when no worker runs; set in enqueue and cleared in run, both under the queue lock.
     */
    private Thread thread;

    // while false, only jobs with a == Integer.MIN_VALUE are taken from the queue
    private boolean regularJobsAllowed;

    private Downloader downloader;

    /**
     * Returns the first job in list order whose j is before now, or null. While regular jobs are
     * blocked it skips every job whose a is not Integer.MIN_VALUE, so a queue holding only such
     * jobs returns null even when they are due. For example, with [A with j 0, B with j now+5000]
     * it returns A.
     */
    private DownloadJob nextJob()
    {
        synchronized (queue)
        {
            long now = System.currentTimeMillis();
            if (queue.isEmpty())
            {
                return null;
            }
            if (!regularJobsAllowed)
            {
                for (Iterator iterator = queue.iterator(); iterator.hasNext();)
                {
                    DownloadJob job = (DownloadJob)iterator.next();
                    if (job.a == Integer.MIN_VALUE && job.j < now)
                    {
                        return job;
                    }
                }
            } else
            {
                int size = queue.size();
                for (int i = 0; i < size; i++)
                {
                    DownloadJob job = (DownloadJob)queue.get(i);
                    if (job.j < now)
                    {
                        return job;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The lock is reentrant, so nextJob's own synchronized block nests inside this one without
     * deadlock.
     */
    private boolean checkJob()
    {
        synchronized (queue)
        {
            return nextJob() != null;
        }
    }

    /**
     * Only raises the flag. Queued jobs stay in place, and the worker keeps serving jobs that are
     * already due; it leaves the first time none is due, possibly after waiting out a pending
     * wait.
     */
    public void stop()
    {
        cancelled = true;
    }

    public DownloadWorker(Downloader downloader)
    {
        this.downloader = downloader;
        queue = new ArrayList();
        // Regular jobs are served from the start only when Downloader.d() returns non-null.
        regularJobsAllowed = Downloader.d() != null;
    }

    public void enqueue(DownloadJob job)
    {
        if (cancelled)
        {
            return;
        }
        synchronized (queue)
        {
            // Enqueuing an Integer.MIN_VALUE job blocks every other job until an Integer.MIN_VALUE
            // job leaves the queue after its attempt.
            if (job.a == Integer.MIN_VALUE)
            {
                regularJobsAllowed = false;
            }
            // A job that is already queued is moved to its new position rather than duplicated,
            // unless a() is true, in which case it is added a second time.
            if (queue.contains(job) && !job.a())
            {
                queue.remove(job);
            }
            // Resetting j makes the job due at once, even if it was waiting out a retry delay.
            job.j = 0L;
            if (job.getPriority() == 1)
            {
                queue.add(0, job);
            } else
            {
                queue.add(job);
            }
            // A live worker is only woken; otherwise a new thread is started.
            if (thread != null && thread.isAlive())
            {
                queue.notifyAll();
            } else
            {
                thread = new Thread(this);
                thread.setName("ymm-downloader-data");
                thread.start();
            }
        }
    }

    /**
     * Unlike stop, this drops every queued job and wakes the worker, which then finds the queue
     * empty and exits.
     */
    public void cancelAll()
    {
        cancelled = true;
        synchronized (queue)
        {
            queue.clear();
            queue.notifyAll();
        }
    }

    /**
     * Wakes a waiting worker so it rechecks the queue. The thread field is read outside the lock
     * and may be null.
     */
    public Thread getThread()
    {
        synchronized (queue)
        {
            queue.notifyAll();
        }
        return thread;
    }

    @Override
    public void run()
    {
        try
        {
outer:
            while (!cancelled)
            {
                // Runs jobs back to back and returns to the cancelled check only after a wait that
                // leaves jobs in the queue.
                while (true)
                {
                    if (!checkJob())
                    {
                        synchronized (queue)
                        {
                            // Rechecking under the lock keeps a notify sent by enqueue between the
                            // first check and the wait from being lost.
                            if (!checkJob() && !cancelled)
                            {
                                try
                                {
                                    // With an empty queue it waits up to 60 seconds for enqueue;
                                    // with jobs queued but none due, it polls every 500 ms until a
                                    // retry time passes.
                                    queue.wait(queue.isEmpty() ? 60000L : 500L);
                                }
                                catch (Exception exception) { }
                            }
                            // Any queued job, due or not, keeps the thread alive.
                            if (!queue.isEmpty())
                            {
                                continue outer;
                            }
                            // nothing left to download: the thread ends, and a later enqueue
                            // sees no thread and starts a new one
                            thread = null;
                        }
                        return;
                    }
                    // nextJob can still return null if the queue changed after checkJob; the loop
                    // then simply checks again.
                    DownloadJob job = nextJob();
                    if (job != null)
                    {
                        HttpURLConnection connection = null;
                        InputStream in = null;
                        OutputStream out = null;
                        try
                        {
                            // Jobs whose h is 4 or more make no request and are removed below.
                            if (job.h < 4)
                            {
                                StringBuilder builder = new StringBuilder(job.b);
                                // The key is added only when the URL already has a query string
                                // after its first character, so it joins with &: path?x=1 becomes
                                // path?x=1&api_key= followed by the key.
                                if (downloader != null && Downloader.g() != null && builder.indexOf("?") > 0)
                                {
                                    builder.append("&api_key=").append(Downloader.g());
                                }
                                connection = (HttpURLConnection)(new URL(builder.toString())).openConnection();
                                connection.setConnectTimeout(30000);
                                connection.setReadTimeout(30000);
                                // When c is 1 and d is non-empty, d is sent as the request body,
                                // and setDoOutput makes HttpURLConnection use POST. The buffer is
                                // sized to the body, so the body goes out in one write.
                                if (job.c == 1 && job.d != null && job.d.length > 0)
                                {
                                    connection.setDoOutput(true);
                                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=edge_here");
                                    out = new BufferedOutputStream(connection.getOutputStream(), job.d.length);
                                    out.write(job.d);
                                    out.flush();
                                }
                                // The status code is stored in e whatever its value, and only a
                                // 500 skips reading the body. Other error codes make
                                // getInputStream throw, which ends the try with f unchanged.
                                if ((job.e = connection.getResponseCode()) != 500)
                                {
                                    in = new BufferedInputStream(connection.getInputStream(), 8000);
                                    job.f = AppUtils.readAllBytes(in);
                                }
                            }
                        }
                        catch (Throwable throwable)
                        {
                            // a failed job is rescheduled or dropped below
                        }
                        // Streams and the connection are closed whether or not the request failed,
                        // since the catch above swallowed any error.
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException ioexception) { }
                        }
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException ioexception) { }
                        }
                        if (connection != null)
                        {
                            connection.disconnect();
                        }
                        try
                        {
                            // A job stays queued for a retry when h is below 4 and b() returns
                            // false; every other job leaves the queue.
                            if (job.h < 4 && !job.b())
                            {
                                // keep the job queued and retry it after job.k milliseconds
                                job.j = System.currentTimeMillis() + job.k;
                                try
                                {
                                    Thread.sleep(10L);
                                }
                                catch (Exception exception) { }
                            } else
                            {
                                // Finishing an Integer.MIN_VALUE job lets regular jobs through
                                // again.
                                if (job.a == Integer.MIN_VALUE)
                                {
                                    regularJobsAllowed = true;
                                }
                                synchronized (queue)
                                {
                                    queue.remove(job);
                                }
                            }
                        }
                        catch (Throwable throwable) { }
                        // Short pause between jobs; a retried job also gets the sleep above, about
                        // 20 ms in total.
                        try
                        {
                            Thread.sleep(10L);
                        }
                        catch (Exception exception) { }
                    }
                }
            }
        }
        catch (Exception exception) { }
        catch (Error error) { }
        finally
        {
            // Cleared under the lock so enqueue sees either a live thread or null, and then starts
            // a new one. A thread that enqueue already replaced leaves the new one in place.
            synchronized (queue)
            {
                if (thread == Thread.currentThread())
                {
                    thread = null;
                }
            }
        }
    }
}
