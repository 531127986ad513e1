/*
 * Groups four ParamEntry values, each created by the constructor so none starts out null.
 */
package WelveVex;

class ParameterSet {
    public ParamEntry first;
    public ParamEntry second;
    public ParamEntry third;
    public ParamEntry fourth;

    public ParameterSet() {
        first = new ParamEntry();
        second = new ParamEntry();
        third = new ParamEntry();
        fourth = new ParamEntry();
    }
}
