package app.prefs;

import android.content.SharedPreferences;

/**
 * The "AccountPrefs" preferences with one pending editor: call edit(), put values through editor,
 * then apply() or commit().
 */
public class PreferenceEditor {

    public SharedPreferences preferences;

    public SharedPreferences.Editor editor;

    public PreferenceEditor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Creates the editor when there is none yet; later calls keep the pending one.
     */
    public void edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public boolean commit() {
        if (editor != null) {
            boolean done = editor.commit();
            editor = null;
            return done;
        }
        return false;
    }
}
