/*
 * Turns a nested stream of named tags into Segment, RepeatingField and DocumentNode trees for an
 * interchange, its functional groups, transaction sets and segment lists. For each opened tag,
 * transition returns a child frame whose state depends on the current frame's state and the tag.
 * The caller stores the tag's text in that frame and calls finish, which hands the collected data
 * to the parent and returns the parent. Frames must be finished in reverse order of opening.
 * Finished frames are reset and kept in a pool on the root frame, so setup must run before any
 * transition.
 */
package WelveVex;

import java.util.Vector;

class EdiSegmentParser {
	/**
	 * Position in the grammar; the case comments in transition and finish name each number. A
	 * child whose tag matches no branch keeps 0, which finish ignores.
	 */
	private int state = 0;

	/**
	 * Frame that opened this one; finish writes results into it and returns it.
	 */
	private EdiSegmentParser parent = null;
	/**
	 * Frame that owns the shared pool; it is copied into every child so all frames recycle through
	 * one Vector.
	 */
	private EdiSegmentParser root = null;

	/**
	 * Segment filled by this frame's children; finish passes it up as the parent's loop.
	 */
	private Segment currentLoop = null;
	/**
	 * Field built by a segment frame; child frames set its value or add composite elements to it.
	 */
	private RepeatingField segment = null;
	/**
	 * Composite element built by a state-26 frame and filled by its state-27 child.
	 */
	private DocumentNode element = null;

	/**
	 * Recycled frames; only root.pool is used, and it is created only by setup.
	 */
	private Vector pool = null;

	private JsonSyntax config = null;

	/**
	 * XML tag name
	 */
	public String tag = "";

	/**
	 * XML tag value/text
	 */
	public String text = "";

	/**
	 * Result handed up by a finished child. Each finished array item overwrites it.
	 */
	public Segment loop = null;
	/**
	 * Delimiters parsed from a UNA string by a state-4 child.
	 */
	public DelimiterSet terminator = null;

	public EdiSegmentParser() {
	}

	/**
	 * Creates this frame's pool; root must be a frame that has had setup called, because
	 * popFromPool and releaseToPool use root.pool.
	 */
	public void setup(EdiSegmentParser root, JsonSyntax config) {
		this.root = root;
		this.pool = new Vector();
		this.config = config;
	}

	/**
	 * Clears per-frame data so a pooled frame starts like a new one; parent, root and config are
	 * left because transition overwrites them.
	 */
	private EdiSegmentParser reset() {
		state = 0;

		currentLoop = null;
		segment = null;
		element = null;

		tag = "";
		text = "";

		loop = null;
		terminator = null;

		return this;
	}

	/**
	 * Takes the most recently pooled frame (LIFO), or null when the pool is empty.
	 */
	private EdiSegmentParser popFromPool() {
		if (this.root.pool.size() > 0) {
			int index = this.root.pool.size() - 1;
			EdiSegmentParser instance = (EdiSegmentParser) this.root.pool
					.get(index);
			this.root.pool.removeElementAt(index);

			return instance;
		}

		return null;
	}

	/**
	 * Resets before storing, so anything needed from the frame must be copied out first.
	 */
	private void releaseToPool(EdiSegmentParser instance) {
		this.root.pool.add(instance.reset());
	}

