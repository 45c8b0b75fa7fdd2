/*
 * Contract for listing the hands and for saving or reading back the selected one.
 */
package app.practice;

import app.model.ExamLevel;

import java.util.List;

public interface SelectionStore {

    void saveSelectedHand(ExamLevel hand);

    List getHands();

    ExamLevel getSelectedHand();
}
