/*
 * Walks the children of an EdiLoopItem group by index and matches incoming segments against their
 * definitions. A cursor holds its group, a current child index and a repeat count for that child.
 * descend opens a child cursor linked back to this one. tryMatch and findMatch follow those parent
 * links to decide whether a segment belongs here or to an enclosing group. Every per-child
 * accessor checks the index, because advance can move it one past the last child.
 */
package WelveVex;

class LoopGroupCursor extends ResultBase {
	private EdiLoopItem group;
	private LoopGroupCursor parent;
	/**
	 * Current child; it may equal the child count after advance, and then the accessors return
	 * empty string, 0, -1, false or null.
	 */
	private int index;
	private int repeatCount;

	public LoopGroupCursor() {
		parent = null;
		group = null;
		index = 0;
		repeatCount = 0;
	}

	public LoopGroupCursor(LoopGroupCursor parent, EdiLoopItem group, int startIndex) {
		this.parent = parent;
		this.group = group;
		index = startIndex;
		repeatCount = 0;
	}

	/**
	 * Returns whether the new index still names a child: with three children, index 2 becomes 3
	 * and the result is false.
	 */
	public boolean advance() {
		index++;
		repeatCount = 0;
		return index < group.getChildCount();
	}

	public boolean isListType() {
		return group.getType() == 2;
	}

	public boolean isSingleType() {
		return group.getType() == 3;
	}

	public String getName() {
		if(index >= 0 && index < group.getChildCount())
			return group.getChild(index).getTagName();
		else
			return "";
	}

	public int getFlags() {
		if(index >= 0 && index < group.getChildCount())
			return group.getChild(index).getMaxOccurs();
		else
			return 0;
	}

	/**
	 * Gives -1 outside the child range; tryMatch treats -1 as having no position and accepts a
	 * segment on its name alone.
	 */
	public int getLevel() {
		if(index >= 0 && index < group.getChildCount())
			return group.getChild(index).getPosition();
		else
			return -1;
	}

	public boolean nameEquals(String s) {
		return getName().equals(s);
	}

	public String getTitle() {
		if(index >= 0 && index < group.getChildCount())
			return group.getTitleNode(index).getName();
		else
			return "";
	}

	public String getAlias() {
		if(index >= 0 && index < group.getChildCount())
			return group.getAliasNode(index).getName();
		else
			return "";
	}

	public boolean isNullable() {
		if(index >= 0 && index < group.getChildCount())
			return group.isLoopChild(index);
		else
			return false;
	}

	public boolean isKey() {
		if(index >= 0 && index < group.getChildCount())
			return group.isSegmentChild(index);
		else
			return false;
	}

	public SequenceSegment getValue() {
		if(index >= 0 && index < group.getChildCount())
			return group.getSegmentDef(index);
		else
			return null;
	}

