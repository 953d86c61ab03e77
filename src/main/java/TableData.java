/**
 * Holds the game's fixed stage data and a few shared working arrays. Every interface field is
 * implicitly public, static and final, so each array is one instance shared by Behavior and any
 * other implementer: references can't be replaced but contents can, making stats, cutSlices,
 * strokeRects, targetsPainted, reelItems, usedActions and starsPerStage global working state.
 * dialogueTable, choiceLines, branchTable, choiceTable, firstPoses, secondPoses, stepTable,
 * itemTable, bonusItems and answerTable each have eight top-level entries, and several are shaped
 * to line up index for index.
 */
public interface TableData
{
    /**
     * Runs once, during the interface's static initialization, to build seedValues; it returns
     * {10, 10, 35}, the last being 22 + 9 + 4.
     */
    static int[] initSeedValues()
    {
        int[] x = {16, 3, 6, 0, 15, 17};
        int[] y = new int[ 3 ];

        y[0] = 10;
        y[1] = 10;
        y[2] = 22 + 9 + 4;
        return y;
    }

    /**
     * Computed once when the interface is initialized, so every implementer sees the same three
     * values.
     */
    static int[] seedValues = initSeedValues();
    /**
     * stats, gainedStats and shownStats are three-entry arrays, all starting at 0 and shared by
     * every implementer.
     */
    public static int[] stats = new int[3];
    public static int[] gainedStats = new int[3];
    static int[] shownStats = new int[3];
    /**
     * Fifteen rows of four ints, shared working storage for every implementer.
     */
    static int[][] cutSlices = new int[15][4];
    static int[] brushRect = new int[4];
    /**
     * Fifty rows of four shorts, matching the 50 that GameScreen's constructor gives maxStrokes;
     * each value must fit in a short.
     */
    short[][] strokeRects = new short[50][4];
    boolean[] targetsPainted = new boolean[10];
    /**
     * Thirteen answers, each 0, 1 or 2.
     */
    int[] quizAnswers = {
        0, 2, 1, 2, 2, 1, 0, 2, 1, 2, 
        0, 1, 1
    };
    /**
     * Row 0 has eight entries and the rest seven. The number of true entries in each choiceLines
     * row, three in row 0 and two elsewhere, equals the number of rows in the same group of
     * choiceTable and branchTable.
     */
    int[][] dialogueTable = {
        {
            10, 11, 1, 10, 3, 10, 3, 10
        }, new int[] {
            10, 0, 10, 0, 10, 0, 10
        }, new int[] {
            10, 0, 10, 0, 10, 3, 11
        }, new int[] {
            10, 1, 10, 0, 11, 2, 10
        }, new int[] {
            10, 0, 11, 1, 10, 0, 11
        }, new int[] {
            10, 0, 10, 1, 10, 0, 10
        }, new int[] {
            11, 0, 11, 0, 10, 3, 10
        }, new int[] {
            11, 0, 10, 0, 11, 1, 11
        }
    };
    /**
     * Same shape as dialogueTable, so row i and entry j line up between the two.
     */
    boolean[][] choiceLines = {
        {
            false, false, true, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }, {
            false, false, false, true, false, true, false
        }
    };
    /**
     * Eight groups, one per stage, with the same shape as choiceTable: group 0 has three rows, the
     * others two, and group 5's second row holds only two values. Each value is added to stat 2
     * when the option at the same place in choiceTable is chosen.
     */
    int[][][] branchTable = {
        new int[][] {
            new int[] {
                0, 3, 1
            }, new int[] {
                0, 1, -3
            }, new int[] {
                1, 3, 0
            }
        }, new int[][] {
            new int[] {
                1, 3, 0
            }, new int[] {
                2, 0, -1
            }
        }, new int[][] {
            new int[] {
                0, -3, 2
            }, new int[] {
                5, -3, 2
            }
        }, new int[][] {
            new int[] {
                0, 2, 3
            }, new int[] {
                1, 5, 3
            }
        }, new int[][] {
            new int[] {
                -3, 1, 5
            }, new int[] {
                2, 0, -3
            }
        }, new int[][] {
            new int[] {
                -1, 3, 1
            }, new int[] {
                0, 2
            }
        }, new int[][] {
            new int[] {
                5, 2, 0
            }, new int[] {
                5, 2, -1
            }
        }, new int[][] {
            new int[] {
                2, -3, 5
            }, new int[] {
                1, -3, 5
            }
        }
    };
    /**
     * The frame parts drawn for each dialogue choice's options, one group per stage and one row
     * per choice. Each row is in ascending order.
     */
    int[][][] choiceTable = {
        new int[][] {
            new int[] {
                1, 2, 4
            }, new int[] {
                0, 2, 4
            }, new int[] {
                0, 2, 4
            }
        }, new int[][] {
            new int[] {
                0, 2, 4
            }, new int[] {
                0, 2, 3
            }
        }, new int[][] {
            new int[] {
                0, 1, 2
            }, new int[] {
                0, 2, 4
            }
        }, new int[][] {
            new int[] {
                0, 2, 3
            }, new int[] {
                0, 2, 4
            }
        }, new int[][] {
            new int[] {
                0, 2, 3
            }, new int[] {
                0, 2, 3
            }
        }, new int[][] {
            new int[] {
                0, 1, 3
            }, new int[] {
                0, 1
            }
        }, new int[][] {
            new int[] {
                0, 2, 4
            }, new int[] {
                0, 2, 3
            }
        }, new int[][] {
            new int[] {
                0, 1, 4
            }, new int[] {
                0, 1, 3
            }
        }
    };
    /**
     * Eight rows of four. Column 0 is always 18 here and 17 in secondPoses, and column 1 matches
     * between the two tables. Rows 3 and 4 are identical.
     */
    int[][] firstPoses = {
        {
            18, 3, 0, 0
        }, new int[] {
            18, 2, 0, 0
        }, new int[] {
            18, 1, 0, 0
        }, new int[] {
            18, 7, 0, 2
        }, new int[] {
            18, 7, 0, 2
        }, new int[] {
            18, 2, 0, 0
        }, new int[] {
            18, 2, 0, 0
        }, new int[] {
            18, 2, 0, 0
        }
    };
    /**
     * Column 2 is 0 in every row of both pose tables; column 3 here is 1 where firstPoses has 0
     * and 0 where firstPoses has 2.
     */
    int[][] secondPoses = {
        {
            17, 3, 0, 1
        }, new int[] {
            17, 2, 0, 1
        }, new int[] {
            17, 1, 0, 1
        }, new int[] {
            17, 7, 0, 0
        }, new int[] {
            17, 7, 0, 0
        }, new int[] {
            17, 2, 0, 1
        }, new int[] {
            17, 2, 0, 1
        }, new int[] {
            17, 2, 0, 1
        }
    };
    /**
     * Row lengths are 3, 6, 4, 4, 4, 4, 5 and 4, the same as the list counts in itemTable's groups
     * and the row lengths of bonusItems and answerTable, so entry [s][k] lines up across all four.
     * Step values run from 0 to 7.
     */
    int[][] stepTable = {
        {
            0, 7, 1
        }, new int[] {
            2, 3, 7, 1, 0, 6
        }, new int[] {
            0, 4, 0, 4
        }, new int[] {
            7, 6, 7, 1
        }, new int[] {
            0, 2, 7, 1
        }, new int[] {
            0, 7, 1, 0
        }, new int[] {
            2, 7, 1, 6, 5
        }, new int[] {
            2, 0, 1, 5
        }
    };
    /**
     * Each list holds item ids from 0 to 43 for the entry at the same place in stepTable. Three
     * lists are empty, so readers must handle zero items. Wherever stepTable holds 7, the list
     * here has exactly one id and it is one of bossItems: itemTable[0][1] is {8} where
     * stepTable[0][1] is 7, and itemTable[3][2] is {33} where stepTable[3][2] is 7.
     */
    int[][][] itemTable = {
        new int[][] {
            new int[] {
                0, 6, 7
            }, new int[] {
                8
            }, new int[] {
                2, 9, 39, 5, 1, 3
            }
        }, new int[][] {
            new int[] {
                31, 30
            }, new int[] {
                31
            }, new int[] {
                11
            }, new int[] {
                30
            }, new int[] {
                40, 41, 10, 2, 35
            }, new int[0]
        }, new int[][] {
            new int[] {
                5, 6, 12, 14
            }, new int[] {
                13
            }, new int[] {
                37, 13
            }, new int[] {
                13
            }
        }, new int[][] {
            new int[] {
                11
            }, new int[] {
                18, 16, 10, 17
            }, new int[] {
                33
            }, new int[] {
                32, 38, 19, 34
            }
        }, new int[][] {
            new int[] {
                2, 4, 5, 6, 30
            }, new int[] {
                42
            }, new int[] {
                8
            }, new int[] {
                14, 21, 20, 42
            }
        }, new int[][] {
            new int[] {
                6, 4, 2, 7, 0, 23
            }, new int[] {
                8
            }, new int[] {
                43
            }, new int[] {
                22, 24
            }
        }, new int[][] {
            new int[] {
                25, 14
            }, new int[] {
                8
            }, new int[] {
                26, 6, 28, 27
            }, new int[] {
                29, 14
            }, new int[0]
        }, new int[][] {
            new int[] {
                36, 25
            }, new int[] {
                15, 28
            }, new int[] {
                28, 25, 36, 15
            }, new int[0]
        }
    };
    /**
     * Same shape as itemTable's outer lists. The entries other than -1 are 37 to 43, and each
     * also appears in itemTable.
     */
    int[][] bonusItems = {
        {
            39, -1, -1
        }, new int[] {
            -1, 40, -1, 41, -1, -1
        }, new int[] {
            37, -1, -1, -1
        }, new int[] {
            -1, 38, -1, -1
        }, new int[] {
            42, -1, -1, -1
        }, new int[] {
            43, -1, -1, -1
        }, new int[] {
            -1, -1, -1, -1, -1
        }, new int[] {
            -1, -1, -1, -1
        }
    };
    /**
     * Same shape as bonusItems; the entries other than -1 are 0, 1 or 2, the boss question's answer
     * on each type-7 step of stepTable.
     */
    int[][] answerTable = {
        {
            -1, 1, -1
        }, new int[] {
            -1, -1, 1, -1, -1, -1
        }, new int[] {
            -1, -1, -1, -1
        }, new int[] {
            2, -1, 0, -1
        }, new int[] {
            -1, -1, 1, -1
        }, new int[] {
            -1, 2, -1, -1
        }, new int[] {
            -1, 1, -1, -1, -1
        }, new int[] {
            -1, -1, -1, -1
        }
    };
    /**
     * Six rows of two; first-column values are even, from 0 to 6, and second-column values run
     * from 0 to 4.
     */
    int[][] endingPoses = {
        {
            0, 2
        }, new int[] {
            2, 1
        }, new int[] {
            4, 2
        }, new int[] {
            6, 2
        }, new int[] {
            0, 4
        }, new int[] {
            6, 0
        }
    };
    int[] reelItems = new int[8];
    /**
     * Ascending item ids.
     */
    int[] bossItems = {
        8, 11, 33
    };
    /**
     * Seven values whose running total goes 8, 0, 2, 1 and then stays at 1 through the trailing
     * zeros.
     */
    int[] bounceTable = {
        8, -8, 2, -1, 0, 0, 0
    };
    /**
     * Three flags, all false at start and shared by every implementer.
     */
    boolean[] usedActions = new boolean[3];
    /**
     * reelItems and starsPerStage are single shared arrays; every implementer sees the same contents.
     */
    int[] starsPerStage = new int[8];
}
