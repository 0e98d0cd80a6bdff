/*
 * Maps a step code and a type to an index without keeping any state. mapIndex chooses one of three
 * private tables by type. Each table hands codes up to 36 to mapBaseIndex and tests higher codes
 * against ascending ranges, so the first range that matches decides. A code above every listed
 * range falls to a final catch-all value.
 */
package com.velbetec.speechtrainer.unitmodel;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

public final class CodeMapper {
    /**
     * Codes 1 to 16 map to themselves, and later ranges collapse onto single indexes, so 16 and 17
     * both give 16 and 27 to 36 all give 21. Zero, negative codes and codes above 36 give 0.
     */
    private final int mapBaseIndex(int stepCode) {
        if (stepCode > 0) {
            if (stepCode >= 0 && stepCode <= 16) {
                return stepCode;
            }
            if (stepCode == 17) {
                return 16;
            }
            if (18 <= stepCode && stepCode <= 19) {
                return 17;
            }
            if (20 <= stepCode && stepCode <= 21) {
                return 18;
            }
            if (22 <= stepCode && stepCode <= 23) {
                return 19;
            }
            if (24 <= stepCode && stepCode <= 26) {
                return 20;
            }
            if (27 <= stepCode && stepCode <= 36) {
                return 21;
            }
        }
        return 0;
    }

    private final int mapFirstType(int stepCode) {
        if (stepCode == Integer.MIN_VALUE || stepCode <= 36) {
            return mapBaseIndex(stepCode);
        }
        if (37 <= stepCode && stepCode <= 39) {
            // indexOf in 37..39 equals stepCode - 37, so the result is 2*stepCode - 53: 37 gives
            // 21, 38 gives 23, 39 gives 25.
            return stepCode + CollectionsKt.indexOf(new IntRange(37, 39), stepCode) - 16;
        }
        if (40 <= stepCode && stepCode <= 45) {
            // With offset stepCode - 40: 40 gives 26, 41 gives 28, and so on up to 45, which gives
            // 36.
            return stepCode + CollectionsKt.indexOf(new IntRange(40, 45), stepCode) - 14;
        }
        if (46 <= stepCode && stepCode <= 48) {
            // 46 gives 39, 47 gives 41, 48 gives 43.
            return stepCode + CollectionsKt.indexOf(new IntRange(46, 48), stepCode) - 7;
        }
        if (49 <= stepCode && stepCode <= 50) {
            return 45;
        }
        if (51 <= stepCode && stepCode <= 52) {
            return 46;
        }
        if (stepCode == 53) {
            return 47;
        }
        if (54 <= stepCode && stepCode <= 55) {
            return 48;
        }
        if (stepCode == 56) {
            return 49;
        }
        if (57 <= stepCode && stepCode <= 70) {
            return 50;
        }
        if (71 <= stepCode && stepCode <= 72) {
            return 51;
        }
        if (73 <= stepCode && stepCode <= 75) {
            return 52;
        }
        if (76 <= stepCode && stepCode <= 77) {
            return 53;
        }
        if (78 <= stepCode && stepCode <= 80) {
            return 54;
        }
        if (81 <= stepCode && stepCode <= 83) {
            return 55;
        }
        if (84 <= stepCode && stepCode <= 86) {
            return 56;
        }
        if (87 <= stepCode && stepCode <= 89) {
            return 57;
        }
        // Lower codes were all handled above, so only codes above 92 reach 59; codes 90 to 92 give
        // 58.
        if (90 > stepCode || stepCode > 92) {
            return 59;
        }
        return 58;
    }

