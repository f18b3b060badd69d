package velverix.context.interest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class InterestScorerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final InterestScorer scorer = new InterestScorer(context);

    static void install(Context context, String packageName, int category) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.category = category;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    static void use(Context context, String packageName, long seconds) {
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000)
                        .setTotalTimeInForeground(seconds * 1000).build());
    }

    private static JSONArray json(String text) throws Exception {
        return new JSONArray(text);
    }

    private double appScore(String appsCatA, String appTopCategory, int appLimit) throws Exception {
        double[] scores = scorer.getAppScores(json("[\"Any\"]"), 0.9, json(appsCatA), 0.5, json("[\"b.one\"]"), 0.4,
                json(appTopCategory), 0.8, appLimit);
        assertEquals(0.9, scores[1], 0);
        return scores[0];
    }

    @Test
    public void appScoresCountListedAppsUpToTheLimit() throws Exception {
        install(context, "a.one", ApplicationInfo.CATEGORY_UNDEFINED);
        install(context, "a.two", ApplicationInfo.CATEGORY_UNDEFINED);
        install(context, "a.three", ApplicationInfo.CATEGORY_UNDEFINED);
        assertEquals(0, appScore("[]", "[]", 3), 1e-9);
        assertEquals(0.75, appScore("[\"a.one\", \"a.two\", \"a.one\", \"not.installed\"]", "[]", 3), 1e-9);
        assertEquals(0.75, appScore("[\"a.one\", \"a.two\", \"a.three\"]", "[]", 2), 1e-9);
        install(context, "b.one", ApplicationInfo.CATEGORY_UNDEFINED);
        assertEquals(1 - 0.5 * 0.6, appScore("[\"a.one\"]", "[]", 3), 1e-9);
    }

    @Test
    public void appTopCategoryMatchesTheStartOfTheCategoryTitle() throws Exception {
        install(context, "n.one", ApplicationInfo.CATEGORY_NEWS);
        install(context, "g.one", ApplicationInfo.CATEGORY_GAME);
        assertEquals(0.8, appScore("[]", "[\"news\"]", 3), 1e-9);
        assertEquals(0, appScore("[]", "[\"magazines\", \"sports\"]", 3), 1e-9);
    }

    @Test
    public void usageShareGivesTheValueAndCategoryTimeTheWeight() throws Exception {
        JSONArray times = json("[300, 800, 1500, 3000, 6000, 12000]");
        JSONArray values = json("[[0.02, 0.3], [0.05, 0.4], [0.1, 0.6], [0.12, 0.75], [0.18, 1.0]]");
        JSONArray news = json("[\"News & Magazines\"]");
        assertArrayEquals(new double[] {0, 0}, scorer.getUsageScores(news, "", times, values), 0);

        install(context, "n.one", ApplicationInfo.CATEGORY_NEWS);
        install(context, "g.one", ApplicationInfo.CATEGORY_GAME);
        use(context, "n.one", 1000);
        use(context, "g.one", 9000);
        // 1000 of 10000 seconds: share 0.1 reaches the third pair; 1000 s reaches 300 and 800
        assertArrayEquals(new double[] {0.6, 2.0 / 6}, scorer.getUsageScores(news, "", times, values), 1e-9);
        assertArrayEquals(new double[] {1.0, 2.0 / 6}, scorer.getUsageScores(news, "n.one", times, values), 1e-9);
        assertArrayEquals(new double[] {0, 0}, scorer.getUsageScores(news, "g.one", times, values), 1e-9);
        assertArrayEquals(new double[] {0, 0}, scorer.getUsageScores(json("[]"), "", times, values), 1e-9);
    }

    private String score(double appScore, double appWeight, double usageScore, double usageWeight, String cutoffs)
            throws Exception {
        return scorer.scoreInterest(json("[\"Shopper\", \"Shopaholic\"]"), 0.3, 0, appScore, appWeight, 0.9, 0,
                usageScore, usageWeight, 0.2, 0, 0.1, 0, json(cutoffs));
    }

    @Test
    public void scoreInterestPicksTheNameOfTheHighestCutoffReached() throws Exception {
        // (0.5 * 1 + 1.0 * 0.5) / 1.5 = 0.667
        assertEquals("Shopper", score(0.5, 1, 1.0, 0.5, "[0.51, 0.85]"));
        assertEquals("Shopper 0.6666666666666666", ShadowLog.getLogsForTag(InterestScorer.TAG).get(0).msg);
        assertEquals("Shopaholic", score(0.85, 1, 0, 0, "[0.51, 0.85]"));
        assertEquals("Shopaholic", score(0.9, 1, 0, 0, "[0.51, 0.6, 0.85]"));
        assertEquals("", score(0.5, 1, 0, 0, "[0.51, 0.85]"));
        assertEquals("", score(1.0, 0, 1.0, 0, "[0.5]"));
        assertEquals(3, ShadowLog.getLogsForTag(InterestScorer.TAG).size());
    }
}
