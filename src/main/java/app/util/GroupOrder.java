package app.util;

import java.util.Comparator;

import app.model.ItemGroup;

public class GroupOrder {

    // Orders groups by key, a null or empty key first
    public static Comparator comparator() {
        return new Comparator<ItemGroup>() {
            @Override
            public int compare(ItemGroup a, ItemGroup b) {
                String x = a.getKey() == null ? "" : a.getKey();
                String y = b.getKey() == null ? "" : b.getKey();
                return x.compareTo(y);
            }
        };
    }
}
