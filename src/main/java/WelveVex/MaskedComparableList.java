package WelveVex;

//-----------------------------------------------------------------------------------
// MaskedComparableList
//-----------------------------------------------------------------------------------
/**
 * A row value that compares only the positions whose mask entry is non-zero.
 */
class MaskedComparableList extends RowValue2 implements ItemList6 {

	/** The mask. */
	private int[] mask;

	/**
	 * Instantiates a new masked comparable list.
	 *
	 * @param ctx
	 *            the ctx
	 * @param mask
	 *            the mask
	 */
	public MaskedComparableList(EvalContext ctx, int[] mask) {
		super("", null, ctx);
		this.mask = mask;
	}

	/**
	 * Instantiates a new masked comparable list.
	 *
	 * @param ctx
	 *            the ctx
	 */
	public MaskedComparableList(EvalContext ctx) {
		this(ctx, null);
	}

	@Override
	public int compareToRow(RowValue that, EvalContext ctx) {
		// Without a mask, or with a mask of a different length, every position is compared by the
		// base class.
		if((mask == null) || (mask.length != size())) {
		   return super.compareToRow(that, ctx);
		}
		
		if(that == null) {
			// A null row sorts after any row.
			return Integer.MAX_VALUE;
		}
		
		if(this == that) {
			return 0;
		}
				
		Cursor nl = (Cursor)that;
		for(int i=0; i<this.size(); ++i) {
			// A position whose mask entry is 0 is ignored, so rows differing only there compare
			// equal.
			if(mask[i] == 0) {
				continue;
			}
			
			int cmp = this.get(i).compareToRow(nl.getNode(i), ctx);
			if(cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	/**
	 * The copy keeps the mask, so it compares the same positions.
	 */
	@Override
	public ItemList6 snapshot() throws Exception {
		MaskedComparableList copy = (MaskedComparableList) super.snapshot();
		copy.mask = mask;
		return copy;
	}

}
