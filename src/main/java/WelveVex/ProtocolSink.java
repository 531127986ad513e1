/*
 * Extends ByteSink3 with report callbacks, each carrying some mix of codes, indexes, counts, names
 * and text. Every method returns nothing, so whatever an implementation does with the values stays
 * inside it.
 */
package WelveVex;

public interface ProtocolSink extends ByteSink3
{
    void reportIndex(int _commandIndex);

    void reportIndexedName(int _commandIndex, String _valueName);

    void reportCodeMessage(int _commandCode, String _data);

    void reportCount(int _commandValue);

    void reportPair(String _name, String _clientNonce);

    void reportRecord(String _name, int _commandValue, String _text);

    /**
     * _flags is an array, so the callee can change its elements for the caller to read.
     */
    void reportFlags(String _command, boolean _flags[]);

    void reportFullRecord(String _commandValue, String _id, String _parentId, String _parentDetailId, String _childId, boolean _isCommit);

    void reportSimplePair(String _name, String _value);

    void reportTripleWithCode(int _code, String _column1, String _column2);

    void reportNamedCount(String _valueName, int _valueIndex, String _valueText);

    void reportStatusCode(int _code, String _message);

    void reportBinaryBlock(int _code, long _columns, int _blockSize, byte[] _body);

    void reportSixFields(String _cid, String _sourceTag, String _target, String _partner, String _content, String _retain);
}
