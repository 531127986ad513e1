/*
 * Holds a source and target type name pair and builds a VARCHAR column metadata entry from the
 * source name; setConfig must be called before createDataType, which reads config.locked.
 */
package WelveVex;

import java.sql.Types;

class TypeInfo2 {

	public final String sourceName;
	public final String targetName;
	private BoolFlags config;


	public TypeInfo2(String sourceName, String targetName) {
		this.sourceName = sourceName;
		this.targetName = targetName;
	}


	public void setConfig(BoolFlags config) {
		this.config = config;
	}


	/**
	 * When config.locked is true, each name argument is passed through StringUtil2.convertName;
	 * otherwise the names are passed as they are, with fixed type VARCHAR and size 255.
	 */
	public ColumnInfo2 createDataType(int groupIndex, String localizedGroup) {
		return new ColumnMetadata(groupIndex,
				config.locked ? StringUtil2.convertName("Acme") : "Acme",
				(config.locked ? StringUtil2.convertName("MySQL") : "MySQL"),
				config.locked ? StringUtil2.convertName(localizedGroup) : localizedGroup,
				config.locked ? StringUtil2.convertName(localizedGroup) : localizedGroup,
				config.locked ? StringUtil2.convertName(sourceName) : sourceName,
				config.locked ? StringUtil2.convertName(sourceName) : sourceName,
				Types.VARCHAR, 0, 255, 0, 0, false, false, false, true, false, false, false, null, null, null);
	}

}
