/*
 * Holds one subscription plan's display values, set once in the constructor and read through
 * getters. Price and maximum quality are kept as ready-made text rather than numbers.
 */
package base.com.bravinex.herotalkies.model;

/**
 * A subscription plan as the TV plan screen shows it.
 */
public class Plan {
    private final String name;
    private final String price;
    private final String platformAvail;
    private final int concurrent;
    private final boolean offlineAvail;
    private final String maxQuality;
    private final boolean soundAvail;
    private final String planId;

    /**
     * Takes every value as given with no checks, so null strings pass straight through to the
     * getters.
     */
    public Plan(String name, String price, String platformAvail, int concurrent, boolean offlineAvail,
                String maxQuality, boolean soundAvail, String planId) {
        this.name = name;
        this.price = price;
        this.platformAvail = platformAvail;
        this.concurrent = concurrent;
        this.offlineAvail = offlineAvail;
        this.maxQuality = maxQuality;
        this.soundAvail = soundAvail;
        this.planId = planId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName, so either getter may be called.
     */
    public String getPlanName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPlatformAvail() {
        return platformAvail;
    }

    public int getConcurrent() {
        return concurrent;
    }

    public boolean isOfflineAvail() {
        return offlineAvail;
    }

    public String getMaxQuality() {
        return maxQuality;
    }

    /** 5.1 sound. */
    public boolean isSoundAvail() {
        return soundAvail;
    }

    public String getPlanId() {
        return planId;
    }
}
