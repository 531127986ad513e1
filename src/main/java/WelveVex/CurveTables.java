/*
 * Lazily builds and caches process-wide Ed448 point tables. initOnce derives the starting state
 * into hashStateB and then hashStateC. initBaseTable stores successive doublings of hashStateB,
 * and initTables fills a comb of projective points from hashStateC and sets the combTable word
 * array. Each init method rechecks its table inside its own lock, so a caller that waited does not
 * rebuild it. The builders read the state that initOnce derives, so initOnce has to run first for
 * the tables to start from that state.
 */
package WelveVex;

class CurveTables
{

  public static void initOnce() throws ProviderException
  {
    if(initialized)
      return;
    synchronized(initLock)
    {
      if(initialized)
        return;
      // Order matters: hashStateB is converted from the freshly initialized hashState, and
      // hashStateC from hashStateB.
      CurveMath.initialize(hashState);
      CurveMath.convert(hashStateB, hashState);
      CurveMath.convert(hashStateC, hashStateB);
      initialized = true;
    }
  }

  public static void initTables() throws ProviderException
  {
    // A null or empty table counts as not built; if buildTable returns null, the next call tries
    // again.
    if(precomputed != null && precomputed.length != 0)
      return;
    synchronized(tableLock)
    {
      if(precomputed != null && precomputed.length != 0)
        return;
      // With these widths the product is 8*4*14 = 448, which passes the 446 minimum in buildTable
      // and yields 8 << 3 = 64 points.
      widthA = 8;
      widthB = 4;
      widthC = 14;
      precomputed = buildTable(widthA, widthB, widthC);
    }
  }

  public static void initBaseTable() throws ProviderException
  {
    if(baseTable != null && baseTable.length != 0)
      return;
    synchronized(baseLock)
    {
      if(baseTable != null && baseTable.length != 0)
        return;
      baseTable = buildBaseTable();
    }
  }

  public static Ed448Point[] buildBaseTable() throws ProviderException
  {
    // Returns the cached table when there is one; otherwise the new array is returned without
    // being stored, because storing is left to initBaseTable.
    if(baseTable != null && baseTable.length != 0)
      return baseTable;
    Ed448Point ed448point = new Ed448Point();
    CurveMath.copy(ed448point, hashStateB);
    Ed448Point ed448point1[] = new Ed448Point[448];
    for(int i = 0; i < ed448point1.length; i++)
      ed448point1[i] = new Ed448Point();

    CurveMath.copy(ed448point1[0], ed448point);
    // Each entry is the previous one doubled, so entry n holds the starting point doubled n times,
    // up to entry 447.
    for(int j = 1; j <= ed448point1.length - 1; j++)
    {
      CurveMath.doublePoint(ed448point);
      CurveMath.copy(ed448point1[j], ed448point);
    }

    return ed448point1;
  }

