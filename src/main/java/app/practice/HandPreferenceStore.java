package app.practice;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.ExamLevel;

import java.util.List;

/**
 * Hands are built once, at construction. The choice is stored by label, not by index.
 */
public class HandPreferenceStore implements SelectionStore {

    // Keep track of the selected hand
    private static final String PREFERENCE_KEY = "org.ixvatec.flutepracticepartner.HANDS_PREFERENCE";
    private List hands;
    private Context context;

    public HandPreferenceStore(Context context) {
        this.context = context;
        loadHands();
    }

    public void saveSelectedHand(ExamLevel hand) {
        // The same constant names both the preferences file and the key inside it.
        SharedPreferences prefs = this.context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Save the name of the hand as the key
        editor.putString(PREFERENCE_KEY, hand.getLabel()).commit();
    }

    public ExamLevel getSelectedHand() {
        ExamLevel selectedHand = null;
        SharedPreferences prefs = this.context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

        // Get the hand name from the preference store
        String handName = prefs.getString(PREFERENCE_KEY, null);
        if (handName == null) {
            // Default to the first hand in the hand list if no preference was retrieved
            selectedHand = (ExamLevel) getHands().get(0);
        } else {
            // Attempt to find the preferred hand
            selectedHand = findHandByName(handName);
        }

        return selectedHand;
    }

    public ExamLevel findHandByName(String handName) {
        ExamLevel selectedHand = null; // Not found

        // Iterate over the list of hands until a match is found
        for (Object hand : this.hands) {
            // Case-insensitive; the first matching label wins.
            if (((ExamLevel) hand).getLabel().equalsIgnoreCase(handName)) {
                selectedHand = (ExamLevel) hand;
                break;
            }
        }

        return selectedHand;
    }

    private void loadHands() {
        // Load list of hands
        this.hands = DefaultTrackList.createDefaultHands(context.getResources());
    }

    public List getHands() {
        return this.hands;
    }
}
