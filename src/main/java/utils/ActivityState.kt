package utils

import android.app.Activity

object ActivityState {

    /**
     * @return true when the activity exists and is neither finishing nor destroyed, so a dialog
     * can still be shown on it
     */
    fun isAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
