package velverix.context.interest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velverix.context.interest.InterestScorerTest.install;
import static velverix.context.interest.InterestScorerTest.use;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {

    @Test
    public void startScoresTheProfilesOnTheDevicesAppsAndUsage() {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // two MovieBuff apps: 1 - 0.41^2 = 0.83 reaches 0.60
        install(context, "com.imdb.mobile", ApplicationInfo.CATEGORY_VIDEO);
        install(context, "com.netflix.mediaclient", ApplicationInfo.CATEGORY_VIDEO);
        // one Traveller app: 0.55 stays below 0.56
        install(context, "com.ubercab", ApplicationInfo.CATEGORY_MAPS);
        // a news app, listed and of the news category, used for most of the day's time:
        // NewsFollower's mean passes its second cutoff, 0.8
        install(context, "com.nytimes.android", ApplicationInfo.CATEGORY_NEWS);
        use(context, "com.nytimes.android", 3000);
        use(context, "com.ubercab", 1000);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(InterestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(InterestScorer.TAG))
            found.add(item.msg.split(" ")[0]);
        assertEquals(List.of("MovieBuff", "NewsJunkie"), found);
    }
}
