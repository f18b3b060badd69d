package velverix.context.interest;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher: each start scores the built-in interest profiles in a new task. It shows
 * nothing; the interests found are in the scorer's log.
 */
public class InterestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InterestProfileTask(new InterestScorer(this)).execute();
    }
}
