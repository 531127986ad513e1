/*
 * Holds four fill states as public fields, each starting as FillState.Empty.
 */
package WelveVex;

class ValueQuad {
    public FillState first;
    public FillState second;
    public FillState third;
    public FillState fourth;

    public ValueQuad() {
        first = FillState.Empty;
        second = FillState.Empty;
        third = FillState.Empty;
        fourth = FillState.Empty;
    }
}
