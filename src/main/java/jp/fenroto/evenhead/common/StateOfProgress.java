package jp.fenroto.evenhead.common;

import java.io.Serializable;

/**
 * The progress of one background job, kept in its StateHolder. The job reports through it, and
 * ProgressTask polls it with the same state number.
 */
public class StateOfProgress {

    private final StateHolder m_holder;

    public StateOfProgress(StateHolder holder) {
        m_holder = holder;
    }

    /**
     * Starts a new job and returns its state number. Reports of older numbers are dropped.
     */
    public int clear() {
        return m_holder.clearState();
    }

    public void setError(int state_no, String error_message) {
        m_holder.setErrorMessage(state_no, error_message);
    }

    /**
     * The job's work is done. Nothing is recorded: the message that the job sets next is what
     * ProgressTask waits for.
     */
    public void end(int state_no) {
    }

    public void setMessage(int state_no, int arg1, int arg2, Serializable obj) {
        m_holder.setMessage(state_no, arg1, arg2, obj);
    }

    public String getErrorMessage(int state_no) {
        return m_holder.getErrorMessage(state_no);
    }

    boolean hasMessage(int state_no) {
        return m_holder.hasMessage(state_no);
    }

    boolean isError(int state_no) {
        return m_holder.isError(state_no);
    }

    int getArg1(int state_no) {
        return m_holder.getArg1(state_no);
    }

    int getArg2(int state_no) {
        return m_holder.getArg2(state_no);
    }

    Serializable getObj(int state_no) {
        return m_holder.getObj(state_no);
    }
}
