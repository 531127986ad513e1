/*
 * Verifies a CMS/PKCS#7 signature over a message that arrives in chunks. The message is either a
 * multipart/signed MIME body, whose boundary comes from the Content-Type header, or a single
 * signed-data structure that may be PEM- or Base64-wrapped. processChunk splits or parses the
 * input, runs the signed content through the selected digest engines and forwards it to the sink;
 * CmsParser is built around this object, and write is where buffered content bytes are digested
 * and forwarded. finish flushes what is still buffered, decodes any detached signature, digests an
 * optional detached stream and hands the finished digests to verifySigners, which picks a signer,
 * finds its certificate and checks attributes and signature value. All chunks must be fed before
 * finish, and the digest, signer and algorithm getters are filled only by finish.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Vector;

   class Pkcs7Verifier implements StreamDecryptor {
      /**
       * Receives each block of signed content right after it has been digested; the final flag is
       * true for the last content part of a multipart body and for whatever encapBuffer still
       * holds at finish.
       */
      private ByteBlockListener sink = null;
      private CmsParser parser = null;
      /**
       * Bytes the parser did not consume on the previous call; they are put in front of the next
       * chunk so a structure split across chunks is parsed whole.
       */
      private byte[] pending = new byte[0];
      private byte[] digest = new byte[0];
      /**
       * Raw signature part of a multipart body, captured in state 4 and turned into DER by
       * decodeContent in finish.
       */
      private byte[] detachedSignature = new byte[0];
      /**
       * "--" plus the boundary parameter as bytes; a non-empty value selects the multipart branch
       * of processChunk, an empty one the CMS-parser branch.
       */
      private byte[] boundary = new byte[0];
      private CertificateInfo signerCert = null;
      /**
       * Candidate signer certificates from the caller; an entry whose key store is "*" allows
       * findSignerCert to load a certificate from its store.
       */
      private Vector signerCerts = null;
      /**
       * Certificates embedded in the signed data, rebuilt by collectCertificates on every
       * verifySigners call and used as the fallback lookup list.
       */
      private Vector certChain = null;
      /**
       * Only the engines chosen in the constructor are non-null; updateDigests feeds each non-null
       * one, and finishDigest returns null for the others.
       */
      private AbstractDigest md5Digest = null;
      private AbstractDigest sha1Digest = null;
      private AbstractDigest sha256Digest = null;
      private AbstractDigest sha384Digest = null;
      private AbstractDigest sha512Digest = null;
      private AbstractDigest sha224Digest = null;
      /**
       * Holds multipart input that has not yet been routed to the sink, skipped, or taken as the
       * signature.
       */
      private ByteBuilder buffer = new ByteBuilder();
      /**
       * Multipart progress: 0 looks for the first boundary, 1 reads the content part's headers, 2
       * streams the content, 3 skips the signature part's headers, 4 collects the signature, 5
       * ignores the rest.
       */
      private int state = 0;
      /**
       * Certificates that follow the signer's certificate in certChain; they are used as
       * intermediates when checkChain is set.
       */
      private Vector extraCerts = new Vector();
      /**
       * The Base64 sniff in processChunk runs only while this is true, so only the first data seen
       * decides the encoding.
       */
      private boolean firstChunk = true;
      /**
       * Non-null once the input was judged PEM or textual; from then on every chunk is
       * Base64-decoded before parsing.
       */
      private Base64Decoder base64Decoder = null;
      private ArmorDetector pemDecoder = new ArmorDetector();
      /**
       * Count of bytes waiting in encapBuffer; write flushes when this plus the new length reaches
       * the buffer size of 65536.
       */
      private int bufferedLength = 0;
      private byte[] encapBuffer = new byte[65536];
      private String hashAlgorithm = "";
      private String smimeCapabilities = "";
      private String signingTime = "";
      /**
       * When set, multipart content has bare LF turned into CRLF before digesting, so the hash is
       * taken over canonical line endings.
       */
      private boolean canonical = false;
      private boolean requirePss = false;
      private boolean certsOnly = false;
      private boolean checkChain = false;
      private String signatureAlgorithm = "";
      private EventSink8 listener = null;
      /**
       * When set, finish reads it to the end as the signed content, and the bytes left in
       * encapBuffer are not flushed.
       */
      private InputStream detachedStream = null;
      private TraceSink logger = null;

      /**
       * Same as the five-argument constructor with ignoreMicalg false, so the micalg parameter
       * limits which digests are computed.
       */
      Pkcs7Verifier(EventSink8 listener, ByteBlockListener sink, Vector signerCerts, String contentType) {
         this(listener, sink, signerCerts, contentType, false);
      }

      /**
       * Parses contentType for boundary and micalg, switches to multipart mode when a boundary is
       * present, and creates the digest engines; a ProviderException while creating them becomes
       * an ApiException with CODE_P.
       */
      Pkcs7Verifier(EventSink8 listener, ByteBlockListener sink, Vector signerCerts, String contentType, boolean ignoreMicalg) {
         this.listener = listener;
         this.sink = sink;
         this.signerCerts = signerCerts;
         // The parser is given this object, so its callbacks, such as write, arrive here while
         // processChunk runs.
         this.parser = new CmsParser(this);

         try {
            // One-element arrays serve as output parameters that parseContentType fills in.
            String[] micalg = new String[]{""};
            String[] boundaryValue = new String[]{""};
            parseContentType(contentType, micalg, boundaryValue);
            // Example: a header with boundary=abc gives the five bytes "--abc"; with no boundary
            // the array stays empty and the input is read as a CMS blob.
            if (boundaryValue[0] != null && boundaryValue[0].length() > 0) {
               this.boundary = StringUtil.stringToPlatformBytes("--" + boundaryValue[0]);
               Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Input message boundary: " + boundaryValue[0]);
            }

            // Clearing micalg makes the chain below fall through to the branch that creates every
            // engine.
            if (ignoreMicalg) {
               micalg[0] = "";
            }

            // Without a known micalg every supported digest is computed.
            if (!StringUtil.equalsIgnoreCaseStr(micalg[0], "sha1") && !StringUtil.equalsIgnoreCaseStr(micalg[0], "sha-1")) {
               // Example: micalg "SHA256" matches "sha256" case-insensitively, so only
               // sha256Digest is created and the other five stay null, making finishDigest hand
               // null for them to verifySigners.
               if (StringUtil.equalsIgnoreCaseStr(micalg[0], "md5")) {
                  this.md5Digest = CryptoFactory.createMac("md5");
               } else if (!StringUtil.equalsIgnoreCaseStr(micalg[0], "sha-256") && !StringUtil.equalsIgnoreCaseStr(micalg[0], "sha256")) {
                  if (!StringUtil.equalsIgnoreCaseStr(micalg[0], "sha-384") && !StringUtil.equalsIgnoreCaseStr(micalg[0], "sha384")) {
                     if (!StringUtil.equalsIgnoreCaseStr(micalg[0], "sha-512") && !StringUtil.equalsIgnoreCaseStr(micalg[0], "sha512")) {
                        if (!StringUtil.equalsIgnoreCaseStr(micalg[0], "sha-224") && !StringUtil.equalsIgnoreCaseStr(micalg[0], "sha224")) {
                           // Empty or unrecognized micalg: every engine is created so that
                           // whatever digest algorithm the signer names can be matched later.
                           this.sha1Digest = CryptoFactory.createMac("sha1");

                           try {
                              // Failure to create MD5 is ignored, leaving md5Digest null; the
                              // SHA-1, SHA-256, SHA-384 and SHA-512 engines are not guarded this
                              // way.
                              this.md5Digest = CryptoFactory.createMac("md5");
                           } catch (Exception ignored) {
                           }

                           this.sha256Digest = CryptoFactory.createMac("sha-256");
                           this.sha384Digest = CryptoFactory.createMac("sha-384");
                           this.sha512Digest = CryptoFactory.createMac("sha-512");

                           try {
                              // SHA-224 is optional in the same way as MD5 above.
                              this.sha224Digest = CryptoFactory.createMac("sha-224");
                           } catch (Exception ignored) {
                           }
                        } else {
                           this.sha224Digest = CryptoFactory.createMac("sha-224");
                        }
                     } else {
                        this.sha512Digest = CryptoFactory.createMac("sha-512");
                     }
                  } else {
                     this.sha384Digest = CryptoFactory.createMac("sha-384");
                  }
               } else {
                  this.sha256Digest = CryptoFactory.createMac("sha-256");
               }
            } else {
               this.sha1Digest = CryptoFactory.createMac("sha1");
            }

         } catch (ProviderException e) {
            throw new ApiException(OffsetConstants.CODE_P, e.getMessage());
         }
      }

      /**
       * Digest that matched the signer's digest algorithm, set by finish from the verification
       * result.
       */
      public byte[] getDigest() {
         return this.digest;
      }

      public CertificateInfo getSignerCert() {
         return this.signerCert;
      }

      /**
       * Replaces the candidate list that verifySignerInfo searches first.
       */
      public void setSignerCerts(Vector signerCerts) {
         this.signerCerts = signerCerts;
      }

      public Vector getCertChain() {
         return this.certChain;
      }

      public Vector getExtraCerts() {
         return this.extraCerts;
      }

      public String getHashAlgorithm() {
         return this.hashAlgorithm;
      }

      public String getSignatureAlgorithm() {
         return this.signatureAlgorithm;
      }

      public String getSmimeCapabilities() {
         return this.smimeCapabilities;
      }

      public String getSigningTime() {
         return this.signingTime;
      }

      /**
       * Read only by the multipart branch of processChunk.
       */
      public void setCanonical(boolean canonical) {
         this.canonical = canonical;
      }

      public void setRequirePss(boolean requirePss) {
         this.requirePss = requirePss;
      }

      /**
       * Must be set before finish, which reads the stream to its end.
       */
      public void setDetachedStream(InputStream detachedStream) {
         this.detachedStream = detachedStream;
      }

      public void setLogger(TraceSink logger) {
         this.logger = logger;
      }

      /**
       * Takes effect only when verifySigners also has an event sink; finish passes the listener,
       * so with no listener a full verification runs instead.
       */
      public void setCertsOnly(boolean certsOnly) {
         this.certsOnly = certsOnly;
      }

      /**
       * When set, verifySignerInfo runs CertificateUtil.validateChain on the signer certificate
       * with extraCerts as intermediates.
       */
      public void setCheckChain(boolean checkChain) {
         this.checkChain = checkChain;
      }

      /**
       * Feeds one chunk. In multipart mode it routes the bytes through the boundary state machine
       * and always returns 0; otherwise it unwraps PEM or Base64, parses with CmsParser and
       * returns how many bytes of pending plus this chunk the parser consumed. Failures are mapped
       * to DriverException2 with a code, apart from EngineException and ProtocolException2, which
       * are rethrown as they are.
       */
      public int processChunk(byte[] data, int offset, int length) {
         try {
            if (this.boundary.length > 0) {
               // multipart/signed: skip the preamble, pass the content part on, then collect the signature part
               int index = 0;
               // length becomes the end position of the input; each case sets offset to it after
               // appending, so a later case reached by fall-through in the same call appends
               // nothing more.
               length += offset;
               switch(this.state) {
               case 0:
                  this.buffer.appendRange(data, offset, length);
                  offset = length;
                  // The whole buffer is searched each time, so a boundary split across two chunks
                  // is found once its second half arrives.
                  index = this.buffer.indexOf(this.boundary);
                  if (index < 0) {
                     return 0;
                  }

                  // Drops the preamble, the boundary and the two bytes that end its line; e.g.
                  // boundary "--abc" found at index 10 removes 10 + 5 + 2 = 17 bytes.
                  this.buffer.removeRange(0, index + this.boundary.length + 2);
                  this.state = 1;
               case 1:
                  this.buffer.appendRange(data, offset, length);
                  offset = length;
                  index = this.buffer.indexOf(CryptoConstants.HEADER_END);
                  if (index < 0) {
                     // With no header end seen yet, a buffer that does not look like printable
                     // header text means the part has no headers, so the bytes are treated as body
                     // from the next call on.
                     if (!SmimeDecoder.isPrintableHeader(this.buffer.toByteArray(), false)) {
                        this.state = 2;
                     }

                     return 0;
                  } else {
                     // The part's header block is signed content too, so it is digested and
                     // forwarded, but only when it reads as printable header text and no boundary
                     // appears before its end.
                     if (SmimeDecoder.isPrintableHeader(this.buffer.toByteArray(), true) && ByteBuilder.findFirst(this.buffer.toByteArray(), this.boundary) >= index) {
                        byte[] header = this.buffer.copyRange(0, index + CryptoConstants.HEADER_END.length);
                        this.buffer.removeRange(0, index + CryptoConstants.HEADER_END.length);
                        this.updateDigests(header);
                        this.sink.onBlock(header, 0, header.length, false);
                     }

                     this.state = 2;
                  }
               case 2:
                  this.buffer.appendRange(data, offset, length);
                  offset = length;
                  index = this.buffer.indexOf(this.boundary);
                  if (index < 0) {
                     // The last boundary.length + 2 bytes stay buffered because they could be the
                     // start of a boundary that the next chunk completes; with "--abc" seven bytes
                     // are held back.
                     if (this.buffer.size() > this.boundary.length + 2) {
                        byte[] part = this.buffer.copyRange(0, this.buffer.size() - (this.boundary.length + 2));
                        if (this.canonical && part.length > 0 && part[part.length - 1] == 13) {
                           // keep a trailing CR buffered so a following LF is seen with it
                           part = this.buffer.copyRange(0, part.length - 1);
                        }
                        // Taken before normalization because the buffer must lose the raw byte
                        // count, not the possibly longer CRLF-normalized count.
                        int partLength = part.length;
                        if (this.canonical) {
                           part = normalizeCrlf(part);
                        }

                        this.updateDigests(part);
                        this.buffer.removeRange(0, partLength);
                        this.sink.onBlock(part, 0, part.length, false);
                     }

                     return 0;
                  } else {
                     // The line break just before the boundary belongs to the delimiter, so
                     // content ends two bytes earlier; e.g. boundary at index 100 with "--abc"
                     // sends 98 bytes and removes 107.
                     if (index > 1) {
                        byte[] lastPart = this.buffer.copyRange(0, index - 2);
                        if (this.canonical) {
                           lastPart = normalizeCrlf(lastPart);
                        }

                        this.updateDigests(lastPart);
                        this.buffer.removeRange(0, index + this.boundary.length + 2);
                        this.sink.onBlock(lastPart, 0, lastPart.length, true);
                     }

                     this.state = 3;
                  }
               // The signature part's headers are skipped; four bytes past the header-end match
               // are removed, which drops the blank line.
               case 3:
                  this.buffer.appendRange(data, offset, length);
                  offset = length;
                  index = this.buffer.indexOf(CryptoConstants.HEADER_END);
                  if (index < 0) {
                     return 0;
                  } else {
                     this.buffer.removeRange(0, index + 4);
                     this.state = 4;
                  }
               // The buffer keeps growing until the closing boundary appears; everything before it
               // is taken as the encoded signature and the state moves to 5.
               case 4:
                  this.buffer.appendRange(data, offset, length);
                  offset = length;
                  index = this.buffer.indexOf(this.boundary);
                  if (index >= 0) {
                     this.detachedSignature = this.buffer.copyRange(0, index);
                     this.state = 5;
                  }
                  break;
               // State 5 and any other value ignore further input.
               default:
                  return 0;
               }

               // The multipart branch never reports consumed bytes; its input is always held in
               // buffer instead.
               return 0;
            } else {
               // The PEM detector may hold bytes back; when feed returns true, its buffer, offset
               // and length replace the caller's data.
               if (this.pemDecoder.feed(data, offset, length)) {
                  data = this.pemDecoder.getBuffer();
                  offset = this.pemDecoder.getOffset();
                  length = this.pemDecoder.getLength();
                  // Zero length means the detector has nothing usable yet, so nothing is parsed on
                  // this call.
                  if (length == 0) {
                     return 0;
                  }

                  if (this.pemDecoder.isPem()) {
                     Pkcs7Verifier.logAt(this.logger, 1, "INFO", "Input message PEM encoded");
                  }

                  // The decoder is created only the first time PEM is seen, and firstChunk is
                  // cleared so the textual sniff below does not run again.
                  if (this.base64Decoder == null && this.pemDecoder.isPem()) {
                     this.firstChunk = false;
                     this.base64Decoder = new Base64Decoder();
                  }
               }

               if (this.firstChunk) {
                  // Input that looks like text on the first chunk is taken as bare Base64 and
                  // decoded from then on.
                  if (SmimeDecoder.isTextual(data, offset, length)) {
                     Pkcs7Verifier.logAt(this.logger, 1, "INFO", "Input message Base64 encoded");
                     this.base64Decoder = new Base64Decoder();
                  }

                  this.firstChunk = false;
               }

               if (this.base64Decoder != null) {
                  data = this.base64Decoder.decode(data, offset, length);
                  offset = 0;
                  length = data.length;
               }

               // Unconsumed bytes from the last call come first; e.g. 3 pending bytes plus a
               // 10-byte chunk give 13, and if the parser consumes 8, the last 5 become pending.
               byte[] combined = new byte[this.pending.length + length];
               System.arraycopy(this.pending, 0, combined, 0, this.pending.length);
               System.arraycopy(data, offset, combined, this.pending.length, length);
               int consumed = this.parser.parse(combined, 0);
               this.pending = new byte[combined.length - consumed];
               System.arraycopy(combined, consumed, this.pending, 0, combined.length - consumed);
               return consumed;
            }
         } catch (Exception e) {
            // These two types pass through as they are; every other exception becomes a
            // DriverException2 below.
            if (e instanceof EngineException) {
               throw (EngineException)e;
            } else if (e instanceof ProtocolException2) {
               throw (ProtocolException2)e;
            } else {
               // Code 447 keeps its code with the text "Missing data."; code 304 keeps its code
               // and message; anything else gets CODE_G.
               if (e instanceof ApiException && ((ApiException)e).getErrorCode() == 447) {
                  throw new DriverException2(e, 447, "Missing data.");
               } else if (e instanceof ApiException && ((ApiException)e).getErrorCode() == 304) {
                  throw new DriverException2(e, 304, ApiException.getMessageText(e));
               } else {
                  throw new DriverException2(e, OffsetConstants.CODE_G, "Signature is not a correct PKCS7 signature.");
               }
            }
         }
      }

      /**
       * Completes the stream: leftovers are flushed, the signature and any detached content are
       * processed, and the finished digests are verified, after which the result fields behind the
       * getters are set. ApiException keeps its code when rewrapped; other exceptions become
       * CODE_G.
       */
      public void finish() {
         try {
            // PEM data the detector held back goes through processChunk like any other chunk, so
            // it is parsed before the parser's done flag is checked.
            byte[] remaining = this.pemDecoder.flush();
            if (remaining != null) {
               this.processChunk(remaining, 0, remaining.length);
            }

            // The final partial encapBuffer block is digested and sent with the final flag; it is
            // skipped when a detached stream is the content.
            if (this.bufferedLength > 0 && this.detachedStream == null) {
               this.updateDigests(this.encapBuffer, 0, this.bufferedLength);
               this.sink.onBlock(this.encapBuffer, 0, this.bufferedLength, true);
            }

            if (this.boundary.length > 0) {
               Pkcs7Verifier.logAt(this.logger, 3, "VERIFY", "Detach message signature:  (" + this.detachedSignature.length + ") " + StringUtil.bytesToBase8Text(this.detachedSignature));
               // The captured part may be Base64 text or raw DER; decodeContent tells them apart
               // before the parser decodes it in one piece.
               this.detachedSignature = decodeContent(this.detachedSignature);
               this.parser.decode(this.detachedSignature);
            }

            if (this.detachedStream != null) {
               int read = 0;
               byte[] chunk = new byte[65536];

               // Detached content is digested and forwarded in 64 KiB reads until read returns 0
               // or less, with the final flag always false.
               for(int totalRead = 0; (read = this.detachedStream.read(chunk)) > 0; totalRead += read) {
                  this.updateDigests(chunk, 0, read);
                  this.sink.onBlock(chunk, 0, read, false);
               }
            }

            // Every digest is finished only here, after all input has passed through
            // updateDigests; an engine not created yields null.
            SignatureOptions result = this.verifySigners(this.parser, this.listener, finishDigest(this.md5Digest), finishDigest(this.sha1Digest), finishDigest(this.sha256Digest), finishDigest(this.sha384Digest), finishDigest(this.sha512Digest), finishDigest(this.sha224Digest));
            this.hashAlgorithm = result.hashAlgorithm;
            this.digest = result.digest;
            this.signerCert = result.certificate;
            this.smimeCapabilities = result.smimeCapabilities;
            this.signatureAlgorithm = result.signatureAlgorithm;
            this.signingTime = result.signingTime;
         } catch (Exception e) {
            if (e instanceof ApiException) {
               ApiException apiException = (ApiException)e;
               throw new DriverException2(apiException, apiException.getErrorCode(), apiException.getMessage());
            } else {
               throw new DriverException2(e, OffsetConstants.CODE_G, ApiException.getMessageText(e));
            }
         }
      }

      /**
       * Verifies a detached signature over content held in memory. A separate parser with no
       * callback object decodes the signature, and the content is hashed with all six algorithms
       * so whichever one the signer names can be matched. certChain and extraCerts of this object
       * are still updated.
       */
      public SignatureOptions verifyDetached(byte[] content, byte[] signature) {
         try {
            CmsParser cmsParser = new CmsParser(null);
            cmsParser.decode(signature);
            return this.verifySigners(cmsParser, (EventSink8)null, Hasher2.hash("md5", content), Hasher2.hash("sha1", content), Hasher2.hash("sha-256", content), Hasher2.hash("sha-384", content), Hasher2.hash("sha-512", content), Hasher2.hash("sha-224", content));
         } catch (Exception e) {
            if (e instanceof ApiException) {
               ApiException apiException = (ApiException)e;
               throw new DriverException2(apiException, apiException.getErrorCode(), apiException.getMessage());
            } else {
               throw new DriverException2(e, OffsetConstants.CODE_G, ApiException.getMessageText(e));
            }
         }
      }

      /**
       * Checks the overall signed-data shape, then verifies signer infos until one passes. With a
       * single signer its error propagates directly; with several, they are tried in order, the
       * first success is returned, and if all fail the error from index 0 is thrown.
       */
      private SignatureOptions verifySigners(CmsParser cmsParser, EventSink8 events, byte[] md5Hash, byte[] sha1Hash, byte[] sha256Hash, byte[] sha384Hash, byte[] sha512Hash, byte[] sha224Hash) {
         // The parser must have reached the end of the structure; otherwise the input ended early
         // and code 447 is thrown.
         if (!cmsParser.done) {
            throw new DriverException2(447, "No more data.");
         } else if (!(cmsParser.content.child instanceof CmsSignedData)) {
            throw new DriverException2(OffsetConstants.CODE_G, "Signature is not a correct PKCS7 signature.");
         } else {
            CmsSignedData signedData = (CmsSignedData)cmsParser.content.child;
            this.certChain = this.collectCertificates(signedData);
            // Zero signer infos is rejected; one or more continue.
            if (signedData.signerInfos.childCount() <= 0) {
               throw new DriverException2(OffsetConstants.CODE_G, "Message was signed by multiple signers, or none.");
            } else if (signedData.digestAlgorithms.childCount() != 1) {
               throw new DriverException2(OffsetConstants.CODE_G, "Signed message contained multiple message digests, or else none.");
            } else if (this.certsOnly && events != null) {
               this.notifySigners(signedData);
               return new SignatureOptions();
            } else {
               // Logging failures are swallowed so diagnostic output cannot stop verification.
               try {
                  logCertificates(this.logger, "VERIFY", signedData);
                  logSignerInfos(this.logger, "VERIFY", signedData);
               } catch (Exception ignored) {
               }

               if (signedData.signerInfos.childCount() == 1) {
                  return this.verifySignerInfo(cmsParser, 0, events, md5Hash, sha1Hash, sha256Hash, sha384Hash, sha512Hash, sha224Hash);
               } else {
                  DriverException2 firstError = null;
                  int index = 0;

                  // verifySignerInfo wraps every failure in DriverException2, so this catch sees
                  // all of them and moves on to the next index.
                  while(index < signedData.signerInfos.childCount()) {
                     try {
                        return this.verifySignerInfo(cmsParser, index, events, md5Hash, sha1Hash, sha256Hash, sha384Hash, sha512Hash, sha224Hash);
                     } catch (DriverException2 e) {
                        if (index == 0) {
                           firstError = e;
                        }

                        ++index;
                     }
                  }

                  throw firstError;
               }
            }
         }
      }

      /**
       * Reports each signer's issuer, serial and key identifier with a certificate thumbprint
       * through the listener, looking only in the embedded certificates with no store lookup; a
       * lookup error is thrown.
       */
      private void notifySigners(CmsSignedData signedData) {
         // Starts empty and is replaced only when a certificate is found, so a signer without a
         // match carries forward the value left by the loop so far.
         byte[] thumbprint = CryptoConstants.EMPTY_BYTES;

         for(int index = 0; index < signedData.signerInfos.childCount(); ++index) {
            SignerInfoDecoder signerInfo = (SignerInfoDecoder)signedData.signerInfos.childAt(index);
            String issuer = CertificateUtil.formatName(signerInfo.v1Field.kbuffer.buffer);
            String serial = StringUtil.bytesToBase8Text(signerInfo.v1Field.vbuffer.data);
            byte[] keyId = signerInfo.v3Field.data;
            ApiException[] lookupError = new ApiException[]{null};
            CertificateInfo cert = findSignerCert(issuer, serial, keyId, this.certChain, false, this.logger, lookupError);
            if (lookupError[0] != null) {
               throw lookupError[0];
            }

            if (cert != null) {
               thumbprint = StringUtil.stringToPlatformBytes(cert.getThumbprint());
            }

            if (this.listener != null) {
               this.listener.onBinaryRecord(issuer, serial, StringUtil.bytesToBase8Text(keyId), thumbprint);
            }
         }

      }

      /**
       * Writes every embedded certificate at level 2 between numbered BEGIN and END lines; a
       * choice that is neither a plain nor an extended certificate gets only those two lines.
       */
      public static void logCertificates(TraceSink log, String category, CmsSignedData signedData) {
         if (log != null && log.getLogLevel() >= 2 && log.supportsLogging()) {
            logAt(log, 2, category, "Certificate count: " + signedData.certificates.childCount());

            for(int index = 0; index < signedData.certificates.childCount(); ++index) {
               Asn1Object choice = (Asn1Object)signedData.certificates.childAt(index);
               logAt(log, 2, category, "-----BEGIN Certificate " + index + "-----");
               if (choice.certificate != null) {
                  logAt(log, 2, category, "CertInfoType Certificate");
                  logCertificate(log, category, choice.certificate);
               } else if (choice.extendedCertificate != null) {
                  logAt(log, 2, category, "CertInfoType ExtendedCertificate");
                  Pkcs6ExtendedCertificate extended = choice.extendedCertificate;
                  logAt(log, 2, category, "CMSVersion      : " + extended.info.version.value);
                  logCertificate(log, category, extended.info.certificate);
                  logAt(log, 2, category, "UnauthAttributes: " + StringUtil.bytesToBase8Text(extended.info.unauthAttributes.data));
                  logAt(log, 2, category, "SignatureAlg    : " + extended.signatureAlgorithm.oidReader.oid + " (" + CertificateUtil.oidDisplayName(extended.signatureAlgorithm.oidReader.oid) + ")");
                  logAt(log, 2, category, "SignatureVal    : (" + extended.signatureValue.data.length + " bytes) " + StringUtil.bytesToBase8Text(extended.signatureValue.data));
               }

               logAt(log, 2, category, "-----END Certificate " + index + "-----");
            }

         }
      }

      /**
       * Logs the main to-be-signed fields of one certificate at level 2; the optional unique IDs
       * and extensions appear only when the decoder marks them complete.
       */
      private static void logCertificate(TraceSink log, String category, Asn1Certificate certificate) {
         if (log != null && log.getLogLevel() >= 2 && log.supportsLogging()) {
            TbsCertificate tbs = certificate.tbsCertificate;
            logAt(log, 2, category, "Version          : " + ((IntValue2)tbs.version.child).value);
            logAt(log, 2, category, "Issuer           : " + CertificateUtil.normalizeDn(CertificateUtil.formatName(tbs.issuer.buffer)));
            logAt(log, 2, category, "SerialNumber     : " + StringUtil.bytesToBase8Text(tbs.serialNumber.data));
            logAt(log, 2, category, "Subject          : " + CertificateUtil.formatName(tbs.subject.buffer));
            logAt(log, 2, category, "ValidityFrom     : " + tbs.validity.notBefore.getTime());
            logAt(log, 2, category, "ValidityTo       : " + tbs.validity.notAfter.getTime());
            logAt(log, 2, category, "PublicKeyAlg     : " + tbs.subjectPublicKeyInfo.algorithm.oidReader.oid + CertificateUtil.oidToName(tbs.subjectPublicKeyInfo.algorithm.oidReader.oid));
            if (tbs.issuerUniqueId.isComplete()) {
               logAt(log, 2, category, "IssuerUniqueID   : " + StringUtil.bytesToBase8Text(tbs.issuerUniqueId.data));
            }

            if (tbs.subjectUniqueId.isComplete()) {
               logAt(log, 2, category, "SubjectUniqueID  : " + StringUtil.bytesToBase8Text(tbs.subjectUniqueId.data));
            }

            if (tbs.extensions.isComplete()) {
               logAt(log, 2, category, "Extensions       : " + StringUtil.bytesToBase8Text(tbs.extensions.data));
            }

            logAt(log, 2, category, "SignatureAlg     : " + certificate.signatureAlgorithm.oidReader.oid + " (" + CertificateUtil.oidDisplayName(certificate.signatureAlgorithm.oidReader.oid) + ")");
            logAt(log, 2, category, "SignatureVal     : (" + certificate.signatureValue.data.length + " bytes) " + StringUtil.bytesToBase8Text(certificate.signatureValue.data));
         }
      }

      /**
       * Logs each signer info at level 2: the subject key identifier when present, otherwise
       * issuer and serial, then digest algorithm, signed attributes, signature algorithm and
       * value, and any unsigned attributes.
       */
      public static void logSignerInfos(TraceSink log, String category, CmsSignedData signedData) {
         if (log != null && log.getLogLevel() >= 2 && log.supportsLogging()) {
            logAt(log, 2, category, "SignerInfo count : " + signedData.signerInfos.childCount());

            for(int index = 0; index < signedData.signerInfos.childCount(); ++index) {
               SignerInfoDecoder signerInfo = (SignerInfoDecoder)signedData.signerInfos.childAt(index);
               logAt(log, 2, category, "-----BEGIN SignerInfo " + index + "-----");
               logAt(log, 2, category, "CMSVersion   : " + signerInfo.header.value);
               if (signerInfo.v3Field.data.length > 0) {
                  logAt(log, 2, category, "SubjectKeyIdentifier : " + StringUtil.bytesToBase8Text(signerInfo.v3Field.data));
               } else {
                  logAt(log, 2, category, "Issuer       : " + CertificateUtil.formatName(signerInfo.v1Field.kbuffer.buffer));
                  logAt(log, 2, category, "SerialNumber : " + StringUtil.bytesToBase8Text(signerInfo.v1Field.vbuffer.data));
               }

               logAt(log, 2, category, "DigestAlg    : " + signerInfo.dataField.oidReader.oid + " (" + CryptoOids.oidToHashName(signerInfo.dataField.oidReader.oid) + ")");
               if (signerInfo.taggedField.isComplete()) {
                  for(int attrIndex = 0; attrIndex < signerInfo.taggedField.childCount(); ++attrIndex) {
                     Asn1Attribute attribute = (Asn1Attribute)signerInfo.taggedField.childAt(attrIndex);
                     // Only the first value of each attribute is logged.
                     BerDecoder attrValue = attribute.values.childAt(0);
                     // The message-digest attribute holds an OCTET STRING, so it is decoded to
                     // show the digest bytes rather than the DER.
                     if (attribute.type.oid.equals("1.2.840.113549.1.9.4")) {
                        Asn1OctetString digestValue = new Asn1OctetString();
                        digestValue.decode(attrValue.getEncodedBytes());
                        logAt(log, 2, category, "Signed digest: " + StringUtil.bytesToBase8Text(digestValue.data));
                     } else {
                        logAt(log, 2, category, "SignedAttr " + attrIndex + " : (" + attribute.type.oid + ") " + StringUtil.bytesToBase8Text(attrValue.getEncodedBytes()));
                     }
                  }
               }

               logAt(log, 2, category, "SignatureAlg : " + signerInfo.checksumField.oidReader.oid + " (" + CertificateUtil.oidDisplayName(signerInfo.checksumField.oidReader.oid) + ") ");
               // For RSASSA-PSS the parameters carry the hash, mask generation and salt length, so
               // they are logged too.
               if (signerInfo.checksumField.oidReader.oid.equals("1.2.840.113549.1.1.10")) {
                  RsaPssParams pssParams = (RsaPssParams)signerInfo.checksumField.params;
                  logAt(log, 2, category, "PSS sigAlgorithm:     " + pssParams.hashAlgorithm.oidReader.oid);
                  logAt(log, 2, category, "PSS maskGenAlgorithm: " + pssParams.maskGenAlgorithm.pssParams.oidReader.oid);
                  logAt(log, 2, category, "PSS saltLength:       " + pssParams.saltLength.value);
               }

               logAt(log, 2, category, "SignatureVal : (" + signerInfo.endField.data.length + " bytes) " + StringUtil.bytesToBase8Text(signerInfo.endField.data));
               if (signerInfo.flagField.isComplete()) {
                  logAt(log, 2, category, "UnsignedAttrs:  (" + signerInfo.flagField.data.length + " bytes) " + StringUtil.bytesToBase8Text(signerInfo.flagField.data));
               }

               logAt(log, 2, category, "-----END SignerInfo " + index + "-----");
            }

         }
      }

      /**
       * Verifies one signer info against the given content digests: the algorithms are checked,
       * the signer's issuer DN is built, a certificate is found, the chain is checked if
       * requested, the signed attributes are checked and the signature is verified with the
       * certificate's public key. Every exception leaves as DriverException2, keeping an
       * ApiException's code.
       */
      private SignatureOptions verifySignerInfo(CmsParser cmsParser, int signerIndex, EventSink8 events, byte[] md5Hash, byte[] sha1Hash, byte[] sha256Hash, byte[] sha384Hash, byte[] sha512Hash, byte[] sha224Hash) {
         try {
            SignatureOptions result = new SignatureOptions();
            CmsSignedData signedData = (CmsSignedData)cmsParser.content.child;
            AlgorithmIdentifierDecoder digestAlgorithm = (AlgorithmIdentifierDecoder)signedData.digestAlgorithms.childAt(0);
            SignerInfoDecoder signerInfo = (SignerInfoDecoder)signedData.signerInfos.childAt(signerIndex);
            // The signer's digest OID must equal the signed data's single digest algorithm,
            // otherwise CODE_P.
            if (!signerInfo.dataField.oidReader.oid.equals(digestAlgorithm.oidReader.oid)) {
               throw new DriverException2(OffsetConstants.CODE_P, "Mismatch in message digest algorithm information.");
            } else {
               result.signatureAlgorithm = CryptoOids.getRsaSignatureName(signerInfo.checksumField.oidReader.oid);
               boolean isPss = signerInfo.checksumField.oidReader.oid.equals("1.2.840.113549.1.1.10");
               int saltLength = -1;
               // Salt length stays -1 unless the signature is PSS; a non-PSS signature fails at
               // once when requirePss is set.
               if (isPss) {
                  saltLength = ((RsaPssParams)signerInfo.checksumField.params).saltLength.value;
               } else if (this.requirePss) {
                  throw new ApiException(OffsetConstants.CODE_C, "S/MIME message was not signed with RSASSA-PSS.");
               }

               String algorithmOid = signerInfo.checksumField.oidReader.oid;
               // Only the listed RSA OIDs under 1.2.840.113549.1.1 and EC OIDs under
               // 1.2.840.10045, plus PSS, are accepted; anything else stops here with CODE_P.
               if (!algorithmOid.equals("1.2.840.113549.1.1.1") && !algorithmOid.equals("1.2.840.113549.1.1.4") && !algorithmOid.equals("1.2.840.113549.1.1.5") && !algorithmOid.equals("1.2.840.113549.1.1.11") && !algorithmOid.equals("1.2.840.113549.1.1.12") && !algorithmOid.equals("1.2.840.113549.1.1.13") && !algorithmOid.equals("1.2.840.113549.1.1.14") && !algorithmOid.equals("1.2.840.10045.2.1") && !algorithmOid.equals("1.2.840.10045.4.1") && !algorithmOid.equals("1.2.840.10045.4.3.1") && !algorithmOid.equals("1.2.840.10045.4.3.2") && !algorithmOid.equals("1.2.840.10045.4.3.3") && !algorithmOid.equals("1.2.840.10045.4.3.4") && !isPss) {
                  throw new DriverException2(OffsetConstants.CODE_P, "Message digest was encrypted with unknown algorithm: " + algorithmOid);
               } else {
                  // The upper-cased serial text is used for matching and error messages.
                  String serialHex = StringUtil.bytesToBase8Text(signerInfo.v1Field.vbuffer.data).toUpperCase();
                  byte[] signatureBytes = signerInfo.endField.data;
                  Vector rdns = signerInfo.v1Field.kbuffer.buffer.children;
                  String issuerDn = "";

                  // Rebuilds the issuer DN as text, in encoded order, from each RDN's attributes
                  // so it can be compared with candidate certificates' issuers after normalizeDn.
                  for(int rdnIndex = 0; rdnIndex < rdns.size(); ++rdnIndex) {
                     Vector attributes = ((RdnSequence3)rdns.get(rdnIndex)).children;

                     for(int attrIndex = 0; attrIndex < attributes.size(); ++attrIndex) {
                        SequenceEncoder attribute = (SequenceEncoder)attributes.get(attrIndex);
                        String attrName = attribute.header.oid;
                        String attrText = "";
                        // 30 = BMPString, 12 = UTF8String
                        if (attribute.body.tag == 30) {
                           attrText = StringUtil.toStringCharset(attribute.body.data, "UTF-16BE");
                        } else if (attribute.body.tag == 12) {
                           attrText = StringUtil.bytesToStringTrimNul(attribute.body.data);
                        } else {
                           attrText = StringUtil.bytesToString(attribute.body.data);
                        }

                        // A value with a comma is quoted so it stays one value; e.g. Sales, East
                        // becomes "Sales, East".
                        if (attrText.indexOf(",") >= 0) {
                           attrText = "\"" + attrText + "\"";
                        }

                        if (CertificateUtil.attributeShortName(attrName) != null) {
                           attrName = CertificateUtil.attributeShortName(attrName);
                        }

                        // Parts join with ", "; e.g. two attributes give CN=Alice, O=Unit when
                        // short names exist, otherwise the OID text stays as the name.
                        issuerDn = issuerDn + (issuerDn.length() > 0 ? ", " : "") + attrName + "=" + attrText;
                     }
                  }

                  byte[] keyId = signerInfo.v3Field.data;
                  ApiException[] lookupError = new ApiException[]{null};
                  Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in SignerCerts. SignerCerts count: " + this.signerCerts.size());
                  // The caller's certificates come first, and store lookup is allowed here.
                  CertificateInfo cert = findSignerCert(issuerDn, serialHex, keyId, this.signerCerts, true, this.logger, lookupError);
                  // The embedded certificates are searched only when the caller gave no
                  // certificates at all.
                  if (cert == null && this.signerCerts.size() == 0) {
                     Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in signature (" + CertificateUtil.normalizeDn(issuerDn) + ")");
                     cert = findSignerCert(issuerDn, serialHex, keyId, this.certChain, false, this.logger, lookupError);
                  }

                  if (events != null) {
                     // The event gets the found certificate as Base64, or an empty value when
                     // nothing matched yet.
                     byte[] certBytes = StringUtil.encodeBase64Option(cert == null ? CryptoConstants.EMPTY_BYTES : cert.getEncoded(), false);
                     events.onBinaryRecord(issuerDn, serialHex, StringUtil.bytesToBase8Text(keyId).toUpperCase(), certBytes);
                  }

                  if (cert == null) {
                     Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Could not find certificate in signature, check SignerCerts again");
                     // Second try on the caller's list after the event; with an empty list
                     // findSignerCert returns null at once.
                     cert = findSignerCert(issuerDn, serialHex, keyId, this.signerCerts, true, this.logger, lookupError);
                  }

                  if (cert == null) {
                     // A store lookup error wins; otherwise the code and text show whether caller
                     // certificates were given, embedded ones were present, or neither.
                     if (lookupError[0] != null) {
                        throw lookupError[0];
                     } else {
                        if (this.signerCerts != null && this.signerCerts.size() > 0) {
                           throw new DriverException2(OffsetConstants.CODE_K, "The certificate specified does not match the signature. The expected certificate's serial number is: " + serialHex + ".");
                        } else if (this.certChain != null && this.certChain.size() != 0) {
                           throw new DriverException2(OffsetConstants.CODE_K, "Could not find a certificate matching the signature. The expected certificate's serial number is: " + serialHex + ".");
                        } else {
                           throw new DriverException2(OffsetConstants.CODE_I, "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: " + serialHex + ".");
                        }
                     }
                  } else {
                     Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Matched Issuer      : " + CertificateUtil.normalizeDn(issuerDn));
                     Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", "Matched SerialNumber: " + StringUtil.bytesToBase8Text(signerInfo.v1Field.vbuffer.data));
                     // Once the certificate with the signer's serial is passed in certChain, every
                     // later certificate goes into extraCerts; the match is by serial only.
                     boolean afterSigner = false;

                     // certificates following the signer's one in the embedded list
                     for(int certIndex = 0; certIndex < this.certChain.size(); ++certIndex) {
                        CertificateInfo chainCert = (CertificateInfo)this.certChain.get(certIndex);
                        if (afterSigner) {
                           this.extraCerts.add(chainCert);
                        }

                        if (chainCert.getSerialNumber().equals(cert.getSerialNumber())) {
                           afterSigner = true;
                        }
                     }

                     String hashName;
                     if (this.checkChain) {
                        String[] warning = new String[1];
                        String[] error = new String[1];
                        Vector intermediates = new Vector();

                        for(int certIndex = 0; certIndex < this.extraCerts.size(); ++certIndex) {
                           // Intermediates are passed to validateChain as Latin-1 strings of their
                           // encoded bytes.
                           intermediates.add(StringUtil.bytesToLatin1String(((CertificateInfo)this.extraCerts.get(certIndex)).getEncoded()));
                        }

                        int chainStatus = CertificateUtil.validateChain(cert, intermediates, "", "", 0, null, null, warning, error);
                        // A warning is reported as status 280 and verification goes on; a non-zero
                        // chain status fails with code 280 and the error text.
                        if (events != null && !StringUtil.isNullOrEmpty(warning[0])) {
                           events.onStatus(280, warning[0]);
                        }

                        if (chainStatus != 0) {
                           throw new ApiException(280, error[0]);
                        }
                     }

                     // The signer certificate is decoded again to reach its subject public key.
                     Asn1Certificate certificate = new Asn1Certificate();
                     certificate.decode(cert.getEncoded());
                     BerDecoder publicKey = certificate.tbsCertificate.subjectPublicKeyInfo.publicKey;
                     hashName = CryptoOids.getHashName(digestAlgorithm.oidReader.oid);
                     // The signer's digest algorithm picks which precomputed digest counts; e.g. a
                     // SHA-256 OID yields "sha-256" and sha256Hash, and a name outside the six
                     // fails with CODE_G.
                     if (hashName.equals("md5")) {
                        result.hashAlgorithm = "md5";
                        result.digest = md5Hash;
                     } else if (hashName.equals("sha1")) {
                        result.hashAlgorithm = "sha1";
                        result.digest = sha1Hash;
                     } else if (hashName.equals("sha256")) {
                        result.hashAlgorithm = "sha-256";
                        result.digest = sha256Hash;
                     } else if (hashName.equals("sha384")) {
                        result.hashAlgorithm = "sha-384";
                        result.digest = sha384Hash;
                     } else if (hashName.equals("sha512")) {
                        result.hashAlgorithm = "sha-512";
                        result.digest = sha512Hash;
                     } else {
                        if (!hashName.equals("sha224")) {
                           throw new DriverException2(OffsetConstants.CODE_G, "Unsupported hash algorithm: " + digestAlgorithm.oidReader.oid);
                        }

                        result.hashAlgorithm = "sha-224";
                        result.digest = sha224Hash;
                     }

                     byte[] computedHash = StringUtil.copyOf(result.digest);
                     Pkcs7Verifier.logAt(this.logger, 2, "VERIFY", "Computed hash: " + StringUtil.bytesToBase8Text(computedHash));
                     Object unused = null;
                     byte[] signedHash;
                     // Without signed attributes the signature is checked directly over the
                     // content digest.
                     if (!signerInfo.taggedField.isComplete()) {
                        signedHash = computedHash;
                     } else {
                        // signed attributes are hashed with the SET OF tag (0x31) instead of the implicit [0] tag
                        byte[] attributesDer = signerInfo.taggedField.getEncodedBytes();
                        attributesDer[0] = 49;
                        // With signed attributes the signature covers the hash of the re-tagged
                        // attribute set, and the content digest must instead appear inside the
                        // attributes.
                        signedHash = Pkcs7Verifier.hashBytes(attributesDer, digestAlgorithm.oidReader.oid);
                        boolean digestFound = false;

                        int attrIndex;
                        for(attrIndex = 0; attrIndex < signerInfo.taggedField.childCount(); ++attrIndex) {
                           if (((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).type.oid.equals("1.2.840.113549.1.9.4")) {
                              EncodedField digestValues = ((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).values;
                              // The message-digest attribute must have exactly one value, and that
                              // value must equal the computed content digest byte for byte.
                              if (digestValues.childCount() != 1) {
                                 throw new DriverException2(OffsetConstants.CODE_G, "Could not find Message Digest in authenticatedAttributes.");
                              }

                              BerDecoder digestNode = digestValues.childAt(0);
                              Asn1OctetString digestValue = new Asn1OctetString();
                              digestValue.decode(digestNode.getEncodedBytes());
                              if (!bytesEqual(digestValue.data, computedHash)) {
                                 throw new DriverException2(OffsetConstants.CODE_G, "Message digest mismatch in signature.");
                              }

                              digestFound = true;
                           } else if (((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).type.oid.equals("1.2.840.113549.1.9.15")) {
                              EncodedField capabilityValues = ((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).values;
                              if (capabilityValues.childCount() >= 1) {
                                 result.smimeCapabilities = formatIssuers(capabilityValues.childAt(0).data);
                              }
                           } else if (((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).type.oid.equals("1.2.840.113549.1.9.5")) {
                              EncodedField timeValues = ((Asn1Attribute)signerInfo.taggedField.childAt(attrIndex)).values;
                              if (timeValues.childCount() >= 1) {
                                 BerDecoder timeNode = timeValues.childAt(0);
                                 UtcTime time = new UtcTime();
                                 time.decode(timeNode.getEncodedBytes());

                                 try {
                                    result.signingTime = time.getTime();
                                 } catch (ApiException e) {
                                    if (events != null) {
                                       events.onStatus(OffsetConstants.CODE_C, e.getMessage());
                                    }

                                    Pkcs7Verifier.logAt(this.logger, 1, "VERIFY", e.getMessage());
                                 }
                              }
                           }
                        }

                        // When signed attributes exist, the message-digest attribute is mandatory,
                        // so its absence fails with CODE_G.
                        if (!digestFound) {
                           throw new DriverException2(OffsetConstants.CODE_G, "Unable to find message digest in signature.");
                        }
                     }

                     Object unusedKey = null;
                     Object verificationKey;
                     // An EC public key is built with the curve named in the algorithm parameters;
                     // any other key is read as an RSA modulus and exponent.
                     if (certificate.tbsCertificate.subjectPublicKeyInfo.algorithm.oidReader.oid.equals("1.2.840.10045.2.1")) {
                        CurveKeyPair curveKey = new CurveKeyPair();
                        curveKey.setCurveName(((OidDecoder)certificate.tbsCertificate.subjectPublicKeyInfo.algorithm.params).oid);
                        curveKey.decode(publicKey.data);
                        verificationKey = curveKey;
                     } else {
                        RsaKeyData rsaKey = new RsaKeyData();
                        rsaKey.modulus = ((RsaKeyParams)publicKey).modulus.data;
                        rsaKey.publicExponent = ((RsaKeyParams)publicKey).publicExponent.data;
                        verificationKey = rsaKey;
                     }

                     // verifyHash is first called with its last flag true and, if that fails,
                     // again with it false; either success counts.
                     boolean valid = CryptoFactory.verifyHash(verificationKey, signatureBytes, signedHash, hashName, isPss, hashName, saltLength, true);
                     if (!valid) {
                        valid = CryptoFactory.verifyHash(verificationKey, signatureBytes, signedHash, hashName, isPss, hashName, saltLength, false);
                     }

                     if (!valid) {
                        throw new DriverException2(OffsetConstants.CODE_G, "Signature is not valid!");
                     } else {
                        result.certificate = cert;
                        Pkcs7Verifier.logAt(this.logger, 2, "VERIFY", "Matched SignerInfo index: " + signerIndex);
                        return result;
                     }
                  }
               }
            }
         } catch (Exception e) {
            if (e instanceof ApiException) {
               ApiException apiException = (ApiException)e;
               throw new DriverException2(apiException, apiException.getErrorCode(), apiException.getMessage());
            } else {
               throw new DriverException2(e, OffsetConstants.CODE_G, ApiException.getMessageText(e));
            }
         }
      }

      /**
       * Turns each embedded certificate choice into a CertificateInfo, taking the inner
       * certificate of an extended one; an empty choice is reported to the listener and skipped.
       */
      private Vector collectCertificates(CmsSignedData signedData) {
         Vector certs = new Vector();

         for(int index = 0; index < signedData.certificates.childCount(); ++index) {
            Asn1Object choice = (Asn1Object)signedData.certificates.childAt(index);
            if (choice.certificate != null) {
               certs.add(new CertificateInfo(choice.certificate.getEncodedBytes()));
            } else if (choice.extendedCertificate != null) {
               certs.add(new CertificateInfo(choice.extendedCertificate.info.certificate.getEncodedBytes()));
            } else if (this.listener != null) {
               this.listener.onStatus(OffsetConstants.CODE_G, "Signed content contained an empty certificate.");
            }
         }

         return certs;
      }

      /**
       * Returns the first candidate whose normalized issuer and serial match, or whose subject key
       * identifier equals a non-empty keyId. With allowStoreLookup and no match, the first "*"
       * entry loads the certificate from its store; a store failure sets error[0] and returns
       * null. A null or empty candidate list returns null.
       */
      private CertificateInfo findSignerCert(String issuer, String serial, byte[] keyId, Vector candidates, boolean allowStoreLookup, TraceSink log, ApiException[] error) {
         if (candidates != null && candidates.size() != 0) {
            CertificateInfo match = null;
            String normalizedIssuer = CertificateUtil.normalizeDn(issuer);

            for(int index = 0; index < candidates.size(); ++index) {
               CertificateInfo candidate = (CertificateInfo)candidates.get(index);
               if (log != null && log.getLogLevel() >= 2 && log.supportsLogging()) {
                  TextBuffer message = new TextBuffer();
                  message.appendLine("SignerCert issuer: %s, serialNumber: %s\r\n", CertificateUtil.normalizeDn(candidate.getIssuer()), candidate.getSerialNumber());
                  message.appendFormat("SignerInfo issuer: %s, serialNumber: %s", CertificateUtil.normalizeDn(normalizedIssuer), serial);
                  Pkcs7Verifier.logAt(log, 2, "VERIFY", message.toText());
               }

               String candidateSerial = candidate.getSerialNumber();
               // Odd-length serial text gets a leading "0" so it converts to whole bytes; e.g.
               // "ABC" becomes "0ABC" before sameSerial compares the two.
               candidateSerial = candidateSerial.length() % 2 == 1 ? "0" + candidateSerial : candidateSerial;
               if (candidate != null && (CertificateUtil.normalizeDn(candidate.getIssuer()).equals(normalizedIssuer) && CertificateUtil.sameSerial(StringUtil.stringToBase8Bytes(serial), StringUtil.stringToBase8Bytes(candidateSerial)) || keyId != null && keyId.length > 0 && bytesEqual(candidate.getSubjectKeyId(), keyId))) {
                  match = candidate;
                  break;
               }
            }

            // a "*" entry stands for a certificate to be loaded from its store
            if (allowStoreLookup && match == null) {
               // Only the first "*" entry is tried; it returns on both success and failure.
               for(int index = 0; index < candidates.size(); ++index) {
                  CertificateInfo candidate = (CertificateInfo)candidates.get(index);
                  if (candidate != null && candidate.getKeyStore().equals("*")) {
                     try {
                        candidate.loadFromStore(normalizedIssuer, serial);
                        return candidate;
                     } catch (Exception e) {
                        error[0] = new DriverException2(OffsetConstants.CODE_K, "The certificate was not found in the specified store. The expected certificate's serial number is: " + serial + ".");
                        return null;
                     }
                  }
               }
            }

            return match;
         } else {
            return null;
         }
      }

      /**
       * Reads concatenated DER elements, takes the first OID of each, maps it to a name and
       * returns the distinct names joined by commas in first-seen order; e.g. names A, B, A give
       * "A,B".
       */
      private static String formatIssuers(byte[] data) {
         Vector names = new Vector();

         while(data.length > 0) {
            AsnOutput reader = new AsnOutput(data);
            reader.readHeader();
            // Parsing stops at an element whose tag byte lacks bit 16, which a SEQUENCE tag 0x30
            // has, or whose header plus content length runs past the remaining bytes.
            if ((reader.getTagByte() & 16) != 16 || reader.getContentLength() + reader.getHeaderLength() > data.length) {
               break;
            }

            byte[] element = new byte[reader.getContentLength() + reader.getHeaderLength()];
            byte[] rest = new byte[data.length - element.length];
            System.arraycopy(data, 0, element, 0, element.length);
            System.arraycopy(data, element.length, rest, 0, rest.length);
            data = rest;
            AsnOutput elementReader = new AsnOutput(element);
            elementReader.enterSequence();
            String name = CertificateUtil.oidToName(elementReader.readOid());
            boolean found = false;

            for(int index = 0; index < names.size(); ++index) {
               if (names.get(index).equals(name)) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               names.add(name);
            }
         }

         String joined = "";

         for(int index = 0; index < names.size(); ++index) {
            if (index == 0) {
               joined = joined + names.get(index);
            } else {
               joined = joined + "," + names.get(index);
            }
         }

         return joined;
      }

      /**
       * Gathers content bytes in encapBuffer; when the buffered count plus the new length reaches
       * 65536, the buffered bytes and the new ones are digested and sent to the sink as one
       * non-final block, and the buffer is emptied. Example: 65000 buffered plus 600 new makes one
       * 65600-byte block.
       */
      @Override
      public void write(byte[] data, int offset, int length) {
         if (this.bufferedLength + length >= this.encapBuffer.length) {
            byte[] block = new byte[this.bufferedLength + length];
            System.arraycopy(this.encapBuffer, 0, block, 0, this.bufferedLength);
            System.arraycopy(data, offset, block, this.bufferedLength, length);
            this.updateDigests(block, 0, block.length);
            if (this.logger != null && this.logger.getLogLevel() >= 3) {
               logAt(this.logger, 3, "VERIFY", "Encapsulated content : " + StringUtil.bytesToBase8Text(block));
            }

            this.sink.onBlock(block, 0, block.length, false);
            this.bufferedLength = 0;
         } else {
            System.arraycopy(data, offset, this.encapBuffer, this.bufferedLength, length);
            this.bufferedLength += length;
         }

      }

      /**
       * Fills micalg and boundary from the parameters of Content-Type headers; each keeps the
       * first non-empty value found, and scanning stops once both are set.
       */
      private void parseContentType(String headers, String[] micalg, String[] boundaryValue) throws ApiException {
         boundaryValue[0] = "";
         micalg[0] = "";
         Vector headerList = new Vector();
         MimeHeaders.parseHeaderLines(headerList, headers);

         for(int index = 0; index < headerList.size(); ++index) {
            MessageHeader header = (MessageHeader)headerList.elementAt(index);
            if (header.matchesName("Content-Type")) {
               if (micalg[0].length() <= 0 || boundaryValue[0].length() <= 0) {
                  String value = header.getText();
                  // 59 is ';'; a header with no parameters, or a value starting with ';', is
                  // skipped.
                  int separator = value.indexOf(59);
                  if (separator > 0) {
                     Vector params = HeaderParam.parseParams(value.substring(separator + 1).trim(), ';');
                     if (micalg[0].length() <= 0) {
                        micalg[0] = HeaderParam.findParamValue(params, "micalg");
                     }

                     if (boundaryValue[0].length() <= 0) {
                        boundaryValue[0] = HeaderParam.findParamValue(params, "boundary");
                     }
                  }
               }

               if (micalg[0].length() > 0 && boundaryValue[0].length() > 0) {
                  break;
               }
            }
         }

      }

      /**
       * Both null are equal, one null is not; otherwise lengths and then each byte are compared,
       * stopping at the first difference.
       */
      public static boolean bytesEqual(byte[] first, byte[] second) {
         if (first == null && second == null) {
            return true;
         } else if (first != null && second != null) {
            if (first.length != second.length) {
               return false;
            } else {
               for(int index = 0; index < first.length; ++index) {
                  if (first[index] != second[index]) {
                     return false;
                  }
               }

               return true;
            }
         } else {
            return false;
         }
      }

      /**
       * Maps the digest OID to a hash name and hashes data; a ProviderException becomes an
       * ApiException.
       */
      private static byte[] hashBytes(byte[] data, String digestOid) throws ApiException {
         try {
            return Hasher2.hash(CryptoOids.oidToHashName(digestOid), data);
         } catch (ProviderException e) {
            throw new ApiException(e);
         }
      }

      /**
       * Returns a copy of data when it looks binary, otherwise its Base64 decoding, judging by at
       * most the first 5000 bytes.
       */
      private static byte[] decodeContent(byte[] data) throws ApiException {
         int limit = 5000;
         if (data.length < 5000) {
            limit = data.length;
         }

         // any byte outside the Base64 alphabet and whitespace means binary data
         for(int index = 0; index < limit; ++index) {
            // Java bytes are signed, so values of 128 and above are negative and fall under the <
            // 43 test; e.g. DER starting 0x30 0x82 passes on 0x30 ('0') but 0x82 marks it binary.
            if (data[index] < 43 && data[index] != 32 && data[index] != 13 && data[index] != 10 && data[index] != 9 || data[index] > 122) {
               return StringUtil.copyOf(data);
            }
         }

         return StringUtil.decodeBase64Bytes(data);
      }

      /**
       * Shortcut for digesting a whole array.
       */
      private void updateDigests(byte[] data) {
         this.updateDigests(data, 0, data.length);
      }

      /**
       * Feeds the same range to every engine that exists, so all selected digests cover identical
       * content; any failure becomes an ApiException with CODE_P.
       */
      private void updateDigests(byte[] data, int offset, int length) {
         try {
            if (this.md5Digest != null) {
               this.md5Digest.encodeBlock(data, offset, length, data, 0);
            }

            if (this.sha1Digest != null) {
               this.sha1Digest.encodeBlock(data, offset, length, data, 0);
            }

            if (this.sha256Digest != null) {
               this.sha256Digest.encodeBlock(data, offset, length, data, 0);
            }

            if (this.sha384Digest != null) {
               this.sha384Digest.encodeBlock(data, offset, length, data, 0);
            }

            if (this.sha512Digest != null) {
               this.sha512Digest.encodeBlock(data, offset, length, data, 0);
            }

            if (this.sha224Digest != null) {
               this.sha224Digest.encodeBlock(data, offset, length, data, 0);
            }

         } catch (Exception e) {
            throw new ApiException(OffsetConstants.CODE_P, "Unable to calculate message digest.");
         }
      }

      /**
       * Returns null for an engine that was not created; otherwise closes its input with an empty
       * block and returns the result from CryptoUtil2.finishMac.
       */
      private byte[] finishDigest(AbstractDigest engine) {
         if (engine == null) {
            return null;
         } else {
            try {
               engine.decodeBlock(new byte[0], 0, 0);
            } catch (Exception e) {
               throw new ApiException(OffsetConstants.CODE_P, "Unable to calculate message digest.");
            }

            return CryptoUtil2.finishMac(engine);
         }
      }

      /**
       * Turns every LF into CRLF, then collapses the CR CR LF this makes from existing CRLF pairs
       * back to CRLF; e.g. "a\r\nb\nc" becomes "a\r\r\nb\r\nc" and then "a\r\nb\r\nc". Null or
       * empty input is returned as it is.
       */
      private static byte[] normalizeCrlf(byte[] data) {
         if (data != null && data.length > 0) {
            ByteBuilder builder = new ByteBuilder();
            builder.assign(data);
            builder.replaceAll(CryptoConstants.LF, CryptoConstants.CRLF);
            builder.replaceAll(new byte[]{13, 13, 10}, CryptoConstants.CRLF);
            return builder.toByteArray();
         } else {
            return data;
         }
      }

      /**
       * Writes only when a sink exists, its level is at least the message level and it reports
       * logging support.
       */
      private static void logAt(TraceSink log, int level, String category, String message) {
         if (log != null && log.getLogLevel() >= level && log.supportsLogging()) {
            log.logMessage(level, message, category);
         }

      }
   }
