/*
 * Keeps pieces of a named list grouped by their level string, creating groups on demand.
 */
package app.model;

import app.util.GroupOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemGroupList {
    private String name;
    private List groups = new ArrayList();

    public ItemGroupList() {}

    /**
     * Finds the group whose key equals the piece's level, or creates one and re-sorts all groups
     * with GroupOrder's comparator. The piece is then added and that group is re-sorted by piece
     * number and name, so both orders hold after every call.
     */
    public void addPiece(Piece item) {
        ItemGroup groupNeedsPiece = null;
        Iterator groupsIt = groups.iterator();
        while (groupsIt.hasNext()) {
            ItemGroup group = (ItemGroup) groupsIt.next();
            if (group.getKey().equals(item.getLevel())) {
                groupNeedsPiece = group;
                break;
            }
        }

        if (groupNeedsPiece == null) {
            groupNeedsPiece = new ItemGroup();
            groupNeedsPiece.setKey(item.getLevel());
            groups.add(groupNeedsPiece);

            Collections.sort(groups, GroupOrder.comparator());
        }

        groupNeedsPiece.getPieces().add(item);
        Collections.sort(groupNeedsPiece.getPieces(), new PieceComparator());
    }

    public String getName() {return name;}
    public List getGroups() {return groups;}
    public void setName(String name) {this.name = name;}
}
