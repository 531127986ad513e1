/*
 * Encodes and decodes one subject alternative name entry, where the low four bits of the tag
 * select how value is handled. writeTo writes the tag followed either by the text bytes (choices
 * 1, 2 and 6) or by four address bytes parsed from dotted text (choice 7), and refuses every other
 * choice. parse reads the choice from the first byte, hands the element to a matching decoder,
 * turns its content into value and copies the decoder's lengths.
 */
package WelveVex;

class SubjectAltNameExtension extends BerDecoder {

	String value;
	int type;
	
	public SubjectAltNameExtension()
	{
		value="";	
		type=0;
		tag=0xa0;
	}
	
	@Override
	public void writeTo(AsnOutput output) throws ApiException
	{
		AsnOutput temp=new AsnOutput();
		temp.writeTag(tag);

		// Recording the choice here keeps type in step with tag after a write.
		type=tag&0x0f;				
		
		switch(tag&0x0f){
			case 1: 	
			case 2:	
			case 6:
				temp.writeBytes(StringUtil.stringToPlatformBytes(value));
				break;
			case 7:
				//check for ipaddress
				String []check=StringUtil.splitStringDefault(value,".");
				// Each part is parsed as an int and masked to one byte, so "300" is written as 44;
				// a non-numeric part makes Integer.parseInt throw NumberFormatException.
				if(check.length!=4)
					throw new ApiException(value+" not supported");
				
				byte[]tempb=new byte[4];
				tempb[0]=(byte)(Integer.parseInt(check[0])&0xff);
				tempb[1]=(byte)(Integer.parseInt(check[1])&0xff);
				tempb[2]=(byte)(Integer.parseInt(check[2])&0xff);
				tempb[3]=(byte)(Integer.parseInt(check[3])&0xff);
				temp.writeBytes(tempb);
				break;
			default:
				throw new ApiException("SubjectAltName:"+tag+" not supported.");
			
		}			
		output.write(temp.toByteArray());		
	}
	
	@Override
	public int parse(byte[] message,int offset)
	{
		// At or past the end of message nothing is read, and offset comes back unchanged.
		if(offset<message.length)//allow zero length data
		{		
			int oldStart=offset;	
			BerDecoder temp2=null;
			int type=(readUnsigned(message,offset)&0x0f);
			this.type=type;
			
			switch(type){
				case 0:									
					temp2=new SignedAttributesDecoder();
					break;	
				case 1: 	
				case 2:	
				case 6:
					temp2=new Utf8StringType();
					break;	
				case 7://iPAddress
					temp2=new Asn1OctetString();
					break;
				// Types outside 0, 1, 2, 6 and 7 are read as raw bytes.
				default:
					temp2=new Asn1OctetString();
					break;
			}
			tag=type|0x80;
			temp2.setTag(readUnsigned(message,offset));
				
			int t=temp2.parse(message,offset);
			// An incomplete element returns its start offset, showing that nothing was consumed;
			// value keeps its earlier content.
			if(!temp2.done)
			{						
				offset=oldStart;
				return offset;
			}	
				
			if(type==0&&(((SignedAttributesDecoder)temp2).contentType.oid.equals("1.3.6.1.4.1.311.20.2.3"))){
				byte[]temp=((SignedAttributesDecoder)temp2).attributes.child.data;	
				int 	i=0;
				// Stops at the first zero byte or at the end of the data.
				for(i=0;i<temp.length&&temp[i]!=0;i++)
				{
				}
				value=StringUtil.bytesToStringRange(temp, 0, i);		
			} 
			else if(type==7){
				// The iPAddress bytes are decoded only when there are exactly 4 or 16 of them. Any other
				// length fails with code 446.
				if(temp2.data.length==16){
					StringBuilder sb=new StringBuilder();
					for(int k=0;k<16;k+=2){
						if(k>0)
							sb.append(':');
						// Each group is printed in hex without leading zeros, so bytes 0x00 and
						// 0x0a give "a".
						sb.append(Integer.toHexString(((temp2.data[k]&0xff)<<8)|(temp2.data[k+1]&0xff)));
					}
					value=sb.toString();
				}
				else if(temp2.data.length!=4)
					throw new ApiException(446,"Error decoding.");
				else
					value=(temp2.data[0]&0xff)+"."+(temp2.data[1]&0xff)+"."+(temp2.data[2]&0xff)+"."+(temp2.data[3]&0xff);
			}
			else
				value=StringUtil.bytesToString(temp2.data);
	
			headerLength=temp2.headerLength;
			length=temp2.length;
			offset=t;
			offset=skipEnd(message,offset);
		}
		return offset;
	}
}
