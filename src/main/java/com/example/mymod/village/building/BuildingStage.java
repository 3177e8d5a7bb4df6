/*
 * Lists the three build stages in the order BuildingTask works through them, each with a display
 * name and colour; next() returns null after DECORATE, which marks a task complete.
 */
package com.example.mymod.village.building;

public enum BuildingStage {
    CLEAR("Расчистка", 0xFFAA55),
    BUILD("Строительство", 0x55FF55),
    DECORATE("Отделка", 0x55AAFF);

    public final String displayName;
    public final int color;

    BuildingStage(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public BuildingStage next() {
        return switch (this) {
            case CLEAR -> BUILD;
            case BUILD -> DECORATE;
            case DECORATE -> null;
        };
    }
}