  private static Ed448ProjectivePoint[] buildTable(int i, int j, int k) throws ProviderException
  {
    // A width below one, or a product under 446, returns null instead of throwing.
    if(i < 1 || j < 1 || k < 1 || i * j * k < 446)
      return null;
    Ed448Scratch ed448scratch = new Ed448Scratch();
    Ed448Scratch ed448scratch1 = new Ed448Scratch();
    Ed448PointLimbs pointLimbs = new Ed448PointLimbs();
    int ai[] = new int[16];
    if(ecParameters == null)
      initParams();
    CurveMath.copy(ed448scratch, hashStateC);
    Ed448PointLimbs pointLimbsArray[] = new Ed448PointLimbs[j - 1];
    for(int i1 = 0; i1 < pointLimbsArray.length; i1++)
      pointLimbsArray[i1] = new Ed448PointLimbs();

    // Shift binds looser than minus, so these sizes are i << (j - 1): one block of 2^(j-1) entries
    // per outer row.
    int ai1[][] = new int[i << j - 1][];
    int ai2[][] = new int[i << j - 1][];
    Ed448ProjectivePoint entropymodel[] = new Ed448ProjectivePoint[i << j - 1];
    for(int j1 = 0; j1 < entropymodel.length; j1++)
      entropymodel[j1] = new Ed448ProjectivePoint();

    for(int k1 = 0; k1 < ai1.length; k1++)
    {
      ai1[k1] = new int[16];
      ai2[k1] = new int[16];
    }

    int ai3[] = new int[28];
    // For a product of 448 this is 448 / 32 + 1 = 15 words.
    int l1 = (i * j * k) / 32 + 1;
    if(l1 < 14)
      throw new ProviderException("Should not happen.");
    int ai4[] = new int[l1];
    for(int i2 = 0; i2 < l1; i2++)
      ai4[i2] = -1;

    // ai4 starts with every bit set; since 448 % 32 = 0, this adds 1 to the top word and turns it
    // from -1 to 0.
    ai4[l1 - 1] += 1 << (i * j * k) % 32;
    CurveMath.reduce(ai4, l1, 0, ecParameters);
    // The low bit of the reduced first word picks the half of ai3 that receives the 14 reduced
    // words: offset 14 when odd, 0 when even; multiplyAdd writes into the other half, at k2.
    int j2 = 14 * (ai4[0] & 1);
    int k2 = 14 * (~ai4[0] & 1);
    for(int l2 = 0; l2 <= 13; l2++)
      ai3[j2 + l2] = ai4[l2];

    CurveMath.multiplyAdd(ai3, k2, ai4, 14, ecParameters.words, ecParameters.wordCount, -1);
    if(ecParameters.topBitShift > 0)
    {
      int i3 = (k2 + ecParameters.limbCount) - 1;
      ai3[i3] += 1 << ecParameters.topBitShift;
    }
    // Set at this point, so it stays set even if a later step throws.
    combTable = ai3;
    for(int j3 = 0; j3 <= i - 1; j3++)
    {
      for(int i4 = 0; i4 <= j - 1; i4++)
      {
        if(i4 > 0)
        {
          CurveMath.convert(pointLimbs, ed448scratch);
          CurveMath.add(ed448scratch1, pointLimbs);
        } else
        {
          CurveMath.copy(ed448scratch1, ed448scratch);
        }
        // The last tooth of the last row needs no further doubling, so the loop stops before
        // reaching it.
        if(i4 == j - 1 && j3 == i - 1)
          break;
        CurveMath.doublePoint(ed448scratch);
        if(i4 < j - 1)
          CurveMath.convert(pointLimbsArray[i4], ed448scratch);
        // Together with the doubling above, this gives k doublings between teeth.
        for(int j4 = 0; j4 <= k - 2; j4++)
          CurveMath.doublePoint(ed448scratch);

      }

      int k3 = 0;
      do
      {
        // Walks the Gray codes of j - 1 bits and places each one in this row's block; with j = 4,
        // row 0 uses slot 7 ^ l and row 1 uses slot 15 ^ l.
        int l = k3 ^ k3 >>> 1;
        int i5 = (((j3 + 1) << j - 1) - 1) ^ l;
        CurveMath.convert(pointLimbs, ed448scratch1);
        CurveMath.copy(entropymodel[i5], pointLimbs.point);
        CurveMath.copy(ai1[i5], pointLimbs.zLimbs);
        if(k3 >= (1 << j - 1) - 1)
          break;
        // Consecutive Gray codes differ in one bit; the loop below finds its index j6, and that
        // saved tooth is added or subtracted depending on whether the bit is set in l.
        int l4 = (k3 + 1) ^ (k3 + 1) >>> 1;
        int i6 = l4 ^ l;
        int j6 = 0;
        while(i6 > 1) 
        {
          i6 >>>= 1;
          j6++;
        }
        if((l & (1 << j6)) > 0)
          CurveMath.add(ed448scratch1, pointLimbsArray[j6]);
        else
          CurveMath.subtract(ed448scratch1, pointLimbsArray[j6]);
        k3++;
      } while(true);
    }

    // One batch inversion covers all stored z limbs, and each coordinate is then multiplied by its
    // entry's inverse and normalized.
    CurveMath.batchInvert(ai2, ai1, i << j - 1);
    for(int l3 = 0; l3 <= (i << j - 1) - 1; l3++)
    {
      CurveMath.multiply(ai, entropymodel[l3].x, ai2[l3]);
      CurveMath.normalize(ai);
      CurveMath.copy(entropymodel[l3].x, ai);
      CurveMath.multiply(ai, entropymodel[l3].y, ai2[l3]);
      CurveMath.normalize(ai);
      CurveMath.copy(entropymodel[l3].y, ai);
      CurveMath.multiply(ai, entropymodel[l3].z, ai2[l3]);
      CurveMath.normalize(ai);
      CurveMath.copy(entropymodel[l3].z, ai);
    }

    if(CurveMath.isZero(ai2[0]) != 0)
      throw new ProviderException("Should not happen.");
    else
      return entropymodel;
  }

  public static void initParams()
  {
    if(ecParameters == null)
    {
      int i = 14;
      int j = 30;
      int k = initVector.length;
      ecParameters = new ModulusParams(i, j, k, initVector);
    }
  }

  public static int widthA;
  public static int widthB;
  public static int widthC;
  public static Ed448ProjectivePoint precomputed[] = null;
  public static Ed448Point baseTable[];
  public static int combTable[];
  public static ModulusParams ecParameters = null;
  private static CipherKeySchedule hashState = new CipherKeySchedule();
  private static Ed448Point hashStateB = new Ed448Point();
  private static Ed448Scratch hashStateC = new Ed448Scratch();
  private static final int initVector[] = {
    1420278541, -595116691, 1916432554, -560775795, 1361693039, 1001465014, -2093622250
  };
  private static Boolean initialized = Boolean.valueOf(false);
  private static Object initLock = new Object();
  private static Object tableLock = new Object();
  private static Object baseLock = new Object();

}
