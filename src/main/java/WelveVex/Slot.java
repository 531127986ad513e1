package WelveVex;

/**
 * One slot of a SlotGroup. The tree only creates slots (SlotGroup fills its four fields up front)
 * and reads no member of them, so a slot carries no state of its own.
 */
class Slot
{
}
