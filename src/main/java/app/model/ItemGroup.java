/*
 * Pairs a key with a mutable list of pieces, which ItemGroupList fills directly through getPieces.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    private String key;
    private List pieces = new ArrayList();

    public ItemGroup() {}

    public String getKey() { return key; }
    public List getPieces() { return pieces; }
    public void setKey(String key) { this.key = key;}
}
