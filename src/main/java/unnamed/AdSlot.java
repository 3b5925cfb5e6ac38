/*
 * Identifies an ad slot by id; style and layout are fixed at 1 and the daily show cap at 5.
 */
package unnamed;

public class AdSlot {
    private int slotId;
    private int styleId = 1;
    private int layoutId = 1;
    private int maxShows = 5;

    public AdSlot(int slotId) {
        this.slotId = slotId;
    }

    public int getSlotId() {
        return slotId;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Slot 7 gives "7_1_1_"; the trailing underscore lets callers append a store or file name
     * directly.
     */
    public String toKey() {
        return String.format("%d_%d_%d_", slotId, styleId, layoutId);
    }

    public int getMaxShows() {
        return maxShows;
    }
}
