/*
 * Runs a remote command on a channel and feeds it standard input, first from an input stream and
 * then from a file, through a state machine kept in the state field. attach sends the exec request
 * and sets state to 0. sendStdInAndWait then moves through state 0 (setup), 1 (stream chunks), 2
 * (file chunks) and 3 (send EOF and wait for exit). onStop resumes a send that is under way, and
 * onReset marks the command done, reports the result and detaches.
 */
package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Runs a command on a channel and sends standard input to it, either from a stream or from a file.
 */
class StdInCommand extends SshSessionChannel {
    /** 
     * Represents the stream input.
     */
    private FileInputStream stdInFileStream = null;
    
    /** 
     * Initialize a new instance of this class.
     *
     * @param text String that contains the command text.
     */  
    public StdInCommand(String text) {
        super(text);
    }    

    /** 
     * Runs the base start logic.
     */  
    @Override
    public void onStart() {      
        super.onStart();
    }

    /** 
     * Attaches the channel to the session and requests execution of the command.
     * 
     * @param session The session to attach to.
     */ 
    @Override
    public void attach(MultiChannelSession session) {
        super.attach(session);
        
        // Clearing done keeps waitForExit blocking until onReset sets it again, and state 0 makes
        // the next send start from setup.
        session.sendChannelRequest(this, "exec", this.getText());
        this.setDone(false);
        this.state = 0;
    }
    
    /** 
     * Runs the base child logic.
     *
     * @param wrapper Child session.
     */ 
    @Override
    public void onChild(SshClientChannel wrapper) {
        super.onChild(wrapper);
    }

    /** 
     * Continues sending standard input if a send is in progress.
     */ 
    @Override
    public void onStop() {      
        // Resumes only when closed and a send is under way; in state 0 nothing is pending, and
        // calling again would restart from setup.
        if (this.closed) {
            if (this.state != 0) {
                sendStdInAndWait();
            }
        }
    }

