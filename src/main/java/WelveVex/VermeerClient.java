/*
 * Client for a document library server that speaks two protocols. sendRequest posts URL-encoded
 * RPC commands for upload, check-in and check-out, move, copy, delete and folder creation. SOAP
 * list calls handle listing items, versions, document ids and SOAP check-in and check-out. Most
 * public operations first call ensureLibrary, which connects and turns the configured library name
 * into the library URL that starts most remote paths. Per-call settings such as library,
 * subfolder, paging, query, encryption material and local file live in shared fields that reset()
 * clears and getProperty reads and writes by name. Encrypted uploads go through a temp file, and
 * downloads are decrypted through a temp file or a wrapping output stream, using the cipher that
 * encryptionAlgorithm selects.
 */
package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class VermeerClient extends SharePointClientBase {

    /**
     * Receives the callbacks; it is set only when the owner passed to the constructor implements
     * ExtendedEventListener, and while it is null the fire methods do nothing beyond their super
     * calls.
     */
    private ExtendedEventListener listener = null;
    private TextBuffer libraryName = new TextBuffer();
    /**
     * XML of the row listItems is currently reporting; it is filled before notifyDocumentInfo and
     * cleared right after, so during that callback it holds the row being reported.
     */
    private TextBuffer rawEntry = new TextBuffer();
    private TextBuffer subfolder = new TextBuffer();
    /**
     * The p_ID value of the next page, parsed out of nextPagePosition after each listItems call
     * and empty when the response announces no further page.
     */
    private TextBuffer pagingId = new TextBuffer();
    private TextBuffer scope = new TextBuffer();
    private TextBuffer docMetaInfo = new TextBuffer();
    private TextBuffer docComment = new TextBuffer();
    private TextBuffer rowLimit = new TextBuffer();
    /**
     * Cached result of resolving libraryName; empty means it has not been resolved yet, and
     * setLibrary clears it when the name changes.
     */
    private TextBuffer libraryUrl = new TextBuffer();
    private TextBuffer viewId = new TextBuffer();
    private TextBuffer lastModified = new TextBuffer();
    private TextBuffer query = new TextBuffer();
    /**
     * Paging token sent as ListItemCollectionPositionNext by buildQueryOptions; listItems
     * overwrites it from each response and setPagingId edits its p_ID part, so repeated listItems
     * calls walk the list page by page.
     */
    private TextBuffer nextPagePosition = new TextBuffer();
    private boolean checkOutToLocal;
    private boolean useSoap;
    private boolean includeOrderById;
    private boolean includeFieldsWithViewId;
    /**
     * When true, getDocumentContent runs even with neither a local file nor a download stream set.
     */
    private boolean allowTransferEventOnly;
    /**
     * -1, the constructor's value, leaves CheckinType out of the SOAP check-in; any other value is
     * sent as its decimal text.
     */
    private int checkInType;
    /**
     * Selects which stored row DocumentFieldCount, DocumentFieldName and DocumentFieldValue read;
     * a negative value means the fields of the last row listItems processed, and listItems sets it
     * back to -1.
     */
    private int documentIndex;
    /**
     * Filled by getVersions with one ProcedureInfo per version and cleared at the start of each
     * call.
     */
    private Vector versionList = new Vector();
    /**
     * One StringPairList per listed row, filled only when storeDocumentList is true, at the same
     * index as the document lists below.
     */
    private Vector documentFieldsList = new Vector();
    private TextBuffer responseBuffer = new TextBuffer();
    private TextBuffer requestBuffer = new TextBuffer();
    /**
     * Holds the RPC command text being built; some commands are copied into requestBuffer before
     * sending, others are sent from this buffer directly.
     */
    private TextBuffer commandBuffer = new TextBuffer();
    private TextBuffer documentId = new TextBuffer();
    private TextBuffer localFile = new TextBuffer();
    private TextBuffer versionUrl = new TextBuffer();
    /**
     * Set by putDocument right before sendRequest so only that request attaches the local file;
     * sendRequest clears it after each request.
     */
    private boolean uploadPending;
    private boolean resolveLibraryNames;
    private boolean rawFieldNames;
    private boolean storeDocumentList;
    /**
     * These eight lists are filled in step by listItems when storeDocumentList is true, one entry
     * per row, so one index addresses the same document in each; DocumentCount reports the size of
     * documentFileNames.
     */
    private StringList documentFileNames = new StringList();
    private StringList documentFileReferences = new StringList();
    private StringList documentCreated = new StringList();
    private StringList documentModified = new StringList();
    private StringList documentAuthors = new StringList();
    private StringList documentCheckedOutBy = new StringList();
    private StringList documentSourceControlVersions = new StringList();
    private StringList documentIsFolder = new StringList();
    /**
     * Display-name and value pairs of the row listItems is on; rebuilt for each row, so after the
     * loop it holds the last row's fields.
     */
    private StringPairList documentFields = new StringPairList();
    /**
     * Index 0 to 9 that generateKeyAndIv and createCipher map to key and IV sizes and a cipher
     * class; reset sets it to 0.
     */
    private int encryptionAlgorithm;
    /**
     * Key and IV are kept as text and passed through decryptBytes before use; uploadFile gives a
     * non-empty password precedence, while generateKeyAndIv prefers a complete key and IV pair.
     */
    private TextBuffer encryptionKey = new TextBuffer();
    private TextBuffer encryptionIv = new TextBuffer();
    private TextBuffer encryptionPassword = new TextBuffer();
    /**
     * Handed to FileOpener.open by getTempFileName to produce temp file names.
     */
    private TextBuffer tempPath = new TextBuffer();
    /**
     * Encrypted download target; when empty a temp name is generated, and after the download the
     * file is decrypted into the local file, deleted and this field cleared.
     */
    private TextBuffer downloadTempFile = new TextBuffer();
    /**
     * Number after "<li>status=" in the last RPC response checked, or 0 when absent; exposed
     * read-only as RPCStatusCode.
     */
    private int rpcStatusCode;
    /**
     * When above 0, getDocumentContent asks for the bytes from this offset onward with a Range
     * header.
     */
    private long resumeOffset;
    /**
     * True while ensureLibrary runs; the transfer callbacks test it, so the connect and library
     * lookup requests raise no start, progress or end events.
     */
    public boolean busy;

    public VermeerClient(Object owner, Object runtime) {
        super(owner, runtime);
        if(owner instanceof ExtendedEventListener)
            listener = (ExtendedEventListener)owner;
        // A SqlException thrown by reset() is swallowed so construction completes, but then the
        // defaults below are skipped because they follow reset() in the same block.
        try {
            reset();
            resolveLibraryNames = true;
            checkOutToLocal = false;
            useSoap = false;
            checkInType = -1;
            storeDocumentList = false;
        }
        catch (SqlException ignored) {
        }
    }

    public Vector getVersionList() { return versionList; }

    @Override
    public String getLocalFileContent() { return localFile.getText(); }

    public String getLocalFileName() { return localFile.getString(); }

    private String getLibraryName() { return libraryName.getText(); }

    /**
     * Resolves and caches the library URL on first use; when resolution yields nothing the plain
     * library name is used, so the result is empty only when the library name is empty.
     */
    private String getLibraryUrl()
    {
        if(libraryUrl.length() == 0)
        {
            resolveLibraryUrl(libraryName.getText(), libraryUrl);
            if(libraryUrl.length() == 0)
                libraryUrl.setText(libraryName.getText());
        }
        return libraryUrl.getText();
    }

    @Override
    public void setLocalFileName(String fileName) { localFile.setBuffer(fileName); }

    public int getEncryptionAlgorithm() { return encryptionAlgorithm; }

    public String getEncryptionKey() { return encryptionKey.getText(); }

    public void setEncryptionKey(String key) { encryptionKey.setText(key); }

    public String getEncryptionIv() { return encryptionIv.getText(); }

    public void setEncryptionIv(String iv) { encryptionIv.setText(iv); }

    public String getEncryptionPassword() { return encryptionPassword.getText(); }

    public String getTempPath() { return tempPath.getText(); }

    public void setTempPath(String path) { tempPath.setText(path); }

    /**
     * Keeps nextPagePosition in step with the new id: an empty id drops paging, an existing token
     * has only its p_ID value swapped, and with no token a fresh "Paged=TRUE&p_ID=<id>" is built.
     */
    public void setPagingId(String id)
    {
        pagingId.setText(id);
        if(pagingId.length() == 0)
            nextPagePosition.clear();
        else
        if(nextPagePosition.length() > 0)
        {
            // replace the p_ID value inside the existing paging position
            TextBuffer remainder = new TextBuffer();
            // For "Paged=TRUE&p_ID=12&p_Title=x" and id 40, start is 16, the buffer is cut to
            // "Paged=TRUE&p_ID=" and then becomes "Paged=TRUE&p_ID=40"; the remainder's & is at
            // 18, so "&p_Title=x" is appended back, giving "Paged=TRUE&p_ID=40&p_Title=x".
            int start = nextPagePosition.indexOf("p_ID=") + 5;
            remainder.setText(nextPagePosition.getText());
            nextPagePosition.keepRange(0, start);
            nextPagePosition.append(id);
            int ampersand = remainder.indexOf("&", start);
            // Without a later & the old p_ID ran to the end of the token, so nothing follows the
            // new id.
            if(ampersand > 0)
            {
                remainder.deleteLeading(ampersand);
                nextPagePosition.append(remainder.getText());
            }
        } else
        {
            nextPagePosition.append("Paged=TRUE&p_ID=");
            nextPagePosition.append(id);
        }
    }

    @Override
    public void reset()
    {
        if(!initialized)
        {
            super.reset();
            return;
        }
        // libraryUrl, rowLimit, docMetaInfo, docComment, lastModified, versionUrl and the useSoap,
        // checkOutToLocal, checkInType, resolveLibraryNames and storeDocumentList settings are not
        // touched here and keep their values across a reset.
        localFile.clear();
        documentId.setText("");
        libraryName.setText("");
        rawEntry.setText("");
        subfolder.setText("");
        pagingId.setText("");
        scope.setText("");
        versionList.clear();
        documentFieldsList.clear();
        documentFields.clear();
        responseBuffer.setText("");
        requestBuffer.setText("");
        commandBuffer.setText("");
        viewId.setText("");
        query.setText("");
        encryptionKey.clear();
        encryptionIv.clear();
        encryptionPassword.clear();
        tempPath.clear();
        downloadTempFile.clear();
        nextPagePosition.clear();
        documentFileNames.clear();
        documentFileReferences.clear();
        documentCreated.clear();
        documentModified.clear();
        documentAuthors.clear();
        documentCheckedOutBy.clear();
        documentSourceControlVersions.clear();
        documentIsFolder.clear();
        uploadPending = false;
        // Starting true means listItems without a custom query orders the items by ID.
        includeOrderById = true;
        rawFieldNames = false;
        includeFieldsWithViewId = false;
        allowTransferEventOnly = false;
        busy = false;
        rpcStatusCode = 0;
        encryptionAlgorithm = 0;
        resumeOffset = 0L;
        documentIndex = -1;
        super.reset();
        // Written after super.reset(), so these seven columns are the field list listItems
        // requests and maps after any reset.
        fieldNames.setText("LinkFilename,Created Date,Last Modified,Editor,CheckoutUser,owshiddenversion,FSObjType");
    }

    // reads the status code and any error message from an RPC response
    private void checkResponse(String response)
    {
        if(lengthOf(response) == 0)
            throw new SqlException(909, "Request error, empty http response.");
        // "&#" sequences are rewritten to "&" before the response goes through extractText.
        response = response.replaceAll("&#", "&");
        TextBuffer text = new TextBuffer();
        TextBuffer status = new TextBuffer();
        extractText(response, text);
        status.append(text);
        // The status is the text between the 11-character "<li>status=" marker and the next
        // newline; for "<li>status=12\n" rpcStatusCode becomes 12.
        int index = status.indexOf("<li>status=");
        if(index > 0)
        {
            status.keepRange(index + 11, status.indexOf('\n', index));
            rpcStatusCode = status.toInt();
        } else
        {
            rpcStatusCode = 0;
        }
        // Any msg= line turns the reply into a 909 SqlException carrying the decoded message,
        // after rpcStatusCode has already been recorded, so callers see server-side failures as
        // exceptions.
        index = text.indexOf("msg=");
        if(index > 0)
        {
            text.keepRange(index + 4, text.indexOf('\n', index));
            throw new SqlException(909, TextCodec.decode(text.getBytes()));
        } else
        {
            return;
        }
    }

    /**
     * Posts one URL-encoded RPC command and stores the reply text in response; status and message
     * are parsed afterwards by the caller through checkResponse.
     */
    private void sendRequest(TextBuffer request, TextBuffer response)
    {
        // The base request is reset and refilled for each command, with the RPC content type given
        // both as Content-Type and as an extra header, and the transfer offset forced to 0.
        super.resetRequest();
        setTransferMode(1);
        setUser(getUser());
        setPassword(getPassword());
        setContentType("application/x-vermeer-urlencoded");
        setOtherHeaders("X-Vermeer-Content-Type: application/x-vermeer-urlencoded");
        setTransferOffset(0L);
        prepareConnection();
        prepareRequest();
        boolean useTempFile = false;
        TextBuffer tempFile = new TextBuffer();
        // A local file is attached only for putDocument, shown by uploadPending, and only when no
        // upload stream is set. Encryption applies when a password is set, or when both key and IV
        // are set, since && binds tighter than ||; the file is then encrypted into a temp file
        // that is posted instead.
        if(localFile.length() > 0 && uploadStream == null && uploadPending)
            if(encryptionPassword.length() > 0 || encryptionKey.length() > 0 && encryptionIv.length() > 0)
            {
                useTempFile = true;
                getTempFileName(tempFile);
                uploadLocalFile(tempFile.getText(), true);
                setUploadFile(tempFile.getText());
            } else
            {
                setUploadFile(getLocalFileContent());
            }
        // An upload stream under the same encryption settings is likewise drained into an
        // encrypted temp file, and the stream is detached so the temp file is what gets posted.
        if(uploadStream != null && (encryptionPassword.length() > 0 || encryptionKey.length() > 0 && encryptionIv.length() > 0))
        {
            useTempFile = true;
            getTempFileName(tempFile);
            uploadFile(tempFile.getText(), true, uploadStream);
            setUploadStream((InputStream)null);
            setUploadFile(tempFile.getText());
        }
        setPostData(request.getBytes());
        // rpcUrl overrides the endpoint; otherwise the author.dll path is appended straight to
        // siteUrl, which therefore needs its trailing slash.
        if(rpcUrl.length() > 0)
        {
            setUrl(rpcUrl.getText());
            doRequest(2);
        } else
        {
            TextBuffer url = new TextBuffer();
            url.setText(siteUrl.getText());
            url.append("_vti_bin/_vti_aut/author.dll");
            setUrl(url.getText());
            doRequest(2);
        }
        // The encrypted temp file is removed once doRequest has returned.
        if(useTempFile)
            deleteLocalFile(tempFile.getText());
        response.setText(getResponseText());
        // Clearing the flag keeps later RPC commands from attaching the local file again.
        uploadPending = false;
    }

    /**
     * Appends path to escaped with a backslash before each [ or ] not already preceded by one,
     * without clearing escaped first; "a[1].txt" gives "a\[1\].txt", while "a\[1]" gives "a\[1\]".
     */
    private void escapeFilePath(String path, TextBuffer escaped)
    {
        int length = lengthOf(path);
        for(int index = 0; index < length; index++)
        {
            char current = path.charAt(index);
            if(current == '[' || current == ']')
            {
                char previous = 0;
                if(index > 0)
                    previous = path.charAt(index - 1);
                if(previous != '\\')
                    escaped.append('\\');
            }
            escaped.append(current);
        }

    }

    /**
     * Uploads the local file or upload stream to <library URL>/<remoteName> with put document,
     * overwriting an existing file and not keeping it checked out; meta_info and the comment come
     * from docMetaInfo and docComment.
     */
    public void putDocument(String remoteName)
    {
        TextBuffer fileName = new TextBuffer();
        fileName.setText(remoteName);
        // The upload stream is hidden while ensureLibrary runs, because that call may send its own
        // connect and lookup requests, and finally restores it even when ensureLibrary throws.
        InputStream savedStream = uploadStream;
        uploadStream = null;
        try
        {
            ensureLibrary();
        } finally {
            uploadStream = savedStream;
        }
        // Both names must be non-empty, except that an upload stream can stand in for the local
        // file name.
        validateFileNames(getLocalFileName(), remoteName);
        // Takes the part after the later of the last backslash or slash, so "C:\dir\a.txt" gives
        // "a.txt".
        if(fileName.length() == 0)
        {
            fileName.setText(getLocalFileName());
            int backslash = fileName.lastIndexOf('\\');
            int slash = fileName.lastIndexOf('/');
            if(backslash != -1 && backslash > slash)
                fileName.keepFrom(backslash + 1);
            else
            if(slash != -1)
                fileName.keepFrom(slash + 1);
        }
        // Must be set before sendRequest, which attaches the file only while this flag is on.
        uploadPending = true;
        TextBuffer escapedName = new TextBuffer();
        // Brackets are escaped before URL encoding, since the command itself uses [ and ] to
        // delimit the document and meta_info parts.
        escapeFilePath(fileName.getText(), escapedName);
        commandBuffer.setText("method=put+document%3a5%2e0%2e2%2e6738&service_name=&document=[document_name=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        commandBuffer.append(";meta_info=[");
        commandBuffer.appendEncoded(docMetaInfo.getText());
        commandBuffer.append("]]&put_option=overwrite&comment=");
        commandBuffer.appendEncoded(docComment.getText());
        commandBuffer.append("&keep_checked_out=false\n");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Creates <library URL>/<folderName> with create url-directories and marks it browsable and
     * scriptable in its meta_info; an empty name fails with 903 after the library has been
     * ensured.
     */
    public void createFolder(String folderName)
    {
        ensureLibrary();
        if(lengthOf(folderName) <= 0)
            throw new SqlException(903, "The folder name you provided was invalid.");
        TextBuffer escapedName = new TextBuffer();
        escapeFilePath(folderName, escapedName);
        commandBuffer.clear();
        commandBuffer.append("method=create+url-directories%3a5%2e0%2e2%2e6738&urldirs=[[url=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        commandBuffer.append(";meta_info=[vti_isbrowsable;BR|true;");
        commandBuffer.append("vti_isscriptable;BR|true]]]");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Checks in <library URL>/<remoteName>, first uploading the local file through putDocument
     * when one is set; useSoap selects the SOAP CheckInFile call, the only path that sends
     * checkInType, over the RPC checkin command.
     */
    public void checkIn(String remoteName, String comment)
    {
        ensureLibrary();
        if(remoteName == null || remoteName.length() == 0)
            throw new SqlException(908, "The remote filename you provided is invalid.");
        if(localFile.length() != 0)
            putDocument(remoteName);
        if(useSoap)
        {
            checkInWithType(remoteName, comment, checkInType);
            return;
        }
        TextBuffer escapedName = new TextBuffer();
        escapeFilePath(remoteName, escapedName);
        commandBuffer.setText("method=checkin+document%3a5%2e0%2e2%2e6738&document_name=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        commandBuffer.append("&comment=");
        commandBuffer.appendEncoded(comment);
        commandBuffer.append("&keep_checked_out=false\n");
        sendRequest(commandBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Builds the page URL as siteUrl + encoded library URL + / + encoded name, without bracket
     * escaping, and treats any reply other than "true" after lower-casing as a 909 failure.
     */
    private void checkInWithType(String remoteName, String comment, int type)
    {
        TextBuffer soapPath = new TextBuffer();
        TextBuffer typeText = new TextBuffer();
        TextBuffer result = new TextBuffer();
        TextBuffer pageUrl = new TextBuffer();
        typeText.append(type);
        pageUrl.setText(siteUrl.getText());
        pageUrl.appendEncoded(getLibraryUrl());
        pageUrl.append("/");
        pageUrl.appendEncoded(remoteName);
        resetSoapRequest();
        beginSoapMethod("CheckInFile", soapPath);
        addSoapParameter("pageUrl", pageUrl.getText());
        addSoapParameter("comment", comment);
        if(type != -1)
            addSoapParameter("CheckinType", typeText.getText());
        sendSoapRequest(listsServiceUrl.getText());
        // soapPath, filled by beginSoapMethod, selects the node whose text is read as the call's
        // result.
        setXPath(soapPath.getText());
        result.setText(getXText());
        result.toLowerCase();
        if(!result.equalsText("true"))
            throw new SqlException(909, "Check in file failed.");
        else
            return;
    }

    /**
     * Checks out a document, through SOAP CheckOutFile with checkOutToLocal and lastModified when
     * useSoap is set, otherwise with the RPC checkout command.
     */
    public void checkOut(String remoteName)
    {
        ensureLibrary();
        if(useSoap)
        {
            checkOutFile(remoteName, checkOutToLocal, lastModified.getText());
            return;
        }
        TextBuffer escapedName = new TextBuffer();
        escapeFilePath(remoteName, escapedName);
        commandBuffer.setText("method=checkout+document%3a5%2e0%2e2%2e6738&document_name=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        sendRequest(commandBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Uses the same URL building and true-or-909 result check as checkInWithType; lastModified is
     * sent as given, including when it is empty.
     */
    private void checkOutFile(String remoteName, boolean toLocal, String modified)
    {
        TextBuffer soapPath = new TextBuffer();
        TextBuffer pageUrl = new TextBuffer();
        TextBuffer result = new TextBuffer();
        pageUrl.setText(siteUrl.getText());
        pageUrl.appendEncoded(getLibraryUrl());
        pageUrl.append("/");
        pageUrl.appendEncoded(remoteName);
        resetSoapRequest();
        beginSoapMethod("CheckOutFile", soapPath);
        addSoapParameter("pageUrl", pageUrl.getText());
        addSoapParameter("checkoutToLocal", toLocal ? "true" : "false");
        addSoapParameter("lastmodified", modified);
        sendSoapRequest(listsServiceUrl.getText());
        setXPath(soapPath.getText());
        result.setText(getXText());
        result.toLowerCase();
        if(!result.equalsText("true"))
            throw new SqlException(909, "Check out file failed.");
        else
            return;
    }

    /**
     * Reverts a checkout with the RPC uncheckout command; an empty name fails with 908 after
     * ensureLibrary.
     */
    public void undoCheckOut(String remoteName)
    {
        ensureLibrary();
        if(remoteName.length() == 0)
            throw new SqlException(908, "The remote filename you provided is invalid.");
        TextBuffer escapedName = new TextBuffer();
        escapeFilePath(remoteName, escapedName);
        commandBuffer.setText("method=uncheckout+document%3a5%2e0%2e2%2e6738&rlsshortterm=false&document_name=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        sendRequest(commandBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Removes one document by sending its URL as the only url_list entry of remove documents.
     */
    @Override
    public void deleteDocument(String remoteName)
    {
        ensureLibrary();
        if(remoteName.length() == 0)
            throw new SqlException(908, "The remote filename you provided is invalid.");
        TextBuffer escapedName = new TextBuffer();
        escapeFilePath(remoteName, escapedName);
        commandBuffer.setText("method=remove+documents%3a5%2e0%2e2%2e6738&url_list=[");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        commandBuffer.append("]");
        sendRequest(commandBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Downloads <library URL>/<remoteName>, or versionUrl when set, into the download stream or
     * local file, optionally resuming from resumeOffset and decrypting on the way.
     */
    @Override
    public void getDocumentContent(String remoteName)
    {
        // The download stream is hidden while ensureLibrary may send its own requests, then
        // restored even if ensureLibrary throws.
        OutputStream savedStream = downloadStream;
        downloadStream = null;
        try
        {
            ensureLibrary();
        } finally {
            downloadStream = savedStream;
        }
        // A download target is required unless allowTransferEventOnly is on.
        if(!allowTransferEventOnly && localFile.length() == 0 && downloadStream == null)
            throw new SqlException(908, "The local filename you provided is invalid.");
        if(remoteName.length() == 0)
            throw new SqlException(908, "The remote filename you provided is invalid.");
        super.resetRequest();
        setTransferMode(1);
        setUser(getUser());
        setPassword(getPassword());
        prepareConnection();
        prepareRequest();
        TextBuffer headers = new TextBuffer();
        TextBuffer savedHeaders = new TextBuffer();
        // The caller's extra headers are saved so the Range line added below lasts for this
        // request only; the finally block puts them back.
        savedHeaders.setText(super.getOtherHeaders());
        headers.setText(super.getOtherHeaders());
        boolean resuming = false;
        if(resumeOffset > 0L)
        {
            headers.setText(super.getOtherHeaders());
            // A CRLF is inserted when the existing headers lack one; with no other headers and
            // resumeOffset 1024 the text becomes "Range: bytes=1024-\r\n".
            if(headers.length() > 0 && !headers.endsWith("\r\n"))
                headers.append("\r\n");
            headers.append("Range: bytes=");
            headers.appendLong(resumeOffset);
            headers.append("-\r\n");
            resuming = true;
        }
        // With no password, IV or key the data goes straight to the stream or local file; any one
        // of the three switches to decryption.
        if(encryptionPassword.length() <= 0 && encryptionIv.length() <= 0 && encryptionKey.length() <= 0)
        {
            if(downloadStream != null)
                setDownloadStream(downloadStream);
            else
            if(localFile.length() > 0)
                super.setLocalFileName(getLocalFileContent());
        } else
        if(downloadStream != null)
        {
            // A stream target is wrapped so the bytes pass through the decryptor from createCipher
            // before reaching it.
            StreamTransform2 decryptor = createCipher();
            OutputStream target = downloadStream;
            setDownloadStream(new EncryptingOutputStream2(target, decryptor));
        } else
        {
            // A file target is downloaded encrypted into downloadTempFile and decrypted after the
            // request; resuming needs a caller-set temp file because a freshly generated one would
            // hold none of the earlier bytes.
            if(downloadTempFile.length() == 0)
            {
                if(resumeOffset > 0L)
                    throw new SqlException(914, "DownloadTempFile must be specified when resuming download of an encrypted file.");
                getTempFileName(downloadTempFile);
            }
            super.setLocalFileName(downloadTempFile.getText());
        }
        // Server version 7 fetches through the download.aspx page with the whole library path as
        // one encoded SourceUrl; other versions request the file path under siteUrl directly.
        if(versionUrl.length() == 0)
        {
            commandBuffer.setText(siteUrl.getText());
            if(getServerVersion() == 7)
            {
                commandBuffer.append("_layouts/download.aspx?SourceUrl=");
                commandBuffer.appendEncoded(getLibraryUrl() + "/" + remoteName);
            } else
            {
                commandBuffer.appendEncoded(getLibraryUrl());
                commandBuffer.append("/");
                commandBuffer.appendEncoded(remoteName);
            }
        } else
        {
            // versionUrl is used as the complete URL and is cleared after a successful download,
            // so it applies to one call.
            commandBuffer.setText(versionUrl.getText());
        }
        setOtherHeaders(headers.getText());
        setRangeRequested(resuming);
        setUrl(commandBuffer.getText());
        try
        {
            doRequest(1);
        } finally {
            setOtherHeaders(savedHeaders.getText());
            setRangeRequested(false);
            // A wrapping stream that the transfer will not close is flushed here, and a flush
            // failure becomes a 2801 SqlException.
            if(downloadStream != null && (downloadStream instanceof EncryptingOutputStream2) && !closeStreamAfterTransfer)
                try
                {
                    downloadStream.flush();
                }
                catch(Exception exception)
                {
                    throw new SqlException(2801, "Error during decryption.");
                }
            // The download stream is detached from the base so a later request does not write into
            // it.
            super.setDownloadStream((OutputStream)null);
        }
        if(versionUrl.length() > 0)
            versionUrl.clear();
        // In the encrypted file case, uploadLocalFile with encrypt false decrypts the temp file
        // into the local file, then the temp file is deleted and its name cleared so the next call
        // generates or receives a new one.
        if(downloadTempFile.length() > 0)
        {
            uploadLocalFile(downloadTempFile.getText(), false);
            deleteLocalFile(downloadTempFile.getText());
            downloadTempFile.clear();
        }
    }

    /**
     * Sends GetListItems for the library and reports each returned row: the fields named in
     * fieldNames go into documentFields, fixed columns go to notifyDocumentInfo, and with
     * storeDocumentList each row is also kept in the parallel lists.
     */
    public void listItems()
    {
        TextBuffer soapPath = new TextBuffer();
        TextBuffer xpath = new TextBuffer();
        TextBuffer queryOptions = new TextBuffer();
        ensureLibrary();
        resetSoapRequest();
        beginSoapMethod("GetListItems", soapPath);
        addSoapParameter("listName", getLibraryName());
        addSoapParameter("viewName", viewId.getText());
        // A custom CAML query wins; otherwise the items are ordered by ID unless includeOrderById
        // is off, in which case an empty query is sent.
        if(query.length() > 0)
            addSoapXmlParameter("query", query.getText());
        else
            addSoapXmlParameter("query", includeOrderById ? "<Query><OrderBy><FieldRef Name=\"ID\" /></OrderBy></Query>" : "");
        TextBuffer viewFields = new TextBuffer();
        buildViewFields(viewFields, rawFieldNames);
        // viewFields is sent empty whenever a view id is set, unless includeFieldsWithViewId
        // forces the field list in.
        addSoapXmlParameter("viewFields", includeFieldsWithViewId ? viewFields.getText() : viewId.length() > 0 ? "" : viewFields.getText());
        addSoapParameter("rowLimit", rowLimit.getText());
        buildQueryOptions(queryOptions);
        addSoapXmlParameter("queryOptions", queryOptions.getText());
        addSoapParameter("webID", "");
        sendSoapRequest(listsServiceUrl.getText());
        // The paging token is read from an attribute of the rs:data element.
        xpath.setText(soapPath.getText());
        xpath.append("/listitems/rs:data/");
        setXPath(xpath.getText());
        TextBuffer position = new TextBuffer();
        // pagingId is cleared first so it stays empty when the response carries no Paged=TRUE
        // token.
        pagingId.clear();
        nextPagePosition.setText(getAttribute("ListItemCollectionPositionNext"));
        position.setText(nextPagePosition.getText());
        // For "Paged=TRUE&p_ID=57", start is 16 and there is no later &, so the range runs to the
        // end and pagingId becomes "57".
        if(position.indexOf("Paged=TRUE") > -1)
        {
            int start = position.indexOf("p_ID=") + 5;
            int end = position.indexOf("&", start);
            position.keepRange(start, end <= 0 ? position.length() : end);
            pagingId.setText(position.getText());
        }
        // Stored lists are cleared on each call, so they describe only the page just fetched.
        if(storeDocumentList)
        {
            documentFileNames.clear();
            documentFileReferences.clear();
            documentCreated.clear();
            documentModified.clear();
            documentAuthors.clear();
            documentCheckedOutBy.clear();
            documentSourceControlVersions.clear();
            documentIsFolder.clear();
            documentFieldsList.clear();
        }
        // -1 makes the DocumentField properties read documentFields.
        documentIndex = -1;
        LineReader tokenizer = new LineReader();
        StringList columnNames = new StringList();
        StringList displayNames = new StringList();
        // Each comma-separated fieldNames entry keeps its display name for results, and its column
        // name goes through encodeFieldName unless rawFieldNames asks for the names as written.
        tokenizer.setInput(fieldNames.getText(), ",");
        while(tokenizer.hasMoreTokens()) 
        {
            String name = tokenizer.nextToken();
            TextBuffer encoded = new TextBuffer();
            displayNames.add(name);
            if(!rawFieldNames)
            {
                TextBuffer source = new TextBuffer();
                source.setText(name);
                encodeFieldName(source, encoded);
                columnNames.add(encoded.getText());
            } else
            {
                columnNames.add(name);
            }
        }
        int count = getChildCount();
        // Rows are addressed 1-based in the XPath, so row 0 is rs:data/[1].
        for(int row = 0; row < count; row++)
        {
            new TextBuffer();
            StringPairList rowFields = new StringPairList();
            xpath.setText(soapPath.getText());
            xpath.append("/listitems/rs:data/[");
            xpath.append(row + 1);
            xpath.append("]");
            setXPath(xpath.getText());
            rawEntry.setText(getXml());
            documentFields.clear();
            for(int column = 0; column < columnNames.size(); column++)
            {
                TextBuffer value = new TextBuffer();
                TextBuffer attribute = new TextBuffer();
                attribute.setText("ows_");
                attribute.append(columnNames.get(column));
                // Each column is looked up as ows_<column> first and, if that is empty, under the
                // bare column name; only non-empty values are recorded.
                stripLookupPrefix(attribute.getText(), value);
                if(value.length() == 0)
                    stripLookupPrefix(columnNames.get(column), value);
                if(value.length() > 0)
                {
                    documentFields.add(displayNames.get(column), value.getText());
                    if(storeDocumentList)
                        rowFields.add(displayNames.get(column), value.getText());
                }
            }

            TextBuffer fileName = new TextBuffer();
            TextBuffer fileReference = new TextBuffer();
            TextBuffer created = new TextBuffer();
            TextBuffer modified = new TextBuffer();
            TextBuffer editor = new TextBuffer();
            TextBuffer checkoutUser = new TextBuffer();
            TextBuffer version = new TextBuffer();
            TextBuffer objectType = new TextBuffer();
            // The file name falls back to ows_NameOrTitle when ows_LinkFilename is empty.
            stripLookupPrefix("ows_LinkFilename", fileName);
            if(fileName.length() == 0)
                stripLookupPrefix("ows_NameOrTitle", fileName);
            stripLookupPrefix("ows_FileRef", fileReference);
            stripLookupPrefix("ows_Created_x0020_Date", created);
            stripLookupPrefix("ows_Last_x0020_Modified", modified);
            stripLookupPrefix("ows_Editor", editor);
            stripLookupPrefix("ows_CheckoutUser", checkoutUser);
            stripLookupPrefix("ows_owshiddenversion", version);
            stripLookupPrefix("ows_FSObjType", objectType);
            // FSObjType equal to "1", compared case-insensitively after the lookup prefix is
            // removed, marks a folder; the same test fills documentIsFolder with "True" or
            // "False".
            notifyDocumentInfo(fileName.getText(), fileReference.getText(), created.getText(), modified.getText(), editor.getText(), checkoutUser.getText(), version.getText(), compareTextIgnoreCase(objectType.getText(), "1") == 0);
            rawEntry.clear();
            if(storeDocumentList)
            {
                documentFileNames.add(fileName.getText());
                documentFileReferences.add(fileReference.getText());
                documentCreated.add(created.getText());
                documentModified.add(modified.getText());
                documentAuthors.add(editor.getText());
                documentCheckedOutBy.add(checkoutUser.getText());
                documentSourceControlVersions.add(version.getText());
                documentIsFolder.add(compareTextIgnoreCase(objectType.getText(), "1") == 0 ? "True" : "False");
                documentFieldsList.add(rowFields);
            }
        }
        finishRequest();
    }

    /**
     * Renames within the current library using move document with put_option=edit and
     * service_name=/; unlike moveOrCopyDocument it sends no docopy flag.
     */
    public void moveDocumentRequest(String oldName, String newName)
    {
        ensureLibrary();
        TextBuffer escapedOld = new TextBuffer();
        TextBuffer escapedNew = new TextBuffer();
        escapeFilePath(oldName, escapedOld);
        escapeFilePath(newName, escapedNew);
        commandBuffer.clear();
        commandBuffer.append("method=move+document%3a5%2e0%2e2%2e6738&service_name=/&oldUrl=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedOld.getText());
        commandBuffer.append("&newUrl=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedNew.getText());
        commandBuffer.append("&url_list=[]&rename_option=findbacklinks&put_option=edit");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Reads an attribute of the current XPath node into value and drops everything up to and
     * including the first ";#": "12;#Jane" gives "Jane", "12;#" gives empty, and "Jane" stays as
     * is.
     */
    private void stripLookupPrefix(String attributeName, TextBuffer value)
    {
        TextBuffer separator = new TextBuffer();
        value.setText(getAttribute(attributeName));
        separator.setText(";#");
        int index = value.indexOf(separator.getText());
        if(index >= 0)
            if(index + separator.length() == value.length())
                value.clear();
            else
                value.deleteLeading(index + separator.length());
    }

    private void validateFileNames(String localName, String remoteName)
    {
        if(localName.length() == 0 && uploadStream == null)
            throw new SqlException(908, "The local filename you provided is invalid.");
        if(remoteName.length() == 0)
            throw new SqlException(908, "The remote filename you provided is invalid.");
        else
            return;
    }

    /**
     * Connects if needed and makes sure libraryUrl is set, resolving it the same way getLibraryUrl
     * does. busy is held for the duration so the transfer events of these internal requests are
     * not passed on, and finally clears it on any outcome.
     */
    private void ensureLibrary()
    {
        busy = true;
        try
        {
            connectIfNeeded();
            if(libraryName.length() == 0)
                throw new SqlException(904, "No Library has been specified.");
            if(libraryUrl.length() == 0)
            {
                resolveLibraryUrl(libraryName.getText(), libraryUrl);
                if(libraryUrl.length() == 0)
                    libraryUrl.setText(libraryName.getText());
            }
        } finally {
            busy = false;
        }
    }

    public String getLibrary() { return libraryName.getText(); }

    /**
     * Only a changed name, per compareText, drops the cached libraryUrl; setting the same name
     * again keeps the resolved URL and skips another lookup.
     */
    public void setLibrary(String name)
    {
        if(compareText(name, libraryName.getText()) != 0)
        {
            libraryUrl.clear();
            libraryName.setText(name);
        }
    }

    public void copyDocument(String documentName, String targetLibrary, String newName) { moveOrCopyDocument(documentName, targetLibrary, newName, true); }

    /**
     * Finds the item whose LinkFilename equals fileName and returns its document id. The id comes
     * from the _dlc_DocId line of ows_MetaInfo, or from ows_UniqueId when that line is missing.
     * With no meta info it comes from the second comma part of ows__dlc_DocIdUrl, and when none of
     * these yields a value a 909 is thrown.
     */
    public String getDocumentId(String fileName)
    {
        TextBuffer soapPath = new TextBuffer();
        TextBuffer camlQuery = new TextBuffer();
        TextBuffer metaInfo = new TextBuffer();
        TextBuffer line = new TextBuffer();
        TextBuffer queryOptions = new TextBuffer();
        documentId.setText("");
        camlQuery.setText("<Query><Where><Eq><FieldRef Name='LinkFilename'/><Value Type='Text'>");
        // appendEscaped is used so characters in the file name are inserted as XML text inside the
        // CAML query.
        camlQuery.appendEscaped(fileName);
        camlQuery.append("</Value></Eq></Where></Query>");
        resetSoapRequest();
        beginSoapMethod("GetListItems", soapPath);
        buildQueryOptions(queryOptions);
        addSoapParameter("listName", getLibraryName());
        addSoapXmlParameter("queryOptions", queryOptions.getText());
        addSoapXmlParameter("query", camlQuery.getText());
        sendSoapRequest(listsServiceUrl.getText());
        soapPath.append("/listitems/rs:data");
        // An ItemCount of "0" skips straight to the 909 below; otherwise attributes are read from
        // the z:row node.
        if(compareText(getAttribute("ItemCount"), "0") != 0)
        {
            soapPath.append("/z:row");
            setXPath(soapPath.getText());
            metaInfo.setText(getAttribute("ows_MetaInfo"));
            if(metaInfo.length() > 0)
            {
                LineReader lines = new LineReader();
                lines.setInput(metaInfo.getText(), "\r\n");
                while(lines.hasMoreTokens()) 
                {
                    line.setText(lines.nextToken());
                    if(line.startsWith("_dlc_DocId"))
                    {
                        // Drops the first 14 characters, the 10 of "_dlc_DocId" plus the 4 that
                        // follow them on the line, and keeps the rest as the id.
                        line.deleteLeading(14);
                        documentId.append(line);
                        break;
                    }
                }
                if(documentId.length() == 0)
                    documentId.setText(getAttribute("ows_UniqueId"));
            } else
            {
                metaInfo.setText(getAttribute("ows__dlc_DocIdUrl"));
                if(metaInfo.length() > 0)
                {
                    LineReader parts = new LineReader();
                    parts.setInput(metaInfo.getText(), ",");
                    // the document id is the second comma separated part
                    boolean skippedFirst = false;
                    // For "u, ID-7" the first part is skipped, and " ID-7" is trimmed to "ID-7".
                    while(parts.hasMoreTokens())
                    {
                        line.setText(parts.nextToken());
                        if(!skippedFirst)
                        {
                            skippedFirst = true;
                        }
                        else
                        {
                            line.trim();
                            documentId.append(line);
                            break;
                        }
                    }
                }
            }
        }
        if(documentId.length() == 0)
            throw new SqlException(909, "Cannot retrieve the Document ID. Please make sure the Document ID Service has been properly configured.");
        else
            return documentId.getText();
    }

    /**
     * Fetches the version history of <library URL>/<fileName> with GetVersions, adding / only when
     * the library URL lacks one, and both stores each version in versionList and reports it
     * through fireVersionInfo.
     */
    public void getVersions(String fileName)
    {
        TextBuffer soapPath = new TextBuffer();
        TextBuffer xpath = new TextBuffer();
        TextBuffer filePath = new TextBuffer();
        ensureLibrary();
        versionList.clear();
        resetSoapRequest();
        beginSoapMethod("GetVersions", soapPath);
        filePath.setText(getLibraryUrl());
        if(!filePath.endsWith("/"))
            filePath.append("/");
        filePath.appendEncoded(fileName);
        addSoapParameter("fileName", filePath.getText());
        sendSoapRequest(versionsServiceUrl.getText());
        soapPath.append("/results");
        setXPath(soapPath.getText());
        // The loop covers three fewer entries than the results node has children; with 5 children
        // it reads result[1] and result[2].
        int count = getChildCount() - 3;
        for(int index = 0; index < count; index++)
        {
            ProcedureInfo versionInfo = new ProcedureInfo();
            xpath.setText(soapPath.getText());
            xpath.append("/result[");
            xpath.append(index + 1);
            xpath.append("]");
            setXPath(xpath.getText());
            versionInfo.setVersion(getAttribute("version"));
            versionInfo.setUrl(getAttribute("url"));
            versionInfo.setCreatedBy(getAttribute("createdBy"));
            versionInfo.setComments(getAttribute("comments"));
            versionInfo.setCreated(getAttribute("created"));
            // The size attribute is converted with toLong.
            versionInfo.setSize(toLong(getAttribute("size")));
            versionList.add(versionInfo);
            fireVersionInfo(versionInfo.getVersion(), versionInfo.getUrl(), versionInfo.getCreatedBy(), versionInfo.getSize(), versionInfo.getComments(), versionInfo.getCreated());
        }

        finishRequest();
    }

    public void moveDocument(String documentName, String targetLibrary, String newName) { moveOrCopyDocument(documentName, targetLibrary, newName, false); }

    /**
     * Sends getDocsMetaInfo with url_list holding the bracket-escaped name, asking for hidden
     * documents and link info; only status and message are taken from the reply, and the rest
     * stays in responseBuffer.
     */
    public void getDocsMetaInfo(String documentName)
    {
        ensureLibrary();
        TextBuffer escapedName = new TextBuffer();
        if(lengthOf(documentName) == 0)
            throw new SqlException(908, "The document name you provided is invalid.");
        escapeFilePath(documentName, escapedName);
        commandBuffer.setText("method=getDocsMetaInfo:");
        commandBuffer.append("&url_list=[");
        commandBuffer.append(escapedName.getText());
        commandBuffer.append("]");
        commandBuffer.append("&listHiddenDocs=true&listLinkInfo=true");
        commandBuffer.append("\n");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Sends get document with get_option=none for <library URL>/<name>; the reply is left in
     * responseBuffer without passing through checkResponse, so rpcStatusCode keeps its previous
     * value.
     */
    public void getDocument(String documentName)
    {
        ensureLibrary();
        TextBuffer escapedName = new TextBuffer();
        if(lengthOf(documentName) == 0)
            throw new SqlException(908, "The document name you provided is invalid.");
        escapeFilePath(documentName, escapedName);
        commandBuffer.setText("method=get document:");
        commandBuffer.append("&service_name=/");
        commandBuffer.append("&document_name=");
        commandBuffer.appendEncoded(getLibraryUrl());
        commandBuffer.append("/");
        commandBuffer.appendEncoded(escapedName.getText());
        commandBuffer.append("&get_option=none");
        commandBuffer.append("\n");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
    }

    /**
     * Moves, or with copy true copies, a document from the current library to targetLibrary under
     * newName; both URLs are encoded while being built and appended to the command as they stand.
     */
    private void moveOrCopyDocument(String documentName, String targetLibrary, String newName, boolean copy)
    {
        ensureLibrary();
        TextBuffer oldUrl = new TextBuffer();
        TextBuffer newUrl = new TextBuffer();
        TextBuffer escapedOld = new TextBuffer();
        TextBuffer escapedNew = new TextBuffer();
        if(lengthOf(documentName) == 0)
            throw new SqlException(908, "The document name you provided is invalid.");
        if(lengthOf(newName) == 0)
            throw new SqlException(908, "The new document name you provided is invalid.");
        escapeFilePath(documentName, escapedOld);
        oldUrl.setText(getLibraryUrl());
        oldUrl.append("/");
        oldUrl.appendEncoded(escapedOld.getText());
        // An empty target means the current library; otherwise the name is resolved like the
        // library name when resolveLibraryNames is on, or used verbatim as the URL when it is off.
        if(targetLibrary == null || targetLibrary.length() == 0)
        {
            newUrl.setText(getLibraryUrl());
        } else
        {
            if(!resolveLibraryNames)
            {
                newUrl.setText(targetLibrary);
            } else
            {
                TextBuffer resolved = new TextBuffer();
                resolveLibraryUrl(targetLibrary, resolved);
                newUrl.setText(resolved.getText());
            }
        }
        escapeFilePath(newName, escapedNew);
        newUrl.append("/");
        newUrl.appendEncoded(escapedNew.getText());
        // copyDocument("a.txt", "", "b.txt") with library URL Docs sends oldUrl=Docs/a.txt,
        // newUrl=Docs/b.txt and docopy=true.
        commandBuffer.setText("method=move+document%3a5%2e0%2e2%2e6738&service_name=&oldUrl=");
        commandBuffer.append(oldUrl.getText());
        commandBuffer.append("&newUrl=");
        commandBuffer.append(newUrl.getText());
        commandBuffer.append("&url_list=[]&rename_option=findbacklinks&docopy=");
        commandBuffer.append(copy ? "true" : "false");
        commandBuffer.append("\n");
        requestBuffer.setText(commandBuffer.getText());
        sendRequest(requestBuffer, responseBuffer);
        checkResponse(responseBuffer.getText());
    }

    /**
     * Turns a library name into the folder name used in URLs. With resolveLibraryNames on, the
     * part before the first slash is matched against titles and default-view folders from
     * GetListCollection, and the rest of the path is then re-appended. With it off, only
     * characters are filtered. A lookup with no match leaves result unchanged apart from that
     * appended path.
     */
    private void resolveLibraryUrl(String name, TextBuffer result)
    {
        if(resolveLibraryNames)
        {
            TextBuffer soapPath = new TextBuffer();
            TextBuffer xpath = new TextBuffer();
            TextBuffer title = new TextBuffer();
            TextBuffer viewUrl = new TextBuffer();
            TextBuffer listName = new TextBuffer();
            TextBuffer subPath = new TextBuffer();
            listName.setText(name);
            // "Docs/Sub" splits into list name "Docs" and sub path "/Sub", which keeps its leading
            // slash.
            int slash = listName.indexOf("/");
            if(slash != -1)
            {
                subPath.setText(name);
                listName.keepRange(0, slash);
                subPath.deleteLeading(slash);
            }
            resetSoapRequest();
            beginSoapMethod("GetListCollection", soapPath);
            sendSoapRequest(listsServiceUrl.getText());
            xpath.setText(soapPath.getText());
            xpath.append("/Lists");
            setXPath(xpath.getText());
            int count = getChildCount();
            for(int index = 0; index < count; index++)
            {
                xpath.setText(soapPath.getText());
                xpath.append("/Lists/[");
                xpath.append(index + 1);
                xpath.append("]");
                setXPath(xpath.getText());
                viewUrl.setText(getAttribute("DefaultViewUrl"));
                title.setText(getAttribute("Title"));
                // the library folder is the last path part before /Forms/
                if(viewUrl.indexOf("/Forms/") > 0)
                {
                    // "/sites/t/Shared Docs/Forms/AllItems.aspx" is cut to "/sites/t/Shared Docs"
                    // and then to "Shared Docs"; a URL with no /Forms/ after its first character
                    // yields no folder, so that list cannot match.
                    viewUrl.keepRange(0, viewUrl.lastIndexOf("/Forms/"));
                    viewUrl.deleteLeading(viewUrl.lastIndexOf("/") + 1);
                } else
                {
                    viewUrl.clear();
                }
                // A list matches when its title or its folder equals the list name per equalsText,
                // and the first match ends the search.
                if(viewUrl.length() > 0 && (title.equalsText(listName.getText()) || viewUrl.equalsText(listName.getText())))
                {
                    result.setText(viewUrl.getText());
                    break;
                }
            }

            if(subPath.length() > 0)
                result.append(subPath.getText());
            // The current transfer offset is written back through the base class setter once the
            // lookup is done.
            super.setTransferOffset(getTransferOffset());
        } else
        {
            // keep only characters in the range 1..0x80
            TextBuffer source = new TextBuffer();
            result.clear();
            source.setText(name);
            for(int index = 0; index < source.length(); index++)
            {
                char c = source.charAt(index);
                if(c > 0 && c <= '\200')
                    result.append(c);
            }

        }
    }

    private void uploadLocalFile(String path, boolean encrypt) { uploadFile(path, encrypt, null); }

    /**
     * Runs FileEncryptor in one of three modes: encrypt a stream into path, encrypt the local file
     * into path, or decrypt path over the local file with overwrite on. A password takes
     * precedence; otherwise the stored IV and key text are first passed through decryptBytes.
     */
    private void uploadFile(String path, boolean encrypt, InputStream input)
    {
        FileEncryptor encryptor = new FileEncryptor(null, runtimeContext);
        if(encrypt)
        {
            if(input != null)
            {
                encryptor.setCloseInputStream(closeStreamAfterTransfer);
                encryptor.setInputStream(input);
                encryptor.setOutputFile(path);
            } else
            {
                encryptor.setInputFile(getLocalFileName());
                encryptor.setOutputFile(path);
            }
        } else
        {
            encryptor.setOverwrite(true);
            encryptor.setInputFile(path);
            encryptor.setOutputFile(getLocalFileName());
        }
        encryptor.setAlgorithm(getEncryptionAlgorithm());
        if(encryptionPassword.length() > 0)
        {
            encryptor.setPassword(getEncryptionPassword());
        } else
        {
            TextBuffer iv = new TextBuffer();
            TextBuffer key = new TextBuffer();
            decryptBytes(encryptionIv.getBytes(), iv);
            decryptBytes(encryptionKey.getBytes(), key);
            encryptor.setIv(iv.getBytes());
            encryptor.setKey(key.getBytes());
        }
        if(encrypt)
            encryptor.encrypt();
        else
            encryptor.decrypt();
        // Overwrite is switched off again after the run.
        encryptor.setOverwrite(false);
    }

    /**
     * Deletes a file without reporting the outcome: null or empty paths are ignored, and neither a
     * false result from File.delete nor an exception reaches the caller.
     */
    public void deleteLocalFile(String path)
    {
        if(path == null || path.length() == 0)
            return;
        try
        {
            new File(path).delete();
        }
        catch(Exception exception) { }
    }

    /**
     * Runs the bytes through Base64Engine with encode mode off and stores its output; on failure
     * output is set to fallbackText before the exception is rethrown. The return value is 0 on
     * every path that returns.
     */
    private int decryptBytes(byte encoded[], TextBuffer output)
    {
        int result = 0;
        Base64Engine engine = new Base64Engine(null, new Object());
        engine.setEncodeMode(false);
        engine.setInput(encoded);
        engine.setFormat(8);
        try
        {
            engine.process();
        }
        catch(SqlException exception)
        {
            output.setText(fallbackText);
            throw exception;
        }
        output.setText(engine.getOutput());
        return result;
    }

    /**
     * Writes the QueryOptions XML used by listItems and getDocumentId. It holds an optional
     * Folder, a Paging element carrying nextPagePosition and a ViewAttributes Scope, and with none
     * of them set it is just an empty QueryOptions element.
     */
    private void buildQueryOptions(TextBuffer options)
    {
        options.setText("<QueryOptions>");
        if(subfolder.length() > 0)
        {
            TextBuffer folder = new TextBuffer();
            // When name resolution is on, a subfolder that begins with the library name has that
            // prefix replaced by the resolved library URL: library Docs resolved to Shared Docs
            // turns "Docs/Reports" into "Shared Docs/Reports". Any other subfolder is sent as
            // written.
            if(subfolder.startsWith(getLibraryName()) && resolveLibraryNames)
            {
                TextBuffer relative = new TextBuffer();
                relative.append(subfolder.getText());
                relative.deleteLeading(lengthOf(getLibraryName()));
                folder.append(getLibraryUrl());
                folder.append(relative.getText());
            } else
            {
                folder.setText(subfolder.getText());
            }
            options.append("<Folder>");
            escapeValue(folder);
            options.append(folder.getText());
            options.append("</Folder>");
        }
        if(nextPagePosition.length() > 0)
        {
            options.append("<Paging ListItemCollectionPositionNext=\"");
            options.appendEscaped(nextPagePosition.getText());
            options.append("\" />");
        }
        if(scope.length() > 0)
        {
            options.append("<ViewAttributes Scope=\"");
            options.append(scope.getText());
            options.append("\" />");
        }
        options.append("</QueryOptions>");
    }

    /**
     * Gives name-based property access. A get returns the field's text, while a set stores the
     * value and falls through to return "". Names not handled here go to the base class.
     */
    @Override
    protected String getProperty(PropertyRequest property)
        throws SqlException
    {
        if(property.matchesName("RowLimit"))
        {
            if(property.isGet())
                return rowLimit.getText();
            rowLimit.setText(property.getValue());
        } else
        if(property.matchesName("RawEntry"))
        {
            if(property.isGet())
                return rawEntry.getText();
            rawEntry.setText(property.getValue());
        } else
        if(property.matchesName("Subfolder"))
        {
            if(property.isGet())
                return subfolder.getText();
            subfolder.setText(property.getValue());
        } else
        if(property.matchesName("DocMetaInfo"))
        {
            if(property.isGet())
                return docMetaInfo.getText();
            docMetaInfo.setText(property.getValue());
        } else
        if(property.matchesName("DocComment"))
        {
            if(property.isGet())
                return docComment.getText();
            docComment.setText(property.getValue());
        } else
        if(property.matchesName("PagingId"))
        {
            if(property.isGet())
                return pagingId.getText();
            // A set goes through setPagingId, so nextPagePosition is rewritten along with
            // pagingId.
            setPagingId(property.getValue());
        } else
        if(property.matchesName("Scope"))
        {
            if(property.isGet())
                return scope.getText();
            scope.setText(property.getValue());
        } else
        if(property.matchesName("VersionURL"))
        {
            if(property.isGet())
                return versionUrl.getText();
            versionUrl.setText(property.getRawValue());
        } else
        if(property.matchesName("ResolveLibraryNames"))
        {
            if(property.isGet())
                return "" + resolveLibraryNames;
            resolveLibraryNames = property.getBoolean();
        } else
        if(property.matchesName("LibraryName"))
        {
            // Reading LibraryName may connect and resolve the library, and it returns the resolved
            // URL rather than the name; writing it replaces libraryUrl directly and leaves
            // libraryName as it is.
            if(property.isGet())
            {
                ensureLibrary();
                return libraryUrl.getText();
            }
            libraryUrl.setText(property.getRawValue());
        } else
        if(property.matchesName("ViewId"))
        {
            if(property.isGet())
                return viewId.getText();
            viewId.setText(property.getValue());
        } else
        if(property.matchesName("UseSOAP"))
        {
            if(property.isGet())
                return "" + useSoap;
            useSoap = property.getBoolean();
        } else
        if(property.matchesName("CheckInType"))
        {
            if(property.isGet())
                return "" + checkInType;
            checkInType = property.getInt();
        } else
        if(property.matchesName("CheckOutToLocal"))
        {
            if(property.isGet())
                return "" + checkOutToLocal;
            checkOutToLocal = property.getBoolean();
        } else
        if(property.matchesName("LastModified"))
        {
            if(property.isGet())
                return "" + lastModified.getText();
            lastModified.setText(property.getRawValue());
        } else
        if(property.matchesName("StoreDocumentList"))
        {
            if(property.isGet())
                return "" + storeDocumentList;
            storeDocumentList = property.getBoolean();
        } else
        if(property.matchesName("DocumentCount"))
        {
            // DocumentCount, RPCStatusCode and the indexed document properties have no setter
            // branch, so a set on them just returns "".
            if(property.isGet())
                return "" + documentFileNames.size();
        } else
        if(property.matchesName("DocumentIndex"))
        {
            if(property.isGet())
                return documentIndex + "";
            documentIndex = property.getInt();
        } else
        if(property.matchesName("DocumentFileName"))
        {
            if(property.isGet())
            {
                // Indexed reads return "" for an index outside the stored list, including when
                // storeDocumentList was off and the lists are empty.
                int index = property.getIndex();
                if(index >= 0 && index < documentFileNames.size())
                    return documentFileNames.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentFileReference"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentFileReferences.size())
                    return documentFileReferences.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentCreated"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentCreated.size())
                    return documentCreated.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentModified"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentModified.size())
                    return documentModified.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentAuthor"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentAuthors.size())
                    return documentAuthors.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentCheckedOutBy"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentCheckedOutBy.size())
                    return documentCheckedOutBy.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentSourceControlVersion"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentSourceControlVersions.size())
                    return documentSourceControlVersions.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentIsFolder"))
        {
            if(property.isGet())
            {
                int index = property.getIndex();
                if(index >= 0 && index < documentIsFolder.size())
                    return documentIsFolder.get(index);
                else
                    return "";
            }
        } else
        if(property.matchesName("IncludeOrderById"))
        {
            if(property.isGet())
                return "" + includeOrderById;
            includeOrderById = property.getBoolean();
        } else
        if(property.matchesName("DocumentFieldCount"))
        {
            if(property.isGet())
            {
                // With a negative documentIndex the count and names come from the last row
                // listItems processed; otherwise they come from the stored row at that index, with
                // "0" or "" past the end.
                if(documentIndex < 0)
                    return documentFields.size() + "";
                if(documentFieldsList.size() > documentIndex)
                    return ((StringPairList)documentFieldsList.get(documentIndex)).size() + "";
                else
                    return "0";
            }
        } else
        if(property.matchesName("DocumentFieldName"))
        {
            if(property.isGet())
            {
                if(documentIndex < 0)
                    return documentFields.getKey(property.getIndex());
                if(documentFieldsList.size() > documentIndex)
                    return ((StringPairList)documentFieldsList.get(documentIndex)).getKey(property.getIndex());
                else
                    return "";
            }
        } else
        if(property.matchesName("DocumentFieldValue"))
        {
            if(documentIndex < 0)
                return documentFields.getValue(property.getIndex());
            if(documentFieldsList.size() > documentIndex)
                return ((StringPairList)documentFieldsList.get(documentIndex)).getValue(property.getIndex());
            else
                return "";
        } else
        if(property.matchesName("Query"))
        {
            if(property.isGet())
                return query.getText();
            query.setText(property.getRawValue());
        } else
        if(property.matchesName("EncryptionKey"))
        {
            if(property.isGet())
                return getEncryptionKey();
            setEncryptionKey(property.getRawValue());
        } else
        if(property.matchesName("EncryptionIV"))
        {
            if(property.isGet())
                return getEncryptionIv();
            setEncryptionIv(property.getRawValue());
        } else
        if(property.matchesName("TempPath"))
        {
            if(property.isGet())
                return getTempPath();
            setTempPath(property.getRawValue());
        } else
        if(property.matchesName("RPCStatusCode"))
        {
            if(property.isGet())
                return "" + rpcStatusCode;
        } else
        if(property.matchesName("DownloadTempFile"))
        {
            if(property.isGet())
                return downloadTempFile.getText();
            downloadTempFile.setText(property.getRawValue());
        } else
        if(property.matchesName("GetDocsMetaInfo"))
        {
            // GetDocsMetaInfo and GetDocument act as commands: setting them sends the request with
            // the value as the document name, and reading them returns "".
            if(!property.isGet())
                getDocsMetaInfo(property.getRawValue());
        } else
        if(property.matchesName("GetDocument"))
        {
            if(!property.isGet())
                getDocument(property.getRawValue());
        } else
        if(property.matchesName("IncludeFieldsWithViewId"))
        {
            if(property.isGet())
                return includeFieldsWithViewId + "";
            includeFieldsWithViewId = property.getBoolean();
        } else
        if(property.matchesName("AllowTransferEventOnly"))
        {
            if(property.isGet())
                return allowTransferEventOnly + "";
            allowTransferEventOnly = property.getBoolean();
        } else
        {
            return super.getProperty(property);
        }
        return "";
    }

    @Override
    public void fireConnected(int code, String description)
    {
        if(listener != null)
            listener.onConnected(code, description);
    }

    @Override
    public void fireDisconnected(int code, String description)
    {
        if(listener != null)
            listener.onDisconnected(code, description);
    }

    public void notifyDocumentInfo(String fileName, String fileReference, String created, String modified, String author, String checkedOutBy, String version, boolean isFolder)
    {
        if(listener != null)
            listener.onEntryInfo(fileName, fileReference, created, modified, author, checkedOutBy, version, isFolder);
    }

    @Override
    public void fireEndTransfer(int direction)
    {
        // Start, progress and end transfer events are suppressed while ensureLibrary holds busy.
        if(listener != null && !busy)
            listener.onEndTransfer(direction);
    }

    @Override
    public void fireError(int code, String description)
    {
        if(listener != null)
            listener.onError(code, description);
    }

    @Override
    public void fireStartTransfer(int direction)
    {
        if(listener != null && !busy)
            listener.onStartTransfer(direction);
    }

    @Override
    public void fireTransfer(int direction, long bytesTransferred, byte data[])
    {
        // Fills in percentDone from the progress tracker of that direction before forwarding.
        fireTransfer(direction, bytesTransferred, transferProgress[direction].percentOf(bytesTransferred), data);
    }

    @Override
    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte data[])
    {
        if(listener != null && !busy)
            listener.onTransfer(direction, bytesTransferred, percentDone, data);
    }

    @Override
    public void fireHeader(String field, String value)
    {
        if(listener != null)
            listener.onHeader(field, value);
    }

    @Override
    public void fireLog(int level, String message, String logType)
    {
        super.fireLog(level, message, logType);
        if(listener != null)
            listener.onLog(level, message, logType);
    }

    @Override
    public void fireSslServerAuthentication(String certificate, boolean accept[])
    {
        // The listener receives the same accept array after the base class has handled the
        // certificate, so it sees and can change the base's decision.
        super.fireSslServerAuthentication(certificate, accept);
        if(listener != null)
            listener.onSslServerAuthentication(certificate, accept);
    }

    @Override
    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
        if(listener != null)
            listener.onSetCookie(name, value, expires, domain, path, secure);
    }

    @Override
    public void fireStatus(String httpVersion, int statusCode, String description)
    {
        if(listener != null)
            listener.onStatus(httpVersion, statusCode, description);
    }

    @Override
    public void fireResponseStatus(String httpVersion, int statusCode, String description, String detail)
    {
        // The detail argument is not passed on to the listener.
        if(listener != null)
            listener.onResponseStatus(httpVersion, statusCode, description);
    }

    public void fireVersionInfo(String version, String url, String createdBy, long size, String comments, String created)
    {
        if(listener != null)
            listener.onFileInfo(version, url, createdBy, size, comments, created);
    }

    /**
     * Produces a temp path from tempPath: the File returned by FileOpener.open is turned into its
     * absolute path and then deleted, so only the name is handed back.
     */
    public void getTempFileName(TextBuffer target)
    {
        File file = FileOpener.open(tempPath.getText());
        String path = file.getAbsolutePath();
        file.delete();
        target.setText(path);
    }

    /**
     * Supplies the key and IV for createCipher. A stored key and IV, which must both be present,
     * are decoded through decryptBytes. Otherwise they are derived from the password with sizes
     * chosen by encryptionAlgorithm.
     */
    private void generateKeyAndIv(TextBuffer key, TextBuffer iv)
    {
        PasswordKeyDeriver passwordkeyderiver = new PasswordKeyDeriver();
        byte keyBytes[] = null;
        byte ivBytes[] = null;
        if(encryptionKey.length() > 0 && encryptionIv.length() > 0)
        {
            decryptBytes(encryptionKey.getBytes(), key);
            decryptBytes(encryptionIv.getBytes(), iv);
        } else
        {
            passwordkeyderiver.setPassword(encryptionPassword.getText());
            // Sizes in bytes as key/IV: 0 and 9 use 32/16, 1 uses 56/8, 2, 4, 5 and 7 use 16/8, 3
            // uses 8/8, 6 uses 256 with no IV, and 8 uses 24/8.
            if(encryptionAlgorithm == 0)
            {
                keyBytes = new byte[32];
                ivBytes = new byte[16];
            } else
            if(encryptionAlgorithm == 1)
            {
                keyBytes = new byte[56];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 2)
            {
                keyBytes = new byte[16];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 3)
            {
                keyBytes = new byte[8];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 4)
            {
                keyBytes = new byte[16];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 5)
            {
                keyBytes = new byte[16];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 6)
            {
                keyBytes = new byte[256];
                ivBytes = new byte[0];
            } else
            if(encryptionAlgorithm == 7)
            {
                keyBytes = new byte[16];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 8)
            {
                keyBytes = new byte[24];
                ivBytes = new byte[8];
            } else
            if(encryptionAlgorithm == 9)
            {
                keyBytes = new byte[32];
                ivBytes = new byte[16];
            }
            try
            {
                // key and iv receive the derived bytes only when derivation succeeds; any failure
                // is reported as a 2801 SqlException.
                passwordkeyderiver.deriveKey(10, keyBytes, ivBytes, false);
                key.setText(keyBytes);
                iv.setText(ivBytes);
            }
            catch(Exception exception)
            {
                throw new SqlException(2801, "Error when get key and iv.");
            }
        }
    }

    /**
     * Builds the decrypting transform for downloads from the key and IV of generateKeyAndIv,
     * picking the implementation by encryptionAlgorithm.
     */
    private StreamTransform2 createCipher()
    {
        TextBuffer key = new TextBuffer();
        TextBuffer iv = new TextBuffer();
        generateKeyAndIv(key, iv);
        // In FIPS mode only algorithm 0, as AES with a 128-bit IV, and algorithm 8, as triple DES
        // with a 64-bit IV, are built through CryptoFactory. Any other index, and any error while
        // building, comes back as a SqlException carrying the caught exception's message.
        if(CryptoConstants.fipsEnabled)
        {
            try
            {
                if(encryptionAlgorithm == 0)
                {
                    CipherAlgorithm cipherparams = CryptoFactory.createSymmetric("AES");
                    CryptoUtil2.setCipherSetting(cipherparams, 1);
                    CryptoUtil2.setCipherOption(cipherparams, 2);
                    cipherparams.setIvBits(128);
                    return cipherparams.newDecryptor(key.getBytes(), iv.getBytes());
                }
                if(encryptionAlgorithm == 8)
                {
                    CipherAlgorithm tripleDesParams = CryptoFactory.createSymmetric("tripledes");
                    CryptoUtil2.setCipherSetting(tripleDesParams, 1);
                    CryptoUtil2.setCipherOption(tripleDesParams, 2);
                    tripleDesParams.setIvBits(64);
                    return tripleDesParams.newDecryptor(key.getBytes(), iv.getBytes());
                }
                throw new SqlException("FIPS does not support this algorithm.");
            }
            catch(Exception exception)
            {
                throw new SqlException(exception.getMessage());
            }
        }
        // Outside FIPS mode each index from 0 to 9 has its own class, each given the same 1 and 2
        // arguments; the RC4 class takes no block size, and an index outside that range fails with
        // 2801.
        if(encryptionAlgorithm == 0)
            return new AesBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 128);
        if(encryptionAlgorithm == 1)
            return new BlowfishCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 2)
            return new Cast5BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 3)
            return new DesBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 4)
            return new IdeaBlockCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 5)
            return new Rc2BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 6)
            return new Rc4BlockMode(key.getBytes(), iv.getBytes(), 1, 2);
        if(encryptionAlgorithm == 7)
            return new XxteaBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 8)
            return new TripleDesCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
        if(encryptionAlgorithm == 9)
            return new TwofishBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 128);
        else
            throw new SqlException(2801, "Error when get decryptor.");
    }
}
