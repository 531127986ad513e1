package WelveVex;

/**
 * All four slots start Empty, never null.
 */
class ValueQuad {
    public ValueType first;
    public ValueType second;
    public ValueType third;
    public ValueType fourth;

    public ValueQuad() {
        first = ValueType.Empty;
        second = ValueType.Empty;
        third = ValueType.Empty;
        fourth = ValueType.Empty;
    }
}
