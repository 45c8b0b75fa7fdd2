/*
 * Collects AutoCloseable objects, some keyed and some not, and closes them when closeAll first
 * runs. Keyed entries close before the unkeyed set, each group in insertion order, and a failure
 * in one close does not stop the rest.
 */
package app.closeable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CloseableRegistry
{
    private final LockObject lock;
    private volatile boolean closed;
    private final Map closeablesByKey;
    private final Set closeables;

    public CloseableRegistry()
    {
        this.lock = new LockObject();
        this.closeablesByKey = new LinkedHashMap();
        this.closeables = new LinkedHashSet();
    }

    /**
     * Null entries are skipped, and any exception thrown by close is swallowed.
     */
    private final void closeQuietly(AutoCloseable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
                // closed quietly: the remaining closeables are still closed
            }
        }
    }

    public final void closeAll()
    {
        // Once the flag is set, later calls return at once without taking the lock.
        if (this.closed)
            return;
        this.closed = true;
        synchronized (this.lock)
        {
            Iterator iterator = this.closeablesByKey.values().iterator();
            while (iterator.hasNext())
                closeQuietly((AutoCloseable)iterator.next());
            iterator = this.closeables.iterator();
            while (iterator.hasNext())
                closeQuietly((AutoCloseable)iterator.next());
            this.closeables.clear();
        }
    }
}
