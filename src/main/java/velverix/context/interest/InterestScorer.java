package velverix.context.interest;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scores one interest profile at a time on the phone's own data. Each source gives a pair
 * {score, weight}, and scoreInterest turns the six pairs into their weighted mean. Each match is
 * logged under TAG, since the task keeps its results to itself.
 */
class InterestScorer {

    static final String TAG = "InterestScorer";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    final Context context;

    InterestScorer(Context context) {
        this.context = context;
    }

    // The task passes no profile data for the location, browser, SMS and system sources, so
    // nothing there can be matched to a profile: each gives a pair of zero weight.
    double[] getLocationScores() {
        return new double[] {0, 0};
    }

    double[] getBrowserScores() {
        return new double[] {0, 0};
    }

    double[] getSmsScores() {
        return new double[] {0, 0};
    }

    double[] getSystemScores() {
        return new double[] {0, 0};
    }

    // Each installed app of a list, at most appLimit a list, is evidence at that list's value.
    double[] getAppScores(JSONArray interestCat, double appWeightage, JSONArray appsCatA, double appsCatAval,
                          JSONArray appsCatB, double appsCatBval, JSONArray appTopCategory, double appsTopCatval, int appLimit) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        double unmatched = Math.pow(1 - appsCatAval, countApps(apps, appsCatA, false, appLimit))
                * Math.pow(1 - appsCatBval, countApps(apps, appsCatB, false, appLimit))
                * Math.pow(1 - appsTopCatval, countApps(apps, appTopCategory, true, appLimit));
        return new double[] {1 - unmatched, appWeightage};
    }

    // Counts the apps whose package is in the list or, byCategory, whose lower-cased category
    // title starts with one of its entries. An empty list, as most are, needs no title looked up.
    private int countApps(List<ApplicationInfo> apps, JSONArray list, boolean byCategory, int appLimit) {
        if (list.length() == 0)
            return 0;
        int count = 0;
        for (ApplicationInfo app : apps) {
            String key = byCategory ? categoryTitle(app).toLowerCase() : app.packageName;
            for (int i = 0; i < list.length(); i++) {
                if (byCategory ? key.startsWith(list.optString(i)) : key.equals(list.optString(i))) {
                    count++;
                    break;
                }
            }
        }
        return Math.min(count, appLimit);
    }

    // Works on the foreground time of the last day, of every app or, with a packageName, of that
    // one. The share of the time spent in appUsage's categories picks the value of the last
    // valueRange pair it reaches; the weight is the part of usageTimeRange (seconds) reached.
    double[] getUsageScores(JSONArray appUsage, String packageName, JSONArray usageTimeRange, JSONArray valueRange)
            throws JSONException {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        long total = 0;
        long inCategory = 0;
        for (UsageStats stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY_MS, now)) {
            if (packageName.length() > 0 && !packageName.equals(stats.getPackageName()))
                continue;
            total += stats.getTotalTimeInForeground();
            String title = categoryTitle(stats.getPackageName());
            for (int i = 0; i < appUsage.length(); i++) {
                if (title.equals(appUsage.optString(i))) {
                    inCategory += stats.getTotalTimeInForeground();
                    break;
                }
            }
        }
        double share = total == 0 ? 0 : (double) inCategory / total;
        double score = 0;
        for (int i = 0; i < valueRange.length(); i++) {
            JSONArray pair = valueRange.getJSONArray(i);
            if (share >= pair.getDouble(0))
                score = pair.getDouble(1);
        }
        int reached = 0;
        for (int i = 0; i < usageTimeRange.length(); i++) {
            if (inCategory / 1000 >= usageTimeRange.getLong(i))
                reached++;
        }
        return new double[] {score, (double) reached / usageTimeRange.length()};
    }

    private String categoryTitle(String packageName) {
        try {
            return categoryTitle(context.getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String categoryTitle(ApplicationInfo app) {
        CharSequence title = ApplicationInfo.getCategoryTitle(context, app.category);
        return title == null ? "" : title.toString();
    }

    // The weighted mean of the six scores; the highest cutoff it reaches picks the name at the
    // same index of interestCat, or its last name. "" where no cutoff is reached.
    String scoreInterest(JSONArray interestCat, double locationScore, double locationWeight, double appScore, double appWeight,
                         double browserScore, double browserWeight, double usageScore, double usageWeight,
                         double smsScore, double smsWeight, double systemScore, double systemWeight, JSONArray cutoffVal)
            throws JSONException {
        double weights = locationWeight + appWeight + browserWeight + usageWeight + smsWeight + systemWeight;
        if (weights == 0)
            return "";
        double mean = (locationScore * locationWeight + appScore * appWeight + browserScore * browserWeight
                + usageScore * usageWeight + smsScore * smsWeight + systemScore * systemWeight) / weights;
        int reached = -1;
        for (int i = 0; i < cutoffVal.length(); i++) {
            if (mean >= cutoffVal.getDouble(i) && (reached < 0 || cutoffVal.getDouble(i) > cutoffVal.getDouble(reached)))
                reached = i;
        }
        if (reached < 0)
            return "";
        String name = interestCat.getString(Math.min(reached, interestCat.length() - 1));
        Log.i(TAG, name + " " + mean);
        return name;
    }
}
