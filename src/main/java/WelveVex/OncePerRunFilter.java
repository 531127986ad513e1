package WelveVex;

/**
 * Passes through all columns. For auto-increment (identity) columns, 
 * keeps the flag only on the first such column and clears it on the 
 * later ones. When rewriteTables() is invoked again the state is reset. 
 */
class OncePerRunFilter extends QualifierStrippingDataAccess {
	private boolean firstSeen = false; 
	public OncePerRunFilter( RealDbDataAccess sourceDb, boolean withCatalog, boolean withSchema) {
		super( sourceDb, withCatalog, withSchema);
	}

	@Override
	protected boolean rewriteTables( StatementNode colSet) throws Exception {
		// Clears the flag so each column set keeps its own first onlyOnce column.
		firstSeen = false;
		return (super.rewriteTables( colSet));
	}
	
	@Override
	protected ColumnInfo2 rewriteRowSource( ColumnInfo2 dist) throws Exception {
		// The flag is changed on the given column itself before it is passed to the base
		// mapping.
		if (dist.autoIncrementFlag) {
			if (firstSeen) {
				dist.autoIncrementFlag = false;
			} else {
				firstSeen = true;
			}
		}
		return super.rewriteRowSource(dist);	
	}
}