	/**
	 * Chooses only the child's state and data; this frame's own state is not changed here.
	 */
	public EdiSegmentParser transition(String tag) {
		EdiSegmentParser instance = popFromPool();
		if (instance == null) {
			instance = new EdiSegmentParser();
		}

		instance.tag = tag;

		instance.root = this.root;
		instance.parent = this;

		instance.config = this.config;

		// Example: a state-0 frame gives its child state 1, and that child, seeing config.metaTag,
		// gives its own child state 2 with a fresh Segment.
		switch (state) {
		// starting
		case 0:
			instance.state = 1;
			break;

		// Interchange
		case 1:
			if (tag.equals(config.metaTag)) {
				instance.state = 2;
				instance.currentLoop = new Segment();
			} else if (tag.equals(config.functionalGroupsTag)) {
				instance.state = 6;
			} else if (tag.equals(config.transactionSetsTag)) {
				instance.state = 11;
			} else if (tag.equals(config.segmentsTag)) {
				instance.state = 16;
			} else if (config.getFallback().matchesSetting5(tag)) {
				instance.state = 28;
				instance.currentLoop = new Segment();
				instance.currentLoop.setSegmentName("/Interchange");
			}
			break;

		// Interchange -> Meta
		case 2:
			if (tag.equals(config.typeTag)) {
				instance.state = 3;
			} else if (tag.equals(config.delimitersTag)) {
				instance.state = 4;
			} else {
				// Any other Meta child is a segment, collected into a RepeatingField named by the
				// tag.
				instance.state = 5;
				instance.segment = new RepeatingField();
				instance.segment.setName(tag);
			}
			break;

		// Interchange -> Meta -> Segment
		case 5:
			// The break here and the one after the chain have the same effect; descTag children
			// keep state 0 and are dropped.
			if (tag.equals(config.typeTag)) {
				instance.state = 24;
				break;
			} else if (tag.equals(config.valueTag)) {
				instance.state = 23;
			} else if (tag.equals(config.descTag)) {
				// skip
			}
			break;

		// FunctionalGroups
		case 6:
			// Only an empty tag, meaning one item of the array, moves on; named children keep
			// state 0.
			if (tag.length() == 0) {
				instance.state = 7;
			}
			break;

		// FunctionalGroups -> FunctionalGroup
		case 7:
			if (tag.equals(config.metaTag)) {
				instance.state = 8;
				instance.currentLoop = new Segment();
			} else if (tag.equals(config.transactionSetsTag)) {
				instance.state = 11;
			} else if (config.getFallback().matchesSetting4(tag)) {
				instance.state = 28;
				instance.currentLoop = new Segment();
				instance.currentLoop.setSegmentName("/FunctionalGroup");
			}
			break;

		// FunctionalGroups -> FunctionalGroup -> Meta
		case 8:
			if (tag.equals(config.typeTag)) {
				instance.state = 9;
			} else {
				instance.state = 10;
				instance.segment = new RepeatingField();
				instance.segment.setName(tag);
			}
			break;

		// FunctionalGroups -> FunctionalGroup -> Meta -> Segment
		case 10:
			if (tag.equals(config.typeTag)) {
				instance.state = 24;
				break;
			} else if (tag.equals(config.valueTag)) {
				instance.state = 23;
			} else if (tag.equals(config.descTag)) {
				// skip
			}
			break;

		// TransactionSets
		case 11:
			if (tag.length() == 0) {
				instance.state = 12;
			}
			break;

		// TransactionSets -> TransactionSet
		case 12:
			if (tag.equals(config.metaTag)) {
				instance.state = 13;
				instance.currentLoop = new Segment();
			} else if (tag.equals(config.segmentsTag)) {
				instance.state = 16;
			} else if (config.getFallback().matchesSetting3(tag)) {
				instance.state = 28;
				instance.currentLoop = new Segment();
				instance.currentLoop.setSegmentName("/TransactionSet");
			}
			break;

		// TransactionSets -> TransactionSet -> Meta
		case 13:
			if (tag.equals(config.typeTag)) {
				instance.state = 14;
			} else {
				instance.state = 15;
				instance.segment = new RepeatingField();
				instance.segment.setName(tag);
			}
			break;

		// TransactionSets -> TransactionSet -> Meta -> Segment
		case 15:
			if (tag.equals(config.typeTag)) {
				instance.state = 24;
				break;
			} else if (tag.equals(config.valueTag)) {
				instance.state = 23;
			} else if (tag.equals(config.descTag)) {
				// skip
			}
			break;

		// Segments
		case 16:
			if (tag.length() == 0) {
				instance.state = 17;
				instance.currentLoop = new Segment();
			}
			break;

		// Segments -> /
		case 17:
		// *
		case 28:
			// Shared handling for segment-list items and fallback loops; a state-18 child can
			// switch this frame to state 21.
			if (tag.equals(config.typeTag)) {
				instance.state = 18;
			} else if (tag.equals(config.descTag)) {
				// skip
			} else if (tag.equals(config.nameTag)) {
				instance.state = 19;
			} else {
				instance.state = 20;
				instance.segment = new RepeatingField();
				instance.segment.setName(tag);
			}
			break;

		// Segments -> /Loop
		case 21:
			// After a Loop type has been seen, any child is the loop's nested array.
			instance.state = 22;
			break;

		// Segments -> [Loop] -> [...]
		case 22:
			if (tag.length() == 0) {
				instance.state = 17;
				instance.currentLoop = new Segment();
			}
			break;

		// Segments -> Segment
		case 20:
			if (tag.equals(config.typeTag)) {
				instance.state = 24;
			} else if (tag.equals(config.valueTag)) {
				instance.state = 23;
			} else if (tag.equals(config.descTag)) {
				// skip
			}
			break;

		// Segments -> Segment -> Composite
		case 25:
			// Reached after a type child has turned a segment frame into state 25; every
			// non-description child becomes a DocumentNode element.
			if (tag.equals(config.descTag)) {
				// skip
			} else {
				instance.element = new DocumentNode();
				instance.element.setName(tag);
				instance.state = 26;
			}
			break;

		// Segments -> Segment -> Composite -> Element
		case 26:
			if (tag.equals(config.valueTag)) {
				instance.state = 27;
			}
			break;

		// (catch all)
		default:
			break;
		}

		return instance;
	}

