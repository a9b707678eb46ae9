/**
 * Tables of the run: layer speeds and positions, scenery layouts, spawn tables, upgrade costs and
 * power-up durations.
 */
public interface GameConstants {
    /**
     * Percent of the scroll speed that each parallax layer moves.
     */
    int[] LAYER_SPEEDS = {50};
    /**
     * Bottom edge of each layer in the scenery's coordinates (40 px above the screen's); index 2 is
     * the ground, whose top meets the ground line at screen y 335.
     */
    int[] LAYER_BASE_Y = {295, 295, 335};
    /**
     * Length of the terrain, backdrop and far backdrop layouts before they restart.
     */
    int[] SCENERY_SPANS = {1600, 1300, 1400};
    /**
     * Terrain, backdrop and far backdrop layouts of {id, x, y}: id / 10 is the tile group and
     * id % 10 its frame. Terrain entry 25 is the group 10 barrier tile.
     */
    int[][][] SCENERY_LAYOUT = {
        {
            {0, 0, 295}, {10, 60, 295}, {20, 120, 295}, {30, 180, 295}, {40, 240, 295}, {50, 300, 295},
            {60, 360, 295}, {70, 420, 295}, {80, 480, 295}, {90, 540, 295}, {100, 600, 295}, {110, 660, 295},
            {120, 720, 295}, {130, 780, 295}, {140, 840, 295}, {150, 900, 295}, {160, 960, 295}, {170, 1020, 295},
            {180, 1080, 295}, {190, 1140, 295}, {200, 1200, 295}, {210, 1260, 295}, {220, 1320, 295}, {230, 1380, 295},
            {240, 1440, 295}, {100, 1500, 295}
        },
        {
            {0, 0, 219}, {10, 100, 219}, {20, 200, 219}, {30, 300, 219}, {40, 400, 219}, {50, 500, 219},
            {60, 600, 219}, {70, 700, 219}, {80, 800, 219}, {90, 900, 219}, {100, 1000, 219}, {110, 1100, 219},
            {120, 1200, 219}
        },
        {
            {0, 0, 219}, {20, 400, 219}, {40, 800, 219}, {60, 1200, 219}, {80, 1600, 219}, {100, 2000, 219},
            {120, 2400, 219}
        }
    };

    // Obstacle types by speed: 0 slide under, 1 and 4 low barriers, 2 wall, 3 thug to tap past,
    // 6 and 7 thugs to jump on, 8 pit, 9 crate, 13 sky sequence, 14 ramp run.
    byte[] SPAWN_TABLE_15 = {0, 4, 9, 0, 4, 1, 3, 8, 14};
    byte[] SPAWN_TABLE_16 = {0, 4, 9, 1, 3, 6, 8, 13, 14};
    byte[] SPAWN_TABLE_17 = {0, 4, 9, 1, 3, 6, 7, 2, 8, 13, 14};
    byte[] SPAWN_TABLE_18 = {0, 4, 9, 1, 3, 6, 7, 2, 8, 13, 14};
    byte[] SPAWN_TABLE_19 = {0, 4, 9, 3, 6, 7, 2, 8, 13, 14};
    byte[] SPAWN_TABLE_20 = {0, 4, 9, 3, 6, 7, 2, 8, 13, 14};
    byte[] SPAWN_TABLE_21 = {0, 4, 9, 3, 6, 7, 2, 8, 13, 14, 14};
    byte[] SPAWN_TABLE_22 = {0, 4, 9, 3, 6, 7, 2, 8, 13, 14, 14};
    byte[] SKATES_SPAWN_TABLE = {0, 4, 1, 14};

    // Upgrade costs for levels 0..4
    int[] MASK_UPGRADE_COSTS = {500, 1000, 2000, 4000, 8000};
    int[] SKATES_UPGRADE_COSTS = {400, 800, 1600, 3200, 6400};
    int[] GLIDER_UPGRADE_COSTS = {400, 800, 1600, 3200, 6400};
    int[] MAGNET_UPGRADE_COSTS = {300, 600, 1200, 2400, 4800};
    int[] BIKE_UPGRADE_COSTS = {500, 1000, 2000, 4000, 8000};
    int[] TIMER_UPGRADE_COSTS = {300, 600, 1200, 2400, 4800};

    // Power-up durations in seconds for levels 0..5
    int[] MASK_DURATIONS = {6, 8, 10, 12, 14, 16};
    int[] SKATES_DURATIONS = {8, 10, 12, 14, 16, 18};
    int[] GLIDER_DURATIONS = {8, 10, 12, 14, 16, 18};
    int[] BIKE_DURATIONS = {8, 10, 12, 14, 16, 18};
    int[] MAGNET_DURATIONS = {8, 10, 12, 14, 16, 18};
    int[] TIMER_DURATIONS = {8, 10, 12, 14, 16, 18};

    /**
     * Sines of 0..90 degrees scaled by 10000.
     */
    int[] SINE_TABLE = {
            0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908,
            2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907,
            4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736,
            5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
            7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572,
            8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455,
            9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925,
            9945, 9962, 9976, 9986, 9994, 9998, 10000
    };
}
