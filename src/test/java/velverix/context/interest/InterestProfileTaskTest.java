package velverix.context.interest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
