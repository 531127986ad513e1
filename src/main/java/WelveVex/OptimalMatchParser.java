package WelveVex;

final class OptimalMatchParser extends OptimalParserBase
{
	private MatchList matchList;
	private static int minMatchLength;
	private static int maxFastBytes;

	static
	{
		// minLength is at least 1; maxFastBytes is the nice-length limit given to the match
		// finder.
		minMatchLength = 1;
		maxFastBytes = 272;
	}

	OptimalMatchParser(RangeEncoder rc, int cacheSize, int exDict, int normalBits,
		int strict, int lc, int lp, int wk1, int wk2)
	{
		super(rc, MatchFinderBase.create(strict,
			Math.max(lc, minMatchLength),
			OptimalMatchParser.maxFastBytes,
			lp,
			273,
			wk1,
			wk2),
		cacheSize,
		exDict,
		normalBits,
		strict,
		lp);

		this.matchList = null;
	}

	// true if dist is far smaller (less than 1/128) than otherDist
	private boolean isShortDistance(int dist, int otherDist)
	{
		// Example: otherDist 1024 gives limit 8, so only distances 0 to 7 count as short.
		int shortLimit = otherDist >>> 7;
		return dist < shortLimit;
	}

	@Override
	int nextSymbol()
	{
		int prevLen;
		int prevDist;

		// A readAhead of -1 means the matches of the previous lookahead cannot be reused, so they
		// are fetched again.
		if(this.readAhead == -1)
			this.matchList = this.getMatches();

		this.back = -1;

		final int limit = Math.min(this.matchFinder.available(), 273);
		// With fewer than 2 bytes left no match is possible, so a literal (length 1) is returned.
		if(limit < 2)
			return 1;


		// Longest rep match; taken at once if it reaches the nice length
		int i, minLen = 0, longestIx = 0;
		for(i = 0; i < 4; i++)
		{
			int len = this.matchFinder.matchLength(this.reps[i], limit);

			if(len >= 2)
			{
				// A rep match at or above niceLength is taken at once with no further comparison.
				if(len >= this.niceLength)
				{
					this.back = i;
					this.skip(len - 1);
					return len;
				}

				if(len > minLen)
				{
					minLen = len;
					longestIx = i;
				}
			}
		}

		// STEP #1: Longest normal match
		int primaryLen = 0, primaryDist = 0;
		if(this.matchList.count > 0)
		{
			primaryLen = this.matchList.lengths[this.matchList.count - 1];
			primaryDist = this.matchList.distances[this.matchList.count - 1];

			// - return directly for matches reaching the nice length
			if(primaryLen >= this.niceLength)
			{
				// Normal-match distances are offset by 4 so they do not clash with the rep indices
				// 0 to 3 in back.
				this.back = primaryDist + 4;
				this.skip(primaryLen - 1);
				return primaryLen;
			}

			// - prefer a match one byte shorter when it is much closer
			while(this.matchList.count > 1 &&
				primaryLen == (this.matchList.lengths[this.matchList.count - 2] + 1) &&
				this.isShortDistance(this.matchList.distances[this.matchList.count - 2], primaryDist))
			{
				--this.matchList.count;

				primaryLen = this.matchList.lengths[this.matchList.count - 1];
				primaryDist = this.matchList.distances[this.matchList.count - 1];
			}

			// - a length 2 match that far away is not used
			if(primaryLen == 2 && primaryDist >= 1 << 7)
				primaryLen = 1;
		}

		// STEP #2: Take the rep match if it is about as long as the normal match
		if(minLen >= 2)
		{
			// A rep match is cheaper to code, so it wins even when up to 3 bytes shorter if the
			// normal match is far away (2^9 or 2^15 and beyond).
			if(minLen + 1 >= primaryLen ||
				(minLen + 2 >= primaryLen && primaryDist >= 1 << 9) ||
				(minLen + 3 >= primaryLen && primaryDist >= 1 << 15))
			{
				this.back = longestIx;
				this.skip(minLen - 1);
				return minLen;
			}
		}

		if(primaryLen < 2 || limit <= 2)
			return 1;

		// Look at the matches of the next position
		this.matchList = this.getMatches();

		// Emit a literal if the next position has a better match
		if(this.matchList.count > 0)
		{
			prevLen = this.matchList.lengths[this.matchList.count - 1];
			prevDist = this.matchList.distances[this.matchList.count - 1];

			if((prevLen >= primaryLen && prevDist < primaryDist) ||
				(prevLen == primaryLen + 1 && !this.isShortDistance(primaryDist, prevDist)) ||
				(prevLen > primaryLen + 1) ||
				(prevLen + 1 >= primaryLen && primaryLen >= 3 && this.isShortDistance(prevDist, primaryDist)))
			{
				return 1;
			}
		}

		// Step #3: Emit a literal if a rep match nearly as long exists
		minLen = Math.max(primaryLen - 1, 2);

		for(i = 0; i < 4; i++)
		{
			if(this.matchFinder.matchLength(this.reps[i], minLen) == minLen)
				return 1;
		}

		this.back = primaryDist + 4;
		this.skip(primaryLen - 2);
		return primaryLen;
	}
}
