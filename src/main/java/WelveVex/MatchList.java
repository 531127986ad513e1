package WelveVex;

/**
 * The matches a match finder found at one position, shortest first: count pairs of length and
 * distance (the distance is stored less one, so 0 is the byte just before).
 */
final class MatchList
{
  final int[] lengths;
  final int[] distances;
  int count = 0;

  MatchList(int countMax) {
    this.lengths = new int[countMax];
    this.distances = new int[countMax];
  }
}