	public void bumpRepeat() {
		repeatCount++;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void writeValue(ErrorReporter segment, int errorType, String message, int lineNo, int colNo) {
		if(index >= 0 && index < group.getChildCount())
			group.getChild(index).reportOccurrenceError(segment, repeatCount, errorType, message, lineNo, colNo);
	}

	/**
	 * Reports the current child as missing only when it is mandatory and no segment has matched it
	 * yet.
	 */
	public void writeRow(ErrorReporter segment, int errorType, Segment seg) {
        if(index >= 0 && index < group.getChildCount()) {
            EdiLoopItem item = group.getChild(index);
            // seg may be null, for example at end of data; then the display name is null and line
            // and column are -1.
            if(!item.isOptional() && repeatCount <= 0)
                    item.reportMissing(segment, errorType, seg != null ? seg.getDisplayName() : null, seg != null ? seg.getElementLine(0) : -1, seg != null ? seg.getElementColumn(0) : -1);
        }
	}

	public LoopGroupCursor descend() {
		if(index >= 0 && index < group.getChildCount())
			return new LoopGroupCursor(this, group.getChild(index), 0);
		else
			return null;
	}

	public LoopGroupCursor getParent() {
		return parent;
	}

	/**
	 * In a type 3 group, a child that has already matched ends the walk. Otherwise the scan skips
	 * processed children and stops at the first later child whose position is greater than the
	 * current one. When the current position is -1 it stops at the very next unprocessed child.
	 * For positions 1, 1, 2 starting at index 0, it lands on index 2.
	 */
	public boolean advanceToNextSibling() {
		if(repeatCount > 0 && group.getType() == 3)
			return false;
		repeatCount = 0;
		if(index >= 0 && index < group.getChildCount()) {
			EdiLoopItem item = group.getChild(index);
			int myLevel = item.getPosition();
			for(int i = index + 1; i < group.getChildCount(); i++) {
				item = group.getChild(i);
				if(item.isProcessed())
					continue;
				if(myLevel == -1) {
					index = i;
					return true;
				}
				if(item.getPosition() > myLevel) {
					index = i;
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	public boolean tryMatch(Segment segment) {
		if(index >= 0 && index < group.getChildCount()) {
			if(repeatCount > 0 && group.getType() == 3)
				return false;
			if(!nameEquals(segment.getSegmentName()))
				return false;
			// The occurrence limit applies to the first child of a type 2 group and to segment
			// children. With maxOccurs 1 and one match already counted, the segment is rejected; a
			// limit of 0 means no limit.
			if(group.getType() == 2 && index == 0 || isKey()) {
				int flags = getFlags();
				if(flags > 0 && getRepeatCount() >= flags)
					return false;
			}
			int level = getLevel();
			// First prefers a zero-error match among same-position siblings here and moves to it.
			// Failing that, it gives the segment up if any ancestor has such a match, so the
			// enclosing group can claim it. Otherwise it keeps the current child.
			if(level != -1) {
				int localIdx = findMatch(this, level, segment);
				if(localIdx >= 0) {
					index = localIdx;
					return true;
				}
				for(LoopGroupCursor cursor = parent; cursor != null; cursor = cursor.parent) {
					localIdx = findMatch(cursor, level, segment);
					if(localIdx >= 0)
						return false;
				}

				return nameEquals(segment.getSegmentName());
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Looks for a child that has the segment's name and validates with no errors. It tries the
	 * current child first, then goes forward while positions equal the current one, then backward
	 * under the same bound, skipping processed children.
	 */
	private static int findMatch(LoopGroupCursor cursor, int level, Segment segment) {
		if(cursor.index >= 0 && cursor.index < cursor.group.getChildCount()) {
			if(!cursor.nameEquals(segment.getSegmentName()))
				return -1;
			int score = cursor.scoreAt(cursor.index, segment);
			if(score == 0)
				return cursor.index;
			int startLevel = cursor.getLevel();
			for(int i = cursor.index + 1; i < cursor.group.getChildCount(); i++) {
				EdiLoopItem item = cursor.group.getChild(i);
				if(item.isProcessed())
					continue;
				if(item.getPosition() != startLevel)
					break;
				if(item.getTagName().equals(segment.getSegmentName()) && cursor.scoreAt(i, segment) == 0)
					return i;
			}

			for(int i = cursor.index - 1; i >= 0; i--) {
				EdiLoopItem item = cursor.group.getChild(i);
				if(item.isProcessed())
					continue;
				if(item.getPosition() != startLevel)
					return -1;
				if(item.getTagName().equals(segment.getSegmentName()) && cursor.scoreAt(i, segment) == 0)
					return i;
			}

			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Counts the segment's validation errors against the child's definition. A type 2 child uses
	 * its first segment definition, and a type 1 child is itself one. Any other type scores 10000,
	 * which never matches, because callers only accept zero.
	 */
	private int scoreAt(int idx, Segment segment) {
		EdiLoopItem item = group.getChild(idx);
		RecordCounter cnt = new RecordCounter();
		SequenceSegment seg = null;
		if(item.getType() == 2)
			seg = ((EdiLoopDef)item).getSegmentDef(0);
		else if(item.getType() == 1)
			seg = (SequenceSegment)item;
		if(seg != null) {
			segment.validateAgainstDefinition(seg, cnt);
			return cnt.getCount();
		} else {
			return 10000;
		}
	}
}
