package WelveVex;

/**
 * One entry of a ParameterSet. The tree only creates entries (ParameterSet fills its four fields
 * up front) and reads no member of them, so the entry carries no state of its own.
 */
class ParamEntry {
}
