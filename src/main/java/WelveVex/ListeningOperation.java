/*
 * Runs a routine as an operation and intercepts the events it raises. execute installs this object
 * as the context's event handler while the routine runs. onEvent first passes each event to the
 * handler that was active before. When the procedure's recorder is enabled and records events,
 * onEvent also buffers copies, which execute passes to the recorder once the routine returns.
 */
package WelveVex;

import java.util.Vector;

public class ListeningOperation extends Operation {
    private int eventCount = 0;
    private EventHandler previousHandler = null;

    public ListeningOperation(ExecutionContext cid, String op, String type) throws ServiceException {
        super(cid, op, type);
    }

    public ListeningOperation(ExecutionContext cid, String op) throws ServiceException {
        super(cid, op);
    }

    @Override
    public void execute(ExecutionContext cid, boolean async) throws ServiceException {
        cid.session.callStack.push(routine.getProcedure());
        cid.getVariable("_input").setValue(input);
        events = new Vector();
        try {
            previousHandler = cid.getEventHandler();
            cid.setEventHandler(this);
            if (cid.getOptions() != null && cid.getOptions().get("@info") != null) cid.session.logLevel = "info";
            routine.execute(cid);
            if (events != null && events.size() > 0) routine.getProcedure().getRecorder().record(cid, events);
        } finally {
            // Runs even when the routine throws. The handler and call stack are then still
            // restored, while the recording step above is skipped.
            cid.restoreEventHandler();
            cid.session.callStack.pop();
        }
    }

    @Override
    public void onEvent(ExecutionContext cid, Event evt) throws ServiceException {
        eventCount++;
        if (previousHandler != null) previousHandler.onEvent(cid, evt);
        if (routine.getProcedure() != null && routine.getProcedure().getRecorder() != null) {
            EventRecorder l = routine.getProcedure().getRecorder();
            if (!l.isDisabled() && l.recordEvents) {
                // The first recorded event is preceded by a copy of the context's current event,
                // so two events e1 and e2 give three entries: current, e1, e2.
                if (events.size() == 0) events.add(Event.copy(cid.getCurrentEvent(), false));
                events.add(Event.copy(evt, false));
            }
        }
    }
}
