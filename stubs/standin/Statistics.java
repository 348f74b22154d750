// Stand-in for the statistics service (not rebuilt here): it records each event and writes it
// to the log.
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Statistics {
    public static final List<String> events = new ArrayList<>();

    public static synchronized void record(String event) {
        events.add(event);
        Log.i("Statistics", event);
    }
}
