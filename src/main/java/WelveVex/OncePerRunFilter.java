package WelveVex;

/**
 * Passes through all columns. For columns flagged 
 * {@link ColumnSpec#onlyOnce}, keeps the flag only on the first 
 * such column and clears it on the later ones. When beginColumns() 
 * is invoked again the state is reset. 
 */
class OncePerRunFilter extends QualifierStrippingDataAccess {
	private boolean firstSeen = false; 
	public OncePerRunFilter( RealDbDataAccess sourceDb, boolean withCatalog, boolean withSchema) {
		super( sourceDb, withCatalog, withSchema);
	}

	@Override
	protected boolean beginColumns( ColumnInfoSet colSet) throws Exception {
		// Clears the flag so each column set keeps its own first onlyOnce column.
		firstSeen = false;
		return (super.beginColumns( colSet));
	}
	
	@Override
	protected ColumnSpec mapColumn( ColumnSpec dist) throws Exception {
		// The flag is changed on the given ColumnSpec itself before it is passed to the base
		// mapping.
		if (dist.onlyOnce) {
			if (firstSeen) {
				dist.onlyOnce = false;
			} else {
				firstSeen = true;
			}
		}
		ColumnSpec result = super.mapColumn(dist);
		return result;	
	}
}
