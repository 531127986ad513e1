package WelveVex;

class EdifactParser implements RequestListener {
	private StringBuilder tokenBuffer = new StringBuilder();
	private StringBuilder segmentBuffer = new StringBuilder();
	private int state;
	private int segmentCount;
	private boolean unaSeen;
	private boolean inGroup;
	private boolean inMessage;
	private int[] counters = new int[3];
	private String groupControlNumber;
	private String messageControlNumber;
	private String transactionControlNumber;
	private String releaseCharacters;
	private boolean reportErrors;
	private boolean includeSchema;
	private boolean skipUnknown;
	private boolean validateFlag;
	private EdiSyntax syntax;
	private EdiTransactionDef schema;
	private TokenScanner router=new TokenScanner();
	private LoopGroupCursor schemaCursor;
	private ErrorReporter errorReporter;
	private RequestListener downstream=null;
	private Segment tempSegment;
	private int level;
	private TextPosition position;

	public EdifactParser(RequestListener downstream) {
		this.tempSegment=new Segment();
		this.downstream=downstream;
		this.router.setListener(this);
		this.syntax=null;
		this.errorReporter=null;
		this.schema=null;
		this.state=0;
		this.segmentCount=0;
		this.position=new TextPosition();
		this.unaSeen=false;
		this.inGroup=false;
		this.inMessage=false;
		this.reportErrors=false;
		this.includeSchema=false;
		this.skipUnknown=false;
		this.releaseCharacters="";
		this.validateFlag=true;
		this.schemaCursor=null;
		this.resetCounter(0);
		this.resetCounter(1);
		this.resetCounter(2);
	}
	public String getGroupControlNumber() {
		return this.groupControlNumber;
	}
	public String getMessageControlNumber() {
		return this.transactionControlNumber;
	}
	public boolean isUnaSeen() {
		return this.unaSeen;
	}
	public void setUnaSeen(boolean unaSeen) {
		this.unaSeen=unaSeen;
	}
	public void setSyntax(EdiSyntax syntax) {
		this.syntax=syntax;
		if(this.hasSyntaxVersion()) {
			this.router=new DelimitedRecordParser(this.syntax);
		}else {
			this.router=new TokenScanner();
		}
		this.router.setListener(this);
	}
	public void setSchema(EdiTransactionDef schema) {
		this.schema=schema;
	}
	public void setErrorReporter(ErrorReporter errorReporter) {
		this.errorReporter=errorReporter;
	}
	public boolean isReportErrors() {
		return this.reportErrors;
	}
	public void setReportErrors(boolean reportErrors) {
		this.reportErrors=reportErrors;
	}
	public boolean isIncludeSchema() {
		return this.includeSchema;
	}
	public void setIncludeSchema(boolean includeSchema) {
		this.includeSchema=includeSchema;
	}
	public boolean isSkipUnknown() {
		return this.skipUnknown;
	}
	public void setSkipUnknown(boolean skipUnknown) {
		this.skipUnknown=skipUnknown;
	}
	public String getReleaseCharacters() {
		return this.releaseCharacters;
	}
	public void setReleaseCharacters(String releaseCharacters) {
		this.releaseCharacters=releaseCharacters;
	}
	public boolean isValidateFlag() {
		return this.validateFlag;
	}
	public void setValidateFlag(boolean validateFlag) {
		this.validateFlag=validateFlag;
	}
	public String getSegmentText() {
		if(this.segmentBuffer.length()>0) {
			return this.segmentBuffer.toString();
		}else {
			return "";
		}
	}
	public int getLevel() {
		return this.level;
	}
	public void setLevel(int level) {
		this.level=level;
	}
	public void reset() {
		this.schema=null;
		this.state=0;
		this.segmentCount=0;
		this.position=new TextPosition();
		this.unaSeen=false;
		this.inGroup=false;
		this.inMessage=false;
		this.includeSchema=false;
		this.skipUnknown=false;
		this.releaseCharacters="";
		this.schemaCursor=null;
		this.level=1;
		this.router.clear();
		StringUtil3.truncate(this.tokenBuffer, 0);
		StringUtil3.truncate(this.segmentBuffer, 0);
		this.resetCounter(0);
		this.resetCounter(1);
		this.resetCounter(2);
		this.groupControlNumber="";
		this.messageControlNumber="";
		this.transactionControlNumber="";
	}
	public void startInterchange() throws SqlException {
		if(this.state==0&&!this.syntax.supportsFilter()) {
			this.emitTrailer();
			this.state=1;
		}
	}
	public void closeOpenEnvelopes() throws SqlException {
		this.router.finish();
		if(this.inGroup&&!this.syntax.supportsGroup()) {
			this.closeMessage();
		}else if(this.inMessage&&!this.syntax.supportsLimit()) {
			this.closeGroup();
		}
	}
	public void acceptCharacter(char ch) throws SqlException {
		if(ch=='\n') {
			this.position.first++;
			this.position.second=0;
		}else if(ch!='\n'&&ch!='\r') {
			this.position.second++;
		}
		
		
		this.segmentBuffer.append(ch);
		int offset=0;
		switch(this.state) {
            case 0:
                if(this.scanToken(this.position,ch)) {
                    this.state=1;
                }
                break;
            case 1:
                if(this.syntax.getFieldCount()==2) {
                    this.router.handleAngleEnd(this.position,ch,(XmlSyntax)this.syntax);
                }else if(this.syntax.getFieldCount()==6) {
                    this.router.handleBraceEnd(this.position,ch,(JsonSyntax)this.syntax);
                }else {
                    this.router.processChar(this.position,ch);
                }
                break;
           default:
               break;
		}
	}
	public boolean scanToken(TextPosition pos, char ch) throws SqlException {
		if(this.tokenBuffer.length()==0&&(Character.isWhitespace(ch)||ch=='\ufeff')) {
			return false;
		}else {
			this.tokenBuffer.append(ch);
			if(this.syntax.getFieldCount()==0) {
				if(this.tokenBuffer.length()>=106) {
					this.emitToken(pos);
					StringUtil3.truncate(this.tokenBuffer, 0);
					return true;
				}
				if(this.isSkipUnknown()&&(ch=='\r'||ch=='\n'||this.releaseCharacters.length()>0&&ch==this.releaseCharacters.charAt(0))) {
					if(0==this.syntax.getFieldCount()) {
						((X12Parser)this.syntax).setAllowShortFields(true);
					}
					StringUtil3.truncate(this.tokenBuffer, this.tokenBuffer.length()-(!(this.releaseCharacters.length()>0&&ch==this.releaseCharacters.charAt(0))?1:0));
					this.emitToken(pos);
					StringUtil3.truncate(this.tokenBuffer, 0);
					return true;
				}
			}else if(this.syntax.getFieldCount()==7) {
				if(ch==this.syntax.getProperties().getSegmentTerminator()||ch=='\r'||ch=='\n') {
					this.emitToken(pos);
					StringUtil3.truncate(this.tokenBuffer, 0);
					return true;
				}
			}else if(this.syntax.getFieldCount()==1) {
				if(!this.unaSeen) {
					// The optional UNA service string advice is 9 characters long
					if(this.tokenBuffer.length()==9) {
						if(this.tokenBuffer.indexOf("UNA")==0) {
							this.syntax.openRow(pos, this.tokenBuffer.toString());
							StringUtil3.truncate(this.tokenBuffer, 0);
						}
						this.unaSeen=true;
					}
				}else if(this.syntax.getProperties().isSegmentTerminator(ch)) {
					this.processSegment(this.syntax.openRow(pos, this.tokenBuffer.toString()));
					this.router.setDelimiters(this.syntax.getProperties());
					StringUtil3.truncate(this.tokenBuffer, 0);
					return true;
				}
			}else {
				char previous;
				if(this.syntax.getFieldCount()==3) {
					previous=this.tokenBuffer.length()==0?'\u0000':this.tokenBuffer.charAt(this.tokenBuffer.length()-1);
					DelimiterSet delimiters=this.syntax.getProperties();
					if(delimiters.isSegmentTerminator(ch)&&previous!='\u0000'&&!delimiters.isReleaseChar(previous)) {
						this.processSegment(this.syntax.openRow(pos, this.tokenBuffer.toString()));
						this.router.setDelimiters(this.syntax.getProperties());
						StringUtil3.truncate(this.tokenBuffer, 0);
						return true;
					}
				}else {
					if(this.syntax.getFieldCount()==5) {
						if(ch=='\r') {
							Segment segment=this.syntax.openRow(pos, this.tokenBuffer.toString());
							if(!this.inGroup&&!this.syntax.matchesSetting0(segment.getSegmentName())) {
								this.emitTrailer();
							}
							this.processSegment(segment);
							this.router.setDelimiters(this.syntax.getProperties());
							this.router.reset();
							StringUtil3.truncate(this.tokenBuffer, 0);
							return true;
						}
						return false;
					}else {
						if(this.syntax.getFieldCount()==2) {
							if(ch=='>') {
								Segment segment=this.syntax.openRow(pos, this.tokenBuffer.toString());
								StringUtil3.truncate(this.tokenBuffer, 0);
								if(segment!=null) {
									this.setLevel(((XmlSyntax)this.syntax).getLevel());
									this.processSegment(segment);
									return true;
								}
							}
						}else if(this.syntax.getFieldCount()==6&&ch=='}') {
							Segment segment=this.syntax.openRow(pos, this.tokenBuffer.toString());
							StringUtil3.truncate(this.tokenBuffer, 0);
							if(segment!=null) {
								this.setUnaSeen(((JsonSyntax)this.syntax).isFinished());
								this.processSegment(segment);
								return true;
							}
						}
					}
				}
			}

			return false;
		}
	}
	private void emitToken(TextPosition pos) throws SqlException {
		this.processSegment(this.syntax.openRow(pos, this.tokenBuffer.toString()));
		this.router.setDelimiters(this.syntax.getProperties());
	}
	private void beginGroup(Segment segment) {
		this.schema=null;
		String message = this.syntax.getCellText(segment);
		this.handleResult(this.syntax, message);
	}
	
