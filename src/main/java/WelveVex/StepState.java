package WelveVex;

/**
 * One frame of the JSON writer's ContextStack: an open object (type 0) or array (type 1), its
 * state and the number of members or items written in it. The state starts at 1 (expecting a
 * name) in an object and at 3 (in an array) in an array.
 */
class StepState {
    /** 0 for an object, 1 for an array. */
    int type;
    /** The writer state inside this frame. */
    int scale;
    /** The number of members or items written so far. */
    int offset;

    StepState(int type) {
        this.type = type;
        this.scale = type == 1 ? 3 : 1;
        this.offset = 0;
    }
}
