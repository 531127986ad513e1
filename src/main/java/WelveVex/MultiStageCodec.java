/*
 * A BER SEQUENCE codec made of three fields that are each encoded and decoded in a fixed order.
 * writeTo encodes the three parts into a scratch buffer, wraps them with the SEQUENCE tag and
 * writes the result. parseContent decodes the parts in the same order and stops at the first part
 * that fails to decode.
 */
package WelveVex;

/**
 * Encodes three parts in order inside one SEQUENCE; each part keeps the tag it was read with.
 */
class MultiStageCodec
    extends BerDecoder {

    AnyTagField firstStage = new AnyTagField(  );

    AnyTagField secondStage = new AnyTagField(  );

    AnyTagField thirdStage = new AnyTagField(  );

    public MultiStageCodec(  ) {
        // BER SEQUENCE tag
        tag = 48;
    }

    @Override
    public void writeTo( AsnOutput out )
        throws ApiException {
        // The parts are buffered first so that wrap can put the total content length in front of
        // them.
        AsnOutput buffer = new AsnOutput(  );
        firstStage.writeTo( buffer );
        secondStage.writeTo( buffer );
        thirdStage.writeTo( buffer );
        buffer.wrap( tag );
        out.write( buffer.toByteArray(  ) );
    }

    @Override
    protected int parseContent( byte[] data, int offset ) {
        // Each decode returns the offset just past its part. An invalid part returns at once and
        // leaves the later parts undecoded.
        offset = firstStage.decode( data, offset );
        if ( !!!firstStage.valid ) {
            return offset;
        }
        offset = secondStage.decode( data, offset );
        if ( !!!secondStage.valid ) {
            return offset;
        }

        offset = thirdStage.decode( data, offset );
        if ( !!!thirdStage.valid ) {
            return offset;
        }
        // Runs only after all three parts are valid.
        return skipEnd( data, offset );
    }
}
