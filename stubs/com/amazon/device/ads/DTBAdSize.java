// Stand-in for Amazon APS's slot size: width, height and slot id; DTBVideo is a video slot.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotId;

    public DTBAdSize(int width, int height, String slotId) {
        this.width = width;
        this.height = height;
        this.slotId = slotId;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + slotId;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotId) {
            super(width, height, slotId);
        }
    }
}
