/*
 * Serves queries over the catalog's product group list and picks out grade groups by a substring
 * test on the group name. The singleton is built from CatalogParser's groups, so it shares those
 * group objects and every item linked into them.
 */
package app.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ProductCollection;

public class GradeRepository {
    private static GradeRepository instance;

    private List groups;

    public GradeRepository(List groups) {
        this.groups = groups;
    }

    public static GradeRepository getInstance() {
        if (instance == null) {
            instance = new GradeRepository(CatalogParser.getInstance().getProductGroups());
        }
        return instance;
    }

    /**
     * Keeps, in list order, the groups whose name contains the lowercase text grade anywhere. The
     * match is case-sensitive.
     */
    public List getGradeGroups() {
        List grades = new ArrayList();
        Iterator<ProductCollection> i = this.groups.iterator();
        while(i.hasNext()) {
            ProductCollection group = i.next();
            if (!group.getName().contains("grade")) continue;
            grades.add(group);
        }
        return grades;
    }

    /**
     * Applies the same name filter as getGradeGroups and also drops groups whose hasPieces is
     * false.
     */
    public List getAvailableGradeGroups() {
        List availableGrades = new ArrayList();
        Iterator<ProductCollection> i = this.groups.iterator();
        while(i.hasNext()) {
            ProductCollection group = i.next();
            if (!group.getName().contains("grade")) continue;
            if (!group.hasPieces()) continue;
            availableGrades.add(group);
        }
        return availableGrades;
    }

    /**
     * Returns the first group whose name matches exactly, or null. A null groupId also yields
     * null, because equals is called on the group name.
     */
    public ProductCollection findGroupById(String groupId) {
        Iterator<ProductCollection> i = this.groups.iterator();
        while(i.hasNext()) {
            ProductCollection group = i.next();
            if (group.getName().equals(groupId)) return group;
        }
        return null;
    }

    /**
     * Returns the backing list itself, so callers' changes to it are seen here and by
     * CatalogParser.
     */
    public List getGroups() {
        return this.groups;
    }
}