	/**
	 * Moves this frame's results into the parent, then pools this frame; the order matters because
	 * releaseToPool clears every field read here.
	 */
	public EdiSegmentParser finish() {
		switch (state) {
		// Interchange
		case 1:
			// Fills a default only when no child wrote a loop, so a loop written here by a
			// state-28 grandchild is kept.
			if (parent.loop == null) {
				parent.loop = newInterchangeLoop();
			}
			break;

		// Interchange -> Meta
		case 2:
		// FunctionalGroups -> FunctionalGroup -> Meta
		case 8:
		// TransactionSets -> TransactionSet -> Meta
		case 13:
		// Segments -> /Loop
		case 17:
			parent.loop = currentLoop;
			break;

		// Interchange -> Meta -> /
		case 3:
			checkSegment("Interchange");
			parent.currentLoop.setSegmentName(text);
			break;

		// Interchange -> Meta -> /Delimiters/UNA
		case 4:
			// The string must reach 8 characters, so the text needs at least five; shorter text
			// leaves parent.terminator unchanged.
			String una = "UNA" + text;
			if (una.length() >= 8) {
				DelimiterSet delims = new DelimiterSet();
				EdifactSyntax.parseUnaString(una, delims);

				parent.terminator = delims;
			}
			break;

		// Interchange -> Meta -> Segment
		case 5:
		// FunctionalGroups -> FunctionalGroup -> Meta -> Segment
		case 10:
		// TransactionSets -> TransactionSet -> Meta -> Segment
		case 15:
		// Segments -> Segment
		case 20:
		// Segments -> Segment -> Composite
		case 25:
			// A finished segment, plain or composite, is appended to the parent's loop.
			parent.currentLoop.addElement(segment);
			break;

		// FunctionalGroups
		case 7:
			if (parent.loop == null) {
				parent.loop = newFunctionalGroupLoop();
			}
			break;

		// FunctionalGroups -> FunctionalGroup -> Meta -> /
		case 9:
			checkSegment("FunctionalGroup");
			parent.currentLoop.setSegmentName(text);
			break;

		// TransactionSets
		case 12:
			if (parent.loop == null) {
				parent.loop = newTransactionSetLoop();
			}
			break;

		// TransactionSets -> TransactionSet -> Meta -> /
		case 14:
			checkSegment("TransactionSet");
			parent.currentLoop.setSegmentName(text);
			break;

		// Segments -> Segment -> /
		case 18:
			// A Loop type turns the parent into a loop container: its Segment is dropped, and
			// state 21 sends its next child into the nested array.
			if (text.equals("Loop")) {
				parent.currentLoop = null;
				parent.state = 21;
			} else {
				checkSegment("Segment");
			}
			break;

		// Segments -> Segment -> /Name
		case 19:
			parent.currentLoop.setSegmentName(text);
			break;

		// Segments -> Segment -> Composite -> Element -> ?
		case 23:
			// Here the parent is the segment frame, so a plain value goes straight onto its field.
			parent.segment.setCurrentValue(text);
			break;

		// Segments -> Segment -> Composite -> /
		case 24:
			checkSegment("Composite");
			// Switches the segment frame to composite mode so that its later children become
			// elements.
			parent.state = 25;
			break;

		// Segments -> Segment -> Composite -> Element
		case 26:
			parent.segment.addChild(element);
			break;

		// Segments -> Segment -> Composite -> Element -> ?
		case 27:
			parent.element.setValue(text);
			break;

		// *
		case 28:
			// Skips the parent (state 1, 7 or 12) and writes to the parent's parent, where the
			// parent's finish will find it.
			parent.parent.loop = currentLoop;
			break;

		// (catch all)
		default:
			break;
		}

		releaseToPool(this);

		return parent;
	}

	private void checkSegment(String segment) {
	}

	private Segment newTransactionSetLoop() {
		Segment l = new Segment();
		l.setSegmentName("/TransactionSet");
		return l;
	}

	private Segment newFunctionalGroupLoop() {
		Segment l = new Segment();
		l.setSegmentName("/FunctionalGroup");
		return l;
	}

	private Segment newInterchangeLoop() {
		Segment l = new Segment();
		l.setSegmentName("/Interchange");
		return l;
	}
}
