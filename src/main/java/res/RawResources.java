/*
 * Exposes the raw catalog resource id as CATALOG.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class RawResources {
    public static final int CATALOG = R.raw.catalog;
}
