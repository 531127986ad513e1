package WelveVex;

/**
 * Enumerates the types of calls.
 */

enum CallType {
    /**
     * New constants go at the end, since ordinal() depends on declaration order.
     */
    CALL_OPERATION,
    CALL_TABLE_META,
    CALL_TABLE_DATA,
    CALL_DISCONNECT,
    CALL_CONNECT,
    CALL_INFO
};
