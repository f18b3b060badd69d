package velverix.context.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.context.interest.InterestScorerTest.install;
import static velverix.context.interest.InterestScorerTest.use;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InterestProfileTaskTest {

    @Test
    public void nullScorerSkipsEveryProfileAndTheTaskStillFinishes() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream traces = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(traces, true));
        InterestProfileTask task = new InterestProfileTask(null);
        try {
            task.execute();
        } finally {
            System.setErr(err);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // every one of the 21 profiles parses, then fails at its first scorer call
        assertEquals(21, traces.toString().split("java.lang.NullPointerException", -1).length - 1);
    }

    @Test
    public void musicUsageCountsForMusicLover() {
        Context context = RuntimeEnvironment.getApplication();
        // an unlisted player: only its day of music use can lift MusicLover to its cutoff, 0.5
        install(context, "org.example.player", ApplicationInfo.CATEGORY_AUDIO);
        use(context, "org.example.player", 12000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new InterestProfileTask(new InterestScorer(context)).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag(InterestScorer.TAG).stream().anyMatch(item -> item.msg.startsWith("MusicLover ")));
    }
}