    private final int mapSecondType(int stepCode) {
        if (stepCode == Integer.MIN_VALUE || stepCode <= 36) {
            return mapBaseIndex(stepCode);
        }
        if (37 <= stepCode && stepCode <= 39) {
            // Offset stepCode - 37 doubles the step: 37 gives 49, 38 gives 51, 39 gives 53.
            return stepCode + CollectionsKt.indexOf(new IntRange(37, 39), stepCode) + 12;
        }
        if (40 <= stepCode && stepCode <= 44) {
            // 40 gives 54, 41 gives 56, up to 44, which gives 62.
            return stepCode + CollectionsKt.indexOf(new IntRange(40, 44), stepCode) + 14;
        }
        if (45 <= stepCode && stepCode <= 48) {
            // 45 gives 63, 46 gives 65, 47 gives 67, 48 gives 69.
            return stepCode + CollectionsKt.indexOf(new IntRange(45, 48), stepCode) + 18;
        }
        if (stepCode == 49) {
            return 70;
        }
        if (stepCode == 50) {
            return 71;
        }
        if (51 <= stepCode && stepCode <= 55) {
            // 51 gives 71, the same index as 50, and the values rise to 75 at 55.
            return stepCode + 20;
        }
        if (56 <= stepCode && stepCode <= 58) {
            return 75;
        }
        if (59 <= stepCode && stepCode <= 63) {
            return 76;
        }
        if (64 <= stepCode && stepCode <= 65) {
            return 77;
        }
        if (66 <= stepCode && stepCode <= 67) {
            return 78;
        }
        if (68 <= stepCode && stepCode <= 69) {
            return 79;
        }
        if (70 <= stepCode && stepCode <= 71) {
            return 80;
        }
        if (72 <= stepCode && stepCode <= 74) {
            return 81;
        }
        if (75 <= stepCode && stepCode <= 77) {
            return 82;
        }
        if (78 <= stepCode && stepCode <= 81) {
            return 83;
        }
        // Only codes above 88 reach 85 here; codes 82 to 88 give 84.
        if (82 > stepCode || stepCode > 88) {
            return 85;
        }
        return 84;
    }

    private final int mapThirdType(int stepCode) {
        if (stepCode == Integer.MIN_VALUE || stepCode <= 36) {
            return mapBaseIndex(stepCode);
        }
        if (37 <= stepCode && stepCode <= 38) {
            // 37 gives 70 and 38 gives 71.
            return stepCode + 33;
        }
        if (39 <= stepCode && stepCode <= 40) {
            return 72;
        }
        if (41 == stepCode) {
            return 73;
        }
        if (42 <= stepCode && stepCode <= 44) {
            return 74;
        }
        if (45 <= stepCode && stepCode <= 48) {
            return 75;
        }
        if (49 == stepCode) {
            return 76;
        }
        if (50 <= stepCode && stepCode <= 52) {
            return 77;
        }
        if (53 <= stepCode && stepCode <= 59) {
            // 53 gives 78, up to 59, which gives 84.
            return stepCode + 25;
        }
        if (60 <= stepCode && stepCode <= 61) {
            return 85;
        }
        if (62 <= stepCode && stepCode <= 64) {
            // 62 gives 86, 63 gives 87, 64 gives 88.
            return stepCode + 24;
        }
        if (65 <= stepCode && stepCode <= 67) {
            return stepCode + 23;
        }
        if (68 <= stepCode && stepCode <= 70) {
            return stepCode + 22;
        }
        if (71 <= stepCode && stepCode <= 72) {
            return stepCode + 21;
        }
        if (73 <= stepCode && stepCode <= 75) {
            return stepCode + 70;
        }
        if (76 <= stepCode && stepCode <= 77) {
            return 95;
        }
        if (78 <= stepCode && stepCode <= 79) {
            return 96;
        }
        if (80 <= stepCode && stepCode <= 81) {
            return 97;
        }
        if (82 <= stepCode && stepCode <= 84) {
            return 98;
        }
        // Only codes above 88 reach 100; codes 85 to 88 give 99.
        if (85 > stepCode || stepCode > 88) {
            return 100;
        }
        return 99;
    }

    // Codes up to 36 share the base mapping; higher codes depend on the type.
    public final int mapIndex(int stepCode, int type) {
        // A type below 1 gives 0 whatever the code.
        if (type < 1) {
            return 0;
        }
        if (type == 1) {
            return mapFirstType(stepCode);
        }
        if (type == 2) {
            return mapSecondType(stepCode);
        }
        // Every type of 3 or more uses the third table.
        return mapThirdType(stepCode);
    }
}
