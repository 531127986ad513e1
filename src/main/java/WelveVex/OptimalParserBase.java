package WelveVex;

/**
 * The symbol choice of an LZMA encoder: nextSymbol picks a literal, a repeated match or a new
 * match at the current position, runs the match finder over the bytes it covers and returns its
 * length. back tells which: -1 a literal, 0 to 3 the repeated distance reps[back], 4 and more a
 * new match at distance back - 4. The coding parameters lc, lp, pb and dictSize are those of the
 * range coder's models, which take the symbols.
 */
abstract class OptimalParserBase
{
	final RangeEncoder rc;
	final MatchFinderBase matchFinder;
	final int niceLength;
	/** The last four match distances. */
	final int[] reps = new int[4];
	int back = 0;
	/** How many positions the match finder is ahead of the symbols returned; -1 for none. */
	int readAhead = -1;

	OptimalParserBase(RangeEncoder rc, MatchFinderBase matchFinder, int lc, int lp, int pb,
		int dictSize, int niceLength)
	{
		this.rc = rc;
		this.matchFinder = matchFinder;
		this.niceLength = niceLength;
	}

	abstract int nextSymbol();

	MatchList getMatches()
	{
		this.readAhead++;
		return this.matchFinder.findMatches();
	}

	void skip(int length)
	{
		this.readAhead += length;
		this.matchFinder.skip(length);
	}
}
