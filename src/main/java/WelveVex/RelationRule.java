/*
 * Checks a presence rule over an ordered list of subject names and reports any breach to an
 * ErrorReporter. valType selects one of seven rule kinds, and validate dispatches to the matching
 * private check. Every check asks elemLkup whether each subject is present, and builds a message
 * listing the offending names. toElement serialises the same two fields, valType and subjects,
 * into a relVal group. The first subject acts as the trigger for the conditional kinds 5, 6 and 7.
 */
package WelveVex;

import java.util.Vector;

public class RelationRule
    extends AbstractOptions
{
    public RelationRule() {
        // With no setValType call, a rule is the paired kind (all subjects or none).
        valType = 2;
        subjects = new Vector();
    }

    public int getValType() {
        return valType;
    }

    public void setValType(int valType) {
        this.valType = valType;
    }

    /**
     * Vector.get(0) throws ArrayIndexOutOfBoundsException when no subject was added, so kinds 5, 6
     * and 7 need at least one subject.
     */
    public String getFirstSubject() {
        return (String)subjects.get(0);
    }

    public void addSubject(String sElem) {
        // Strings that StringUtil3.isEmpty rejects are dropped, so they never take part in any
        // rule or in toElement.
        if(!StringUtil3.isEmpty(sElem))
            subjects.add(sElem);
    }

    public void validate(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        // A null reporter makes the whole check a no-op. A valType outside 1 to 7 matches no case
        // and also reports nothing.
        if(reporter == null)
            return;
        switch(valType) {
        case 1:
            validateExclusion(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 2:
            validatePaired(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 3:
            validateRequired(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 4:
            validateOneOrNone(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 5:
            validateConditional(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 6:
            validateListConditional(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;

        case 7:
            validateFirstThenNone(elemLkup, elemIndex, sFrom, groupIndex, iGroupId, iGroupPos, reporter);
            break;
        }
    }

    public XmlElement toElement() {
        Vector children = new Vector();
        children.add(SegmentFactory.newNumberElement("valType", getValType()));
        String sSubjs = "";
        // Joins the subjects with commas and no trailing separator, e.g. A, B, C gives "A,B,C".
        for(int index = 0; index < subjects.size(); index++) {
            sSubjs = sSubjs + subjects.get(index);
            if(index < subjects.size() - 1)
                sSubjs = sSubjs + ",";
        }

        children.add(SegmentFactory.newTextElement("subjects", sSubjs));
        return SegmentFactory.newGroup("relVal", children, "");
    }

    /**
     * Error 46 fires only when two or more subjects are present; zero or one passes. For subjects
     * A, B, C with A and C present, the message ends with "A, C".
     */
    private void validateOneOrNone(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        Vector sPresent = new Vector();
        for(int idx = 0; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            // More than one present subject is an error.
            if(isPresent(elemLkup, sSubj))
                sPresent.add(sSubj);
        }

        if(sPresent.size() > 1) {
            String sMsg = "One or None validation failed. Only one of the elements can be present or none should be present, but the following elements are present: ";
            for(int idx = 0; idx < sPresent.size(); idx++) {
                if(idx > 0)
                    sMsg = sMsg + ", ";
                String sSubj = (String)sPresent.get(idx);
                sMsg = sMsg + sSubj;
            }

            reporter.onError(46, sMsg, elemIndex, sFrom, "000", "8", "I12", groupIndex, iGroupId, iGroupPos);
        }
    }

    /**
     * Nothing is checked unless the first subject is present. Then every later subject that is
     * also present is listed, and error 45 is raised if the list is non-empty.
     */
    private void validateFirstThenNone(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        if(!isPresent(elemLkup, getFirstSubject()))
            return;
        String sPresent = "";
        for(int idx = 1; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            if(isPresent(elemLkup, sSubj)) {
                if(sPresent.length() > 0)
                    sPresent = sPresent + ", ";
                sPresent = sPresent + sSubj;
            }
        }

        if(sPresent.length() > 0)
            reporter.onError(45, "First, then None validation failed. Since element " + getFirstSubject() + " is present, none of these elements can be present: " + sPresent, elemIndex, sFrom, "000", "8", "I12", groupIndex, iGroupId, iGroupPos);
    }

    /**
     * Passes when all subjects are present or all are missing. Error 40 needs both cases at once.
     * For A, B, C with only A present, the missing list reads "B, C".
     */
    private void validatePaired(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        boolean bPresent = false;
        boolean bMissing = false;
        String sMissings = "";
        for(int idx = 0; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            if(isPresent(elemLkup, sSubj)) {
                bPresent = true;
            } else {
                bMissing = true;
                sMissings = sMissings + sSubj;
                if(idx < subjects.size() - 1)
                    sMissings = sMissings + ", ";
            }
        }

        if(bPresent && bMissing)
            reporter.onError(40, "Paired rule validation failed. The following elements are missing from this container: " + sMissings, elemIndex, sFrom, "000", "8", "1", groupIndex, iGroupId, iGroupPos);
    }

    /**
     * Stops at the first present subject and passes. The error, code 41, can only fire when none
     * is present, and the loop then has appended every subject. So for A, B the message lists "A,
     * B".
     */
    private void validateRequired(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        boolean bPresent = false;
        String sMissings = "";
        for(int idx = 0; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            sMissings = sMissings + sSubj;
            if(idx < subjects.size() - 1)
                sMissings = sMissings + ", ";
            if(isPresent(elemLkup, sSubj)) {
                bPresent = true;
                break;
            }
        }

        if(!bPresent)
            reporter.onError(41, "Required rule validation failed. At least one of the following elements must be present in this container: " + sMissings, elemIndex, sFrom, "000", "8", "I9", groupIndex, iGroupId, iGroupPos);
    }

    /**
     * Breaks as soon as a second present subject is found. The message therefore lists subjects
     * only up to that one. For A, B, C, D with B and C present, error 42 names "A, B, C". No
     * present subject, or exactly one, passes.
     */
    private void validateExclusion(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        boolean bPresent = false;
        boolean bDuplicated = false;
        String sMissings = "";
        for(int idx = 0; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            sMissings = sMissings + sSubj;
            if(idx < subjects.size() - 1)
                sMissings = sMissings + ", ";
            if(isPresent(elemLkup, sSubj)) {
                if(bPresent) {
                    bDuplicated = true;
                    break;
                }
                bPresent = true;
            }
        }

        if(bDuplicated)
            reporter.onError(42, "Exclusion rule validation failed. Only one of the of the following elements can be present in this container: " + sMissings, elemIndex, sFrom, "000", "8", "I12", groupIndex, iGroupId, iGroupPos);
    }

    /**
     * Once the first subject is present, every other subject must be present too. For A, B, C with
     * A and B present, error 43 reports C as missing.
     */
    private void validateConditional(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        if(!isPresent(elemLkup, getFirstSubject()))
            return;
        String sMissings = "";
        for(int idx = 1; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            if(!isPresent(elemLkup, sSubj)) {
                sMissings = sMissings + sSubj;
                if(idx < subjects.size() - 1)
                    sMissings = sMissings + ", ";
            }
        }

        if(sMissings.length() > 0) {
            String sMsg = "Conditional rule validation failed. " + getFirstSubject();
            reporter.onError(43, sMsg + " is present, but the following elements are missing from this container: " + sMissings, elemIndex, sFrom, "000", "8", "I12", groupIndex, iGroupId, iGroupPos);
        }
    }

    /**
     * Once the first subject is present, at least one of the others must be present. With a single
     * subject the loop never runs, so validCount stays 0 and error 44 is raised with an empty
     * list.
     */
    private void validateListConditional(DefaultFeatureChecker elemLkup, int elemIndex, String sFrom, int groupIndex, int iGroupId, int iGroupPos, ErrorReporter reporter) {
        if(!isPresent(elemLkup, getFirstSubject()))
            return;
        int validCount = 0;
        String sMissings = "";
        for(int idx = 1; idx < subjects.size(); idx++) {
            String sSubj = (String)subjects.get(idx);
            if(isPresent(elemLkup, sSubj)) {
                validCount++;
            } else {
                sMissings = sMissings + sSubj;
                if(idx < subjects.size() - 1)
                    sMissings = sMissings + ", ";
            }
        }

        if(validCount < 1) {
            String sMsg = "List Conditional rule validation failed. " + getFirstSubject();
            reporter.onError(44, sMsg + " is present, but none of the following elements could be found in this container: " + sMissings, elemIndex, sFrom, "000", "8", "I12", groupIndex, iGroupId, iGroupPos);
        }
    }

    /**
     * Presence is whatever elemLkup.isSupported answers for the name; this class holds no element
     * data itself.
     */
    private boolean isPresent(DefaultFeatureChecker elemLkup, String sSubj) {
        return elemLkup.isSupported(sSubj);
    }

    /**
     * Rule kind, 1 to 7, read by validate; other values make validate do nothing.
     */
    private int valType;
    /**
     * Ordered subject names. Order matters for the first-subject rules and for the message text.
     */
    private Vector subjects;
}
