/*
 * Callback that ShopController.refresh calls with GradeRepository's groups after it updates
 * products.
 */
package shop;

import java.util.List;

public interface GroupsListener {

    void onGroupsChanged(List groups);
}
