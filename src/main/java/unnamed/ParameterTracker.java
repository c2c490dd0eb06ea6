/*
 * Keeps a running mean for each named value while enabled, and creates a calculator the first time
 * a name is seen. Values recorded under the container name are also pushed to every registered
 * listener.
 */
package unnamed;

import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import com.airbnb.lottie.utils.MeanCalculator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParameterTracker {
    public boolean enabled = false;
    public final Set<Listener> listeners = new ArraySet<>();
    public final Map<String, MeanCalculator> trackers = new HashMap<>();

    public void recordValue(String name, float value) {
        // While disabled, nothing is stored and no listener is called.
        if (!enabled) {
            return;
        }
        MeanCalculator tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new MeanCalculator();
            trackers.put(name, tracker);
        }
        tracker.add(value);
        // Only the container name reaches listeners, and they get the raw value, not the mean.
        if (name.equals("__container")) {
            for (Listener listener: listeners) {
                listener.onValueChanged(value);
            }
        }
    }

    public static interface Listener {
        void onValueChanged(float value);
    }

    /**
     * Sorts pairs by their float in descending order, so 3.0 comes before 1.5; a null second
     * throws on unboxing.
     */
    public final Comparator<Pair<String, Float>> descendingComparator = new Comparator<Pair<String, Float>>() {
        @Override
        public int compare(Pair<String, Float> left, Pair<String, Float> right) {
            float a = left.second;
            float b = right.second;
            if (b > a) {
                return 1;
            }
            if (a > b) {
                return -1;
            }
            return 0;
        }
    };

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
