/*
 * Pairs a position, set once at construction, with a mutable flag that starts false.
 */
package WelveVex;

class PositionFlag {
    int position;
    boolean flag = false;

    PositionFlag(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
