/*
 * Decodes and re-encodes a BER element that holds an OID followed by optional parameters.
 * parseContent first reads the OID through oidReader, then checks once whether any content follows
 * it. Only if content follows does it swap params for a decoder chosen by the OID value and parse
 * it. writeTo encodes the OID and, while params is still marked complete, the parameters, then
 * wraps both in this decoder's tag.
 */
package WelveVex;

class AlgorithmIdentifierDecoder extends BerDecoder
{

 OidDecoder oidReader=new OidDecoder();

 public BerDecoder params=new BerDecoder();

 private boolean paramsRead=false;

 public AlgorithmIdentifierDecoder()
 {
  tag=48;
  // params starts as a lenient generic decoder marked complete; checkEndOfContent clears that flag
  // when no parameters follow the OID.
  params.setStrictTag(false);
  params.setComplete(true);
 }

 @Override
 public void writeTo(AsnOutput out) throws ApiException
 {
  AsnOutput localOut=new AsnOutput();
  oidReader.writeTo(localOut);

  if(params.isComplete())
  {
   params.writeTo(localOut);
  }

  localOut.wrapInTag(tag);
  out.write(localOut.toByteArray());
 }

 @Override
 protected int parseContent(byte[] buf,int offset)
 {
  int nextOff=oidReader.parse(buf,offset);

  if(!oidReader.done)
  {
   return nextOff;
  }

  // With indefinite length, the OID must be followed by at least two bytes before going on,
  // because the end-of-content check reads two bytes.
  if(this.indefinite && (nextOff + 1)>= buf.length)
  {
   return nextOff;
  }

  if(!paramsRead)
  {
   checkEndOfContent(oidReader.headerLength + oidReader.length,buf,nextOff);
  }

  // An OID not listed below keeps the current params decoder, the lenient generic one set up in
  // the constructor.
  if(params.isComplete())
  {
   // pick the parameter decoder that matches the algorithm OID
   if(oidReader.oid.equals("1.2.840.113549.1.1.10"))
   {
    params=new RsaPssParams();
   }
   else if(oidReader.oid.equals("1.2.840.10045.2.1"))
   {
    params=new OidDecoder();
   }
   else if(oidReader.oid.equals("1.2.840.113549.1.1.7"))
   {
    params=new RsaOaepParameters();
   }
   else if(oidReader.oid.equals("1.2.840.113549.1.1.9"))
   {
    params=new Asn1OctetString();
   }
   else if(oidReader.oid.equals("1.2.840.113549.3.2"))
   {
    params=new RC2Params();
   }

   nextOff=params.parse(buf,nextOff);

   if(!params.done)
   {
    return nextOff;
   }

   params.adoptTag();
  }

  return skipEnd(buf,nextOff);
 }

 /**
  * Marks params absent when the next two bytes are both zero (indefinite length) or when the OID
  * alone already fills the declared length; paramsRead makes this run once.
  */
 protected void checkEndOfContent(int contentEndPos,byte[] b,int offset)
 {
  if(indefinite)
  {
   if(readUnsigned(b,offset)==0 && readUnsigned(b,offset + 1)==0)
   {
    params.setComplete(false);
   }
  }
  else
  {
   if(contentEndPos >= length)
   {
    params.setComplete(false);
   }
  }
  paramsRead=true;
 }

}