	private void matchSchemaPosition(Segment seg) {
		if(this.schemaCursor==null) {
			return;
		}else {
			LoopGroupCursor descended=null;
			while(!this.schemaCursor.tryMatch(seg)) {
				if(this.schemaCursor.isKey()&&(this.schemaCursor.getFlags()<=0||this.schemaCursor.getRepeatCount()<this.schemaCursor.getFlags())) {
					descended=this.schemaCursor.descend();
					while(!descended.tryMatch(seg)) {
						if(!descended.advanceToNextSibling()) {
							descended=null;
							break;
						}
					}
					if(descended!=null) {
						break;
					}
				}

				if(!this.schemaCursor.isSingleType()&&this.getLevel()!=0) {
					this.schemaCursor.writeRow(this.errorReporter, this.segmentCount+1, seg);
				}

				if(!this.schemaCursor.advanceToNextSibling()) {
					if(this.schemaCursor.isListType()||this.schemaCursor.isSingleType()) {
						this.finish();
					}
					this.schemaCursor=this.schemaCursor.getParent();
					if(this.schemaCursor == null) {
						this.reportUnknownSegment(seg);
						return;
					}
				}
			}

			while(this.schemaCursor.isNullable()||this.schemaCursor.isKey()) {
				this.setHost(this.schemaCursor.isNullable()?this.schemaCursor.getTitle():this.schemaCursor.getAlias());
				this.schemaCursor.bumpRepeat();
				if(this.getLevel()!=0) {
					this.schemaCursor.writeValue(this.errorReporter, this.segmentCount+1,this.schemaCursor.getName(),seg.getElementLine(0),seg.getElementColumn(0));
				}
				if(descended==null) {
					this.schemaCursor=this.schemaCursor.descend();
				}else {
					this.schemaCursor=descended;
					descended=null;
				}
			}

			SequenceSegment definition = this.schemaCursor.getValue();
			int occurrence = seg.getOccurrence();
			seg.setOccurrence(this.segmentCount+1);
			if(!this.hasSyntaxVersion()&&this.getLevel()!=0) {
				seg.validateAgainstDefinition(definition,this.errorReporter);
			}

			seg.bindDefinition(definition);
			seg.setOccurrence(occurrence);
			this.schemaCursor.bumpRepeat();
		}
	}
	private void processSegment(Segment segment) {
		if(segment==null) {
			return ;
		}

        segment.setOccurrence(++this.segmentCount);

		try {
			if(segment.getDefinition()==null) {
				segment.bindDefinition(this.syntax.resolveType(segment.getSegmentName()));
			}
			this.syntax.populateRow(segment);
		}catch(SqlException ex) {
			if(ex.getErrorCode()==1101&&this.errorReporter!=null) {
                this.errorReporter.onError(10, SqlException.getMessageText(ex), segment.getOccurrence(), segment.getSegmentName(), "024", "8", "1",segment.getElementCount()+1,segment.getElementLine(segment.getElementCount()+1),segment.getElementColumn(segment.getElementCount()+1));
			}else if(ex.getErrorCode()==1103&&this.errorReporter!=null) {
				this.errorReporter.onError(12, SqlException.getMessageText(ex),segment.getOccurrence(),segment.getSegmentName(),"014","8","8",segment.getElementCount()+1,segment.getElementLine(segment.getElementCount()+1),segment.getElementColumn(segment.getElementCount()+1));
			}else if(ex.getErrorCode()==1104&&this.errorReporter!=null) {
				this.errorReporter.onError(12, SqlException.getMessageText(ex),segment.getOccurrence(),segment.getSegmentName(),"015","8","9",segment.getElementCount()+1,segment.getElementLine(segment.getElementCount()+1),segment.getElementColumn(segment.getElementCount()+1));
			}else{
				if(ex.getErrorCode()==1102) {
					try {
						if(this.errorReporter!=null) {
							this.errorReporter.onError(10, SqlException.getMessageText(ex),segment.getOccurrence(),segment.getSegmentName(),"022","8","1",segment.getElementCount()+1,segment.getElementLine(segment.getElementCount()+1),segment.getElementColumn(segment.getElementCount()+1));
						}
						this.handleOpen(segment);
					}catch(Exception ignored) {
					}
				}
				throw ex;
			}
		}
		String tag=segment.getSegmentName();
		if(this.syntax.matchesSetting0(tag)) {
			if(this.inGroup&&!this.syntax.supportsGroup()) {
				this.closeMessage();
			}
			this.inGroup=true;
			this.handleOpen(segment);
			this.resetCounter(2);
			this.resetCounter(1);
			this.groupControlNumber=this.syntax.getCatalogName(segment);
		}else if(this.syntax.matchesSetting5(tag)) {
			if(this.inMessage&&!this.syntax.supportsLimit()) {
				this.closeGroup();
			}
			this.inGroup=false;
			this.handleClose(segment);
			if(this.getLevel()!=0) {
				this.checkTotalCount(3,segment,2);
				this.checkControlNumber(4,segment, this.groupControlNumber);
			}
			this.groupControlNumber="";
			this.messageControlNumber="";
			this.transactionControlNumber="";
			this.state=0;
		}else if(this.syntax.matchesSetting1(tag)) {
			this.handleRead(segment);
			this.resetCounter(1);
			this.incrementCounter(2);
			this.messageControlNumber="";
			try {
				this.messageControlNumber=this.syntax.getSchemaName(segment);
			}catch(SqlException ex) {
				if(ex.getErrorCode()!=1011) {
					throw ex;
				}
				this.errorReporter.onError(10, SqlException.getMessageText(ex),segment.getOccurrence(),segment.getSegmentName(),"024","8","1",segment.getElementCount()+1,segment.getElementLine(segment.getElementCount()+1),segment.getElementColumn(segment.getElementCount()+1));
			}
		}else if(this.syntax.matchesSetting4(tag)) {
			if(this.inMessage&&!this.syntax.supportsLimit()) {
				this.closeGroup();
			}
			this.handleWrite(segment);
			if(this.getLevel()!=0) {
				this.checkTotalCount(2,segment,1);
				this.checkControlNumber(5, segment, this.messageControlNumber);
			}
		}else if(this.syntax.matchesSetting2(tag)) {
			if(this.inMessage&&!this.syntax.supportsLimit()) {
				this.closeGroup();
			}
			this.inMessage=true;
			this.beginGroup(segment);
			if(this.schemaCursor!=null&&segment.getDefinition()==null) {
				segment.bindDefinition(this.schemaCursor.getValue());
				this.schemaCursor.advance();
			}
			this.handleSeek(segment);
			this.resetCounter(0);
			this.incrementCounter(1);
			if(this.syntax.getFallback()!=null) {
				if(this.syntax.getFallback().supportsJoin()) {
					this.incrementCounter(0);
				}
			}else if(this.syntax.supportsJoin()) {
				this.incrementCounter(0);
			}

			this.transactionControlNumber=this.syntax.getColumnName(segment);
		}else if(this.syntax.matchesSetting3(tag)) {
			while(this.schemaCursor!=null&&(this.schemaCursor.isListType()||this.schemaCursor.isSingleType())) {
				this.finish();
				this.schemaCursor=this.schemaCursor.getParent();
			}
			this.inMessage=false;
			this.handleFlush(segment);
			if(this.syntax.supportsLimit()) {
				this.incrementCounter(0);
			}
			if(this.getLevel()!=0) {
				this.checkTotalCount(1,segment,0);
				this.checkControlNumber(6, segment, this.transactionControlNumber);
			}
		}else {
			// A data segment outside any message gets a synthesized message header first
			if(!this.inMessage&&!this.syntax.supportsJoin()) {
				Segment header = new Segment(this.position.first,this.position.second);
				header.setElementValue(0,this.segmentBuffer.toString());
				this.syntax.bindParameter(null, segment.getSegmentName(), header);
				header.setSegmentName(this.syntax.getSetting2());
				this.processSegment(header);
				if(this.schemaCursor!=null&&segment.getDefinition()==null) {
					this.matchSchemaPosition(segment);
					this.syntax.populateRow(segment);
				}
			}
			this.incrementCounter(0);
			this.forwardSegment(segment);
			if(this.schemaCursor!=null&&this.getLevel()!=0) {
				if(this.hasSyntaxVersion()&&segment.getDefinition()!=null) {
					segment.validateAgainstDefinition(segment.getDefinition(),this.errorReporter);
				}

				this.schemaCursor.writeValue(this.errorReporter,segment.getOccurrence(),segment.getSegmentName(),segment.getElementLine(0),segment.getElementColumn(0));
			}

			if(this.inMessage&&!this.syntax.supportsLimit()&&this.schema!=null&&this.schema.getChildCount()>2) {
				EdiLoopItem lastItem = ((EdiLoopItem) this.schema).getChild(this.schema.getChildCount() - 1);
				if(lastItem.getType()==1&&lastItem.getChildCount()<=0&&StringUtil3.equalsNullSafe(lastItem.getTagName(),tag)) {
					this.closeGroup();
				}
			}
		}
		if(this.getLevel() != 0) {
            segment.setValidating(this.includeSchema);
            segment.validateSegment(this.errorReporter, this.validateFlag);
            if(this.reportErrors) {
                segment.validate(this.errorReporter);
            }
        }

        StringUtil3.truncate(this.segmentBuffer, 0);
	}
	private void incrementCounter(int index) {
		this.counters[index]++;
	}
	private void resetCounter(int index) {
		this.counters[index]=0;
	}
	private int getCounter(int index) {
		return this.counters[index];
	}
	private void checkTotalCount(int errorType,Segment seg,int counterIndex) {
		if(seg.getElementCount()<=0) {
			return;
		}else {
			RepeatingField countField=seg.getElement(0);
			int reported=countField.currentLength();
			int actual=this.getCounter(counterIndex);
			if(counterIndex==2&&this.getCounter(2)==0) {
				actual=this.getCounter(1);
			}

			if(reported!=actual) {
				this.reportError(errorType, seg, countField.getDisplayName() + " has an invalid total count number. Actual count was " + this.getCounter(counterIndex), "000", "8", "7");
			}
		}
	}
	private void checkControlNumber(int errorType,Segment seg,String expected) {
		EdiSyntax options=this.syntax.getFallback()!=null?this.syntax.getFallback():this.syntax;
		if(!options.supportsParameters()) {
			return;
		}else {
			String actual="";
			RepeatingField field=null;
			
			try {
				actual=this.syntax.getCellDisplay(seg);
				field=seg.getElement(1);
			}catch(Exception ignored) {
			}
			if(!expected.equals(actual)) {
				this.reportError(errorType, seg, (field==null?seg.getDisplayName():field.getDisplayName()) +" has an invalid control number. Expected value was: "+ expected ,errorType==4?"001":"000", "8", "7");
			}

		}
	}
	private void reportError(int errorType, Segment seg,String msg,String errorCode,String levelCode,String reasonCode) {
		if(this.errorReporter!=null) {
			errorReporter.onError(errorType, msg, seg.getOccurrence(), seg.getSegmentName(), errorCode, levelCode, reasonCode, 0, seg.getElementLine(0), seg.getElementColumn(0));
		}
	}
	private boolean hasSyntaxVersion() {
		return this.syntax != null && this.syntax.getMaxNameLength()>0;
	}
	private void closeGroup() {
		Segment seg = new Segment(this.position.first, this.position.second);
		this.syntax.writeParameterClause(null, seg, seg, this.getCounter(0));
		seg.setSegmentName(this.syntax.getSetting3());
		this.processSegment(seg);
	}
	private void emitTrailer() {
		Segment seg = new Segment(this.position.first, this.position.second);
		this.syntax.updateRow(seg);
		seg.setSegmentName(this.syntax.getSetting0());
		this.processSegment(seg);
	}
	private void closeMessage() {
		Segment seg = new Segment(this.position.first, this.position.second);
		this.syntax.writeColumnValue(seg, seg,this.getCounter(2)==0? this.getCounter(1): this.getCounter(2));
		seg.setSegmentName(this.syntax.getSetting5());
		this.processSegment(seg);
	}
	private void reportUnknownSegment(Segment seg) {
        String prefix = "The " + (this.segmentCount + 1) + "th segment with tag " + seg.getSegmentName();
        String message;
		if(this.schema!=null) {
			boolean found=false;
			LoopGroupCursor cursor=new LoopGroupCursor(null,this.schema,0);

			while(cursor!=null&&!(found=cursor.tryMatch(seg))) {
				if(!cursor.isNullable()&&!cursor.isKey()) {
					while(cursor!=null&&!cursor.advanceToNextSibling()) {
						cursor=cursor.getParent();
					}
				}else {
					cursor=cursor.descend();
				}
			}

			if(found) {
				message = prefix + " is not in a valid position in the specified schema (" + this.schema.getName() + " " + this.schema.getVersion() + "). This may indicate that the input file contains segments that are out of order.";
			}else {
				message = prefix + " is not defined in the specified schema (" + this.schema.getName() + " " + this.schema.getVersion() + ").";
			}
		} else {
			message = prefix + " is not defined in the specified schema.";
		}
		seg.setError(new SqlException(1004, message));
	}
	@Override
	public void handleOpen(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleOpen(segment);
		}
	}
	@Override
	public void handleClose(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleClose(segment);
		}
	}
	@Override
	public void handleRead(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleRead(segment);
		}
	}
	@Override
	public void handleWrite(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleWrite(segment);
		}
	}
	@Override
	public void handleSeek(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleSeek(segment);
		}
	}
	@Override
	public void handleFlush(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleFlush(segment);
		}
	}
	@Override
	public void setHost(String host) {
		if(this.downstream!=null) {
			this.downstream.setHost(host);
		}
	}
	@Override
	public void finish() {
		if(this.downstream!=null) {
			this.downstream.finish();
		}
	}

	public void forwardSegment(Segment segment) {
		if(this.downstream!=null) {
			this.downstream.handleError(segment);
		}
	}
	@Override
	public void handleError(Segment segment) {
		this.processSegment(segment);
	}
	@Override
	public void handleResult(EdiSyntax syntax, String tag) {
		if(this.downstream!=null) {
			this.downstream.handleResult(syntax, tag);
		}
		this.schemaCursor=null;
		if(this.schema!=null) {
			this.schemaCursor=new LoopGroupCursor(null,this.schema,0);
			if(!this.inMessage&&!this.syntax.supportsJoin()) {
				this.tempSegment.setDefinition((SequenceSegment)null);
				this.tempSegment.setSegmentName(tag);
				this.matchSchemaPosition(this.tempSegment);
				this.router.setHandler(this.tempSegment.getDefinition());
			}
		}
	}
	@Override
	public void setPassword(String tag) {
		if(this.syntax.getFieldCount()==5&&(StringUtil3.equalsNullSafe(tag,"FHS")||StringUtil3.equalsNullSafe(tag,"BHS")||StringUtil3.equalsNullSafe(tag,"MSH"))) {
			DelimiterSet delimiters=this.syntax.getProperties();
			StringUtil3.truncate(this.segmentBuffer, 0);
			StringUtil3.truncate(this.tokenBuffer, 0);
			this.tokenBuffer.append(tag);
			this.tokenBuffer.append(delimiters.getReleaseChar());
			this.state=0;
		} else {
			SequenceSegment definition=this.syntax.resolveType(tag);
			if(definition!=null) {
				this.router.setHandler(definition);
			}else if(this.schemaCursor!=null&&this.syntax.getMaxNameLength()>0) {
				this.tempSegment.setDefinition((SequenceSegment)null);
				this.tempSegment.setSegmentName(tag);
				this.matchSchemaPosition(this.tempSegment);
				this.router.setHandler(this.tempSegment.getDefinition());
			}else {
				this.router.setHandler((SequenceSegment)null);
			}
		}
	}
	@Override
	public void handleComplete(Segment segment) {
		if(segment.getDefinition()==null) {
			this.matchSchemaPosition(segment);
		}

	}
}
