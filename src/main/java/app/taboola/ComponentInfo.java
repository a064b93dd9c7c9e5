/*
 * An immutable pair that names an activity by its package and class name, set once at
 * construction.
 */
package app.taboola;

/** A package and activity name pair. */
public class ComponentInfo {
    private final String packageName;
    private final String activityName;

    public ComponentInfo(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
