/*
 * Close task that starts the given intent from the activity, for a result when a request code is
 * set, and then optionally finishes the activity.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;

public class StartActivityTask implements CloseTask{

    private Activity activity;
    private Intent intent;
    private Integer requestCode = null;
    private boolean finishAfter;

    public StartActivityTask(Activity activity, Intent intent, Integer requestCode, boolean finishAfter) {
      this.activity = activity;
      this.intent = intent;
      this.requestCode = requestCode;
      this.finishAfter = finishAfter;
    }

    @Override
    public void run() {
      // A null request code selects plain startActivity. In both branches finish is called after
      // the start, so the new activity is launched before this one finishes.
      if (requestCode != null){
        activity.startActivityForResult(intent, requestCode);
        if (finishAfter)
          activity.finish();
      } else {
        activity.startActivity(intent);
        if (finishAfter)
          activity.finish();
      }
    }
}
