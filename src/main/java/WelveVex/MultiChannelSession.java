/*
 * Runs one SSH connection through four session channels: an interactive shell, a command exec, SCP
 * and SFTP. All four are created in the constructor, and the ChannelType property picks which one
 * most properties and operations address. Named properties arrive at handleProperty, which reads
 * or writes settings on the matching channel or starts an operation. Operations go through
 * runOperation, which connects on demand, attaches the channel and files any returned request id
 * in activeRequests. The channels report back through the SessionEventSink callbacks, which are
 * passed to the parent when it is a SessionListener2. Many of those callbacks drop the request id
 * again, and disconnectSession relies on that to know when every request has ended.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class MultiChannelSession extends ChannelSessionBase implements SessionEventSink {
   /**
    * Set by close only while ChannelType is SCP (2); once true, further close calls return at
    * once. Threads waiting on lock are woken when it flips.
    */
   private boolean shellClosing;
   /**
    * SFTP (3) counterpart of shellClosing, set by close before the base disconnect runs.
    */
   private boolean sftpClosing;
   /**
    * Selects the target channel: 0 shell, 1 exec, 2 SCP, 3 SFTP, matching channelTypeName and the
    * openChannel cases. Any integer is stored as given; a value outside 0 to 3 makes every
    * channel-specific operation fail validateChannelType.
    */
   private int channelType;
   private String channelLabel;
   private ByteBuilder shellBuffer;
   private ByteBuilder sftpBuffer;
   /**
    * Maps request id to a ChannelEntry holding the channel that owns the request. runOperation
    * adds entries, the final notify callbacks remove them, and disconnectSession waits for the map
    * to empty.
    */
   private Hashtable activeRequests;
   /**
    * Grows by one on every getServerVersion call; nothing else reads it.
    */
   private int idCounter;
   private TerminalShellChannel shellChannel;
   private StdInCommand execChannel;
   private ScpChannel scpChannel;
   private SftpChannel sftpChannel;
   /**
    * Result of the SFTP readFlag call made by runOperation mode 16.
    */
   private boolean attrFlag;
   /**
    * Written by runOperation mode 17 and sent by modes 18 and 19; updateFileAttributes refuses to
    * run while it is null.
    */
   private FileAttributes fileAttributes;
   /**
    * Directory entries kept by notifyEntry. It is cleared when runOperation sets a file mask (mode
    * 9) and when a listing starts (modes 24 and 25).
    */
   private Vector receivedEntries;
   /**
    * Names that notifyEntry drops; set from a comma list through the IgnoreEntries property and
    * empty by default.
    */
   private String[] ignoredEntries;
   /**
    * Receives every forwarded event. It stays null unless the parent implements SessionListener2,
    * and then every notify method does nothing beyond its own bookkeeping.
    */
   private SessionListener2 listener;

   public MultiChannelSession(Object parent, Object data) {
      super(parent, data);
      this.shellClosing = false;
      this.sftpClosing = false;
      this.channelType = 0;
      this.channelLabel = "";
      this.shellBuffer = new ByteBuilder();
      this.sftpBuffer = new ByteBuilder();
      this.activeRequests = new Hashtable();
      this.idCounter = 0;
      this.shellChannel = null;
      this.execChannel = null;
      this.scpChannel = null;
      this.sftpChannel = null;
      this.attrFlag = false;
      this.fileAttributes = null;
      this.receivedEntries = new Vector();
      this.ignoredEntries = new String[0];
      this.listener = null;
      // Only a parent that implements SessionListener2 becomes the listener; any other parent
      // leaves all events undelivered.
      if (parent instanceof SessionListener2) {
         this.listener = (SessionListener2)parent;
      }

      // The base constructor has already run, so openChannels and lastChannelId exist here. Each
      // call takes the next free channel number and registers the new channel under it. The fields
      // are filled in the order shell, exec, SCP, SFTP.
      this.shellChannel = (TerminalShellChannel)this.openChannel(0);
      this.execChannel = (StdInCommand)this.openChannel(1);
      this.scpChannel = (ScpChannel)this.openChannel(2);
      this.sftpChannel = (SftpChannel)this.openChannel(3);
   }

   /**
    * Reports the flag that close sets for SCP sessions.
    */
   public boolean isShellClosing() {
      return this.shellClosing;
   }

   @Override
   public String getServerVersion() {
      // The counter is bumped before use, so each call gives a different result on this object.
      // With a hashCode of 4711, the first call returns "4711.1" and the second "4711.2".
      ++this.idCounter;
      return this.hashCode() + "." + this.idCounter;
   }

   @Override
   public void closeChannels() {
      // The base work runs first; then each of the four stored channels gets onStart.
      super.closeChannels();
      this.shellChannel.onStart();
      this.execChannel.onStart();
      this.scpChannel.onStart();
      this.sftpChannel.onStart();
   }

   @Override
   protected String handleProperty(PropertyRequest m) {
      if (m.matchesName("ChannelType")) {
         if (m.isValueless()) {
            // The type reads back as its decimal text, for example "3" for SFTP.
            return this.channelType + "";
         }

         this.channelType = m.getIntegerValue();
      } else if (m.matchesName("LocalFile")) {
         // The transfer settings go to both the SCP and the SFTP channel; a read answers for the
         // selected channel type.
         if (m.isValueless()) {
            return this.channelType == 3 ? this.sftpChannel.getLocalFile() : this.scpChannel.getLocalPath();
         }

         this.scpChannel.setLocalPath(m.getValue());
         this.sftpChannel.setLocalFile(m.getValue());
      } else if (m.matchesName("RemoteFile")) {
         if (m.isValueless()) {
            return this.channelType == 3 ? this.sftpChannel.getRemoteFile() : this.scpChannel.getRemoteName();
         }

         this.scpChannel.setRemoteName(m.getValue());
         this.sftpChannel.setRemoteFile(m.getValue());
      } else if (m.matchesName("RemotePath")) {
         if (m.isValueless()) {
            return this.channelType == 3 ? this.sftpChannel.getRemotePath() : this.scpChannel.getRemoteDir();
         }

         this.scpChannel.setRemoteDir(m.getValue());
         this.sftpChannel.setRemotePath(m.getValue());
      } else if (m.matchesName("Overwrite")) {
         if (m.isValueless()) {
            // Overwrite exists only on the SCP channel, so it reads and writes the same setting
            // whatever ChannelType holds.
            return this.scpChannel.isOverwrite() + "";
         }

         this.scpChannel.setOverwrite(m.getBooleanValue());
      } else if (m.matchesName("ShellPrompt")) {
         if (m.isValueless()) {
            // The prompt is kept as bytes on the shell channel and converted through StringUtil in
            // both directions.
            return StringUtil.bytesToString(this.shellChannel.getExpectBytes());
         }

         this.shellChannel.setExpectBytes(StringUtil.stringToPlatformBytes(m.getValue()));
      } else if (m.matchesName("ShellPromptExpression")) {
         if (m.isValueless()) {
            return this.shellChannel.getExpectString();
         }

         this.shellChannel.setExpectString(m.getValue());
      } else if (m.matchesName("UseTerminal")) {
         if (m.isValueless()) {
            return this.shellChannel.isUsePty() + "";
         }

         this.shellChannel.setUsePty(m.getBooleanValue());
      } else if (m.matchesName("TerminalType")) {
         if (m.isValueless()) {
            return this.shellChannel.getTerminalType();
         }

         // TerminalType is written from the raw request value, not from getValue.
         this.shellChannel.setTerminalType(m.getRawValue());
      } else if (m.matchesName("ExtraUserPrompt")) {
         if (m.isValueless()) {
            // The two extra prompt/answer pairs (A and B) are stored as byte arrays on the shell
            // channel, converted like ShellPrompt.
            return StringUtil.bytesToString(this.shellChannel.getExpectPatternA());
         }

         this.shellChannel.setExpectPatternA(StringUtil.stringToPlatformBytes(m.getValue()));
      } else if (m.matchesName("ExtraUser")) {
         if (m.isValueless()) {
            return StringUtil.bytesToString(this.shellChannel.getResponseA());
         }

         this.shellChannel.setResponseA(StringUtil.stringToPlatformBytes(m.getValue()));
      } else if (m.matchesName("ExtraPasswordPrompt")) {
         if (m.isValueless()) {
            return StringUtil.bytesToString(this.shellChannel.getExpectPatternB());
         }

         this.shellChannel.setExpectPatternB(StringUtil.stringToPlatformBytes(m.getValue()));
      } else if (m.matchesName("ExtraPassword")) {
         if (m.isValueless()) {
            return StringUtil.bytesToString(this.shellChannel.getResponseB());
         }

         this.shellChannel.setResponseB(StringUtil.stringToPlatformBytes(m.getValue()));
      } else if (m.matchesName("UpdateTerminalSize") && m.isValueless()) {
         if (this.shellChannel.isUsePty()) {
            if (!this.shellChannel.isAttached()) {
               this.shellChannel.attach(this);
            }

            this.sendWindowChange(this.shellChannel, this.shellChannel.getColumns(), this.shellChannel.getRows(), this.shellChannel.isWantReply());
         }
      } else if (m.matchesName("StripANSI")) {
         if (m.isValueless()) {
            // Reads "True" or "False" depending on whether an AnsiStripper is installed. Writing
            // true installs a new stripper, and writing false removes it.
            return this.shellChannel.getOutputFilter() != null ? "True" : "False";
         }

         if (m.getBooleanValue()) {
            this.shellChannel.setOutputFilter(new AnsiStripper());
         } else {
            this.shellChannel.setOutputFilter((AnsiStripper)null);
         }
      } else if (m.matchesName("CommandEOL")) {
         // The shell channel is used only when ChannelType is 0; any other type, SCP and SFTP
         // included, reads and writes the exec channel's line separator.
         SshSessionChannel commandChannel = this.channelType == 0 ? this.shellChannel : this.execChannel;
         if (m.isValueless()) {
            return commandChannel.getLineSeparator();
         }

         commandChannel.setLineSeparator(m.getValue());
      } else {
         if (m.matchesName("TerminalModes")) {
            if (m.isValueless()) {
               // The stored modes are a sequence of one opcode byte and a four-byte value, ended
               // by a zero opcode. They are read back as "op=value" pairs.
               SshPacketBuffer modeList = new SshPacketBuffer(this.shellChannel.getModes());
               byte opcode = 0;

               StringBuffer buffer;
               // Reading stops at the zero opcode. The comma goes in before each pair except the
               // first, so the bytes 1,(3),2,(28),0 give "1=3,2=28".
               for(buffer = new StringBuffer(); (opcode = modeList.readByte()) != 0; buffer.append(opcode + "=" + modeList.readInt4())) {
                  if (buffer.length() > 0) {
                     buffer.append(",");
                  }
               }

               return buffer.toString();
            }

            // Writing takes the same "op=value" list. Each opcode must fit Byte.parseByte's range
            // of -128 to 127, and each value Integer.parseInt; otherwise a NumberFormatException
            // leaves the property call. An opcode of 0 ends parsing early, so "1=3,0=5,2=4" stores
            // only the first pair.
            String[] pairs = StringUtil.splitStringTrim(m.getValue(), ",", true);
            SshPacketBuffer newModes = new SshPacketBuffer();

            for(int index = 0; index < pairs.length; ++index) {
               String[] pair = StringUtil.splitStringTrim(pairs[index], "=", true);
               byte modeCode = Byte.parseByte(pair[0]);
               if (modeCode == 0) {
                  break;
               }

               newModes.writeByte(modeCode);
               newModes.writeInt(Integer.parseInt(pair[1]));
            }

            // The closing zero opcode is always written, so "" stores a list that holds only the
            // terminator.
            newModes.writeByteInt(0);
            this.shellChannel.setModes(newModes.toByteArray());
            // Returns here, so the end of the method is not reached for this write.
            return "";
         }

         if (m.matchesName("EncodedTerminalModes")) {
            if (m.isValueless()) {
               // The encoded form hands the stored mode bytes over unparsed, converted only
               // between bytes and text by StringUtil.
               return StringUtil.bytesToString(this.shellChannel.getModes());
            }

            this.shellChannel.setModes(StringUtil.stringToPlatformBytes(m.getValue()));
         } else if (m.matchesName("TerminalWidth")) {
            if (m.isValueless()) {
               return this.shellChannel.getColumns() + "";
            }

            this.shellChannel.setColumns(m.getIntegerValue());
         } else if (m.matchesName("TerminalHeight")) {
            if (m.isValueless()) {
               return this.shellChannel.getRows() + "";
            }

            this.shellChannel.setRows(m.getIntegerValue());
         } else if (m.matchesName("TerminalUsePixel")) {
            if (m.isValueless()) {
               // TerminalUsePixel is stored as the shell channel's wantReply flag, which
               // UpdateTerminalSize also sends.
               return this.shellChannel.isWantReply() + "";
            }

            this.shellChannel.setWantReply(m.getBooleanValue());
         } else if (m.matchesName("StdInFile") && !m.isValueless()) {
            (this.channelType == 0 ? this.shellChannel : this.execChannel).setEncoding(m.getValue());
         } else {
            // StdInFile above sets the encoding of the shell when ChannelType is 0 and of the exec
            // channel otherwise. CommandHasExited reads the exec channel's exit status whatever
            // the type.
            if (m.matchesName("CommandHasExited") && m.isValueless()) {
               return this.execChannel.getExitStatus() + "";
            }

            if (m.matchesName("CloseStdIn")) {
               // Waits for the exec command to exit. The finally block still handles pending
               // events if the wait throws, and the exception then propagates to the caller.
               try {
                  this.execChannel.waitForExit();
               } finally {
                  this.processPendingEvents();
               }
            } else if (m.matchesName("RecursiveMode")) {
               if (m.isValueless()) {
                  return this.scpChannel.isRecursive() + "";
               }

               this.scpChannel.setRecursive(m.getBooleanValue());
            } else if (m.matchesName("DirectoryPermissions")) {
               if (m.isValueless()) {
                  return this.scpChannel.getDirectoryMode();
               }

               this.scpChannel.setDirectoryMode(m.getValue());
            } else if (m.matchesName("IgnoreWarning")) {
               if (m.isValueless()) {
                  return this.scpChannel.isIgnoreWarnings() + "";
               }

               this.scpChannel.setIgnoreWarnings(m.getBooleanValue());
            } else if (m.matchesName("ServerResponseWindow")) {
               if (m.isValueless()) {
                  // ServerResponseWindow is stored as the SCP channel's poll count.
                  return this.scpChannel.getPollCount() + "";
               }

               this.scpChannel.setPollCount(m.getIntegerValue());
            } else {
               // The SCP file times are read-only here; a write with either name falls through to
               // the base class.
               if (m.matchesName("LastModifiedTime") && m.isValueless()) {
                  return this.scpChannel.getModifiedTime();
               }

               if (m.matchesName("LastAccessedTime") && m.isValueless()) {
                  return this.scpChannel.getAccessTime();
               }

               if (m.matchesName("PreserveFileTime")) {
                  // Reads and writes use only the SCP channel for type 2 and only the SFTP channel
                  // for type 3. For shell or exec types a read falls through the write branch,
                  // which also does nothing, and "" is returned.
                  if (m.isValueless()) {
                     if (this.channelType == 2) {
                        return this.scpChannel.isPreserveTimes() + "";
                     }

                     if (this.channelType == 3) {
                        return this.sftpChannel.getPreserveTime() + "";
                     }
                  }

                  if (this.channelType == 2) {
                     this.scpChannel.setPreserveTimes(m.getBooleanValue());
                  }

                  if (this.channelType == 3) {
                     this.sftpChannel.setPreserveTimes(m.getBooleanValue());
                  }
               } else if (m.matchesName("FileTimeFormat")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getTimeFormat();
                  }

                  this.sftpChannel.setTimeFormat(m.getRawValue());
               } else if (m.matchesName("TransferMode")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getTransferMode() + "";
                  }

                  this.sftpChannel.setTransferMode(m.getIntegerValue());
               } else if (m.matchesName("DisableRealPath")) {
                  if (m.isValueless()) {
                     // The SFTP channel stores the opposite sense, so both directions negate:
                     // writing true turns real-path resolution off.
                     return !this.sftpChannel.isRealPathEnabled() + "";
                  }

                  this.sftpChannel.setRealPathEnabled(!m.getBooleanValue());
               } else if (m.matchesName("MaxFileData")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getMaxFileData() + "";
                  }

                  this.sftpChannel.setMaxFileData(m.getIntegerValue());
               } else if (m.matchesName("ProtocolVersion")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getProtocolVersion() + "";
                  }

                  this.sftpChannel.setProtocolVersion(m.getIntegerValue());
               } else if (m.matchesName("IgnoreFileMaskCasing")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.isIgnoreFileMaskCasing() + "";
                  }

                  this.sftpChannel.setIgnoreFileMaskCasing(m.getBooleanValue());
               } else if (m.matchesName("TransferredDataLimit")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getTransferredDataLimit() + "";
                  }

                  this.sftpChannel.setTransferredDataLimit(m.getLongValue());
               } else if (m.matchesName("ResetRemotePath")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getRemotePath();
                  }

                  this.sftpChannel.setRemotePath(m.getValue());
               } else if (m.matchesName("LocalEOL")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getLocalEol() + "";
                  }

                  this.sftpChannel.setLocalEol(m.getRawValue());
               } else if (m.matchesName("ServerEOL")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getServerEol() + "";
                  }

                  this.sftpChannel.setServerEol(m.getRawValue());
               } else if (m.matchesName("RealTimeUpload")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.isRealTimeUpload() + "";
                  }

                  this.sftpChannel.setRealTimeUpload(m.getBooleanValue());
               } else if (m.matchesName("RealTimeUploadAgeLimit")) {
                  if (m.isValueless()) {
                     return this.sftpChannel.getRealTimeUploadAgeLimit() + "";
                  }

                  this.sftpChannel.setRealTimeUploadAgeLimit(m.getIntegerValue());
               } else if (m.matchesName("IgnoreEntries")) {
                  if (m.isValueless()) {
                     return StringUtil.joinWithSeparator(this.ignoredEntries, ",");
                  }

                  // Splits on commas with StringUtil. notifyEntry lowercases each stored item when
                  // it compares, so the case used here does not matter.
                  this.ignoredEntries = StringUtil.splitString(m.getValue(), ",", true, false);
               } else {
                  if (m.matchesName("NegotiatedProtocolVersion") && m.isValueless()) {
                     return this.sftpChannel.getNegotiatedProtocolVersion() + "";
                  }

                  if (m.matchesName("AllowBackslashInName")) {
                     if (m.isValueless()) {
                        return this.sftpChannel.isAllowBackslashInName() + "";
                     }

                     this.sftpChannel.setAllowBackslashInName(m.getBooleanValue());
                  } else {
                     if (m.matchesName("ReadLink") && !m.isValueless()) {
                        // Only a request carrying a path is handled: it returns the link target
                        // read over SFTP, with false as the second argument.
                        return this.sftpChannel.readLink(m.getValue(), false);
                     }

                     if (m.matchesName("MaxOutstandingPackets")) {
                        if (m.isValueless()) {
                           return this.sftpChannel.getMaxOutstandingPackets() + "";
                        }

                        this.sftpChannel.setMaxOutstandingPackets(m.getIntegerValue());
                     } else if (m.matchesName("FileMaskDelimiter")) {
                        if (m.isValueless()) {
                           return this.sftpChannel.getFileMaskDelimiter();
                        }

                        this.sftpChannel.setFileMaskDelimiter(m.getRawValue());
                     } else if (m.matchesName("GetSymLinkAttrs")) {
                        if (m.isValueless()) {
                           return this.sftpChannel.getSymLinkAttrs() + "";
                        }

                        // The SFTP channel is updated and applySymLinkAttrs runs only when the
                        // value actually changes; writing the current value does nothing.
                        if (this.sftpChannel.getSymLinkAttrs() != m.getBooleanValue()) {
                           this.sftpChannel.setSymLinkAttrs(m.getBooleanValue());
                           this.sftpChannel.applySymLinkAttrs();
                        }
                     } else {
                        if (m.matchesName("AttrAccessTime") && m.isValueless()) {
                           // The Attr names are read-only and read the attributes held by the SFTP
                           // channel, which are not the fileAttributes field. Times are formatted
                           // with the channel's time format and the pattern MM/dd/yyyy HH:mm:ss;
                           // with no attributes the text values give "".
                           return this.sftpChannel.getFileAttributes() == null ? "" : DateFormatter.format(this.sftpChannel.getFileAttributes().accessTime, this.sftpChannel.getTimeFormat(), "MM/dd/yyyy HH:mm:ss");
                        }

                        if (m.matchesName("AttrCreationTime") && m.isValueless()) {
                           // AttrCreationTime is taken from the attributes' changeTime field.
                           return this.sftpChannel.getFileAttributes() == null ? "" : DateFormatter.format(this.sftpChannel.getFileAttributes().changeTime, this.sftpChannel.getTimeFormat(), "MM/dd/yyyy HH:mm:ss");
                        }

                        if (m.matchesName("AttrFileType") && m.isValueless()) {
                           // The numeric fields (type, link count from extraInt, permission mode)
                           // read "-1" when the SFTP channel holds no attributes.
                           return this.sftpChannel.getFileAttributes() == null ? "-1" : this.sftpChannel.getFileAttributes().type + "";
                        }

                        if (m.matchesName("AttrGroupId") && m.isValueless()) {
                           return this.sftpChannel.getFileAttributes() == null ? "" : this.sftpChannel.getFileAttributes().groupName;
                        }

                        if (m.matchesName("AttrLinkCount") && m.isValueless()) {
                           return this.sftpChannel.getFileAttributes() == null ? "-1" : this.sftpChannel.getFileAttributes().extraInt + "";
                        }

                        if (m.matchesName("AttrOwnerId") && m.isValueless()) {
                           return this.sftpChannel.getFileAttributes() == null ? "" : this.sftpChannel.getFileAttributes().userName;
                        }

                        if (m.matchesName("AttrPermission") && m.isValueless()) {
                           return this.sftpChannel.getFileAttributes() == null ? "-1" : this.sftpChannel.getFileAttributes().mode + "";
                        }

                        if (m.matchesName("SftpServerExec")) {
                           if (m.isValueless()) {
                              return this.sftpChannel.getSftpServerExec();
                           }

                           this.sftpChannel.setSftpServerExec(m.getRawValue());
                        } else if (m.matchesName("Append") && m.isValueless()) {
                           // The remaining names are actions. Append, Download, ListDirectory,
                           // UpdateFileAttributes and Upload run only as value-less requests.
                           // CreateFile, DeleteFile, Execute, MakeDirectory, RemoveDirectory and
                           // RenameFile run only with a value, which becomes their argument.
                           this.appendFile();
                        } else if (m.matchesName("CreateFile") && !m.isValueless()) {
                           this.createFile(m.getValue());
                        } else if (m.matchesName("DeleteFile") && !m.isValueless()) {
                           this.deleteFile(m.getValue());
                        } else if (m.matchesName("Download") && m.isValueless()) {
                           this.download();
                        } else if (m.matchesName("Execute") && !m.isValueless()) {
                           this.execute(m.getValue());
                        } else if (m.matchesName("ListDirectory") && m.isValueless()) {
                           this.listDirectory();
                        } else if (m.matchesName("MakeDirectory") && !m.isValueless()) {
                           this.makeDirectory(m.getValue());
                        } else if (m.matchesName("RemoveDirectory") && !m.isValueless()) {
                           this.removeDirectory(m.getValue());
                        } else if (m.matchesName("RenameFile") && !m.isValueless()) {
                           this.renameFile(m.getValue());
                        } else if (m.matchesName("UpdateFileAttributes") && m.isValueless()) {
                           this.updateFileAttributes();
                        } else {
                           // A name matched nowhere above, or an action name given with the wrong
                           // kind of request, goes to the base class, whose answer is returned.
                           if (!m.matchesName("Upload") || !m.isValueless()) {
                              return super.handleProperty(m);
                           }

                           this.upload();
                        }
                     }
                  }
               }
            }
         }
      }

      // Every write that reaches here answers with an empty string.
      return "";
   }

   /**
    * The stream SCP and SFTP downloads are written to instead of LocalFile; null for none.
    */
   public void setDownloadStream(java.io.OutputStream stream) {
      this.scpChannel.setOutputStream(stream);
      this.sftpChannel.setDownloadStream(stream);
   }

   /**
    * The stream SCP and SFTP uploads are read from instead of LocalFile; null for none.
    */
   public void setUploadStream(java.io.InputStream stream) {
      this.scpChannel.setInputStream(stream);
      this.sftpChannel.setUploadStream(stream);
   }

   public void appendFile() {
      // SFTP only. Mode 30 calls startTransfer with both flags false.
      this.requireChannelType(3);
      this.runOperation(30, (Object)null);
   }

   public void createFile(String path) {
      // SFTP only. A null path throws NullPointerException at length(); an empty path throws 1107.
      this.requireChannelType(3);
      if (path.length() == 0) {
         throw new ApiException(1107, "You must set RemoteFile before attempting a download or upload.");
      } else {
         // Mode 10 sets the SFTP remote file to path and calls prepareDownload(false); the
         // returned id, if any, is filed in activeRequests.
         this.runOperation(10, path);
      }
   }

   public void deleteFile(String path) {
      // SFTP only. Mode 12 sets the SFTP remote file to path and calls prepareUpload(false).
      this.requireChannelType(3);
      this.runOperation(12, path);
   }

   public void download() {
      // SCP and SFTP differ in how they report missing settings. SCP sends an event with code 1101
      // through sendCommand and returns normally, while SFTP throws ApiException 1107.
      this.validateChannelType(2, 3);
      if (this.channelType == 2) {
         // An SCP download needs a target, either an output stream or a local path, and then a
         // remote file name or directory; the local check comes first.
         if (this.scpChannel.getOutputStream() == null && StringUtil.isNullOrEmpty(this.scpChannel.getLocalPath())) {
            this.sendCommand(1101, "You must set LocalFile or DownloadStream before attempting to download.");
            return;
         }

         if (StringUtil.isNullOrEmpty(this.scpChannel.getRemoteName()) && StringUtil.isNullOrEmpty(this.scpChannel.getRemoteDir())) {
            this.sendCommand(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
            return;
         }

         // Mode 5 builds the SCP command for the download direction (true) and runs it on the
         // shared SCP channel, so no request id is filed.
         this.runOperation(5, (Object)null);
      } else if (this.channelType == 3) {
         if (StringUtil.isNullOrEmpty(this.sftpChannel.getRemoteFile())) {
            throw new ApiException(1107, "You must set RemoteFile before attempting a download or upload.");
         }

         // Mode 26 calls the SFTP channel's downloadFiles(false).
         this.runOperation(26, (Object)null);
      }

   }

   public void listDirectory() {
      this.requireChannelType(3);
      // An empty RemotePath is rejected only while the SFTP channel is attached. Before the first
      // attach the listing goes ahead, and runOperation attaches the channel on the way.
      if (this.sftpChannel.isAttached() && this.sftpChannel.getRemotePath().length() == 0) {
         throw new ApiException(1106, "You must set RemotePath before attempting to list the directory.");
      } else {
         // Mode 24 clears receivedEntries before the listing starts, so only entries from this
         // listing collect there.
         this.runOperation(24, (Object)null);
      }
   }

   public void makeDirectory(String path) {
      this.requireChannelType(3);
      // Mode 20 calls createRemoteDir(path, false); RemoveDirectory uses mode 22 and
      // removeRemoteDir the same way.
      this.runOperation(20, path);
   }

   public void removeDirectory(String path) {
      this.requireChannelType(3);
      this.runOperation(22, path);
   }

   public void renameFile(String path) {
      this.requireChannelType(3);
      // Mode 14 passes the whole value to resolveRemote; this method does not split it.
      this.runOperation(14, path);
   }

   public void updateFileAttributes() {
      this.requireChannelType(3);
      // The field is set only by runOperation mode 17, so that must have run first.
      if (this.fileAttributes == null) {
         throw new ApiException(1100, "FileAttributes must be set to a valid value before attempting to update remote file properties.");
      } else {
         // Mode 18 sends the stored fileAttributes through applyAttributes(…, false).
         this.runOperation(18, (Object)null);
      }
   }

   public void upload() {
      this.validateChannelType(2, 3);
      // For SCP the remote check runs before the local one, the reverse of download. A missing
      // input is reported with the same event text as download.
      if (this.channelType == 2) {
         if (StringUtil.isNullOrEmpty(this.scpChannel.getRemoteName()) && StringUtil.isNullOrEmpty(this.scpChannel.getRemoteDir())) {
            this.sendCommand(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
            return;
         }

         if (this.scpChannel.getInputStream() == null && StringUtil.isNullOrEmpty(this.scpChannel.getLocalPath())) {
            this.sendCommand(1101, "You must set LocalFile or DownloadStream before attempting to download.");
            return;
         }

         // Mode 7 builds the SCP command for the upload direction (false) and runs it on the
         // shared channel.
         this.runOperation(7, (Object)null);
      } else if (this.channelType == 3) {
         if (StringUtil.isNullOrEmpty(this.sftpChannel.getRemoteFile())) {
            throw new ApiException(1107, "You must set RemoteFile before attempting a download or upload.");
         }

         // Mode 28 calls startTransfer(true, false).
         this.runOperation(28, (Object)null);
      }

   }

   public void execute(String command) {
      // Shell or exec only. A null or empty command returns quietly after the type check, without
      // sending an event or throwing.
      this.validateChannelType(0, 1);
      if (StringUtil.isNullOrEmpty(command)) {
         return;
      }

      if (this.channelType == 0) {
         // The shell runs through mode 1 and the exec channel through mode 3, both on the shared
         // channels, so no request id is filed.
         this.runOperation(1, command);
      }

      if (this.channelType == 1) {
         this.runOperation(3, command);
      }

   }

   /**
    * Runs one operation, chosen by mode, under the session lock and returns its request id, or "".
    * Modes come in pairs. The even member of an SFTP pair passes false to its call and the odd
    * member passes true. For shell, exec and SCP the odd member runs on a new channel instead of
    * the shared one. Only calls that return a non-empty id with a known owner are filed in
    * activeRequests.
    */
   private String runOperation(int mode, Object argument) {
      String requestId = "";
      SshClientChannel owner = null;
      synchronized(this.lock) {
         // Every mode except 9, which only sets the file mask, connects first when the session is
         // not connected.
         if (mode != 9 && !this.isConnected()) {
            this.connect(true);
         }

         // Modes 9 to 31 are the SFTP ones; the SFTP channel is attached here once the connection
         // is up. notifyError detaches it, so the next SFTP call attaches again.
         if (mode >= 9 && mode <= 31 && !this.sftpChannel.isAttached() && this.isConnected()) {
            this.sftpChannel.attach(this);
         }

         switch(mode) {
         case 1: {
            // The shared shell channel takes the command text and is attached if needed. The id
            // returned by runStates is dropped, so nothing is filed for mode 1.
            TerminalShellChannel shell = this.shellChannel;
            shell.setText((String)argument);
            if (!shell.isAttached()) {
               shell.attach(this);
            }

            shell.runStates();
            break;
         }
         case 2: {
            // Mode 2 opens a new shell channel under a fresh channel number. It calls onChild with
            // the shared shell, marks the channel closed and files the returned id with the new
            // channel as owner. reapChannels stops it later.
            TerminalShellChannel tempShell = (TerminalShellChannel)this.openChannel(0);
            tempShell.onChild(this.shellChannel);
            tempShell.setText((String)argument);
            tempShell.setClosed(true);
            if (!tempShell.isAttached()) {
               tempShell.attach(this);
            }

            requestId = tempShell.runStates();
            owner = tempShell;
            break;
         }
         case 3: {
            // Mode 3 is the exec counterpart of mode 1, and mode 4 below the counterpart of mode
            // 2.
            StdInCommand exec = this.execChannel;
            exec.setText((String)argument);
            if (!exec.isAttached()) {
               exec.attach(this);
            }

            exec.sendStdInAndWait();
            break;
         }
         case 4: {
            StdInCommand tempExec = (StdInCommand)this.openChannel(1);
            tempExec.onChild(this.execChannel);
            tempExec.setText((String)argument);
            tempExec.setClosed(true);
            if (!tempExec.isAttached()) {
               tempExec.attach(this);
            }

            requestId = tempExec.sendStdInAndWait();
            owner = tempExec;
            break;
         }
         case 5: {
            ScpChannel scp = this.scpChannel;
            // The boolean picks the direction of the SCP command: true for the download cases 5
            // and 6, false for the upload cases 7 and 8.
            scp.buildCommand(true);
            if (!scp.isAttached()) {
               scp.attach(this);
            }

            scp.download();
            break;
         }
         case 6: {
            ScpChannel tempScp = (ScpChannel)this.openChannel(2);
            tempScp.onChild(this.scpChannel);
            tempScp.buildCommand(true);
            tempScp.setClosed(true);
            if (!tempScp.isAttached()) {
               tempScp.attach(this);
            }

            requestId = tempScp.download();
            owner = tempScp;
            break;
         }
         case 7: {
            ScpChannel scp = this.scpChannel;
            scp.buildCommand(false);
            if (!scp.isAttached()) {
               scp.attach(this);
            }

            scp.upload();
            break;
         }
         case 8: {
            ScpChannel tempScp = (ScpChannel)this.openChannel(2);
            tempScp.onChild(this.scpChannel);
            tempScp.buildCommand(false);
            tempScp.setClosed(true);
            if (!tempScp.isAttached()) {
               tempScp.attach(this);
            }

            requestId = tempScp.upload();
            owner = tempScp;
            break;
         }
         case 9:
            // Sets the SFTP file mask and empties the collected entries; this is the only mode
            // that neither connects nor files an id.
            this.sftpChannel.setFileMask((String)argument);
            this.receivedEntries.clear();
            break;
         case 10:
         case 11: {
            SftpChannel sftp = this.sftpChannel;
            sftp.setRemoteFile((String)argument);
            // Mode 10 passes false and mode 11 true; the id comes back for filing with the SFTP
            // channel as owner.
            requestId = sftp.prepareDownload(mode == 11);
            owner = sftp;
            break;
         }
         case 12:
         case 13: {
            SftpChannel sftp = this.sftpChannel;
            sftp.setRemoteFile((String)argument);
            requestId = sftp.prepareUpload(mode == 13);
            owner = sftp;
            break;
         }
         case 14:
         case 15: {
            SftpChannel sftp = this.sftpChannel;
            requestId = sftp.resolveRemote((String)argument, mode == 15);
            owner = sftp;
            break;
         }
         case 16:
            // Modes 16 and 17 store their results in attrFlag and fileAttributes instead of
            // returning an id.
            this.attrFlag = this.sftpChannel.readFlag(false);
            break;
         case 17:
            this.fileAttributes = this.sftpChannel.readFileAttributes(false);
            break;
         case 18:
         case 19: {
            SftpChannel sftp = this.sftpChannel;
            // The stored fileAttributes are sent as they are; updateFileAttributes has already
            // ensured they are not null.
            requestId = sftp.applyAttributes(this.fileAttributes, mode == 19);
            owner = sftp;
            break;
         }
         case 20:
         case 21: {
            SftpChannel sftp = this.sftpChannel;
            requestId = sftp.createRemoteDir((String)argument, mode == 21);
            owner = sftp;
            break;
         }
         case 22:
         case 23: {
            SftpChannel sftp = this.sftpChannel;
            requestId = sftp.removeRemoteDir((String)argument, mode == 23);
            owner = sftp;
            break;
         }
         case 24:
         case 25: {
            SftpChannel sftp = this.sftpChannel;
            this.receivedEntries.clear();
            requestId = sftp.listRemote(mode == 25);
            owner = sftp;
            break;
         }
         case 26:
         case 27: {
            SftpChannel sftp = this.sftpChannel;
            requestId = sftp.downloadFiles(mode == 27);
            owner = sftp;
            break;
         }
         case 28:
         case 29:
         case 30:
         case 31: {
            SftpChannel sftp = this.sftpChannel;
            // The first flag is true for 28 and 29 and the second for 29 and 31. So 28 gives
            // (true, false), 29 (true, true), 30 (false, false) and 31 (false, true).
            requestId = sftp.startTransfer(mode == 28 || mode == 29, mode == 31 || mode == 29);
            owner = sftp;
         }
         }

         // Modes that leave owner null, or return an empty id, are not tracked and cannot be
         // cancelled through cancelOperation.
         if (owner != null && !StringUtil.isNullOrEmpty(requestId)) {
            ChannelEntry entry = new ChannelEntry(requestId, owner);
            PlatformUtils.mapPut(this.activeRequests, requestId, entry);
         }

         return requestId;
      }
   }

   public void cancelOperation(String requestId) {
      // An unknown id does nothing. A filed SFTP request is cancelled through the shared SFTP
      // channel by id. Any other owner is marked with error 1040.
      ChannelEntry entry = (ChannelEntry)PlatformUtils.mapGet(this.activeRequests, requestId);
      if (entry != null) {
         if (entry.owner instanceof SftpChannel) {
            this.sftpChannel.cancelTransfer(requestId);
         } else {
            entry.owner.setError(1040, "Operation has been canceled.");
         }
      }

   }

   /**
    * Builds the readable type names used in the ChannelType error message; unlisted indexes read
    * "Unknown".
    */
   private String channelTypeName(int index) {
      switch(index) {
      case 0:
         return "SShell";
      case 1:
         return "SExec";
      case 2:
         return "SCP";
      case 3:
         return "Sftp";
      default:
         return "Unknown";
      }
   }

   private void requireChannelType(int required) throws ApiException {
      // -1 matches no channel type, so only the single required type passes.
      this.validateChannelType(required, -1);
   }

   private void validateChannelType(int requiredA, int requiredB) throws ApiException {
      // Fails when the current type equals neither argument. For example, with ChannelType 0 and a
      // required type of 3 the message reads "… A channel of type 'Sftp' is required but does not
      // exist. Set ChannelType and try again.", with code 1039.
      if (requiredA != this.channelType && requiredB != this.channelType) {
         String message = "This operation cannot be completed with the selected ChannelType. A channel of type '" + this.channelTypeName(requiredA);
         if (requiredB != -1) {
            message = message + "' or '";
            message = message + this.channelTypeName(requiredB);
         }

         message = message + "' is required but does not exist. Set ChannelType and try again.";
         throw new ApiException(1039, message);
      }
   }

   public void sendTerminalInfo(SshPacketBuffer modes, boolean detail) {
      // Terminal modes are logged only above log level 1, and the formatter gets its extra flag
      // only above level 2.
      if (this.getLogLevel() > 1) {
         String info = TerminalModesFormatter.format(modes, detail, this.getLogLevel() > 2, this.getEncoding());
         this.writeLog(this.getLogLevel(), info, "Info");
      }

   }

   @Override
   protected void registerChannels() {
      super.registerChannels();
      // After the base registration, the four stored channels go back into openChannels under
      // their own keys, so they are present even when the base cleared the map.
      PlatformUtils.mapPut(this.openChannels, this.shellChannel.getChannelKey(), this.shellChannel);
      PlatformUtils.mapPut(this.openChannels, this.execChannel.getChannelKey(), this.execChannel);
      PlatformUtils.mapPut(this.openChannels, this.scpChannel.getChannelKey(), this.scpChannel);
      PlatformUtils.mapPut(this.openChannels, this.sftpChannel.getChannelKey(), this.sftpChannel);
   }

   @Override
   public void close() throws ApiException {
      // Closing depends on the channel type. SCP sets shellClosing once under the lock, wakes
      // waiters and then forces a disconnect outside the lock. SFTP does nothing when not
      // connected, sets sftpClosing once and calls the base disconnect. Shell and exec disconnect
      // through this object.
      if (this.channelType == 2) {
         synchronized(this.lock) {
            if (this.shellClosing) {
               return;
            }

            this.shellClosing = true;
            PlatformUtils.notifyAllOn(this.lock);
         }

         // forceDisconnect runs after the lock is released, so threads woken by notifyAllOn can
         // take the lock while it runs.
         this.forceDisconnect();
      } else {
         if (this.channelType == 3) {
            if (!this.isConnected()) {
               return;
            }

            synchronized(this.lock) {
               if (this.sftpClosing) {
                  return;
               }

               this.sftpClosing = true;
               PlatformUtils.notifyAllOn(this.lock);
            }

            super.disconnect();
            return;
         }

         this.disconnect();
      }

   }

   @Override
   public void reapChannels() throws ApiException {
      // One incoming pass is processed. A failure there is not rethrown; its code and message are
      // set as an error on every registered channel instead.
      ApiException exception = null;

      try {
         this.processIncoming(0);
      } catch (ApiException caught) {
         exception = caught;
      }

      // Channels are found by looking up each openChannels key in the base's channel lookup.
      Hashtable channels = this.getChannelLookup();
      Vector channelsToRemove = new Vector();

      ChannelIterator iterator = PlatformUtils.mapKeyIterator(this.openChannels);
      while(iterator.isPresent()) {
         SshClientChannel channel = (SshClientChannel)PlatformUtils.mapGet(channels, (String)iterator.getValue());
         if (exception != null) {
            channel.setError(exception.getErrorCode(), exception.getMessage());
         }

         // Each kind is stopped on its own rule. Exec channels stop when closed and their state is
         // not 0, shell and SCP channels when closed, and SFTP channels whenever they are not
         // persistent, closed or not.
         if (channel instanceof StdInCommand) {
            if (channel != null && channel.isClosed() && channel.getState() != 0) {
               channel.onStop();
            }
         } else if (channel instanceof TerminalShellChannel) {
            if (channel != null && channel.isClosed()) {
               channel.onStop();
            }
         } else if (channel instanceof ScpChannel) {
            if (channel != null && channel.isClosed()) {
               channel.onStop();
               // Closed SCP channels that are persistent but no longer attached are removed from
               // openChannels.
               if (channel.isPersistent() && !channel.isAttached()) {
                  channelsToRemove.add(channel.getChannelKey());
               }
            }
         } else if (channel instanceof SftpChannel && channel != null && !channel.isPersistent()) {
            channel.onStop();
         }
      }

      // Keys are removed after the loop, so the iterator over openChannels is not changed while it
      // runs.
      for(int index = channelsToRemove.size() - 1; index >= 0; --index) {
         this.openChannels.remove(channelsToRemove.get(index));
      }

   }

   @Override
   public void disconnectSession(boolean graceful) {
      // Every pending request is cancelled, then the channels are reaped until the terminal
      // callbacks have removed all of them. Only then does the base disconnect run. The wait also
      // stops once the connection is gone.
      if (PlatformUtils.mapSize(this.activeRequests) > 0) {
         ChannelIterator iterator = PlatformUtils.mapKeyIterator(this.activeRequests);

         // cancelOperation removes no entry itself; entries leave the map through the notify
         // callbacks that run while channels are reaped.
         while(iterator.isPresent()) {
            this.cancelOperation((String)iterator.getValue());
         }

         while(PlatformUtils.mapSize(this.activeRequests) > 0 && this.isConnected()) {
            this.reapChannels();
         }
      }

      super.disconnectSession(graceful);
   }

   @Override
   protected void releaseChannel(SshChannel channel) {
      // An SCP channel is put back into the channel lookup under its key before the reset. Other
      // channels are only reset.
      if (channel instanceof ScpChannel) {
         PlatformUtils.mapPut(this.getChannelLookup(), channel.getChannelKey(), channel);
      }

      ((SshClientChannel)channel).onReset();
   }

   /**
    * The three handlers below cast to SshClientChannel and pass the packet on to that channel's
    * own handler, so each channel parses its own traffic.
    */
   @Override
   protected void handleChannelPacket(SshChannel channel, SshPacketBuffer packet) {
      ((SshClientChannel)channel).onEvent(packet);
   }

   @Override
   protected void handleChannelInput(SshChannel channel, SshPacketBuffer packet) {
      ((SshClientChannel)channel).onMessage(packet);
   }

   @Override
   protected void handleChannelRequest(SshChannel channel, String requestType, SshPacketBuffer packet, boolean[] flags) {
      ((SshClientChannel)channel).onEvents(requestType, packet, flags);
   }

   private SshClientChannel openChannel(int index) {
      // The search starts at the last number handed out. With lastChannelId 5, keys "5" and "6"
      // taken and a maximum of 8, it checks 5 and 6 and picks 7. If every number up to the maximum
      // is taken, the search wraps back to 5 and throws 1020.
      int channelIndex = this.lastChannelId;

      while(PlatformUtils.mapGet(this.openChannels, "" + channelIndex) != null) {
         channelIndex = (channelIndex + 1) % this.getMaxChannels();
         if (channelIndex == this.lastChannelId) {
            throw new ApiException(1020, "No channels available.");
         }
      }

      this.lastChannelId = channelIndex;
      this.log("Attempting to open \"session\" channel [" + channelIndex + "].");
      SshClientChannel channel = null;
      // Every call in this class passes 0 to 3; any other index leaves channel null, and
      // initialize then throws NullPointerException.
      switch(index) {
      case 0:
         channel = new TerminalShellChannel("" + channelIndex);
         break;
      case 1:
         channel = new StdInCommand("" + channelIndex);
         break;
      case 2:
         channel = new ScpChannel("" + channelIndex);
         break;
      case 3:
         channel = new SftpChannel("" + channelIndex);
      }

      // The channel is initialized with the session's window and packet sizes and registered under
      // its number as a string.
      channel.initialize(channelIndex, this.getWindowSize(), this.getMaxPacketSize());
      PlatformUtils.mapPut(this.openChannels, "" + channelIndex, channel);
      return channel;
   }

   @Override
   public void notifyStatus(int entry, String text) {
      if (this.listener != null) {
         this.listener.writeNamedEntry(entry, text);
      }

   }

   @Override
   public void notifyFileStatus(String path, int status, String entry, String text) {
      if (this.listener != null) {
         // Only path, status and entry are forwarded; the text argument is not passed on.
         this.listener.writeTypedEntry(path, status, entry);
      }

   }

   @Override
   public void notifyError(int key, String value) {
      // For an SFTP session the transfer is reset and the channel detached before the listener
      // hears of the error. runOperation reattaches it on the next SFTP operation.
      if (this.channelType == 3) {
         this.sftpChannel.resetTransfer();
         this.sftpChannel.detach();
      }

      if (this.listener != null) {
         this.listener.writeNamedFlag(key, value);
      }

   }

   @Override
   public void sendCommand(int code, String message) {
      // Reports with an empty request id. download and upload use this for SCP checks that fail
      // before any request exists.
      if (this.listener != null) {
         this.listener.writeQualifiedEntry("", code, message, "", "");
      }

   }

   public void notifyProgress(String path, int progress, String e) {
      if (this.listener != null) {
         this.listener.writeQualifiedEntry(path, progress, e, "", "");
      }

   }

   @Override
   public void notifyEvent(String requestId, int code, String message, String detail, String context) {
      if (this.listener != null) {
         this.listener.writeQualifiedEntry(requestId, code, message, detail, context);
      }

   }

   public void notifyStdOut(String requestId, SshChannel channel, byte[] data) {
      // Standard output and standard error are forwarded as raw bytes; only the listener method
      // used differs.
      if (this.listener != null) {
         this.listener.writeBlob(requestId, data);
      }

   }

   public void notifyStdErr(String requestId, SshChannel channel, byte[] data) {
      if (this.listener != null) {
         this.listener.writeBlobWithFlag(requestId, data);
      }

   }

   @Override
   public void notifyEntry(String requestId, RemoteFileEntry fileEntry) {
      // Each ignored item is lowercased, but the entry name is compared as received. With "Thumbs"
      // in the list, an entry named "thumbs" is dropped and one named "Thumbs" is kept.
      for(int i = 0; i < this.ignoredEntries.length; ++i) {
         if (fileEntry.getName().equals(this.ignoredEntries[i].toLowerCase())) {
            return;
         }
      }

      // Every entry that passes the filter is kept in receivedEntries, whether or not a listener
      // exists.
      this.receivedEntries.addElement(fileEntry);
      if (this.listener != null) {
         this.listener.writeTableDescriptor(requestId, fileEntry.getPath(), fileEntry.getName(), fileEntry.isDirectory(), fileEntry.getSize(), fileEntry.getPermissions(), fileEntry.isHidden());
      }

   }

   @Override
   public void notifyRemoteStatus(String requestId, int code, String message, String detail, String context) {
      if (this.listener != null) {
         this.listener.writeIndexEntry(requestId, code, message, detail, context);
      }

   }

   @Override
   public void notifyListing(String requestId, int code, String message, String detail, String context, String[] values) {
      if (this.listener != null) {
         this.listener.writeColumnList(requestId, code, message, detail, context, values);
      }

   }

   public void notifyChunk(String requestId, int code, String message, String detail, String context, long offset, int length, byte[] data) {
      if (this.listener != null) {
         // A fresh cancel flag is handed to the listener and not read afterwards, so a cancel set
         // in this path has no effect here.
         boolean[] cancel = new boolean[]{false};
         this.listener.writeRowBatch(requestId, code, message, detail, context, offset, length, data, cancel);
      }

   }

   @Override
   public void notifyChunkAck(String requestId, int code, String message, String detail, String context, long offset, int length, byte[] data, boolean[] cancel) {
      // Here the caller's own cancel array is passed through, so the caller sees whatever the
      // listener sets in it.
      if (this.listener != null) {
         this.listener.writeRowBatch(requestId, code, message, detail, context, offset, length, data, cancel);
      }

   }

   public void notifyCode(String requestId, int code, String message, int count) {
      // From here to the end, each callback removes its request id from activeRequests before
      // forwarding. That removal is what lets the wait loop in disconnectSession finish; an
      // unknown id is ignored by Hashtable.remove.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeCountedEntry(requestId, code, message, count);
      }

   }

   @Override
   public void notifyDetail(String requestId, int code, String message, String detail, String context, String extra) {
      // Removes the request id, then forwards all six values to writeFullEntry.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeFullEntry(requestId, code, message, detail, context, extra);
      }

   }

   @Override
   public void notifyWarning(String requestId, int code, String message, String detail, String context, String extra) {
      // Warnings end the request here just as successes do.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeFullFlag(requestId, code, message, detail, context, extra);
      }

   }

   @Override
   public void notifyFailure(String requestId, int code, String message, String detail, String context, String extra) {
      // Failures also end the request and are forwarded to writeKeyEntry.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeKeyEntry(requestId, code, message, detail, context, extra);
      }

   }

   @Override
   public void notifyNotice(String requestId, int code, String message, String detail, String context) {
      // The five-value notice ends the request and goes to writeKeyRef.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeKeyRef(requestId, code, message, detail, context);
      }

   }

   @Override
   public void notifyAlert(String requestId, int code, String message, String detail, String context) {
      // Alerts end the request and are forwarded to writeForeignKey.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeForeignKey(requestId, code, message, detail, context);
      }

   }

   @Override
   public void notifyQuietStatus(String requestId, int code, String message, String detail) {
      // The quiet callbacks carry no context value and still remove the request id.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeShortEntry(requestId, code, message, detail);
      }

   }

   @Override
   public void notifyQuietError(String requestId, int code, String message, String detail) {
      // Quiet errors end the request and go to writeShortFlag.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeShortFlag(requestId, code, message, detail);
      }

   }

   @Override
   public void notifyDebug(String requestId, int code, String message, String detail, String context) {
      // Debug events also end the request; a debug message is therefore only sent once a request
      // has finished.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeConstraint(requestId, code, message, detail, context);
      }

   }

   @Override
   public void notifyVerbose(String requestId, int code, String message, String detail, String context, String extra) {
      // Verbose events end the request and go to writeConstraintName with all six values.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeConstraintName(requestId, code, message, detail, context, extra);
      }

   }

   @Override
   public void notifyTrace(String requestId, int code, String message, String detail, String context) {
      // Trace events end the request as well and are forwarded to writeTrailer.
      this.activeRequests.remove(requestId);
      if (this.listener != null) {
         this.listener.writeTrailer(requestId, code, message, detail, context);
      }

   }
}
