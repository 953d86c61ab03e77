/**
 * Scratch arrays allocated once here and reused by callers; contents persist between uses. Names
 * give the shapes: quad4 arrays hold 4 ints, pair2 arrays hold 2, and matrix arrays are rows of
 * pairs. pixels is not allocated and stays null until assigned.
 */
public final class Buffers
{

    public int pairsB[][];
    public int pairsC[][];
    public int quads[];
    public int matrixE[][];
    public int pair2F[];
    public int grid[][];
    public int gridH[][];
    public int gridI[][];
    public int quad4A[];
    public int quad4B[];
    public int quad4C[];
    public int quad4D[];
    public int pair2A[];
    public int matrixO[][];
    public int quad4E[];
    public int pair2B[];
    public int quad4F[];
    public int quad4G[];
    public int pair2C[];
    public int matrixU[][];
    public int pair2D[];
    public int quad4H[];
    public int matrixX[][];
    public int quad4I[];
    public int matrixZ[][];
    public int matrixA[][];
    public int matrixB[][];
    public short pixels[];

    public Buffers() {
        pairsB = new int[6][2];
        pairsC = new int[2][2];
        quads = new int[4];
        matrixE = new int[5][2];
        pair2F = new int[2];

        grid = new int[3][4];
        gridH = new int[3][2];
        gridI = new int[3][2];
        quad4A = new int[4];
        quad4B = new int[4];
        quad4C = new int[4];
        quad4D = new int[4];
        pair2A = new int[2];
        matrixO = new int[2][2];
        quad4E = new int[4];
        pair2B = new int[2];
        quad4F = new int[4];
        quad4G = new int[4];
        pair2C = new int[2];
        matrixU = new int[2][2];
        pair2D = new int[2];
        quad4H = new int[4];
        matrixX = new int[5][2];
        quad4I = new int[4];
        matrixZ = new int[3][2];
        matrixA = new int[5][2];
        matrixB = new int[5][2];
    }




}
