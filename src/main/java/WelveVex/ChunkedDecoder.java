package WelveVex;

class ChunkedDecoder extends BinaryField {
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
		// Empty content is still written as a constructed tag (tag | 32) with a definite length,
		// so the element never vanishes from the output.
		if (this.content.length == 0) {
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
	
		if (this.started == false) {
			// Handles a segment that carries on from an earlier call; work starts only once the
			// whole chunk is present in this buffer.
			if (this.pending && seek + this.chunkLength <= data.length) {
				// Bit 32 marks constructed content: inner segments are scanned one by one until
				// the limit of the outer chunk is reached.
				if ((this.length & 32) == 32) {
					int limit = seek + this.chunkLength;
					while (!this.finished && seek < limit) {
						this.pending = false;
						seek = this.scanSegment(data, seek);
						if (this.finished || seek > limit) {

							break;
						}
						if (!this.pending) {
							this.pending = true;
							break;
						}
						if (this.length <= 0) {
							break;
						}
						if (seek + this.chunkLength <= data.length) {
							if (this.sink != null) {
								this.sink.write(data, seek, this.chunkLength);
							} else {
								// Without a sink, each segment is appended by making a new array
								// of the old length plus chunkLength.
								byte[] b1 = StringUtil.copyOf(this.content);
								this.content = new byte[b1.length
										+ this.chunkLength];
								System.arraycopy(b1, 0, this.content, 0,
										b1.length);
								System.arraycopy(data, seek, this.content,
										b1.length, this.chunkLength);
							}
							seek += this.chunkLength;
						} else {
							break;
						}
					}

					// A constructed chunk is always treated as finished once its limit is reached,
					// even if the inner scan stopped early.
					this.finished = true;
					return limit;
				} else {
					if (this.sink != null) {
						this.sink.write(data, seek, this.chunkLength);
					} else {
						this.content = StringUtil.copySlice(data, seek,
								this.chunkLength);
					}
					seek += this.chunkLength;
				}
			} else if (this.pending && this.sink != null) {
				// With a sink, a chunk can be streamed across several calls; writtenCount records
				// how much of it has already been written.
				int bytesToRead = Math.min(this.chunkLength - this.writtenCount,
						data.length - seek);
				this.sink.write(data, seek, bytesToRead);
				seek += bytesToRead;
				this.writtenCount += bytesToRead;
				if (this.writtenCount < this.chunkLength) {
					return seek;
				}
			} else {
				return seek;
			}
		} else {
			// First call: scan segment headers; returning seek unchanged tells the caller to
			// supply more data and try again.
			while (!this.finished) {
			
				this.pending = false;
				int contentStart = this.scanSegment(data, seek);
			
				this.started = true;
				if (this.finished) {
					break;
				}
				if (!this.pending) {
					this.pending = true;
					return seek;
				}
				if (this.finished) {
					break;
				}
				if (this.length <= 0) {
					return seek;
				}
				// The check is strictly less than, so a chunk that ends exactly at the buffer's
				// end waits for the next call.
				if (contentStart + this.chunkLength < data.length) {
					if (this.sink != null) {
						this.sink.write(data, contentStart, this.chunkLength);
					} else {
						byte[] b2 = StringUtil.copyOf(this.content);
						this.content = new byte[b2.length + this.chunkLength];
						System.arraycopy(b2, 0, this.content, 0, b2.length);
						System.arraycopy(data, contentStart, this.content,
								b2.length, this.chunkLength);
					}
					seek = contentStart + this.chunkLength;
				} else {
					return seek;
				}
			}
		}

		return this.finishSegment(data, seek);
	}

	
}