    /** 
     * Initiates a write call (either from _stdIn or stdIn file) and then wait for stdIn to be sent.
     *
     * @return The label to use for the next query at the SSH command prompt.
     */   
    public String sendStdInAndWait() {
        // Each pass does at most one step: a break inside the switch after a chunk is written
        // leaves the state unchanged, so the next pass reads the next chunk. The loop repeats
        // while not closed; when closed, one step runs per call and onStop resumes it.
        do {
            try {
                // A stored error from an earlier step is rethrown so the catch below turns it into
                // a finish (state 3) instead of sending more.
                if ((this.state != 0) && (this.error != null)) {                    
                    throw this.error;
                }
                
                switch (this.state) {
                    case 0: {
                        this.error = null;
                        
                        if (this.closed){
                            // When closed, the label returned to the caller comes from the
                            // connection's server version.
                            this.label = this.connection.getServerVersion();
                        }                        
                        this.state = 1;
                        break;
                    }
                        
                    case 1: {
                        if (this.inputStream != null) {
                            try {
                                int pos = 0; 
                                byte[] data = new byte[16384];
                                int count;
                                // Reads up to 16384 bytes. A positive count is written and the
                                // state stays 1, so the stream is drained chunk by chunk before
                                // the file is opened. A count of zero, or -1 at end of stream,
                                // falls through to the file step.
                                if ((count = this.inputStream.read(data, 0, data.length)) > 0) {                                    
                                    this.writeData(data, 0, count);
                                    break;
                                }
                            }
                            catch(IOException ioEx){
                                throw new SqlException(305, "Could not send std in to executing command: " + SqlException.getMessageText(ioEx));                            
                            }
                        }
                        if(!TextCodec.isNullOrEmpty(this.getEncoding())) {
                            try {    
                                // The value from getEncoding is opened as the path of the file
                                // whose bytes are sent; a null or empty value skips the file.
                                this.stdInFileStream = new FileInputStream(this.getEncoding());                            
                                this.connection.logDebug("[StdInFile] Start sending \"" + this.text + "\".");
                                position = 0;
                            }
                            catch(Exception ex) {
                                throw new SqlException(305, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
                            }
                        }
                        // No break follows, so control falls into case 2 in the same pass and the
                        // first file chunk is read at once.
                        this.state = 2;
                    }
                    
                    case 2:
                        if (this.stdInFileStream != null) {
                            try {                                    
                                int pos = 0; 
                                byte[] data = new byte[16384];
                                int count;
                                // For a 40000-byte file the passes write 16384, 16384 and 7232
                                // bytes and log running totals of 16384, 32768 and 40000. The
                                // fourth read returns -1, and the file is closed.
                                if ((count = this.stdInFileStream.read(data, 0, data.length)) > 0) {
                                    this.writeData(data, 0, count);
                                    position += count;
                                    this.connection.logDebug("[StdInFile] " + position + " bytes sent for \"" + this.text + "\".");  
                                    break;
                                }
                                else {
                                    this.connection.logDebug("[StdInFile] Finish sending \"" + this.text + "\".");
                                }
                            }
                            catch(IOException ioEx) {
                                throw new SqlException(305, "An I/O exception has occurred: " + SqlException.getMessageText(ioEx));
                            }
                            try {                                
                                this.stdInFileStream.close();                                
                            }
                            catch(Exception ex){}
                            this.stdInFileStream = null;
                        }
                        // Falls through to default, then the state-3 check below finishes the
                        // command in this same pass.
                        this.text = "";
                        this.state = 3;
                   
                    default:
                        break;
                }
            }
            catch(Exception x) {
                try { 
                    // Closing is tried even when no file is open; any failure is ignored so the
                    // first error is the one kept.
                    this.stdInFileStream.close();                                
                }
                catch(Exception ex){}                
                this.stdInFileStream = null;

                if (x instanceof SqlException) {
                    this.error = (SqlException) x;
                }
                else {
                    this.error = new SqlException(x);
                }                        
                // The error is reported now, and state 3 still sends EOF and waits for exit while
                // the error is kept.
                this.connection.notifyProgress(this.label, error.getErrorCode(), error.getMessage());    
                this.state = 3; // finish the command, keeping the error
            }

            if (this.state == 3) { // done
                this.sendEof();
                // Waits only when a remote channel exists with an id above zero.
                if ((this.getRemoteChannel() != null) && (this.getRemoteChannel().getId() > 0)) {                        
                    this.waitForExit();
                }
                // Back at 0, onStop and later calls see that no send is pending.
                this.state = 0;
                break;
            }
        }while(!this.closed);
        
        // When not closed, the stored error is thrown to the caller; when closed it reaches the
        // caller only through the notifications.
        if (!this.closed) {
            if (this.error != null) {
                throw this.error;
            }
        }
        return this.label;
    }
    
    /** 
     * Waits for a graceful shutdown to return an exit code.
     */    
    public void waitForExit() {       
        // done is set by onReset, so this loops on connection events until the channel resets; a
        // disconnect before then raises error 1001.
        while(!this.isDone()) {
            this.connection.waitForEvent();                        
            
            if (this.isDone()) {
                break;
            }            
            else if (!this.connection.isConnected()) {
                throw new SqlException(1001, "Command execution failed: server disconnected before the process exited.");
            }
        }
        try {
            this.readExitStatus();
        } catch (SqlException ex) {
            this.connection.notifyProgress(this.label, ex.getErrorCode(), ex.getMessage());
        }
    } 
    
    /** 
     * Closes the channel, reports the result of the command and detaches the channel.
     */    
    @Override
    public void onReset() {        
        // Setting done lets waitForExit leave its loop; notifyAllOn is then called on the handle.
        this.setDone(true);
        
        if (this.closed) {
            // Without a stored error, code 0 and an empty message are reported with the exit
            // status.
            int errorCode = (this.error != null) ? this.error.getErrorCode() : 0;
            String errorMessage = (this.error != null) ? this.error.getMessage() : "";
            
            this.connection.notifyCode(this.label, errorCode, errorMessage, this.getExitStatus());
        }
        PlatformUtils.notifyAllOn(this.handle);
        this.detach();
    }
}
