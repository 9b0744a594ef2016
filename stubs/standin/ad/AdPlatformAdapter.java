// Stand-in for the ad platform's adapter (the pluggable IJZAdManager implementation that the ad-attribution
// plugin ships), which no registry serves: it sends nothing; it keeps each call it was handed (load, init,
// each report with its parameters, onResume, permission results), in order, in a list a run can read.
package standin.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zensatra.statistics.ad.IJZAdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdPlatformAdapter implements IJZAdManager {
    private static final String TAG = "AdPlatformAdapter";

    /** One call: method name, event name (event only) and a copy of the parameters. */
    public static class Report {
        public final String method;
        public final String eventName;
        public final HashMap<String, String> params;

        Report(String method, String eventName, HashMap<String, String> params) {
            this.method = method;
            this.eventName = eventName;
            this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        }

        @Override
        public String toString() {
            return method + (eventName == null ? "" : "(" + eventName + ")") + params;
        }
    }

    private final List<Report> reports = new ArrayList<>();

    public List<Report> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void keep(String method, String eventName, HashMap<String, String> params) {
        Report report = new Report(method, eventName, params);
        Log.i(TAG, report.toString());
        synchronized (reports) {
            reports.add(report);
        }
    }

    @Override
    public void load(Context context) {
        keep("load", null, null);
    }

    @Override
    public void init(Activity activity) {
        keep("init", null, null);
    }

    @Override
    public void active(Context context, HashMap<String, String> params) {
        keep("active", null, params);
    }

    @Override
    public void register(Context context, HashMap<String, String> params) {
        keep("register", null, params);
    }

    @Override
    public void login(Context context, HashMap<String, String> params) {
        keep("login", null, params);
    }

    @Override
    public void createGameRole(Context context, HashMap<String, String> params) {
        keep("createGameRole", null, params);
    }

    @Override
    public void recharge(Context context, HashMap<String, String> params) {
        keep("recharge", null, params);
    }

    @Override
    public void event(Context context, String eventName, HashMap<String, String> params) {
        keep("event", eventName, params);
    }

    @Override
    public void onResume() {
        keep("onResume", null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap<String, String> params = new HashMap<>();
        params.put("requestCode", String.valueOf(requestCode));
        params.put("permissions", Arrays.toString(permissions));
        params.put("grantResults", Arrays.toString(grantResults));
        keep("onRequestPermissionsResult", null, params);
    }
}
