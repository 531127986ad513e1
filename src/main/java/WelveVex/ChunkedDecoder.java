/*
 * Decodes a BER octet string whose content may arrive in pieces, in primitive form or as
 * constructed inner segments, with definite or indefinite length. Each segment goes to sink when
 * one is set and is otherwise appended to data. Returning an unadvanced position signals that more
 * input is needed.
 */
package WelveVex;

class ChunkedDecoder extends Asn1OctetString {
	StreamDecryptor sink = null;
	int writtenCount = 0;
	public ChunkedDecoder() {
		super();
		this.tag = 4;
	}
	public ChunkedDecoder(StreamDecryptor sink) {
		super();
		this.tag = 4;
		this.sink = sink;
		this.writtenCount = 0;
	}
	@Override
	public void writeTo(AsnOutput out) throws ApiException {
		// An empty value is written as a bare constructed tag with definite-length encoding
		// instead of through the base class.
		if (this.data.length == 0) {
			AsnOutput innerOut = new AsnOutput();
			innerOut.setIndefiniteLength(false);
			innerOut.writeTag(this.tag | 32);
			out.writeRaw(innerOut.toByteArray());
		} else {
			super.writeTo(out);
		}
	}

	@Override
	protected int parseContent(byte[] data, int seek) {
	
		if (this.indefinite == false) {
			if (this.lengthKnown && seek + this.length <= data.length) {
				// Constructed form: parseHeader overwrites length with each inner segment's
				// length, so limit is fixed beforehand and is returned even when the loop stops
				// early.
				if ((this.lastTag & 32) == 32) {
					int limit = seek + this.length;
					while (!this.done && seek < limit) {
						this.lengthKnown = false;
						seek = this.parseHeader(data, seek);
						if (this.done || seek > limit) {

							break;
						}
						if (!this.lengthKnown) {
							this.lengthKnown = true;
							break;
						}
						if (this.length <= 0) {
							break;
						}
						if (seek + this.length <= data.length) {
							if (this.sink != null) {
								this.sink.write(data, seek, this.length);
							} else {
								byte[] b1 = StringUtil.copyOf(this.data);
								this.data = new byte[b1.length
										+ this.length];
								System.arraycopy(b1, 0, this.data, 0,
										b1.length);
								System.arraycopy(data, seek, this.data,
										b1.length, this.length);
							}
							seek += this.length;
						} else {
							break;
						}
					}

					this.done = true;
					return limit;
				} else {
					if (this.sink != null) {
						this.sink.write(data, seek, this.length);
					} else {
						this.data = StringUtil.copySlice(data, seek,
								this.length);
					}
					seek += this.length;
				}
			} else if (this.lengthKnown && this.sink != null) {
				// Streaming case, which writes only what is available. Example: with length 100
				// and 40 bytes present, 40 are written and the call returns; the next call writes
				// min(60, available).
				int bytesToRead = Math.min(this.length - this.writtenCount,
						data.length - seek);
				this.sink.write(data, seek, bytesToRead);
				seek += bytesToRead;
				this.writtenCount += bytesToRead;
				if (this.writtenCount < this.length) {
					return seek;
				}
			} else {
				return seek;
			}
		} else {
			while (!this.done) {
			
				this.lengthKnown = false;
				int contentStart = this.parseHeader(data, seek);
			
				// Forced back to true after every header so that later calls still take the
				// indefinite branch.
				this.indefinite = true;
				if (this.done) {
					break;
				}
				if (!this.lengthKnown) {
					this.lengthKnown = true;
					return seek;
				}
				if (this.done) {
					break;
				}
				if (this.length <= 0) {
					return seek;
				}
				if (contentStart + this.length < data.length) {
					if (this.sink != null) {
						this.sink.write(data, contentStart, this.length);
					} else {
						byte[] b2 = StringUtil.copyOf(this.data);
						this.data = new byte[b2.length + this.length];
						System.arraycopy(b2, 0, this.data, 0, b2.length);
						System.arraycopy(data, contentStart, this.data,
								b2.length, this.length);
					}
					seek = contentStart + this.length;
				} else {
					return seek;
				}
			}
		}

		return this.skipEnd(data, seek);
	}

	
}
