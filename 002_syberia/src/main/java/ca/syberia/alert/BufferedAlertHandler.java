package ca.syberia.alert;

import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

public
abstract class BufferedAlertHandler extends BufferedConsumer implements AlertHandler {

    private String sourceId = null;

    public
    BufferedAlertHandler(String name, int qlen) {
        super(name, qlen);
    }

    protected
    void setSourceId(String id) {
        sourceId = id;
    }

    /**
     *	This method enqueues an AlertMessage for processing
     *	by this AlertHandler's processAlert() thread.
     */
    public
    void report(final String mSource, final String mClass,
        final int mSeverity, final String mFormat,
        final String mArgs) {

        report(
            new AlertMessage(
                mSource, mClass, mSeverity, mFormat, mArgs
            )
        );
    }

    /**
     *	This method enqueues an AlertMessage for processing
     *	by this AlertHandler's processAlert() thread.
     */
    public
    void report(final String mClass,
        final int mSeverity, final String mFormat,
        final String mArgs) {

        // The alert takes the source set by setSourceId(); before that call its source is null.
        report(sourceId, mClass, mSeverity, mFormat, mArgs);
    }


    /**
    *   This method enqueues an AlertMessage for processing
    *   by this AlertHandler's processAlert() thread.
    **/
    public
    void report(AlertMessage alert) {
        // A null alert is dropped without being queued or logged.
        if (alert != null) {
            // Pings are queued like other alerts but are not logged.
            if (!alert.isPing()) {
                Log.report(this, 0, 1,
                    "enqueuing " + alert.getClassId() + " from "
                    + alert.getSourceId()
                );
            }
            append(alert);
        }
    }

    protected final
    void process(Object obj) {
        // Every object this class appends is an AlertMessage. Anything else placed in the queue
        // would fail this cast.
        processAlert((AlertMessage)obj);
    }

    /**
    *   This is the method that should do all the processing of
    *   this AlertHandler's AlertMessages. It is executed in the
    *   context of a separate thread to avoid slowing down any
    *   Threads which generate AlertMessages.
    **/

    protected
    abstract void processAlert(AlertMessage alert);
}
